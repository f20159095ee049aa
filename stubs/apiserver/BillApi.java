package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bills: paying a shop directly with coupons and hongbao (/api/v1/newbill/...), paying shares of
 * someone's crowd (/api/v1/help/...), my bills, and the payment services' notices of payment
 * (/api/v1/pay/notify/alipay/ and .../baidu/, the notify_url a bill carries). A bill is paid only
 * when its payment service said so there; the checks answer from that, never from the app's word.
 */
class BillApi {

    /** The least a bill may leave to pay, as the app's pay screen says ("不得小于5元"). */
    static final double MIN_PAY = 5.0;

    static class Bill {
        int id;
        String sn;
        String owner;
        int shop;
        String channel;
        double total;
        double couponMoney;
        /** Hongbao money taken off (at most the balances chosen). */
        double hongbaoMoney;
        double pay;
        List<Store.Coupon> coupons = new ArrayList<>();
        /** The hongbao chosen and how much was taken from each. */
        Map<Store.Hongbao, Double> hongbaos = new LinkedHashMap<>();
        /** For a help bill: the crowd, its shares and the helper's word; 0 for a direct bill. */
        int crowd;
        int peer;
        CrowdApi.Comment comment;
        /** A help bill whose shares went back to the crowd unpaid. */
        boolean released;
        boolean paid;
        String created = ApiServer.now();
    }

    private final ApiServer server;
    private final Store store;
    final List<Bill> bills = new ArrayList<>();

    BillApi(ApiServer server) {
        this.server = server;
        store = server.store;
        server.route("POST", "/api/v1/newbill/menu/", this::menu);
        server.route("POST", "/api/v1/newbill/check/", req -> check(req, bill(req.param("sn")), 0));
        server.route("POST", "/api/v1/newbill/", this::newBill);
        server.route("GET", "/api/v1/newbill/", this::myBills);
        server.route("GET", "/api/v1/newbill/{id}/", this::oneBill);
        server.route("POST", "/api/v1/help/check/", req -> check(req, bill(req.param("serial_number")),
                req.intParam("crowd", -1)));
        server.route("POST", "/api/v1/help/", this::help);
        server.route("POST", "/api/v1/pay/notify/{channel}/", this::notified);
    }

    Bill bill(String sn) {
        for (Bill bill : bills) {
            if (bill.sn.equals(sn)) {
                return bill;
            }
        }
        return null;
    }

    static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    static String money(double money) {
        return String.format("%.2f", money);
    }

    private static double parse(String money) {
        return money == null || money.trim().isEmpty() ? 0 : Double.parseDouble(money.trim());
    }

    private static boolean expired(String expired) {
        return expired != null && expired.compareTo(ApiServer.now()) < 0;
    }

    private double ratio(JsonObject shop) {
        return shop.has("ratio") ? shop.get("ratio").getAsDouble() : 0;
    }

    /** The hongbao activity's least spending for its hongbao, 0 when it has none. */
    private double hongbaoLimit(Store.Hongbao hongbao) {
        for (JsonElement activity : store.data.getAsJsonArray("hongbao")) {
            JsonObject a = activity.getAsJsonObject();
            if (a.get("id").getAsInt() == hongbao.activity && a.has("hongbao_limit")) {
                return a.get("hongbao_limit").getAsDouble();
            }
        }
        return 0;
    }

    private List<Store.Coupon> usableCoupons(Store.User me, int shop) {
        List<Store.Coupon> list = new ArrayList<>();
        for (Store.Coupon coupon : store.coupons) {
            if (coupon.owner.equals(me.username) && coupon.shop == shop && !coupon.used && !expired(coupon.expired)) {
                list.add(coupon);
            }
        }
        return list;
    }

    private List<Store.Hongbao> usableHongbaos(Store.User me, int shop) {
        List<Store.Hongbao> list = new ArrayList<>();
        for (Store.Hongbao hongbao : store.hongbaos) {
            if (hongbao.owner.equals(me.username) && hongbao.shop == shop && hongbao.balance > 0.005
                    && !expired(hongbao.expired)) {
                list.add(hongbao);
            }
        }
        return list;
    }

