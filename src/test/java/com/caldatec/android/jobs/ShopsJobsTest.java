/*
 * End-to-end shop tests that log in through AppDriver, act on the found page's shop lists, the QR
 * scanner, shop details with sharing, and the merchant application form, then check what the
 * server returns and logs. startAtFound places the user at a fixed location, and names reads the
 * shown shops back from the list adapters, skipping the header row. offline and nextPage point
 * requests at a dead port and page the lists, so failure and recovery can be tested on the same
 * screen. The scanner test feeds frames it builds with qrFrame into CameraFrameSource, while the
 * share test reads the requests that the WeChat, Weibo and QQ classes record.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import apiserver.Store;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.activity.BonusDatailActivity;
import com.caldatec.android.activity.DirectPayActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.ShopDetailsActivity;
import com.caldatec.android.adapter.CheckShopListAdapter;
import com.caldatec.android.adapter.ShopListAdapter;
import com.caldatec.android.camera.CameraFrameSource;
import com.caldatec.android.view.xlistview.MyListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shop jobs: find shops, scan a shop's code, a shop's details and sharing, applying as a merchant. */
@RunWith(RobolectricTestRunner.class)
public class ShopsJobsTest {

    /**
     * A fresh driver for each test instance; JUnit 4 creates one instance per test method.
     */
    private final AppDriver app;

    public ShopsJobsTest() throws Exception {
        app = new AppDriver();
    }

    /** Answers still on their way land in this test, not in the next one's screens. */
    @After
    public void closeScreens() {
        // Runs even after a failed test, so the next test always starts without screens left open
        // by this one.
        app.close();
    }

    /** Someone standing at 老街烧烤 (Shenzhen), on the main screen's found page. */
    private MainActivity startAtFound(String phone) throws Exception {
        // The display name ends in the phone's last four digits: "13800000811".substring(7) is
        // "0811", so the name is "逛店0811".
        Store.User me = app.account(phone, "pass1234", "逛店" + phone.substring(7), "M");
        // The server reads the user's location when it answers shop queries, so the location is
        // set while holding the store's lock.
        synchronized (app.server().store) {
            me.latitude = 22.5450;
            me.longitude = 114.0850;
        }
        MainActivity main = app.launchLoggedIn(me);
        ((View) main.findViewById(R.id.iv_found).getParent()).performClick();
        return main;
    }

    /** The shop names a list shows, in order. */
    private static List<String> names(Activity list) {
        // MyListView wraps an inner ListView; before any data arrives it may have no adapter, and
        // names then returns an empty list.
        ListAdapter adapter = ((MyListView) list.findViewById(R.id.xListView)).getmListView().getAdapter();
        List<String> names = new ArrayList<>();
        // The list has a header row, so the shop adapter sits inside a HeaderViewListAdapter and
        // is unwrapped here.
        Object shops = adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // The nearby list and the pay-at-shop list use different adapter classes, so each row is
        // read through whichever class is present.
        for (int i = 0; shops != null && i < ((ListAdapter) shops).getCount(); i++) {
            names.add(shops instanceof ShopListAdapter ? ((ShopListAdapter) shops).getOnePlayInfo(i).getName()
                    : ((CheckShopListAdapter) shops).getOnePlayInfo(i).getName());
        }
        return names;
    }

