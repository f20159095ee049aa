/*
 * Drives the "Me" tab's settings, logout, feedback and about screens through a shared AppDriver
 * against its test server, plus the start-up notice when no network is available. Each test logs
 * in with its own phone number, opens a screen with fromMe, then clicks views, taps dialog buttons
 * and reads toasts, started intents and the server's log lines. Some tests point the app at a dead
 * local port through the caldatec.api system property and some change the server's Store; each
 * restores what it changed in a finally block so later tests see the usual setup.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import apiserver.Store;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.activity.InitActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.MyAboutCaldatecActivity;
import com.caldatec.android.activity.MyBlackListActivity;
import com.caldatec.android.activity.MySettingActivity;
import com.caldatec.android.activity.MySettingCommentActivity;
import com.caldatec.android.activity.MySuggestionReturn;
import com.caldatec.android.activity.ProtocolActivity;
import com.caldatec.android.activity.WelcomeActivity;
import com.caldatec.android.dialog.PhoneDialog;
import com.caldatec.android.entity.ShopRetriveSerializer;
import com.caldatec.android.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, log out, feedback, about and the no-network notice, from the "Me" tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * JUnit 4 builds a new instance for every test method, so each test gets its own driver and
     * server state from the constructor.
     */
    private final AppDriver app;

    public SettingsJobsTest() throws Exception {
        app = new AppDriver();
    }

    /** Lets this test's last answers arrive here, not in the next test. */
    @After
    public void closeScreens() {
        // Runs after every test, including failed ones, so work still pending from one test cannot
        // reach the next test's screens.
        app.close();
    }

    /** Starts logged in, opens the "Me" tab and taps one of its entries; returns the screen started. */
    private <T extends Activity> T fromMe(String phone, int entry) throws Exception {
        // The account's password, name and sex stay the same in every test; only the phone number
        // changes, which keeps the accounts apart on the server.
        MainActivity main = app.launchLoggedIn(app.account(phone, "abc123", "阿设", "F"));
        AppDriver.click(main, R.id.iv_my);
        AppDriver.click(main, entry);
        // The caller picks the screen type through T, so a caller expecting the wrong activity
        // fails with a ClassCastException at its own assignment.
        return app.next(3000);
    }

    private static void tap(Dialog dialog, int id) {
        // Fails with a NullPointerException if the dialog has no view with that id.
        dialog.findViewById(id).performClick();
    }

    @Test
    public void settingsShowAndClearTheCacheMarkACommentPermissionAndOpenTheBlackList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes 4096 bytes into the app's cache directory so the size shown on the settings
        // screen cannot read 0.00KB.
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "pic.bin"))) {
            out.write(new byte[4096]);
        }
        MySettingActivity setting = fromMe("13800001301", R.id.rl_my_setting);
        TextView size = (TextView) setting.findViewById(R.id.tv_setting_cache_size);
        System.out.println("[app] settings: " + AppDriver.texts(setting));
        assertNotEquals("0.00KB", size.getText().toString());
        // Tapping the size clears the cache, so the file written above must be gone afterwards.
        AppDriver.click(setting, R.id.tv_setting_cache_size);
        // What is left is the image loader's reopened, empty disk cache.
        assertTrue(size.getText().toString().startsWith("0.0"));
        assertFalse(new File(context.getCacheDir(), "pic.bin").exists());

        // Opens the comment-permission screen; "all" is the choice it starts with.
        AppDriver.click(setting, R.id.rl_my_setting_comment_permission);
        MySettingCommentActivity comment = app.next(3000);
        assertEquals(View.VISIBLE, comment.findViewById(R.id.iv_comment_all).getVisibility());
        // Picking friends moves the visible tick from the "all" row to the friends row.
        AppDriver.click(comment, R.id.rl_my_setting_comment_friend);
        assertEquals(View.VISIBLE, comment.findViewById(R.id.iv_comment_friend).getVisibility());
        assertEquals(View.INVISIBLE, comment.findViewById(R.id.iv_comment_all).getVisibility());
        // Nothing is saved: the screen opens on "all" again.
        comment = (MySettingCommentActivity) app.open(comment.getIntent());
        assertEquals(View.VISIBLE, comment.findViewById(R.id.iv_comment_all).getVisibility());

        // Clicks go back to the settings screen, which is still alive under the comment screen;
        // the test checks only that the black list was asked to start.
        AppDriver.click(setting, R.id.rl_my_setting_black_list);
        assertEquals(MyBlackListActivity.class.getName(), app.nextIntent(3000).getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionClosesEveryScreenAndTheNextStartAsksToLogIn() throws Exception {
        MySettingActivity setting = fromMe("13800001302", R.id.rl_my_setting);
        // The logout row only opens a confirmation dialog; the request goes out when the dialog's
        // button is tapped.
        AppDriver.click(setting, R.id.rl_my_setting_logput);
        tap(ShadowDialog.getLatestDialog(), R.id.btn_logout);
        Intent next = app.nextIntent(5000);
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        // The saved username is cleared to the empty string, which is the same value as getParam's
        // default.
        assertEquals("", SharedPreferencesUtils.getParam(setting, "username", ""));
        // The log line shows that the logout request really reached the server, not only that
        // local state was cleared.
        assertTrue(app.server().logLines().stream().anyMatch(l -> l.startsWith("GET /api/v1/account/logout")));
        // With no saved login, a fresh start lands on the screen that asks the user to log in.
        assertTrue(app.launch() instanceof InitActivity);
    }

    @Test
    public void feedbackIsSentKeptOnTheServerAndThanked() throws Exception {
        MySuggestionReturn feedback = fromMe("13800001303", R.id.rl_my_suggestion_return);
        AppDriver.type(feedback, R.id.ed_suggestion_return, "希望能按距离排序");
        AppDriver.click(feedback, R.id.tv_right);
        // The screen finishes only once the server's answer has arrived, so the toast read next
        // belongs to that answer.
        app.waitFor("the feedback answer", 5000, feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", AppDriver.toast());
        // The server logs each feedback as "feedback <id> from <user id>: <text>", so the match
        // checks that the exact text was stored.
        assertTrue(app.server().logLines().stream().anyMatch(l -> l.matches("feedback \\d+ from \\d+: 希望能按距离排序")));

        // Feedback that can't reach the server is not thanked for.
        String api = System.getProperty("caldatec.api");
        // Nothing answers on this local port, so the post fails quickly instead of waiting on a
        // network.
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            MySuggestionReturn again = (MySuggestionReturn) app.open(new Intent(feedback, MySuggestionReturn.class));
            AppDriver.type(again, R.id.ed_suggestion_return, "再提一条");
            AppDriver.click(again, R.id.tv_right);
            // A failed post also finishes the screen; only the toast tells it apart from a
            // success.
            app.waitFor("the failed post", 5000, again::isFinishing);
            assertEquals("提交失败，请稍后再试", AppDriver.toast());
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }

    @Test
    public void aboutShowsTheVersionOffersTheNewerOneCallsUsAndOpensTheAgreement() throws Exception {
        Store store = app.server().store;
        // The store is shared with the server's threads, so it is changed only while holding its
        // lock.
        synchronized (store) {
            // Replaces the "version" entry with Android version 2, which is newer than the
            // installed 1.0 shown below, so the about screen marks an update.
            store.data.add("version", JsonParser.parseString("[{\"title\":\"Android\",\"version\":\"2\"}]"));
        }
        try {
            MyAboutCaldatecActivity about = fromMe("13800001304", R.id.rl_my_caldatec);
            View mark = about.findViewById(R.id.tv_new_version);
            // The version check answers asynchronously; the mark turns visible only once the newer
            // version has come back.
            app.waitFor("the version check", 5000, () -> mark.getVisibility() == View.VISIBLE);
            System.out.println("[app] about: " + AppDriver.texts(about));
            assertTrue(AppDriver.texts(about).contains("1.0"));
            AppDriver.click(about, R.id.rl_version_update);
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(AppDriver.dialogTexts().contains("立即更新"));
            tap(update, R.id.btn_updata_version_commit);
            // Confirming the update hands it to the update agent and closes the dialog.
            assertTrue(XiaomiUpdateAgent.wasArranged());
            assertFalse(update.isShowing());

            AppDriver.click(about, R.id.rl_customer_phone_number);
            tap(ShadowDialog.getLatestDialog(), R.id.btn_call);
            Intent call = app.nextIntent(3000);
            // The call intent dials the customer number directly instead of opening the dialer.
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:4000000000", call.getDataString());

            AppDriver.click(about, R.id.rl_function_protocol);
            ProtocolActivity protocol = app.next(3000);
            WebView page = (WebView) protocol.findViewById(R.id.wv_protocol);
            assertEquals("http://www.appmaker.example/protocol/", shadowOf(page).getLastLoadedUrl());
        } finally {
            synchronized (store) {
                // Puts version 1 back so later tests find no newer version.
                store.data.add("version", JsonParser.parseString("[{\"title\":\"Android\",\"version\":\"1\"}]"));
            }
        }
    }

    @Test
    public void withoutAConnectionTheStartSaysSo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        app.saveLogin(app.account("13800001305", "abc123", "断网", "M"));
        // Without an active network the start sees no connection, and the dead API port below
        // means no request can succeed either.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String api = System.getProperty("caldatec.api");
        System.setProperty("caldatec.api", "http://127.0.0.1:9"); // no route out: nothing answers
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // Up to 8000 is allowed here because the notice appears only after the start's own
            // steps have run.
            app.waitFor("the no-network notice", 8000,
                    () -> AppDriver.dialogTexts().contains("网络错误\n\n网络连接失败，请稍后再试"));
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }

    @Test
    public void mistakesTheseScreensCheckFor() throws Exception {
        // The server has no newer version: no mark, and a tap says so instead of offering one.
        MainActivity.setHaveNewVersion(false);
        MyAboutCaldatecActivity about = fromMe("13800001306", R.id.rl_my_caldatec);
        // The test treats the latest dialog closing as the version check having answered.
        app.waitFor("the version check", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.tv_new_version).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.click(about, R.id.rl_version_update);
        assertEquals("当前已是最新版本", AppDriver.toast());
        // The same latest dialog before and after the tap shows that no update dialog was opened.
        assertEquals(before, ShadowDialog.getLatestDialog());

        // A shop without a mobile number: only its landline shows and is called.
        ShopRetriveSerializer shop = new Gson().fromJson("{\"phonenumber\":\"02788886666\"}", ShopRetriveSerializer.class);
        PhoneDialog phone = new PhoneDialog(about, R.style.PhoneDialogStyle, shop);
        phone.show();
        assertEquals(View.GONE, phone.findViewById(R.id.ll_cellphone).getVisibility());
        tap(phone, R.id.tv_telephone);
        // Tapping the landline row calls that landline number.
        assertEquals("tel:02788886666", app.nextIntent(3000).getDataString());

        // Logging out when the server can't be reached keeps the login and the dialog open.
        String api = System.getProperty("caldatec.api");
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            // Finishes the about screen so the settings screen opened next is the one in front.
            about.finish();
            MySettingActivity setting = (MySettingActivity) app.open(new Intent(about, MySettingActivity.class));
            AppDriver.click(setting, R.id.rl_my_setting_logput);
            Dialog logout = ShadowDialog.getLatestDialog();
            tap(logout, R.id.btn_logout);
            // The toast is polled until it appears because the failure arrives only after the
            // request to the dead port fails.
            app.waitFor("the logout answer", 5000, () -> "退出登录失败!".equals(AppDriver.toast()));
            assertTrue(logout.isShowing());
            // The saved phone number survives the failed logout, so the user stays logged in.
            assertEquals("13800001306", SharedPreferencesUtils.getParam(setting, "cellphoneNumber", ""));
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }
}