    /** The shop's coupon ratio and my coupons and hongbao usable there. */
    private Object menu(ApiServer.Req req) {
        Store.User me = req.user();
        JsonObject shop = store.shop(req.intParam("shop", 0));
        if (me == null || shop == null) {
            return ApiServer.status("fail", me == null ? "请先登录！" : "商家不存在！");
        }
        int shopId = shop.get("id").getAsInt();
        List<Object> coupons = new ArrayList<>();
        for (Store.Coupon coupon : usableCoupons(me, shopId)) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", String.valueOf(coupon.id));
            c.put("money", money(coupon.money));
            c.put("created", coupon.created);
            c.put("expired", coupon.expired);
            coupons.add(c);
        }
        List<Object> hongbaos = new ArrayList<>();
        for (Store.Hongbao hongbao : usableHongbaos(me, shopId)) {
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("id", String.valueOf(hongbao.id));
            h.put("balance", round(hongbao.balance));
            h.put("hongbao_limit", hongbaoLimit(hongbao));
            hongbaos.add(h);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ratio", String.valueOf(ratio(shop)));
        answer.put("coupon", coupons);
        answer.put("hongbao", hongbaos);
        answer.put("cash", new ArrayList<>());
        return answer;
    }

    /** Gives back what an unpaid bill took: its coupons and hongbao money. */
    private static void giveBack(Bill bill) {
        for (Store.Coupon coupon : bill.coupons) {
            coupon.used = false;
        }
        for (Map.Entry<Store.Hongbao, Double> taken : bill.hongbaos.entrySet()) {
            taken.getKey().balance = round(taken.getKey().balance + taken.getValue());
        }
        bill.coupons.clear();
        bill.hongbaos.clear();
    }

    /** A bill for paying the shop directly; an unpaid bill's sn makes it anew (paying again). */
    private Object newBill(ApiServer.Req req) {
        Store.User me = req.user();
        JsonObject shop = store.shop(req.intParam("shop", 0));
        String channel = req.param("channel");
        if (me == null || shop == null) {
            return ApiServer.status("fail", me == null ? "请先登录" : "商家不存在");
        }
        if (!"alipay".equals(channel) && !"baidu".equals(channel)) {
            return ApiServer.status("fail", "不支持该种支付方式");
        }
        Bill bill = bill(req.param("sn"));
        if (bill != null && bill.owner.equals(me.username) && bill.crowd == 0) {
            if (bill.paid) {
                return ApiServer.status("finish", null);
            }
            giveBack(bill);
        } else {
            bill = null;
        }
        int shopId = shop.get("id").getAsInt();
        double total;
        double couponMoney;
        double hongbaoMoney;
        double pay;
        try {
            total = parse(req.param("total"));
            couponMoney = parse(req.param("coupon_money"));
            hongbaoMoney = parse(req.param("hongbao_money"));
            pay = parse(req.param("pay"));
        } catch (NumberFormatException e) {
            return ApiServer.status("fail", "金额格式不正确");
        }
        List<Store.Coupon> coupons = new ArrayList<>();
        double couponSum = 0;
        for (String id : String.valueOf(req.param("coupon")).split(",")) {
            for (Store.Coupon coupon : usableCoupons(me, shopId)) {
                if (String.valueOf(coupon.id).equals(id.trim()) && !coupons.contains(coupon)) {
                    coupons.add(coupon);
                    couponSum += coupon.money;
                }
            }
        }
        List<Store.Hongbao> hongbaos = new ArrayList<>();
        double hongbaoSum = 0;
        for (String id : String.valueOf(req.param("hongbao")).split(",")) {
            for (Store.Hongbao hongbao : usableHongbaos(me, shopId)) {
                if (String.valueOf(hongbao.id).equals(id.trim()) && !hongbaos.contains(hongbao)) {
                    if (total < hongbaoLimit(hongbao)) {
                        return ApiServer.status("fail", "红包满" + (int) hongbaoLimit(hongbao) + "元可用");
                    }
                    hongbaos.add(hongbao);
                    hongbaoSum += hongbao.balance;
                }
            }
        }
        // The app sends the sum of the hongbao balances chosen; at most what the coupons leave is taken.
        double hongbaoUsed = round(Math.min(hongbaoSum, total - couponMoney));
        if (couponSum > total * ratio(shop) + 0.005) {
            return ApiServer.status("fail", "优惠券超过可抵扣上限");
        }
        if (Math.abs(couponMoney - couponSum) > 0.005 || Math.abs(hongbaoMoney - hongbaoSum) > 0.005) {
            return ApiServer.status("fail", "优惠券或红包不可用");
        }
        if (Math.abs(total - couponMoney - hongbaoUsed - pay) > 0.005) {
            return ApiServer.status("fail", "实付金额不正确");
        }
        if (pay <= MIN_PAY) {
            return ApiServer.status("fail", "众筹金额不得小于5元");
        }
        if (bill == null) {
            bill = new Bill();
            bill.id = store.nextId();
            bill.sn = serialNumber("B", bill.id);
            bill.owner = me.username;
            bills.add(0, bill);
        }
        bill.shop = shopId;
        bill.channel = channel;
        bill.total = round(total);
        bill.couponMoney = round(couponMoney);
        bill.hongbaoMoney = hongbaoUsed;
        bill.pay = round(pay);
        for (Store.Coupon coupon : coupons) {
            coupon.used = true;
            bill.coupons.add(coupon);
        }
        double left = hongbaoUsed;
        for (Store.Hongbao hongbao : hongbaos) {
            double take = round(Math.min(hongbao.balance, left));
            hongbao.balance = round(hongbao.balance - take);
            left = round(left - take);
            bill.hongbaos.put(hongbao, take);
        }
        String name = shop.get("name").getAsString();
        return billAnswer(req, bill, name, String.format("%s买单%s元", name, money(bill.total)));
    }