    /** Runs the step with the app pointed at a dead port, as with no network, until its requests failed. */
    private <T> T offline(Callable<T> step) throws Exception {
        String api = System.getProperty("caldatec.api");
        // Nothing answers on this local port, so every request made during the step fails instead
        // of reaching the test server.
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            T result = step.call();
            // The step counts as failed only once the latest dialog, the wait shown during the
            // request, has closed; the real API is restored only after that.
            app.waitFor("the failure", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
            return result;
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }

    /** Taps the list's footer for the next page and waits while it loads. */
    private Void nextPage(MyListView list) {
        list.getmFooterView().performClick();
        // Moves the main looper's clock two seconds ahead so delayed work posted by the footer tap
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The page has loaded, or failed, once the footer's progress indicator is gone.
        app.waitFor("the page", 5000, () -> list.getmFooterView().findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        return null;
    }

    private static View popup(int id) {
        // Reads the popup most recently shown anywhere in the app, so it must be called right
        // after the tap that opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void findShopsJob() throws Exception {
        AppDriver.click(startAtFound("13800000811"), R.id.rl_found_shop);
        // The first page holds 10 shops; the footer tap loads a second page with one more, for 11.
        Activity list = app.next(5000);
        app.waitFor("nearby shops", 5000, () -> names(list).size() == 10);
        assertEquals("老街烧烤", names(list).get(0));
        assertEquals("星光影院", names(list).get(1));
        ((MyListView) list.findViewById(R.id.xListView)).getmFooterView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.waitFor("the second page", 5000, () -> names(list).size() == 11);

        // 全部 is the user's city (Shenzhen: the Guangzhou shops go), 推荐 the recommended shops.
        AppDriver.click(list, R.id.tv_center);
        popup(R.id.tv_all).performClick();
        app.waitFor("the city's shops", 5000, () -> names(list).size() == 6);
        AppDriver.click(list, R.id.tv_center);
        popup(R.id.tv_introduce).performClick();
        app.waitFor("recommended shops", 5000, () -> names(list).size() == 5);

        // The type: 美食, then all of it.
        AppDriver.click(list, R.id.tv_shop_type);
        ((ListView) popup(R.id.stlv_shop_type)).performItemClick(null, 1, 1);
        ((ListView) popup(R.id.stlv_shop_detail_type)).performItemClick(null, 0, 0);
        assertEquals("全部美食", ((TextView) list.findViewById(R.id.tv_shop_type)).getText().toString());
        app.waitFor("recommended food", 5000, () -> names(list).size() == 4);

        // The search word: the field opens empty (the hint is not a word); an empty word is no search.
        AppDriver.click(list, R.id.tv_find_shop);
        Activity search = app.next(5000);
        TextView word = (TextView) search.findViewById(R.id.ev_find_shop);
        assertEquals("", word.getText().toString());
        word.setText("烧烤");
        word.requestFocus();
        // Enter starts the search; the search screen's result is then handed back to the list
        // screen by hand.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppDriver.returnResult(list, search);
        app.waitFor("the search", 5000, () -> names(list).equals(List.of("老街烧烤")));
        assertEquals("烧烤", ((TextView) list.findViewById(R.id.tv_find_shop)).getText().toString());

        ((MyListView) list.findViewById(R.id.xListView)).getmListView().performItemClick(null, 1, 0);
        Intent shop = app.nextIntent(5000);
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("shop_id", 0));
    }

    /**
     * With no network the first load of either list fails and a pull loads it; after a failed next page
     * the next tap asks for that page again, and another filter shows its shops alone.
     */
    @Test
    public void shopListsWithoutNetworkJob() throws Exception {
        MainActivity main = startAtFound("13800000816");
        // Both lists run the same first part; then the pay-at-shop list checks refreshing and the
        // nearby list checks filters.
        for (int way : new int[] {R.id.rl_found_shop, R.id.rl_found_check}) {
            // Opened while offline, the list's first load fails and stays empty until the pull
            // below loads it.
            Activity list = offline(() -> {
                AppDriver.click(main, way);
                return app.next(5000);
            });
            MyListView shops = (MyListView) list.findViewById(R.id.xListView);
            MainJobsTest.pull(shops.getmListView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            app.waitFor("nearby shops", 5000, () -> names(list).size() == 10);
            // The next-page request fails here; the following online tap must ask for that same
            // page again.
            offline(() -> nextPage(shops));
            if (way == R.id.rl_found_check) {
                nextPage(shops);
                app.waitFor("the second page", 5000, () -> names(list).size() == 11);
                // Back at the top a failed refresh keeps the pages shown, and the next tap finds no more.
                offline(() -> {
                    // The pull refreshes only from the top, so the list is scrolled back to row 0
                    // first.
                    shops.getmListView().setSelection(0);
                    MainJobsTest.pull(shops.getmListView());
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    app.waitFor("the refresh", 5000, () -> shops.findViewById(R.id.head_progressBar).getVisibility() != View.VISIBLE);
                    return null;
                });
                nextPage(shops);
                // After the failed refresh the 11 shops are still shown, and one more tap adds no
                // shop because there are no more pages.
                assertEquals(11, names(list).size());
            } else {
                AppDriver.click(list, R.id.tv_center);
                // After the failed next page, the city filter replaces the list with its own 6
                // shops instead of adding them to the old ones.
                popup(R.id.tv_all).performClick();
                app.waitFor("the city's shops", 5000, () -> names(list).size() == 6);
            }
        }
    }

    @Test
    public void scanShopCodeJob() throws Exception {
        AppDriver.click(startAtFound("13800000812"), R.id.rl_found_check);
        Activity check = app.next(5000);
        app.waitFor("shops to pay at", 5000, () -> names(check).size() == 10);
        CheckShopListAdapter rows = (CheckShopListAdapter) ((HeaderViewListAdapter) ((MyListView) check
                .findViewById(R.id.xListView)).getmListView().getAdapter()).getWrappedAdapter();
        // Builds row 0's view straight from the adapter to tap its pay button; that row's shop id
        // is 3.
        rows.getView(0, null, null).findViewById(R.id.btn_check).performClick();
        Intent pay = app.nextIntent(5000);
        assertEquals(DirectPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("SHOP_ID", 0));

        AppDriver.click(check, R.id.iv_right);
        Activity scanner = app.next(5000);
        CameraFrameSource camera = CameraFrameSource.get();
        byte[] notAShop = qrFrame("http://www.shop.example/weixin/player?pk=7");
        // feedFrame is retried until it returns true, which the test takes as the scanner having
        // asked for a frame.
        app.waitFor("a frame asked for", 5000, () -> camera.feedFrame(notAShop, 240, 240));
        app.waitFor("the answer", 5000, () -> scanner.findViewById(R.id.tv_capture_result).isShown());
        // A QR code whose link is not a shop page gets a message instead of opening anything.
        assertTrue(AppDriver.texts(scanner).toString().contains("这不是商家的二维码"));

        // Lets three seconds of main-looper time pass after the message before the next frame is
        // fed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The shop code leads to shop 5, whose details show 港式茶餐厅.
        byte[] shopCode = qrFrame("http://www.shop.example/weixin/shop/5/");
        app.waitFor("a frame asked for", 5000, () -> camera.feedFrame(shopCode, 240, 240));
        Activity details = app.next(5000);
        app.waitFor("the shop", 5000, () -> AppDriver.texts(details).contains("港式茶餐厅"));
    }

    private static byte[] qrFrame(String text) throws Exception {
        // Encodes the text as a 240 by 240 bit matrix, the same size given to feedFrame.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int i = 0; i < frame.length; i++) {
            // Fills one byte per pixel row by row: index i is column i % 240 and row i / 240, so i
            // = 241 is pixel (1, 1). Dark modules become 0 and light ones (byte) 255, which Java
            // stores as -1.
            frame[i] = matrix.get(i % 240, i / 240) ? 0 : (byte) 255;
        }
        return frame;
    }

    @Test
    public void shopDetailsJob() throws Exception {
        MainActivity main = startAtFound("13800000813");
        AppDriver.click(main, R.id.rl_found_shop);
        Activity list = app.next(5000);
        app.waitFor("nearby shops", 5000, () -> names(list).size() == 10);
        int row = names(list).indexOf("海岸城火锅");
        ((MyListView) list.findViewById(R.id.xListView)).getmListView().performItemClick(null, row + 1, 0);
        Activity details = app.next(5000);
        app.waitFor("the details", 5000, () -> AppDriver.texts(details).contains("海岸城火锅"));
        List<String> texts = AppDriver.texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("地址: 深圳市南山区海岸城3楼", "招牌麻辣锅", "￥58", "手切牛肉")));
        // The shop has three pictures, so the pager holds three pages and the counter three dots.
        assertEquals(3, ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) details.findViewById(R.id.ll_pager_num)).getChildCount());

        AppDriver.click(details, R.id.ib_call);
        assertTrue(AppDriver.dialogTexts().containsAll(List.of("0755-86000001", "13900000001")));
        AppDriver.click(details, R.id.tv_direct_pay);
        assertEquals(1, app.nextIntent(5000).getIntExtra("SHOP_ID", 0));

        // Shared to WeChat, Weibo and QQ: each takes the shop's page and answers done.
        AppDriver.click(details, R.id.iv_right);
        Activity share = app.next(5000);
        // Each share is checked by a new success dialog appearing, so the latest dialog before the
        // share is kept to compare against.
        Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.click(share, R.id.ib_wechat);
        app.next(5000);
        // The SDK classes record the last request sent, so the test reads what would have been
        // shared instead of a response.
        SendMessageToWX.Req wechat = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals("我在#海岸城火锅#快乐消费吧！", wechat.message.title);
        assertEquals("http://www.shop.example/weixin/shop/1/", wechat.message.mediaObject.webpageUrl);
        before = sharedDone(before);
        AppDriver.click(share, R.id.ib_weixin);
        app.next(5000);
        assertEquals("http://www.shop.example/weixin/shop/1/", WeiboShareSDK.lastRequest.actionUrl);
        before = sharedDone(before);
        AppDriver.click(share, R.id.ib_qq_friend);
        // The QQ share finishes through an activity result, so that result is handed back to the
        // share screen by hand.
        AppDriver.returnResult(share, app.next(5000));
        assertEquals("深圳市南山区海岸城3楼", Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_SUMMARY));
        sharedDone(before);

        // Its hongbao activity runs: the banner opens it.
        app.waitFor("the hongbao banner", 5000, () -> details.findViewById(R.id.rl_activity).isShown());
        AppDriver.click(details, R.id.rl_activity);
        Intent bonus = app.nextIntent(5000);
        assertEquals(BonusDatailActivity.class.getName(), bonus.getComponent().getClassName());
        assertEquals(1, bonus.getIntExtra("red_envelop_id", 0));
    }

    private static Dialog sharedDone(Dialog before) {
        // Runs the queued main-looper work so the success dialog is already shown before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(AppDriver.dialogTexts().contains("分享成功"));
        // The success dialog is returned as the new baseline, so the next share must show yet
        // another dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** No banner without a running activity (not started yet, or over); an unknown shop stays blank. */
    @Test
    public void shopsWithoutRunningHongbaoOrUnknownShowNoBanner() throws Exception {
        app.launchLoggedIn(app.account("13800000814", "pass1234", "看店", "F"));
        // Shops 2 and 3 have no running activity; 42 does not exist, so its name stays empty.
        for (int shop : new int[] {2, 3, 42}) {
            Activity details = app.open(new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class)
                    .putExtra("shop_id", shop));
            // Gives the details time to load, since nothing visible marks the end of loading for
            // the unknown shop.
            app.settle(1000);
            assertEquals(shop == 42 ? "" : shop == 2 ? "欢唱KTV" : "老街烧烤",
                    ((TextView) details.findViewById(R.id.tv_shop_name)).getText().toString());
            assertEquals(View.GONE, details.findViewById(R.id.rl_activity).getVisibility());
        }
    }

    @Test
    public void merchantApplicationJob() throws Exception {
        Store.User me = app.account("13800000815", "pass1234", "开店", "F");
        MainActivity main = app.launchLoggedIn(me);
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        AppDriver.click(main, R.id.rl_my_business);
        Activity business = app.next(5000);
        AppDriver.click(business, R.id.btn_business_join);
        Activity form = app.next(5000);
        // Sending an empty form stops at the first missing field, the contact.
        AppDriver.click(form, R.id.btn_business_join_caldatec);
        assertEquals("请填写联系人", AppDriver.toast());

        // Empty and over-long text are refused and the editor stays; then the name is kept.
        Activity editor = edit(form, R.id.rl_business_name, "");
        assertEquals("请填写联系人", AppDriver.toast());
        // Eight copies of a three-character name make 24 characters, more than the 22 allowed; row
        // 0 keeps using the editor that is already open.
        editor = edit(editor, 0, "王小明王小明王小明王小明王小明王小明王小明王小明");
        assertEquals("联系人不能超过22个字", AppDriver.toast());
        save(form, edit(editor, 0, "王小明"));
        save(form, edit(form, R.id.rl_business_phone, "13912345678"));

        // Back keeps the form: opened again, it still has what was filled in.
        AppDriver.click(form, R.id.tv_left);
        AppDriver.click(business, R.id.btn_business_join);
        form = app.next(5000);
        assertTrue(AppDriver.texts(form).containsAll(List.of("王小明", "13912345678")));
        save(form, edit(form, R.id.rl_business_studio, "0755-88886666"));
        StringBuilder tooLong = new StringBuilder();
        // Adds two characters each pass until the length exceeds 100, which ends at 102 after 51
        // passes.
        while (tooLong.length() <= 100) {
            tooLong.append("餐饮");
        }
        Activity range = edit(form, R.id.rl_business_range, tooLong.toString());
        assertEquals("内容不能超过100个字", AppDriver.toast());
        save(form, edit(range, 0, "川菜火锅"));
        save(form, edit(form, R.id.rl_business_address, "深圳市南山区科技园1号"));

        AppDriver.click(form, R.id.btn_business_join_caldatec);
        app.waitFor("the answer", 5000, () -> "加盟申请已提交，我们会尽快与您联系".equals(AppDriver.toast()));
        // The log line is matched without its closing brace, so it can go on after the address.
        assertTrue(app.server().logLines().toString().contains("merchant application from " + me.username
                + ": {contacts=王小明, cellnumber=13912345678, phonenumber=0755-88886666, business=川菜火锅, address=深圳市南山区科技园1号"));
    }

    /** Types into a field's editor, opened from the form's row (or the editor already open) and saves. */
    private Activity edit(Activity from, int row, String text) {
        Activity editor = from;
        if (row != 0) {
            AppDriver.click(from, row);
            editor = app.next(5000);
        }
        AppDriver.type(editor, R.id.et_content, text);
        AppDriver.click(editor, R.id.tv_right);
        return editor;
    }

    private static void save(Activity form, Activity editor) {
        // The editor finishes only when it accepts the text; then its result is handed to the form
        // by hand so the form shows the value.
        assertTrue(editor.isFinishing());
        AppDriver.returnResult(form, editor);
    }
}
