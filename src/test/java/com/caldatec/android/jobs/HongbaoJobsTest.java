/*
 * Drives the app's hongbao and coupon screens end to end through AppDriver against its in-process
 * server, reading and editing the server's Store directly to set up cases and check results. Most
 * tests start from featured(), which creates a located account, logs in, follows the feed banner
 * to activity 1 and waits for the three sibling activities. Later steps pick up each new screen
 * with app.next or app.nextIntent, in the order the app opens them. Every touch of the Store
 * happens inside synchronized on it, because the server's threads read the same lists. Tests that
 * break the API through the caldatec.api system property, or add data to the Store, put both back
 * in finally blocks.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import apiserver.Store;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.activity.BonusDatailActivity;
import com.caldatec.android.activity.BonusShopListActivity;
import com.caldatec.android.activity.BonusStatementActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.MyCouponListActivity;
import com.caldatec.android.activity.ShopDetailsActivity;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.RedEnvelopeDialog;
import com.caldatec.android.dialog.RobBonusFailDialog;
import com.caldatec.android.view.xlistview.MyListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hongbao and coupons: the featured hongbao, grabbing, the hongbao shops, my coupons and my hongbao. */
@RunWith(RobolectricTestRunner.class)
public class HongbaoJobsTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own driver, and
     * closeScreens closes it afterwards.
     */
    private final AppDriver app;
    /**
     * Set by featured() or by the tests that log in without it; mine() reads me, so it must be set
     * before mine() is called.
     */
    private MainActivity main;
    private Store.User me;

    public HongbaoJobsTest() throws Exception {
        app = new AppDriver();
    }

    @After
    public void closeScreens() {
        // Runs after every test, pass or fail, so the screens the driver opened are closed each
        // time.
        app.close();
    }

    /** Logs in and follows the feed's banner to the featured hongbao, with the other activities below. */
    private Activity featured(String phone) throws Exception {
        // The nickname ends in the phone's last three digits: for 13800001001, substring(8) is
        // "001".
        me = app.account(phone, "pass1234", "抢红包" + phone.substring(8), "F");
        // The position is set under the Store's lock because the server reads users from its own
        // threads; the shop distances checked later depend on it.
        synchronized (app.server().store) {
            me.latitude = 22.517;
            me.longitude = 113.946;
        }
        main = app.launchLoggedIn(me);
        // The banner arrives asynchronously, so its container must be on screen before the image
        // inside it is clicked.
        app.waitFor("the hongbao banner", 5000, () -> main.findViewById(R.id.ll_red_envelop).isShown());
        AppDriver.click(main, R.id.iv_red_envelop);
        Activity detail = app.next(5000);
        // The banner leads to activity 1, the running one that the later tests grab from.
        assertEquals(1, detail.getIntent().getIntExtra("red_envelop_id", 0));
        // The detail lists three other activities (running, coming, ended), and the tests index
        // them as children 0, 1 and 2.
        app.waitFor("the other activities", 5000, () -> others(detail).getChildCount() == 3);
        return detail;
    }

    private static ViewGroup others(Activity detail) {
        return (ViewGroup) detail.findViewById(R.id.rl_red_envelope_list);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The grabbed hongbao of the user, newest last. */
    private List<Store.Hongbao> mine() throws Exception {
        List<Store.Hongbao> list = new ArrayList<>();
        synchronized (app.server().store) {
            for (Store.Hongbao h : app.server().store.hongbaos) {
                // Matched by username, so hongbao of other accounts in the same Store are skipped;
                // the order is the Store's insertion order.
                if (h.owner.equals(me.username)) {
                    list.add(h);
                }
            }
        }
        return list;
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Robolectric keeps every dialog ever shown, so isShowing filters out dismissed ones; the
        // first live dialog of the type wins, and null means none is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    private static ListAdapter rows(Activity list) {
        ListAdapter adapter = ((MyListView) list.findViewById(R.id.xListView)).getmListView().getAdapter();
        // The list wraps its adapter to add header and footer views; unwrapping leaves only the
        // data rows, so counts and getView indexes cover data rows alone.
        return adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private static int count(Activity list) {
        // Returns 0 while no adapter is set yet, so a wait on a count can begin as soon as the
        // screen opens.
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    @Test
    public void featuredHongbaoJob() throws Exception {
        Activity running = featured("13800001001");
        assertEquals("立即抢", text(running, R.id.btn_rob_now));
        assertTrue(running.findViewById(R.id.btn_rob_now).isEnabled());
        // The pattern accepts both the nobody-yet text and "N people grabbed M yuan", so the check
        // does not depend on earlier grabs.
        assertTrue(text(running, R.id.tv_rob_info).matches("还没有人抢.*|\\d+人抢了\\d+元"));
        List<String> now = AppDriver.texts(others(running).getChildAt(0));
        List<String> coming = AppDriver.texts(others(running).getChildAt(1));
        List<String> over = AppDriver.texts(others(running).getChildAt(2));
        // Within each row, text 0 is the title and text 2 is the state; for the coming row, text 1
        // is the start line.
        assertEquals(List.of("火锅节抢红包", "正在进行", "KTV周末红包", "烧烤夜宵红包", "已结束"),
                List.of(now.get(0), now.get(2), coming.get(0), over.get(0), over.get(2)));
        assertTrue(coming.get(1).endsWith("准时开抢"));

        AppDriver.click(running, R.id.tv_bonus_statement);
        // The rules link opens a web page; Robolectric's shadow WebView records the last URL it
        // was asked to load.
        Activity rules = app.next(5000);
        assertTrue(rules instanceof BonusStatementActivity);
        assertEquals("http://www.bonus-site.example/hongbao/",
                shadowOf((WebView) rules.findViewById(R.id.wv_bonus_statement)).getLastLoadedUrl());

        // The one to come counts down to its start, and its button waits.
        others(running).getChildAt(1).performClick();
        // The click on the second row opened activity 2, the one still to come.
        Activity later = app.next(5000);
        assertEquals(2, later.getIntent().getIntExtra("red_envelop_id", 0));
        // The countdown reads hours:minutes:seconds, and the pattern asks for less than thirty
        // minutes to go.
        app.waitFor("the countdown", 5000, () -> text(later, R.id.tv_bonus_time).matches("00:[0-2]\\d:\\d\\d"));
        assertTrue(later.findViewById(R.id.ll_bonus_time).isShown());
        assertFalse(later.findViewById(R.id.tv_rob_info).isShown());
        assertEquals("即将开始", text(later, R.id.btn_rob_now));
        assertFalse(later.findViewById(R.id.btn_rob_now).isEnabled());

        // The ended one shows what was grabbed.
        app.waitFor("the other activities", 5000, () -> others(later).getChildCount() == 3);
        others(later).getChildAt(2).performClick();
        Activity ended = app.next(5000);
        app.waitFor("the ended one", 5000, () -> text(ended, R.id.btn_rob_now).equals("已结束"));
        // Nobody grabbed from the ended activity, so the summary shows zero people and 0.00 yuan.
        assertEquals("0人抢了0.00元", text(ended, R.id.tv_rob_info));
        assertFalse(ended.findViewById(R.id.btn_rob_now).isEnabled());
    }

    @Test
    public void grabHongbaoJob() throws Exception {
        Activity detail = featured("13800001002");
        // A quick second tap grabs again before the first answer: one wins, the other misses.
        detail.findViewById(R.id.btn_rob_now).performClick();
        // The first tap goes straight to the view and the second goes through the driver, both
        // before any answer returns, so two grab requests are in flight at once.
        AppDriver.click(detail, R.id.btn_rob_now);
        // Both dialogs must be up: one request wins and the other misses, and the Store then holds
        // a single hongbao for this user.
        app.waitFor("both answers", 5000, () -> shown(RedEnvelopeDialog.class) != null
                && shown(RobBonusFailDialog.class) != null);
        assertEquals(1, mine().size());
        double money = mine().get(0).money;
        // The won amount must lie between 1 and 10 yuan.
        assertTrue(money >= 1 && money <= 10);
        List<String> won = AppDriver.texts(shown(RedEnvelopeDialog.class).getWindow().getDecorView());
        // Texts 1 and 2 of the win dialog are the amount with no decimals and the spending limit;
        // for money 7.0 the first reads 7元.
        assertEquals(List.of(String.format("%.0f元", money), "满50元可用"), won.subList(1, 3));
        assertEquals("已参与", text(detail, R.id.btn_rob_now));
        assertFalse(detail.findViewById(R.id.btn_rob_now).isEnabled());

        // The win lights the Me tab's new-coupon mark; the server noted it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_new_coupon).getVisibility());
        synchronized (app.server().store) {
            assertTrue(app.server().store.notices.stream()
                    .anyMatch(n -> n.to.equals(me.username) && n.verb.equals("get_hongbao")));
        }

        // Back on it: the user has his hongbao, so the button stays off.
        Activity again = app.open(new Intent(RuntimeEnvironment.getApplication(), BonusDatailActivity.class)
                .putExtra("red_envelop_id", 1));
        // The detail for activity 1 is reloaded from a fresh intent, and the server now counts
        // this user as having grabbed, so the button stays disabled.
        app.waitFor("the detail", 5000, () -> text(again, R.id.tv_rob_info).contains("人抢了"));
        assertFalse(again.findViewById(R.id.btn_rob_now).isEnabled());
    }

    @Test
    public void hongbaoShopsJob() throws Exception {
        // This entry on the featured detail leads to the list of shops that hand out hongbao.
        AppDriver.click(featured("13800001003"), R.id.rl_rob_another_bonus);
        Activity shops = app.next(5000);
        assertTrue(shops instanceof BonusShopListActivity);
        app.waitFor("the hongbao shops", 5000, () -> count(shops) == 3);
        assertTrue(shops.findViewById(R.id.xListView).isShown());
        List<String> first = AppDriver.texts(rows(shops).getView(0, null, null));
        // The first row gives the name, the per-person average, the address and the distance;
        // 1.03km depends on the position set in featured().
        assertEquals(List.of("海岸城火锅", "人均88.0元", "深圳市南山区海岸城3楼", "1.03km"), first);
        assertTrue(AppDriver.texts(shops).contains("抢其他商家的红包"));

        ((MyListView) shops.findViewById(R.id.xListView)).getmListView().performItemClick(null, 2, 0);
        // The click at list position 2 hits the second shop row, because the list header takes
        // position 0; that row carries shop_id 2.
        Intent shop = app.nextIntent(5000);
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("shop_id", 0));
    }

    @Test
    public void myCouponsAndHongbaoJob() throws Exception {
        Activity detail = featured("13800001004");
        Store store = app.server().store;
        // Eleven coupons and a spent hongbao for activity 3 go in before the grab, so the new
        // hongbao from activity 1 ends up second in mine().
        synchronized (store) {
            giveCoupons(store);
            Store.Hongbao spent = new Store.Hongbao();
            spent.id = store.nextId();
            spent.owner = me.username;
            spent.activity = 3;
            spent.shop = 3;
            spent.money = 4;
            // The far expiry keeps it listed; no balance is set on it, and the list later shows it
            // as used.
            spent.expired = "2099-05-01 00:00:00";
            store.hongbaos.add(spent);
        }
        AppDriver.click(detail, R.id.btn_rob_now);
        app.waitFor("the hongbao", 5000, () -> shown(RedEnvelopeDialog.class) != null);
        shown(RedEnvelopeDialog.class).dismiss();
        // Finishing the detail returns to main so the Me tab can be opened.
        detail.finish();

        // The Me tab's mark goes when the coupons open.
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        // The Me tab shows the mark that the grab set; tapping My coupons clears it at once,
        // before the list screen is even taken from the driver.
        assertTrue(main.findViewById(R.id.tv_new_coupon).isShown());
        AppDriver.click(main, R.id.rl_my_coupon);
        assertFalse(main.findViewById(R.id.tv_new_coupon).isShown());
        Activity list = app.next(5000);
        assertTrue(list instanceof MyCouponListActivity);
        // The eleven coupons arrive as a first page of ten, with the last one left for load more.
        app.waitFor("my coupons", 5000, () -> count(list) == 10);
        // The first row is the 15-yuan coupon, i = 10 in giveCoupons: money 5 + 10, shop 1 + 10 %
        // 3 = 2, created on day 1 + 10 % 9 = 2.
        assertEquals(List.of("￥15.00", "欢唱KTV", "适用商家：欢唱KTV", "有效期:2025-03-02  -  2099-04-01"),
                AppDriver.texts(rows(list).getView(0, null, null)));
        more(list, false);
        app.waitFor("the second page", 5000, () -> count(list) == 11);
        // The 5-yuan coupon (i = 0) is the one on the second page.
        assertEquals("￥5.00", AppDriver.texts(rows(list).getView(10, null, null)).get(0));

        ((MyListView) list.findViewById(R.id.xListView)).getmListView().performItemClick(null, 1, 0);
        // List position 1 is the first data row after the header, the 15-yuan coupon just checked.
        Activity coupon = app.next(5000);
        app.waitFor("the coupon", 5000, () -> text(coupon, R.id.tv_detail_money).equals("￥ 15.00"));
        assertEquals("有效期： 2025-03-02 至 2099-04-01 ", text(coupon, R.id.tv_detail_time));
        assertEquals("15%折扣率", text(coupon, R.id.tv_coupon_ratio));
        assertEquals("15%", text(coupon, R.id.vt_coupon_limit));
        assertTrue(text(coupon, R.id.tv_use_remark).contains("最多抵扣消费金额的15%"));
        AppDriver.click(coupon, R.id.rl_coupon_shop_info);
        // The coupon's shop link carries shop 2, which matches 1 + 10 % 3 from giveCoupons.
        assertEquals(2, app.nextIntent(5000).getIntExtra("shop_id", 0));

        // My hongbao: the one just grabbed, and one used up.
        AppDriver.click(list, R.id.tv_red_envelop);
        // The same screen switches to hongbao, with two rows: the grab just won and the spent one
        // added earlier.
        app.waitFor("my hongbao", 5000, () -> count(list) == 2);
        View grabbed = rows(list).getView(0, null, null);
        View used = rows(list).getView(1, null, null);
        // mine().get(1) is the grab from activity 1, stored after the spent one; the screen shows
        // two decimals, so 7.0 becomes 7.00.
        String money = String.format("%.2f", mine().get(1).money);
        assertEquals("￥" + money, AppDriver.texts(grabbed).get(0));
        assertEquals("适用商家：海岸城火锅", AppDriver.texts(grabbed).get(2));
        assertEquals(View.GONE, grabbed.findViewById(R.id.iv_has_used).getVisibility());
        // Only the spent one, which has no balance set, carries the used stamp.
        assertEquals(View.VISIBLE, used.findViewById(R.id.iv_has_used).getVisibility());

        ((MyListView) list.findViewById(R.id.xListView)).getmListView().performItemClick(null, 1, 0);
        // List position 1 opens the first row, the grabbed hongbao; its money text ends in two
        // spaces.
        Activity hongbao = app.next(5000);
        app.waitFor("the hongbao", 5000, () -> text(hongbao, R.id.tv_red_envelop_money).startsWith("￥"));
        assertEquals("￥" + money + "  ", text(hongbao, R.id.tv_red_envelop_money));
        assertEquals("满50可用", text(hongbao, R.id.tv_hogbao_limit));
        assertEquals("海岸城火锅", text(hongbao, R.id.tv_use_shop));
        assertTrue(text(hongbao, R.id.tv_notes_use_time).matches("\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d "));
    }

    /**
     * Grabbing needs a running activity with money left: one to come, an ended one and an emptied one
     * miss (even when the button is forced), the last fen goes; an unknown activity is an error.
     */
    @Test
    public void grabMissesOutsideARunningActivityWithMoneyLeft() throws Exception {
        featured("13800001005");
        // Activity 2 has not started and activity 3 has ended; each loop waits until the loaded
        // state replaces the 立即抢 label, then clicks anyway and expects a miss.
        for (int id : new int[] {2, 3}) {
            Activity detail = app.open(new Intent(RuntimeEnvironment.getApplication(), BonusDatailActivity.class)
                    .putExtra("red_envelop_id", id));
            app.waitFor("the detail", 5000, () -> !text(detail, R.id.btn_rob_now).equals("立即抢"));
            AppDriver.click(detail, R.id.btn_rob_now);
            app.waitFor("the miss", 5000, () -> shown(RobBonusFailDialog.class) != null);
            shown(RobBonusFailDialog.class).dismiss();
        }
        // Neither miss stored a hongbao for this user.
        assertEquals(0, mine().size());

        Store store = app.server().store;
        // A hongbao owned by someone else soaks up whatever activity 1 has left.
        Store.Hongbao others = new Store.Hongbao();
        others.owner = "others";
        others.activity = 1;
        synchronized (store) {
            double grabbed = 0;
            for (Store.Hongbao h : store.hongbaos) {
                grabbed += h.activity == 1 ? h.money : 0;
            }
            // Its size is 500 minus what activity 1 already gave out, so the activity's total
            // reaches 500, which the test treats as the whole pot; with nothing grabbed yet it
            // gets 500.
            others.money = 500 - grabbed;
            store.hongbaos.add(others);
        }
        try {
            Activity detail = app.open(new Intent(RuntimeEnvironment.getApplication(), BonusDatailActivity.class)
                    .putExtra("red_envelop_id", 1));
            // settle gives the detail time to finish loading before the tap.
            app.settle(500);
            AppDriver.click(detail, R.id.btn_rob_now);
            // With nothing left in the pot, the grab misses.
            app.waitFor("the miss", 5000, () -> shown(RobBonusFailDialog.class) != null);
            synchronized (store) {
                // Taking 0.3 off the blocker leaves exactly 0.3 in the pot, so the next grab must
                // take all of it.
                others.money -= 0.3;
            }
            AppDriver.click(detail, R.id.btn_rob_now);
            app.waitFor("the last fen", 5000, () -> shown(RedEnvelopeDialog.class) != null);
            // The tolerance absorbs the double rounding in 500 minus the summed grabs.
            assertEquals(0.3, mine().get(0).money, 1e-9);
        } finally {
            // Removed in finally so that activity 1 has money again for later use of the same
            // Store.
            synchronized (store) {
                store.hongbaos.remove(others);
            }
        }

        // An id with no activity behind it must end in a fail toast, with the loading dialog gone.
        app.open(new Intent(RuntimeEnvironment.getApplication(), BonusDatailActivity.class)
                .putExtra("red_envelop_id", 99));
        app.waitFor("the error", 5000, () -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shown(LoadingDialog.class));
    }

    /** Gives me eleven coupons, two pages of them: ￥5 to ￥15, for shops 1 to 3. */
    private void giveCoupons(Store store) {
        // As i runs from 0 to 10, the money runs 5 to 15, the shop cycles 1, 2, 3, and the
        // creation day 1 + i % 9 stays a single digit, so the built string keeps its two-digit
        // day.
        for (int i = 0; i < 11; i++) {
            Store.Coupon coupon = new Store.Coupon();
            coupon.id = store.nextId();
            coupon.owner = me.username;
            coupon.shop = 1 + i % 3;
            coupon.money = 5 + i;
            coupon.created = "2025-03-0" + (1 + i % 9) + " 10:00:00";
            coupon.expired = "2099-04-01 10:00:00";
            store.coupons.add(coupon);
        }
    }

    /** Pulls the list, as a user does, and lets its answer come. */
    private void refresh(MyListView.IXListViewListener list) {
        // Calls the pull listener directly instead of dragging, then runs the main looper two
        // seconds ahead so the delayed callbacks and the reply are handled.
        list.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the list's "查看更多" and lets its answer come; with dead, the answer is a failure. */
    private void more(Activity list, boolean dead) {
        View footer = ((MyListView) list.findViewById(R.id.xListView)).getmFooterView();
        footer.performClick();
        // Two seconds of looper time let the click's posted work and the reply run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After a failed load the footer's spinner must be hidden again, and only then can the
        // next tap try once more.
        if (dead) {
            app.waitFor("the failure", 5000,
                    () -> footer.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE);
        }
    }

    /** A next page of hongbao shops that failed to load comes on the next try. */
    @Test
    public void hongbaoShopsLoadAgainAfterAFailedPage() throws Exception {
        me = app.account("13800001006", "pass1234", "抢红包006", "F");
        main = app.launchLoggedIn(me);
        // These are the Store's raw activity records; the record at index 2 is copied below.
        JsonArray activities = app.server().store.data.getAsJsonArray("hongbao");
        List<JsonObject> ended = new ArrayList<>();
        String api = System.getProperty("caldatec.api");
        try {
            synchronized (app.server().store) {
                // Eight copies with ids 10 to 17 make eleven activities: a first page of ten and
                // one left for the next page.
                for (int i = 0; i < 8; i++) {
                    ended.add(activities.get(2).getAsJsonObject().deepCopy());
                    ended.get(i).addProperty("id", 10 + i);
                    activities.add(ended.get(i));
                }
            }
            Activity shops = app.open(new Intent(RuntimeEnvironment.getApplication(), BonusShopListActivity.class));
            app.waitFor("the first page", 5000, () -> count(shops) == 10);
            // Pointing the API at this local port makes the next-page request fail.
            System.setProperty("caldatec.api", "http://127.0.0.1:9");
            more(shops, true);
            // Restored before the second try so that request reaches the server.
            System.setProperty("caldatec.api", api);
            more(shops, false);
            app.waitFor("the second page", 5000, () -> count(shops) == 11);
        } finally {
            System.setProperty("caldatec.api", api);
            synchronized (app.server().store) {
                // The copies differ from the seeded records by id, so removing each one leaves the
                // seeded data as it was.
                ended.forEach(activities::remove);
            }
        }
    }

    /**
     * My coupons and hongbao after a failed request: the wait ends, and a pull, a second try at the
     * next page or a pull on the other list loads them.
     */
    @Test
    public void myCouponsAndHongbaoLoadAgainAfterAFailedRequest() throws Exception {
        me = app.account("13800001007", "pass1234", "抢红包007", "F");
        Store store = app.server().store;
        synchronized (store) {
            giveCoupons(store);
            Store.Hongbao hongbao = new Store.Hongbao();
            hongbao.id = store.nextId();
            hongbao.owner = me.username;
            hongbao.activity = 2;
            hongbao.shop = 2;
            hongbao.money = 4;
            // It keeps its full balance, unlike the spent hongbao in the earlier test.
            hongbao.balance = 4;
            hongbao.expired = "2099-05-01 00:00:00";
            store.hongbaos.add(hongbao);
        }
        main = app.launchLoggedIn(me);
        String api = System.getProperty("caldatec.api");
        // With the API broken, the first load fails; the loading dialog going away shows that the
        // wait ended.
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            MyCouponListActivity list = (MyCouponListActivity) app.open(
                    new Intent(RuntimeEnvironment.getApplication(), MyCouponListActivity.class));
            app.waitFor("the failure", 5000, () -> shown(LoadingDialog.class) == null);
            System.setProperty("caldatec.api", api);
            // A pull with the API restored loads the first ten coupons.
            refresh(list);
            app.waitFor("my coupons", 5000, () -> count(list) == 10);

            System.setProperty("caldatec.api", "http://127.0.0.1:9");
            // The next page fails once and then loads on a repeated tap, making eleven.
            more(list, true);
            System.setProperty("caldatec.api", api);
            more(list, false);
            app.waitFor("the second page", 5000, () -> count(list) == 11);

            // The hongbao fail to come: the coupons go, and a pull brings the hongbao.
            System.setProperty("caldatec.api", "http://127.0.0.1:9");
            // Switching lists while the API fails clears the coupon rows and puts nothing in their
            // place.
            AppDriver.click(list, R.id.tv_red_envelop);
            app.waitFor("the failure", 5000, () -> shown(LoadingDialog.class) == null);
            assertEquals(0, count(list));
            System.setProperty("caldatec.api", api);
            refresh(list);
            // After the pull, the one hongbao of this user is listed.
            app.waitFor("my hongbao", 5000, () -> count(list) == 1);
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }
}
