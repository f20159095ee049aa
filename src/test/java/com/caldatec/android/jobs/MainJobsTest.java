/*
 * Runs the main screen's jobs against the in-process server: the feed's pages and tabs, the
 * filter, hiding a crowd, the nearby order, the Me tab, version updates, pushed notices, chat
 * unread counts and the entry screens' links. Each test builds accounts and crowds in the Store,
 * logs in through AppDriver and reads the feed through list, feed and rows, which find the visible
 * tab's MyListView and its MainAllAdapter. Filter choices, the new-version flag and the update
 * agent's flag are static and outlive a test, so clearStatics resets them both before and after
 * each one. Effects on the server are checked in the Store under its lock or in the server's log
 * lines.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.ServerData;
import apiserver.Store;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.activity.*;
import com.caldatec.android.adapter.MainAllAdapter;
import com.caldatec.android.dialog.UpdateVersionDialog;
import com.caldatec.android.fragment.TabFragment;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.caldatec.android.view.TitleLayout;
import com.caldatec.android.view.xlistview.MyListView;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, each from a saved login, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private AppDriver app;
    /**
     * Taken from a static accessor, not from the driver instance; tests that change server data,
     * such as the version, put it back themselves.
     */
    private ApiServer server;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        server = AppDriver.server();
        store = server.store;
        clearStatics();
    }

    @After
    public void tearDown() throws Exception {
        clearStatics();
    }

    /**
     * Without this reset, a filter or update flag left by one test would shape the next test's
     * feed or dialogs.
     */
    private void clearStatics() throws Exception {
        TabFragment.setGender(null);
        TabFragment.setStart(null);
        TabFragment.setEnd(null);
        TabFragment.setConstellationCode(null);
        MainActivity.setHaveNewVersion(false);
        // arranged has no reset method, so reflection clears it; the null target works because the
        // field is static.
        java.lang.reflect.Field arranged = XiaomiUpdateAgent.class.getDeclaredField("arranged");
        arranged.setAccessible(true);
        arranged.set(null, false);
    }

    @Test
    public void feedTabsShowCrowdsInPagesOfTenRefreshAndOpenACrowd() throws Exception {
        Store.User qiang = app.account("13800060101", "abc123", "阿强", "M");
        Store.User mei = app.account("13800060102", "abc123", "小美", "F");
        Store.User me = app.account("13800060103", "abc123", "小红", "F");
        List<Integer> songs = new ArrayList<>();
        // Eleven song crowds alternate between organizers: even i (0, 2, 4, 6, 8, 10) goes to
        // qiang, odd i to mei.
        for (int i = 0; i < 11; i++) {
            songs.add(crowd(i % 2 == 0 ? qiang : mei, 2, "唱歌" + i));
        }
        String picture;
        synchronized (store) {
            // putMedia stores the bytes and returns a reference that serves as a picture or an
            // avatar.
            picture = store.putMedia(new byte[] {1, 2, 3});
            me.avatar = store.putMedia(new byte[] {4, 5, 6});
            // me follows qiang, which decides what the following tab lists later.
            me.following.add(qiang.username);
        }
        // The hotpot crowd is started last, so it is the newest and heads the feed; it has one
        // picture, me helps it and mei likes it.
        int hotpot = ServerData.start(server, qiang, 1, 200, Arrays.asList(picture), "火锅走起");
        ServerData.help(server, hotpot, me, 3);
        ServerData.like(server, hotpot, mei);
        MainActivity main = app.launchLoggedIn(me);
        // Twelve crowds exist, so the first page stops at ten.
        app.waitFor("the first page", 5000, () -> rows(main).size() == 10);
        assertEquals(hotpot, (int) rows(main).get(0));
        View row = feed(main).getView(0, null, null);
        String shown = String.join("|", AppDriver.texts(row));
        // The joined row text must hold the organizer line, the share text, the progress, an
        // amount and the like count 1 between separators.
        for (String part : new String[] {"阿强|我要去  海岸城火锅", "火锅走起", "30%", "￥30.00", "|1|"}) {
            assertTrue(shown, shown.contains(part));
        }
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.gl_crowd_pic)).getChildCount());
        assertNotNull(row.findViewById(R.id.iv_pay3).getTag());
        assertNull(row.findViewById(R.id.iv_pay4).getTag());

        // Load more: the second page brings the oldest two.
        list(main).getmFooterView().performClick();
        // Two seconds of looper time let the load-more request and its reply be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Newest first, the twelve crowds leave songs 0 and 1 at the end, so only the second page
        // brings them.
        app.waitFor("the second page", 5000, () -> rows(main).containsAll(songs.subList(0, 2)));

        // Pull to refresh: the feed starts again from the newest.
        int fresh = crowd(mei, 3, "新鲜出炉");
        // A real drag, rather than a call to the listener, tests the list's pull gesture itself.
        pull(list(main).getmListView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.waitFor("the refreshed feed", 5000, () -> rows(main).get(0) == fresh);
        // After the refresh the list holds one page of ten again, with the new crowd first.
        assertEquals(10, rows(main).size());

        feed(main).getView(0, null, null).performClick();
        // The row opens crowd details, with the crowd id in the ID extra.
        Intent open = app.nextIntent(1000);
        assertEquals(PayDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fresh, open.getIntExtra("ID", 0));

        AppDriver.click(main, R.id.btn_notice);
        // The following tab lists qiang's crowds only: six songs (even i) plus hotpot makes seven.
        app.waitFor("the following tab", 5000, () -> rows(main).size() == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals(qiang.username, feed(main).getOnePlayInfo(i).getOrganizer().getUsername());
        }
        AppDriver.click(main, R.id.btn_my);
        // me organizes no crowd here, so my tab holds just hotpot, the crowd me helped.
        app.waitFor("my tab", 5000, () -> rows(main).equals(Arrays.asList(hotpot)));
    }

    @Test
    public void filterByGenderAgeAndConstellationReloadsTheFeed() throws Exception {
        // Birthdays are built from the current year, so the ages stay fixed: year - 25 gives 24 or
        // 25, depending on whether this year's birthday has passed, which is inside 23-26 either
        // way; year - 40 gives 39 or 40.
        int year = LocalDate.now().getYear();
        int fits = crowd(person("13800060201", "F", (year - 25) + "-03-25"), 1, "白羊姑娘");
        // 03-25 falls under 白羊 and 07-01 under 巨蟹, so each crowd but fits fails one filter: cancer
        // by sign, man by gender, older by age.
        int cancer = crowd(person("13800060202", "F", (year - 25) + "-07-01"), 1, "巨蟹姑娘");
        int man = crowd(person("13800060203", "M", (year - 25) + "-03-25"), 1, "白羊小伙");
        int older = crowd(person("13800060204", "F", (year - 40) + "-03-25"), 1, "白羊阿姨");
        MainActivity main = app.launchLoggedIn(app.account("13800060205", "abc123", "看客", "M"));
        app.waitFor("the feed", 5000, () -> rows(main).containsAll(Arrays.asList(fits, cancer, man, older)));

        AppDriver.click(main, R.id.tv_main_screen);
        Activity choose = app.next(1000);
        // rl_choose_girl picks women; the age and sign pickers are separate screens, and
        // returnResult hands their choices back to the chooser.
        AppDriver.click(choose, R.id.rl_choose_girl);
        AppDriver.click(choose, R.id.tv_choose_age_content);
        Activity age = app.next(1000);
        AppDriver.click(age, R.id.btn_choose_age3);
        AppDriver.returnResult(choose, age);
        AppDriver.click(choose, R.id.tv_choose_constellation_content);
        Activity sign = app.next(1000);
        AppDriver.click(sign, R.id.btn_choose_constellation1);
        AppDriver.returnResult(choose, sign);
        // The chooser shows the age band and sign it was handed back.
        assertTrue(AppDriver.texts(choose).containsAll(Arrays.asList("23-26岁", "白羊座")));
        ((TitleLayout) choose.findViewById(R.id.id_fragment_title)).getTvRight().performClick();
        // The title's right button confirms, and its result is handed to main, which reloads the
        // feed.
        AppDriver.returnResult(main, choose);

        app.waitFor("the filtered feed", 5000, () -> rows(main).contains(fits)
                && !rows(main).contains(man) && !rows(main).contains(cancer) && !rows(main).contains(older));
        // The filter button's label changes to show that a filter is on.
        assertEquals("已筛选", ((TextView) main.findViewById(R.id.tv_main_screen)).getText().toString());

        // A filter nobody fits empties the feed.
        AppDriver.click(main, R.id.tv_main_screen);
        choose = app.next(1000);
        AppDriver.click(choose, R.id.tv_choose_constellation_content);
        sign = app.next(1000);
        // Only the sign changes this time.
        AppDriver.click(sign, R.id.btn_choose_constellation2);
        AppDriver.returnResult(choose, sign);
        ((TitleLayout) choose.findViewById(R.id.id_fragment_title)).getTvRight().performClick();
        AppDriver.returnResult(main, choose);
        // The test expects no crowd to match the new sign, so the feed ends up empty.
        app.waitFor("the empty feed", 5000, () -> rows(main).isEmpty());
    }

    @Test
    public void hidingACrowdTakesItOutOfTheFeedForGood() throws Exception {
        Store.User other = app.account("13800060301", "abc123", "路人甲", "M");
        Store.User me = app.account("13800060302", "abc123", "小丽", "F");
        int theirs = crowd(other, 4, "看电影");
        int mine = crowd(me, 5, "喝早茶");
        MainActivity main = app.launchLoggedIn(me);
        app.waitFor("the feed", 5000, () -> rows(main).containsAll(Arrays.asList(theirs, mine)));
        MainAllAdapter feed = feed(main);
        // No menu on one's own crowd.
        View own = feed.getView(rows(main).indexOf(mine), null, null);
        // Rows are looked up by crowd id through rows(), because the feed orders them by creation
        // time.
        assertEquals(View.GONE, own.findViewById(R.id.iv_more_item).getVisibility());

        feed.getView(rows(main).indexOf(theirs), null, null).findViewById(R.id.iv_more_item).performClick();
        // The more menu's no-interest entry opens a confirming hint, and confirming it hides the
        // crowd.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_main_no_interest).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.tv_hide_commit).performClick();
        // idle runs the removal that is posted after the confirm.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows(main).contains(theirs));
        assertFalse(hint.isShowing());

        // A fresh login reloads the feed from the server, so the crowd staying out shows the hide
        // was saved there.
        MainActivity again = app.launchLoggedIn(me);
        app.waitFor("the feed again", 5000, () -> rows(again).contains(mine));
        assertFalse(rows(again).contains(theirs));
    }

    @Test
    public void nearbyOrdersCrowdsByDistanceFromTheDevice() throws Exception {
        Store.User org = app.account("13800060401", "abc123", "老王", "M");
        Store.User me = app.account("13800060402", "abc123", "东门人", "F");
        crowd(org, 6, "宝安桌游");
        int near = crowd(org, 5, "东门早茶");
        crowd(org, 3, "华强北烧烤");
        Application context = RuntimeEnvironment.getApplication();
        // The fine-location permission must be granted before the app asks for a position.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5480);
        here.setLongitude(114.1200);
        here.setTime(System.currentTimeMillis());
        // simulateLocation feeds the shadow LocationManager, so the app reads this fix.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        MainActivity main = app.launchLoggedIn(me);
        // The city code is saved once the position has been resolved, and the test waits for it
        // before opening nearby.
        app.waitFor("the city", 5000, () -> "深圳".equals(SharedPreferencesUtils.getParam(main, "city_code", "")));
        AppDriver.click(main, R.id.btn_nearby);
        app.waitFor("the nearby tab", 5000, () -> rows(main).contains(near));
        assertEquals(near, (int) rows(main).get(0));
        // last starts at -1 so the first distance always passes; each later row must be no nearer
        // than the one before.
        double last = -1;
        for (int i = 0; i < rows(main).size(); i++) {
            String km = ((TextView) feed(main).getView(i, null, null).findViewById(R.id.tv_distance)).getText().toString();
            // The km suffix is dropped before parsing: 1.25km gives 1.25.
            double distance = Double.parseDouble(km.replace("km", ""));
            assertTrue(km, distance >= last);
            last = distance;
        }
        // The nearest crowd reads 0.00km, so the device sits at that crowd's shop.
        assertEquals("0.00km", ((TextView) feed(main).getView(0, null, null).findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void meTabShowsMyBadgesAndOpensEachEntry() throws Exception {
        Store.User shop = app.account("13800060501", "abc123", "海岸城火锅", "M");
        Store.User me = app.account("13800060502", "abc123", "领券达人", "F");
        me.brief = "爱吃火锅";
        synchronized (store) {
            // A get_coupon notice to me is what lights the coupon badge and the Me icon's mark.
            store.notify(me.username, "get_coupon", shop.username, 0, "送你一张优惠券", null);
        }
        MainActivity main = app.launchLoggedIn(me);
        app.waitFor("the coupon badge", 5000,
                () -> main.findViewById(R.id.tv_new_coupon).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_new).getVisibility());
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        assertTrue(main.findViewById(R.id.tv_new_coupon).isShown());

        AppDriver.click(main, R.id.rl_my_coupon);
        assertEquals(MyCouponListActivity.class.getName(), app.nextIntent(1000).getComponent().getClassName());
        // unread counts every stored notice addressed to the user, so reaching 0 means opening the
        // coupons made the server drop it.
        app.waitFor("the coupon notice read", 5000, () -> unread(me) == 0);
        // The marks become INVISIBLE rather than GONE, so they keep their space in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_new_coupon).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_my_new).getVisibility());
        // entries and screens are parallel arrays: each entry must start its screen with my
        // username in the extras.
        int[] entries = {R.id.user_info, R.id.rl_my_pay, R.id.rl_my_visit, R.id.rl_my_order, R.id.rl_my_business,
                R.id.rl_my_setting, R.id.rl_my_suggestion_return, R.id.rl_my_caldatec};
        Class<?>[] screens = {MyDetailActivity.class, PlayerPayListActivity.class, VisitListActivity.class,
                BillListActivity.class, MyBusinessActivity.class, MySettingActivity.class, MySuggestionReturn.class,
                MyAboutCaldatecActivity.class};
        for (int i = 0; i < entries.length; i++) {
            AppDriver.click(main, entries[i]);
            Intent intent = app.nextIntent(1000);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(me.username, intent.getStringExtra("username"));
        }
        // The header comes from my profile.
        app.waitFor("my header", 5000, () -> AppDriver.texts(main).containsAll(Arrays.asList("领券达人", "爱吃火锅")));
    }

    @Test
    public void aNewerVersionIsAnnouncedAndHandedToTheUpdateAgent() throws Exception {
        // The server now reports version 2, newer than the app, so launch is expected to show the
        // update dialog.
        setServerVersion("2");
        try {
            MainActivity main = app.launchLoggedIn(app.account("13800060601", "abc123", "尝鲜", "M"));
            app.waitFor("the update dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
            assertTrue(MainActivity.isHaveNewVersion());
            assertEquals(View.VISIBLE, main.findViewById(R.id.iv_my_new).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_new_version).getVisibility());
            ((UpdateVersionDialog) ShadowDialog.getLatestDialog()).getBtnCommit().performClick();
            // The commit button hands the update to the agent, which records it in its arranged
            // flag.
            assertTrue(XiaomiUpdateAgent.wasArranged());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            AppDriver.click(main, R.id.rl_my_caldatec);
            Activity about = app.next(1000);
            // The about screen shows the new-version mark from the static flag, and its version
            // row opens the dialog again.
            app.waitFor("New on the about screen", 5000, () -> about.findViewById(R.id.tv_new_version).isShown());
            AppDriver.click(about, R.id.rl_version_update);
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
        } finally {
            // Put back to 1 for later tests, even when this one fails.
            setServerVersion("1");
        }
    }

    @Test
    public void aPushBringsUnreadNoticesThatOpenTheirCrowdAndAreMarkedRead() throws Exception {
        Store.User me = app.account("13800060801", "abc123", "求助者", "F");
        Store.User friend = app.account("13800060802", "abc123", "热心人", "M");
        int crowd = crowd(me, 1, "来帮我");
        int registered = count("POST /api/v1/push/android/ -> {\"status\":\"success\"}");
        // The log lines are counted before launch, so the wait below only sees requests made by
        // this launch.
        int checked = count("GET /api/v1/push/feedly/ -> []");
        MainActivity main = app.launchLoggedIn(me);
        // Launch registers the push client and fetches the notices, which are empty at first.
        app.waitFor("the device registered and no notices yet", 5000, () -> count("GET /api/v1/push/feedly/ -> []") > checked
                && count("POST /api/v1/push/android/ -> {\"status\":\"success\"}") > registered);
        String cid = PushManager.getInstance().getClientid(main);
        synchronized (store) {
            // Two notices for me; the server logs a push to my client id whose last word is the
            // unread count.
            store.notify(me.username, "comment", friend.username, crowd, "我来帮你", null);
            store.notify(me.username, "like", friend.username, crowd, "赞了你的众筹", null);
        }
        String push = null;
        // The last matching line wins, and its final word after the last space is the payload,
        // here 2.
        for (String line : server.logLines()) {
            push = line.startsWith("PUSH to " + cid + ": ") ? line.substring(line.lastIndexOf(' ') + 1) : push;
        }
        assertEquals("2", push);
        // Delivering the payload the way the push SDK would makes the app fetch the notices.
        PushManager.getInstance().deliver(push.getBytes());

        TextView header = (TextView) main.findViewById(R.id.tv_message_number);
        app.waitFor("the unread notices", 5000, () -> "2条未读消息".equals(header.getText().toString()));
        assertEquals("2", MainActivity.noread_msg_count.getText().toString());
        // Pool threads are counted before the notices open, so the wait below can check that the
        // rows left no thread running.
        long threads = poolThreads();
        main.findViewById(R.id.ll_push_message).performClick();
        Activity notices = app.next(1000);
        assertTrue(AppDriver.texts(notices).containsAll(Arrays.asList("热心人", "我来帮你", "赞了你的众筹")));
        app.waitFor("the notices marked read", 5000, () -> unread(me) == 0);
        // The rows' work is done: none of them keeps a thread.
        app.waitFor("the rows' threads to end", 5000, () -> poolThreads() <= threads);
        // Once the notices are read, the main screen hides its notice header.
        assertFalse(main.findViewById(R.id.ll_push_message).isShown());

        ((ViewGroup) notices.findViewById(R.id.ll_push_message)).getChildAt(1).performClick();
        // Child 1 of the notices screen's list opens the crowd the notices are about.
        Intent open = app.nextIntent(1000);
        assertEquals(PayDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(crowd, open.getIntExtra("ID", 0));
    }

    @Test
    public void aChatMessageRaisesTheUnreadCountOnTheMainScreen() throws Exception {
        Store.User me = app.account("13800060901", "abc123", "收信人", "F");
        Store.User friend = app.account("13800060902", "abc123", "发信人", "M");
        app.launchLoggedIn(me);
        // settle gives the app time to connect to chat before any message arrives.
        app.settle(300);
        // A second client connects as the friend and sends two private messages to me.
        RongIMClient chat = RongIMClient.connect("uid:" + friend.username, null);
        chat.sendMessage(Conversation.ConversationType.PRIVATE, me.username, new TextMessage("在吗"), null);
        chat.sendMessage(Conversation.ConversationType.PRIVATE, me.username, new TextMessage("一起吃火锅"), null);
        // idle runs the message callbacks, which raise the count to 2 and show it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", MainActivity.noread_msg_count.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.noread_msg_count.getVisibility());
    }

    @Test
    public void theEntryAndMainScreensLeadToTheirScreens() throws Exception {
        // launch, with no login, shows the entry screen.
        Activity init = app.launch();
        int[] ways = {R.id.btn_login, R.id.btn_register, R.id.btn_fast_login};
        Class<?>[] screens = {LoginActivity.class, RegisterActivity.class, PhoneQuickLoginActivity.class};
        for (int i = 0; i < ways.length; i++) {
            AppDriver.click(init, ways[i]);
            assertEquals(screens[i].getName(), app.nextIntent(1000).getComponent().getClassName());
        }
        Store.User me = app.account("13800061001", "abc123", "逛街", "M");
        MainActivity main = app.launchLoggedIn(me);
        ((View) main.findViewById(R.id.iv_message).getParent()).performClick();
        ways = new int[] {R.id.rl_message_address, R.id.rl_message_find, R.id.rl_found_shop, R.id.rl_found_check};
        screens = new Class<?>[] {MessageAddressListActivity.class, MessageFindActivity.class,
                FoundShopListActivity.class, CheckActivity.class};
        for (int i = 0; i < ways.length; i++) {
            // The first two entries are on the message tab; from i == 2 on, the found tab must be
            // shown first.
            if (i == 2) {
                ((View) main.findViewById(R.id.iv_found).getParent()).performClick();
            }
            // isShown proves the entry is on the visible tab before it is clicked.
            assertTrue(main.findViewById(ways[i]).isShown());
            AppDriver.click(main, ways[i]);
            Intent intent = app.nextIntent(1000);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }

    // Helpers


    private int crowd(Store.User organizer, int shop, String share) {
        // Every crowd gets the amount 200 and no pictures; only the shop and the share text vary.
        return ServerData.start(server, organizer, shop, 200, new ArrayList<String>(), share);
    }

    private Store.User person(String phone, String gender, String birthday) throws Exception {
        // The nickname takes the phone's last two digits: 13800060201 gives "01".
        Store.User user = app.account(phone, "abc123", "网友" + phone.substring(9), gender);
        user.birthday = birthday;
        return user;
    }

    private int unread(Store.User user) {
        synchronized (store) {
            int n = 0;
            for (Store.Notice notice : store.notices) {
                n += notice.to.equals(user.username) ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * Counts the server log lines that end with the given request and reply text.
     */
    private int count(String line) {
        int n = 0;
        for (String logged : server.logLines()) {
            n += logged.endsWith(line) ? 1 : 0;
        }
        return n;
    }

    private void setServerVersion(String version) {
        // Edits the first entry of the Store's version data in place, under the lock.
        synchronized (store) {
            ((JsonObject) store.data.getAsJsonArray("version").get(0)).addProperty("version", version);
        }
    }

    /** The feed list of the tab on screen. */
    private static MyListView list(Activity main) {
        return shownList(main.findViewById(R.id.content));
    }

    /**
     * Searches depth-first for the first MyListView on screen; each tab has its own list and only
     * the current tab's is shown.
     */
    private static MyListView shownList(View view) {
        if (view instanceof MyListView && view.isShown()) {
            return (MyListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MyListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MainAllAdapter feed(Activity main) {
        MyListView list = list(main);
        // Stays null until the tab's list and adapter exist, in which case rows() returns an empty
        // list.
        Object adapter = list == null ? null : list.getmListView().getAdapter();
        return adapter == null ? null : (MainAllAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    /** The crowd ids the shown feed tab lists, in order. */
    private static List<Integer> rows(Activity main) {
        List<Integer> ids = new ArrayList<>();
        MainAllAdapter feed = feed(main);
        // The loop stops at once when feed is null.
        for (int i = 0; feed != null && i < feed.getCount(); i++) {
            ids.add(feed.getOnePlayInfo(i).getId());
        }
        return ids;
    }

    /** Live threads of the app's thread pools. */
    private static long poolThreads() {
        // Counts live threads carrying the default names of Executors' thread factory,
        // pool-N-thread-M.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().matches("pool-\\d+-thread-\\d+")).count();
    }

    /** A finger pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        // All events share one down time, and each event time is the down time plus y, so the
        // gesture spans 600 ms.
        long t = android.os.SystemClock.uptimeMillis();
        // y runs 10, 60, ..., 610: a down at 10, eleven moves and an up at 610, a 600-pixel drag
        // at x = 100.
        for (int y = 10; y <= 610; y += 50) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 610 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
    }
}
