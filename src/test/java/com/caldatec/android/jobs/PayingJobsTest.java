/*
 * Drives the app's payment screens end to end under Robolectric against a local server whose Store
 * the tests fill in directly. Coupons and hongbaos are added to the store under its lock, a user
 * is launched already logged in, and each screen is reached with the intent the app's own pages
 * would send. The helpers type amounts, tap dialog rows and poll the main looper until the text on
 * screen matches, because the app works out amounts and handles payment answers asynchronously.
 * Other helpers call the same server over HTTP with a session cookie, so bills and crowds exist
 * before the UI is touched. The payment SDK classes hold a static paid or unpaid switch: tests
 * flip it, and the method run after each test puts it back.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.Store;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.alipay.sdk.app.PayTask;
import com.baidu.wallet.api.BaiduWallet;
import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.activity.DirectPayActivity;
import com.caldatec.android.activity.HelpPayActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.PaySuccessActivity;
import com.caldatec.android.view.xlistview.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Paying: a shop directly, after paying, helping a crowd, my bills; against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PayingJobsTest {

    /**
     * Runs after every test and turns both static SDK switches back to unpaid, so a test that sets
     * paid cannot change the next test's result.
     */
    @After
    public void unpaidAgain() {
        PayTask.setTestAnswerPaid(false);
        BaiduWallet.setTestAnswerPaid(false);
    }

    /**
     * Adds a usable coupon for the owner at the given shop and returns it, so a caller can put its
     * id into a bill form; the id is taken and the coupon appended while the store is locked, the
     * same way the hongbao is set up in the first job.
     */
    private static Store.Coupon coupon(Store store, Store.User owner, int shop, double money) {
        synchronized (store) {
            Store.Coupon coupon = new Store.Coupon();
            coupon.id = store.nextId();
            coupon.owner = owner.username;
            coupon.shop = shop;
            coupon.money = money;
            // Expiry far ahead, so the coupon counts as unexpired whenever the test runs.
            coupon.expired = "2099-01-01 00:00:00";
            store.coupons.add(coupon);
            return coupon;
        }
    }

    /** Waits while the app's clock runs on, for what the app posts with a delay. */
    private static void waitTimed(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each moving the main looper's clock on by 100 ms so that delayed
        // posts run, plus a short real sleep for background threads; that allows about 30 s of app
        // time before the assertion fails and names what was awaited.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens direct pay for shop 1 as the shop's page does. */
    private DirectPayActivity directPay(AppDriver app, MainActivity main, Store.User user) {
        // Shop 1 is the shop that every coupon and hongbao in these tests is tied to, so the
        // screen offers them.
        main.startActivity(new Intent(main, DirectPayActivity.class).putExtra("SHOP_NAME", "海岸城火锅")
                .putExtra("SHOP_ID", 1).putExtra("USER_NAME", user.username));
        DirectPayActivity pay = app.next(5000);
        // The coupon row shows once the coupons have arrived, and the tests type amounts only
        // after that, so every amount read later already includes coupon choices.
        app.waitFor("the coupons", 5000, () -> pay.findViewById(R.id.ll_coupon).getVisibility() == View.VISIBLE);
        return pay;
    }

    @Test
    public void job1_payAShopDirectlyWithCouponAndHongbao_unpaid() throws Exception {
        AppDriver app = new AppDriver();
        Store store = app.server().store;
        Store.User user = app.account("13990009001", "abc123", "阿付", "M");
        coupon(store, user, 1, 8);
        coupon(store, user, 1, 50);
        Store.Hongbao hongbao = new Store.Hongbao();
        synchronized (store) {
            hongbao.id = store.nextId();
            hongbao.owner = user.username;
            hongbao.activity = 1;
            hongbao.shop = 1;
            // Money and balance both start at 6.50; the balance is checked after the unpaid bill
            // to show that the bill holds the hongbao.
            hongbao.money = hongbao.balance = 6.5;
            store.hongbaos.add(hongbao);
        }
        DirectPayActivity pay = directPay(app, app.launchLoggedIn(user), user);

        // 100 takes a coupon and the hongbao; lowered to 6 neither fits and nothing is taken off.
        AppDriver.type(pay, R.id.et_pay_number, "100");
        // 100 − 8 (coupon) − 6.50 (hongbao) = 85.50.
        waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥85.50"));
        AppDriver.type(pay, R.id.et_pay_number, "6");
        // At 6 the coupon limit is 0.60, so neither coupon fits and the hongbao is not taken off
        // either.
        waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥6.00"));
        AppDriver.click(pay, R.id.ll_coupon);
        // Opening the coupon dialog at this amount leaves the amount unchanged.
        assertEquals("实付：￥6.00", text(pay, R.id.tv_pay_number));
        ShadowDialog.getLatestDialog().dismiss();

        // Too small: 5.00 left to pay is refused by the app.
        AppDriver.type(pay, R.id.et_pay_number, "5");
        waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥5.00"));
        // 5.00 is below the app's minimum of 5, so the app shows its refusal in a dialog and no
        // bill is made.
        payWith(app, pay, R.id.ll_alipay, "众筹金额不得小于5元");

        // 100 takes the best coupon under 100 x 0.1 (8, not 50) and the hongbao.
        AppDriver.type(pay, R.id.et_pay_number, "100");
        waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥85.50"));
        assertEquals("- ￥8.00", text(pay, R.id.tv_coupon));
        AppDriver.click(pay, R.id.ll_red_envelop);
        // The dialog lists how much hongbaos may cover, followed by the single 6.50 hongbao row.
        assertEquals("[红包可抵扣￥100.00元, ￥6.50 / 红包]", AppDriver.dialogTexts().toString());
        tickRow(app, R.id.ll_red_envelop, 0);
        // The first tap unticks the preselected hongbao: 100 − 8 = 92.00.
        assertEquals("实付：￥92.00", text(pay, R.id.tv_pay_number));
        tickRow(app, R.id.ll_red_envelop, 0);
        // A second tap ticks it again: back to 85.50.
        assertEquals("实付：￥85.50", text(pay, R.id.tv_pay_number));
        ShadowDialog.getLatestDialog().dismiss();

        // The 50 coupon on top is over the limit: shown capped, refused by the server.
        AppDriver.click(pay, R.id.ll_coupon);
        // The cap is 100 × 0.1 = 10.00.
        assertEquals("最高可抵扣￥10.00元", AppDriver.dialogTexts().get(0));
        // Row 1 is the 50 coupon; with the 8 already chosen the total is 58, but the row shows the
        // 10.00 cap.
        tickRow(app, R.id.lv_coupon, 1);
        assertEquals("- ￥10.00", text(pay, R.id.tv_coupon));
        ShadowDialog.getLatestDialog().dismiss();
        // The screen accepts the capped total, but the server rejects the bill and the app shows
        // the server's message.
        payWith(app, pay, R.id.ll_alipay, "优惠券超过可抵扣上限!");

        // The coupon row again picks 8; the bill is made and handed to Alipay, which answers unpaid.
        AppDriver.click(pay, R.id.ll_coupon);
        // Reopening the coupon dialog chooses only the 8 again, so the amount is back to 85.50.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("实付：￥85.50", text(pay, R.id.tv_pay_number));
        payWith(app, pay, R.id.ll_alipay, "支付失败！");
        assertEquals("支付失败", AppDriver.toast());
        // The unpaid bill has taken the whole hongbao balance.
        assertEquals(0, hongbao.balance, 0.001);
        // No new screen starts within 300 ms, so the success screen never opens for an unpaid
        // answer.
        assertNull(app.nextIntent(300));

        // Back from the payment app the screen asks for coupons anew (the unpaid bill holds the 8 and the
        // hongbao) and works the amount out again; paying again makes the bill anew.
        new Instrumentation().callActivityOnPause(pay);
        new Instrumentation().callActivityOnResume(pay);
        // The 8 coupon and the hongbao are held by the unpaid bill, so nothing is taken off 100.
        waitTimed("the amount anew", () -> text(pay, R.id.tv_pay_number).equals("实付：￥100.00"));
        payWith(app, pay, R.id.ll_alipay, "支付失败！");

        // 500 takes the 50 coupon; lowered to 60 no coupon fits and none is paid with.
        AppDriver.type(pay, R.id.et_pay_number, "500");
        // At 500 the cap is 50 and the 50 coupon fits: 500 − 50 = 450.00; the hongbao is still
        // held.
        waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥450.00"));
        AppDriver.type(pay, R.id.et_pay_number, "60");
        // At 60 the cap is 6.00: 8 and 50 both exceed it, so nothing is taken off.
        waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥60.00"));
        payWith(app, pay, R.id.ll_alipay, "支付失败！");

        // Cleared, or a lone point: nothing is left to pay.
        for (String amount : new String[] {"", "."}) {
            // The amount is set to 100 first so that clearing it is a visible change the following
            // wait can detect.
            AppDriver.type(pay, R.id.et_pay_number, "100");
            waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥100.00"));
            AppDriver.type(pay, R.id.et_pay_number, amount);
            // An empty field or a lone point leaves the amount line blank, and paying is then
            // refused under the 5 minimum.
            waitTimed("no amount", () -> text(pay, R.id.tv_pay_number).isEmpty());
            AppDriver.click(pay, R.id.ll_coupon);
            payWith(app, pay, R.id.ll_alipay, "众筹金额不得小于5元");
        }
    }

    @Test
    public void job2_aPaidBillOpensACrowdSharedWithWordsAndPhotos() throws Exception {
        AppDriver app = new AppDriver();
        Store.User user = app.account("13990009002", "abc123", "阿众", "F");
        coupon(app.server().store, user, 1, 5);
        BaiduWallet.setTestAnswerPaid(true);
        DirectPayActivity pay = directPay(app, app.launchLoggedIn(user), user);
        AppDriver.type(pay, R.id.et_pay_number, "60");
        // 60 × 0.1 = 6 covers the 5 coupon: 60 − 5 = 55.00.
        waitTimed("the amount", () -> text(pay, R.id.tv_pay_number).equals("实付：￥55.00"));
        AppDriver.click(pay, R.id.btn_pay);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_baidupay).performClick();
        PaySuccessActivity done = app.next(8000);
        GridLayout pictures = (GridLayout) done.findViewById(R.id.ll_first_row);
        // The share grid starts with three tiles once the crowd has loaded.
        app.waitFor("the crowd", 5000, () -> pictures.getChildCount() == 3);

        // Own words and a photo from the album instead of the shop's pictures; a photo dropped with the
        // default pictures and one deleted are not uploaded.
        AppDriver.click(done, R.id.btn_edit_share_content);
        addPhoto(app, done, "first.png");
        AppDriver.click(done, R.id.btn_edit_share_content);
        AppDriver.click(done, R.id.btn_edit_share_content);
        addPhoto(app, done, "gone.jpg");
        ((ViewGroup) pictures.getChildAt(0)).getChildAt(1).performClick();
        addPhoto(app, done, "dinner.png");
        AppDriver.type(done, R.id.et_input_message, "今晚一起来吃火锅");
        app.settle(200);
        // The upload POSTs logged so far are counted first, so the difference after sharing covers
        // this share alone.
        int uploads = uploads(app);
        AppDriver.click(done, R.id.btn_share);
        app.next(8000); // WeChat hands its answer to the app's WXEntryActivity
        assertEquals(1, uploads(app) - uploads);
        app.waitFor("the share", 8000, () -> AppDriver.dialogTexts().contains("分享成功"));

        // Confirming goes to the main screen, whose feed has the crowd.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        MainActivity main = app.next(5000);
        app.waitFor("the feed", 5000, () -> AppDriver.texts(main).contains("今晚一起来吃火锅"));
    }

    @Test
    public void job3_helpPayACrowd_unpaidThenPaid_notByItsOrganizer() throws Exception {
        AppDriver app = new AppDriver();
        Store store = app.server().store;
        Store.User organizer = app.account("13990009003", "abc123", "阿组", "M");
        Store.User helper = app.account("13990009004", "abc123", "阿帮", "F");
        String session = login(organizer);
        // The organizer's bill is created and settled over HTTP, then a crowd is opened on its
        // serial number; the answer's id names the crowd.
        String crowd = post(session, "/api/v1/crowd/", "sn=" + paidBill(session, "total=100&pay=100")).get("id").getAsString();
        MainActivity main = app.launchLoggedIn(helper);
        // The helper's feed shows the crowd with its share price and the coupon each share earns.
        app.waitFor("the feed", 5000, () -> AppDriver.texts(main).contains("帮我众筹5.00元，得10.00元优惠卷"));

        // The crowd's help button (PayDetailAdapter) opens the help screen with these extras.
        Intent helpIntent = new Intent(main, HelpPayActivity.class).putExtra("pay_help_name", "阿组")
                .putExtra("crowd", crowd).putExtra("pay_price", "5.00").putExtra("can_crowd_count", 10);
        main.startActivity(helpIntent);
        HelpPayActivity help = app.next(5000);
        // A copy without the share count checks how the screen behaves when that extra is missing.
        Intent noCount = new Intent(helpIntent);
        noCount.removeExtra("can_crowd_count");
        main.startActivity(noCount);
        HelpPayActivity one = app.next(5000);
        AppDriver.click(one, R.id.btn_choose_all_crowd); // with no count given all is the one share
        assertEquals("1 ￥ 5.00", text(one, R.id.tv_choose_crowd_count) + " " + text(one, R.id.tv_pay_number));
        // One share becomes two: 2 × 5.00 = 10.00 to pay and 2 × 10 = 20 in coupon.
        AppDriver.click(help, R.id.btn_plus_crowd);
        AppDriver.type(help, R.id.et_message, "加油！");
        assertEquals("￥ 10.00", text(help, R.id.tv_pay_number));
        assertEquals("得优惠券20元", text(help, R.id.tv_help_favourable));
        AppDriver.click(help, R.id.rl_pay);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_alipay).performClick();
        // An unpaid answer shows the failure panel and a toast; the screen stays open so the user
        // can pay again.
        app.waitFor("the unpaid answer", 5000, () -> help.findViewById(R.id.ll_pay_failed).getVisibility() == View.VISIBLE);
        assertEquals("支付失败: 订单支付失败", AppDriver.toast());

        // With the switch now set to paid, paying again ends in a check after which the screen
        // finishes.
        PayTask.setTestAnswerPaid(true);
        AppDriver.click(help, R.id.btn_pay_again);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_alipay).performClick();
        app.waitFor("the check", 5000, help::isFinishing);
        // The newest coupon in the store is the one the paid help created: the helper's, at shop
        // 1, worth 20.
        Store.Coupon got = store.coupons.get(store.coupons.size() - 1);
        assertEquals(helper.username + " 1 20.0", got.owner + " " + got.shop + " " + got.money);
        MainActivity again = app.launchLoggedIn(helper);
        app.waitFor("the feed", 5000, () -> AppDriver.texts(again).toString().contains("20%"));

        MainActivity own = app.launchLoggedIn(organizer);
        own.startActivity(helpIntent);
        // The organizer opens the same help intent, and the server refuses to let them pay for
        // their own crowd.
        payWith(app, app.next(5000), R.id.ll_alipay, "发起者不能给自己代付!");
    }

    @Test
    public void job4_myBillsPageAndOpenWithTheirAmounts() throws Exception {
        AppDriver app = new AppDriver();
        Store.User user = app.account("13990009005", "abc123", "阿账", "M");
        String session = login(user);
        for (int k = 0; k < 10; k++) {
            // Ten paid bills of 20 to 29 fill exactly one page.
            paidBill(session, "total=" + (20 + k) + "&pay=" + (20 + k));
        }
        Store.Coupon coupon = coupon(app.server().store, user, 1, 8);
        // 100 − 8 coupon = 92.00 paid; the coupon field is a comma-terminated list of ids.
        String sn = paidBill(session, "total=100&pay=92.00&coupon_money=8&coupon=" + coupon.id + ",");
        // A bill created but never paid.
        post(session, "/api/v1/newbill/", "shop=1&channel=alipay&total=50&pay=50");

        MainActivity main = app.launchLoggedIn(user);
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        AppDriver.click(main, R.id.rl_my_order);
        Activity bills = app.next(5000);
        MyListView list = (MyListView) bills.findViewById(R.id.xListView);
        app.waitFor("my bills", 5000, () -> list.getmListView().getAdapter() != null);
        // The adapter holds two rows besides the bills, so the first page has 10 bills.
        assertEquals(10, list.getmListView().getAdapter().getCount() - 2);

        // With no network the next page fails and the list stops loading; the next tap asks for it again.
        String api = api();
        // The app's API base is pointed at a local address where requests fail, and the finally
        // block restores it so later requests and tests reach the server.
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            list.getmFooterView().performClick();
            // Two seconds of looper time let the failed request report back before the wait checks
            // that the footer's spinner is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            app.waitFor("the failure", 5000, () -> list.getmFooterView().findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        } finally {
            System.setProperty("caldatec.api", api);
        }
        list.getmFooterView().performClick();
        // 13 − 2 = 11 bills: the ten plus the coupon bill; the unpaid 50 bill is not listed.
        waitTimed("page 2", () -> list.getmListView().getAdapter().getCount() == 13);

        ListView rows = list.getmListView();
        // Position 1 is the first row after the extra row at the top, which is the newest bill,
        // the coupon bill.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Activity detail = app.next(5000);
        app.waitFor("the bill", 5000, () -> text(detail, R.id.tv_pay_number).length() > 0);
        // The detail screen lists label and value in pairs; amounts appear with two decimals.
        assertEquals("[返回, 订单详情, 海岸城火锅, 订单号：" + sn + ", 消费总额, 100.00元, 众筹金额, 0.00元, 优惠券抵扣, 8.00元,"
                + " 红包抵扣, 0.00元, 实付金额, 92.00元]", AppDriver.texts(detail).toString());
    }

    /** Picks a new picture from the album through the add tile, the grid's last. */
    private static void addPhoto(AppDriver app, PaySuccessActivity done, String name) throws Exception {
        // The grid's last tile is always the add tile, so the new photo goes in front of it.
        GridLayout pictures = (GridLayout) done.findViewById(R.id.ll_first_row);
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_photo).performClick();
        File photo = new File(done.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 × 30 PNG written to the app cache is the file that the album is made to
            // return.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pending pick request is answered with RESULT_OK and the file's URI, as the device's
        // gallery would answer.
        shadowOf(done).receiveResult(shadowOf(done).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The pick request must be ACTION_PICK; nextIntent(0) takes the intent already started,
        // without waiting.
        assertEquals(Intent.ACTION_PICK, app.nextIntent(0).getAction());
        app.settle(100);
    }

    private static int uploads(AppDriver app) throws Exception {
        // Counts every crowd upload POST in the server log, taking the earlier ones too; callers
        // compare counts taken before and after.
        return app.server().logLines().stream().filter(line -> line.startsWith("POST /api/v1/crowd/upload/")).toArray().length;
    }

    /** Taps a row of the latest dialog's list. */
    private static void tickRow(AppDriver app, int list, int row) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(list)).getChildAt(row).performClick();
        // A short settle lets the screen recompute after the tap before the caller reads the
        // amount.
        app.settle(100);
    }

    /** Pay, a way to pay, and what the app then says in a dialog. */
    private static void payWith(AppDriver app, Activity screen, int way, String said) {
        // The direct pay screen pays through btn_pay and the help screen through rl_pay; the
        // payment-way dialog then opens and the chosen row is tapped.
        AppDriver.click(screen, screen instanceof DirectPayActivity ? R.id.btn_pay : R.id.rl_pay);
        ShadowDialog.getLatestDialog().findViewById(way).performClick();
        // Waits until some dialog shows exactly the text expected, whether it comes from the app
        // or from the server.
        app.waitFor(said, 5000, () -> AppDriver.dialogTexts().contains(said));
    }

    private static String api() {
        // The API base URL is kept in a system property, which is what lets tests swap it and
        // restore it.
        return System.getProperty("caldatec.api");
    }

    /** A form POST to the replacement server as the session's user; the JSON answer. */
    private static JsonObject post(String session, String path, String form) throws Exception {
        // Each call opens a new connection; the form is written before the answer is read, which
        // sends the POST.
        HttpURLConnection http = (HttpURLConnection) new URL(api() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // A null session still sends the cookie header, with null as its text.
        http.setRequestProperty("Cookie", "sessionid=" + session);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws for error statuses, so a refused request fails the test here
        // instead of returning JSON.
        try (InputStream in = http.getInputStream()) {
            String cookie = http.getHeaderField("Set-Cookie");
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (cookie != null) {
                // Keeps only the session id: "sessionid=abc; Path=/" becomes "abc", which is added
                // to the answer under "session".
                answer.addProperty("session", cookie.replaceAll("sessionid=([^;]*).*", "$1"));
            }
            return answer;
        }
    }

    private static String login(Store.User user) throws Exception {
        // Login needs no session; the session comes back as a cookie, which post copies into the
        // answer.
        return post(null, "/api/v1/account/login/", "cellnumber=" + user.cellnumber + "&password=" + user.password)
                .get("session").getAsString();
    }

    /** A bill of the user's at shop 1 (amounts, coupons in form), paid through the Alipay stand-in; its sn. */
    private static String paidBill(String session, String form) throws Exception {
        // The server's answer gives the bill's pay amount, serial number and notify URL, and the
        // payment notice is built from them.
        JsonObject bill = post(session, "/api/v1/newbill/", "shop=1&channel=alipay&" + form);
        notice(bill, bill.get("pay").getAsString());
        return bill.get("serial_number").getAsString();
    }

    /** The Alipay stand-in, set to paid, tells the server of a payment of the bill. */
    private static void notice(JsonObject bill, String fee) {
        // Set to paid only for this one call and back to unpaid afterwards, so the UI steps that
        // follow still get the default unpaid answer.
        PayTask.setTestAnswerPaid(true);
        // The order string carries the serial number, the fee and the notify URL, each quoted,
        // which lets the SDK class report the payment to the server.
        new PayTask(null).pay("out_trade_no=\"" + bill.get("serial_number").getAsString() + "\"&total_fee=\""
                + fee + "\"&notify_url=\"" + bill.get("notify_url").getAsString() + "\"", true);
        PayTask.setTestAnswerPaid(false);
    }
}