    private static String serialNumber(String kind, int id) {
        return kind + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
    }

    private static Map<String, Object> billAnswer(ApiServer.Req req, Bill bill, String title, String body) {
        Map<String, Object> answer = ApiServer.status("success", null);
        answer.put("id", String.valueOf(bill.id));
        answer.put("serial_number", bill.sn);
        answer.put("notify_url", "http://" + req.host + "/api/v1/pay/notify/" + bill.channel + "/");
        answer.put("title", title);
        answer.put("body", body);
        answer.put("pay", bill.pay);
        return answer;
    }

    /**
     * Whether my bill (direct or help) is paid, as its payment service said. A help bill found unpaid
     * gives its shares back to the crowd (the app makes a new bill to pay again).
     */
    private Object check(ApiServer.Req req, Bill bill, int crowd) {
        Store.User me = req.user();
        if (me == null || bill == null || !bill.owner.equals(me.username) || bill.crowd != crowd) {
            return ApiServer.status("fail", "订单不存在");
        }
        if (bill.paid) {
            return ApiServer.status("success", null);
        }
        if (bill.crowd != 0 && !bill.released) {
            bill.released = true;
            CrowdApi.Crowd helped = server.crowds.crowd(bill.crowd);
            helped.occupy -= bill.peer;
        }
        return ApiServer.status("fail", "订单未支付");
    }

    /** The payment service tells of a payment: Alipay's or Baidu's form, which must match the bill. */
    private Object notified(ApiServer.Req req) {
        String channel = req.param("channel");
        boolean alipay = "alipay".equals(channel);
        Bill bill = bill(req.param(alipay ? "out_trade_no" : "order_no"));
        boolean success = alipay ? "TRADE_SUCCESS".equals(req.param("trade_status")) : "1".equals(req.param("pay_result"));
        long fen;
        try {
            fen = alipay ? Math.round(parse(req.param("total_fee")) * 100) : Long.parseLong(req.param("total_amount"));
        } catch (RuntimeException e) {
            fen = -1;
        }
        if (bill == null || !channel.equals(bill.channel) || !success || fen != Math.round(bill.pay * 100)) {
            server.log("payment notice refused: " + req.form);
            return "fail";
        }
        if (!bill.paid) {
            if (bill.crowd != 0 && !settleHelp(bill)) {
                return "fail";
            }
            bill.paid = true;
        }
        return "success";
    }

