/*
 * Drives the account flows end to end through AppDriver. Each test seeds the server's store,
 * launches the app, then clicks and types into the real screens, and takes each newly started
 * activity from app.next or app.nextIntent. askCode reads the SMS code the server recorded once
 * the send toast has appeared. offline runs one step with the API property pointed at a local
 * address, then restores it so the next step reaches the server again. Assertions check both what
 * the screens show and what the server's Store holds, and close in the @After hook stops every
 * screen between tests.
 */
package com.caldatec.android.jobs;

import static com.caldatec.android.AppDriver.click;
import static com.caldatec.android.AppDriver.dialogTexts;
import static com.caldatec.android.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import apiserver.Store;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.activity.ClipImageActivity;
import com.caldatec.android.activity.LoginActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.PhoneQuickLoginActivity;
import com.caldatec.android.activity.RegisterActivity;
import com.caldatec.android.activity.RegisterInfoActivity;
import com.caldatec.android.activity.ResetPasswordActivity;
import com.caldatec.android.activity.ResetPasswordVerifyActivity;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.dialog.NetErrorDialoig;
import com.caldatec.android.receiver.SMSBroadcastReceiverTest;
import com.caldatec.android.utils.Constant;
import com.caldatec.android.utils.SharedPreferencesUtils;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, each from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own driver, server
     * and screens.
     */
    private final AppDriver app;

    public AccountJobsTest() throws Exception {
        app = new AppDriver();
    }

    /** The code screens count down on a thread of their own for a minute after a code was sent. */
    @After
    public void closeScreens() {
        // This runs in @After, so it also runs after a failed test and no screen's countdown
        // outlives it.
        app.close();
    }

    /** Asks for an SMS code on a code screen and waits until the server has sent it. */
    private String askCode(Activity screen, int button, String phone) throws Exception {
        // The wait keys on the exact success toast, so a refusal dialog makes waitFor fail after
        // five seconds rather than read a code that was never sent.
        click(screen, button);
        app.waitFor("the SMS code", 5000, () -> "发送成功!".equals(AppDriver.toast()));
        // The code is taken from the server side by phone number, so the test types exactly what
        // the server will accept.
        return app.smsCode(phone);
    }

    /** Takes a step while the server can't be reached: this screen says so, and no spinner is left. */
    private void offline(Activity screen, Runnable step) {
        // The old value is saved and put back in finally, so even a failed wait leaves later steps
        // pointed at the server.
        String api = System.getProperty("caldatec.api");
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            step.run();
            // The step counts as handled only once a NetErrorDialoig is the latest dialog shown.
            app.waitFor("the network error", 5000, () -> ShadowDialog.getLatestDialog() instanceof NetErrorDialoig);
        } finally {
            System.setProperty("caldatec.api", api);
        }
        // A dialog's context can be a ContextWrapper around the activity, so base contexts are
        // unwrapped until an Activity is reached.
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        // This is an identity check, so an error shown on an earlier screen still in the back
        // stack fails the test.
        assertSame(screen, shownOn);
        // Every dialog shown so far is checked, so a LoadingDialog still showing after the failure
        // fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void registerThenCompleteAvatarNicknameAndGenderOpensTheMainScreen() throws Exception {
        // launch returns the first screen; after each click, app.next with a timeout hands back
        // the activity that click started.
        Activity init = app.launch();
        click(init, R.id.btn_register);
        RegisterActivity register = app.next(2000);
        type(register, R.id.et_cellphone, "13811110001");
        // The phone number is already typed, and askCode runs in full before the verify field is
        // filled, because Java evaluates the argument first.
        type(register, R.id.et_verify, askCode(register, R.id.tv_verify, "13811110001"));
        type(register, R.id.et_password, "abc123");
        click(register, R.id.btn_register);
        RegisterInfoActivity info = app.next(5000);

        // The avatar: the camera (a device) writes its picture where the app asked, then the crop.
        click(info, R.id.iv_upload_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        // The photo button starts a camera intent that nothing answers; the test writes the
        // picture to the path in Constant.imageUri and then delivers RESULT_OK itself.
        Intent camera = app.nextIntent(1000);
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The JPEG is written before the result is delivered, so the file already exists when the
        // info screen handles it.
        try (FileOutputStream out = new FileOutputStream(Constant.imageUri.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        ClipImageActivity clip = app.next(2000);
        click(clip, R.id.btn_clip);
        // Gives the crop's result 300 ms to reach the info screen before the form is filled.
        app.settle(300);

        type(info, R.id.et_nickname, "小红");
        click(info, R.id.tv_female_choose);
        click(info, R.id.btn_complete_info);
        // The server store is checked directly: choosing female is stored as "F", and the avatar
        // id must resolve in the media map, so the cropped picture reached the server.
        assertTrue(app.next(5000) instanceof MainActivity);
        Store.User user = app.server().store.userByPhone("13811110001");
        assertEquals("小红", user.nickname);
        assertEquals("F", user.gender);
        assertNotNull(app.server().store.media.get(user.avatar));
    }

    @Test
    public void registerRefusesANumberRegisteredTwiceAndAWrongCode() throws Exception {
        // account seeds an already registered number, so asking for a code on it gets the refusal
        // dialog instead of a toast.
        app.account("13811110002", "abc123", "老王", "M");
        Activity init = app.launch();
        click(init, R.id.btn_register);
        RegisterActivity register = app.next(2000);
        type(register, R.id.et_cellphone, "13811110002");
        click(register, R.id.tv_verify);
        app.waitFor("the refusal", 5000, () -> dialogTexts().contains("您的手机号码已经注册！"));

        type(register, R.id.et_cellphone, "13811110003");
        // The first request on the new number is made offline; the askCode right after shows the
        // screen works again once the server is back.
        offline(register, () -> click(register, R.id.tv_verify));
        askCode(register, R.id.tv_verify, "13811110003");
        // Types whichever of the two six-digit values differs from the real code, so the
        // wrong-code refusal can't be dodged by a chance match.
        type(register, R.id.et_verify, "000000".equals(app.smsCode("13811110003")) ? "111111" : "000000");
        type(register, R.id.et_password, "abc123");
        click(register, R.id.btn_register);
        app.waitFor("the refusal", 5000, () -> dialogTexts().contains("验证码错误！"));
        // No screen follows the refusal: nextIntent gives null when nothing was started within 300
        // ms.
        assertEquals(null, app.nextIntent(300));
    }

    @Test
    public void logInRefusesBlanksAndAWrongPasswordThenOpensTheMainScreen() throws Exception {
        app.account("13811110004", "abc123", "阿强", "M");
        Activity init = app.launch();
        click(init, R.id.btn_login);
        LoginActivity login = app.next(2000);
        // With both fields empty the click is refused on the spot with the cellphone_number_blank
        // text from resources.
        click(login, R.id.btn_login);
        assertTrue(dialogTexts().contains(login.getString(R.string.cellphone_number_blank)));

        type(login, R.id.et_cellphone, "13811110004");
        type(login, R.id.et_pwd, "abc999");
        click(login, R.id.btn_login);
        app.waitFor("the refusal", 5000, () -> dialogTexts().contains("登陆失败！"));

        type(login, R.id.et_pwd, "abc123");
        // The offline attempt with the right password must fail with the error dialog; the same
        // click straight after it then opens the main screen.
        offline(login, () -> click(login, R.id.btn_login));
        click(login, R.id.btn_login);
        assertTrue(app.next(5000) instanceof MainActivity);
    }

    @Test
    public void logInOrQuickLogInWithAnIncompleteProfileLeadsToCompletingIt() throws Exception {
        // A null nickname and gender plus base set to false make the profile incomplete; both
        // login paths must lead to RegisterInfoActivity instead of MainActivity.
        Store.User user = app.account("13811110005", "abc123", null, null);
        user.base = false;
        Activity init = app.launch();
        click(init, R.id.btn_login);
        LoginActivity login = app.next(2000);
        type(login, R.id.et_cellphone, "13811110005");
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.btn_login);
        assertTrue(app.next(5000) instanceof RegisterInfoActivity);

        // init is still alive under the info screen, so its quick-login button is clicked again
        // without a relaunch.
        click(init, R.id.btn_fast_login);
        PhoneQuickLoginActivity quick = app.next(2000);
        type(quick, R.id.et_quick_cellphone, "13811110005");
        type(quick, R.id.et_quick_verify_code, askCode(quick, R.id.btn_quick_verify, "13811110005"));
        click(quick, R.id.btn_quick_commit);
        assertTrue(app.next(5000) instanceof RegisterInfoActivity);
    }

    @Test
    public void quickLoginTakesTheCodeFromTheIncomingSms() throws Exception {
        app.account("13811110006", "abc123", "小李", "M");
        Activity init = app.launch();
        click(init, R.id.btn_fast_login);
        PhoneQuickLoginActivity quick = app.next(2000);
        type(quick, R.id.et_quick_cellphone, "13811110006");
        String code = askCode(quick, R.id.btn_quick_verify, "13811110006");
        // The code arrives as an incoming SMS broadcast built by SMSBroadcastReceiverTest.sms; the
        // screen must pick the digits out of the message and fill the field itself.
        quick.sendBroadcast(SMSBroadcastReceiverTest.sms("【Caldatec】您的验证码是" + code + "，10分钟内有效。"));
        // Gives the receiver's update 100 ms to reach the field before it is read.
        app.settle(100);
        assertEquals(code, ((TextView) quick.findViewById(R.id.et_quick_verify_code)).getText().toString());
        click(quick, R.id.btn_quick_commit);
        assertTrue(app.next(5000) instanceof MainActivity);
    }

    @Test
    public void resetPasswordWithAnSmsCodeThenLogsInWithTheNewOne() throws Exception {
        app.account("13811110007", "abc123", "小周", "F");
        Activity init = app.launch();
        click(init, R.id.btn_login);
        LoginActivity login = app.next(2000);
        click(login, R.id.btn_forgot_pwd);
        ResetPasswordVerifyActivity verify = app.next(2000);
        type(verify, R.id.et_resetv_cellphone, "13811110007");
        type(verify, R.id.et_resetv_verify_code, askCode(verify, R.id.btn_resetv_verify, "13811110007"));
        click(verify, R.id.btn_resetv_commit);
        ResetPasswordActivity reset = app.next(5000);
        type(reset, R.id.et_resetpwd_up, "xyz789");
        // Entries that differ are refused locally with the diffr_password text.
        type(reset, R.id.et_resetpwd_down, "xyz788");
        click(reset, R.id.btn_resetpwd_register);
        assertTrue(dialogTexts().contains(reset.getString(R.string.diffr_password)));

        type(reset, R.id.et_resetpwd_down, "xyz789");
        offline(reset, () -> click(reset, R.id.btn_resetpwd_register));
        // After the offline attempt the stored password is still empty, so nothing is saved before
        // the server accepts the change.
        assertEquals("", SharedPreferencesUtils.getParam(reset, "password", ""));
        click(reset, R.id.btn_resetpwd_register);
        assertTrue(app.next(5000) instanceof MainActivity);
        // Success must change the password both on the server and in SharedPreferences.
        assertEquals("xyz789", app.server().store.userByPhone("13811110007").password);
        assertEquals("xyz789", SharedPreferencesUtils.getParam(reset, "password", ""));
    }
}