    /** A paid help bill: the helper joins the crowd with his shares and gets a coupon of the shop. */
    private boolean settleHelp(Bill bill) {
        CrowdApi.Crowd crowd = server.crowds.crowd(bill.crowd);
        if (bill.released) {
            if (CrowdApi.SHARES - crowd.current() - crowd.occupy < bill.peer) {
                return false;
            }
            bill.released = false;
            crowd.occupy += bill.peer;
        }
        crowd.occupy -= bill.peer;
        crowd.players.merge(bill.owner, bill.peer, Integer::sum);
        bill.comment.isPayed = true;
        // Each share pays a twentieth of the target and earns a tenth of it, at least 1 yuan.
        Store.Coupon coupon = new Store.Coupon();
        coupon.id = store.nextId();
        coupon.owner = bill.owner;
        coupon.shop = crowd.shop;
        coupon.money = Math.max(1, round(bill.peer * crowd.target / 10));
        coupon.expired = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        store.coupons.add(coupon);
        store.notify(crowd.organizer, "help", bill.owner, crowd.id, "帮你众筹了" + money(bill.pay) + "元", null);
        store.notify(bill.owner, "get_coupon", crowd.organizer, crowd.id, "获得" + money(coupon.money) + "元优惠券", null);
        return true;
    }

    /** A bill for shares of someone's crowd, holding the shares until it is paid or found unpaid. */
    private Object help(ApiServer.Req req) {
        Store.User me = req.user();
        CrowdApi.Crowd crowd = server.crowds.crowd(req.intParam("crowd", 0));
        String channel = req.param("channel");
        int peer = req.intParam("peer", 0);
        if (me == null || crowd == null) {
            return ApiServer.status("fail", me == null ? "请先登录" : "众筹不存在");
        }
        if (crowd.organizer.equals(me.username)) {
            return ApiServer.status("fail", "发起者不能给自己代付");
        }
        if (!"alipay".equals(channel) && !"baidu".equals(channel)) {
            return ApiServer.status("fail", "不支持该种支付方式");
        }
        int free = CrowdApi.SHARES - crowd.current() - crowd.occupy;
        if (peer < 1 || peer > free) {
            return ApiServer.status("fail", free < 1 ? "众筹已满" : "可众筹份数不足");
        }
        Bill bill = new Bill();
        bill.id = store.nextId();
        bill.sn = serialNumber("H", bill.id);
        bill.owner = me.username;
        bill.shop = crowd.shop;
        bill.channel = channel;
        bill.crowd = crowd.id;
        bill.peer = peer;
        bill.pay = round(round(crowd.target / 20) * peer);
        bill.total = bill.pay;
        CrowdApi.Comment comment = new CrowdApi.Comment();
        comment.id = store.nextId();
        comment.username = me.username;
        comment.comment = String.valueOf(req.param("comment")).trim();
        comment.created = ApiServer.now();
        comment.money = money(bill.pay);
        comment.isPlayed = true;
        crowd.comments.add(0, comment);
        bill.comment = comment;
        crowd.occupy += peer;
        bills.add(0, bill);
        Store.User organizer = store.users.get(crowd.organizer);
        return billAnswer(req, bill, "帮" + organizer.nickname + "众筹",
                String.format("众筹%d份，共%s元", peer, money(bill.pay)));
    }

    private Map<String, Object> shop(ApiServer.Req req, int id) {
        JsonObject shop = store.shop(id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("name", shop.get("name").getAsString());
        out.put("brand", req.mediaUrl(shop.get("brand").getAsString()));
        return out;
    }

    /** My paid bills at shops, newest first. */
    private Object myBills(ApiServer.Req req) {
        Store.User me = req.user();
        List<Bill> mine = new ArrayList<>();
        for (Bill bill : bills) {
            if (me != null && bill.owner.equals(me.username) && bill.crowd == 0 && bill.paid) {
                mine.add(bill);
            }
        }
        return ApiServer.page(req, mine, bill -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", bill.id);
            row.put("shop", shop(req, bill.shop));
            row.put("pay", money(bill.pay));
            row.put("created", bill.created);
            return row;
        });
    }

    /** One bill of mine with its amounts. */
    private Object oneBill(ApiServer.Req req) {
        Store.User me = req.user();
        for (Bill bill : bills) {
            if (me != null && bill.owner.equals(me.username) && String.valueOf(bill.id).equals(req.param("id"))) {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("id", bill.id);
                out.put("serial_number", bill.sn);
                out.put("total", money(bill.total));
                out.put("coupon_money", money(bill.couponMoney));
                out.put("hongbao_money", money(bill.hongbaoMoney));
                out.put("pay", money(bill.pay));
                out.put("created", bill.created);
                out.put("shop", shop(req, bill.shop));
                return out;
            }
        }
        return ApiServer.status("fail", "订单不存在");
    }

}
