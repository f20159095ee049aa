/*
 * Drives the app in Robolectric tests the way a user and the system would. A static server is
 * started once per process and its URL is set in the caldatec.api system property. launch, next
 * and open then build each activity the app starts, recording its controller so close can tear it
 * down. Most steps idle the main looper afterwards, so posts and network answers that have arrived
 * run before the test looks. Helpers find views by id or by shown text, gather visible texts, and
 * read toasts, dialogs and the SMS codes the server logged.
 */
package com.caldatec.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;
import apiserver.Store;

import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.WelcomeActivity;
import com.caldatec.android.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric as its launcher does, against the replacement server: the server is
 * started once on a free port of this machine (or the one -Dcaldatec.api names) and the app is pointed at
 * it through the caldatec.api setting. Screens are followed as the app starts them.
 */
public class AppDriver {

    /**
     * Null when the caldatec.api property was already set before the first call; both fields then
     * stay null.
     */
    private static ApiServer server;
    private static String serverUrl;

    /** The replacement server, started on first use unless -Dcaldatec.api names a running one. */
    public static synchronized ApiServer server() throws Exception {
        if (server == null && System.getProperty("caldatec.api") == null) {
            server = new ApiServer();
            // The number start(0) returns becomes the URL's port, so the server decides where it
            // listens.
            serverUrl = "http://127.0.0.1:" + server.start(0);
        }
        if (serverUrl != null) {
            // Set again on every call with the same URL, so the setting holds for each driver made
            // in the process.
            System.setProperty("caldatec.api", serverUrl);
        }
        return server;
    }

    public AppDriver() throws Exception {
        server();
    }

    /**
     * Every controller made by launch and open, oldest first; close walks the list backwards.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * For a test's end: closes the screens it opened, newest first, so that what their threads still
     * post (a code countdown, say) finds no window to lay out in the next test.
     */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            // A screen that is already destroyed is left alone. The others go through pause, stop
            // and destroy, in that order.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Runs whatever destroying posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher screen and follows the app to the screen it opens after the splash. */
    public Activity launch() {
        // setup takes the splash through create, start, resume and visible. The splash then has up
        // to five seconds to start its next screen.
        screens.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
        return next(5000);
    }

    /** An account with a complete profile, made on the server as earlier use of the app would have. */
    public Store.User account(String cellnumber, String password, String nickname, String gender) throws Exception {
        Store store = server().store;
        synchronized (store) {
            Store.User user = new Store.User();
            // The username is the new id as text, so id 7 gives "7". base marks the profile as
            // complete.
            user.id = store.nextId();
            user.username = String.valueOf(user.id);
            user.cellnumber = cellnumber;
            user.password = password;
            user.nickname = nickname;
            user.gender = gender;
            user.base = true;
            // The caller gets the same object the store keeps, so later changes to it change the
            // server's account too.
            store.users.put(user.username, user);
            return user;
        }
    }

    /**
     * Starts the app for someone who logged in before: the saved login is in the preferences, so
     * the splash logs in again and opens the main screen.
     */
    public MainActivity launchLoggedIn(Store.User user) {
        saveLogin(user);
        Activity shown = launch();
        // Any other first screen fails the test with that screen's name.
        if (!(shown instanceof MainActivity)) {
            fail("the start opened " + shown.getClass().getSimpleName() + ", not the main screen");
        }
        return (MainActivity) shown;
    }

    /** Puts the user's login in the preferences as an earlier login in the app left it. */
    public void saveLogin(Store.User user) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setParam(app, "username", user.username);
        SharedPreferencesUtils.setParam(app, "nickname", user.nickname);
        SharedPreferencesUtils.setParam(app, "status", "success");
        SharedPreferencesUtils.setParam(app, "cellphoneNumber", user.cellnumber);
        SharedPreferencesUtils.setParam(app, "password", user.password);
        // The token is "uid:" plus the username, for example uid:7.
        SharedPreferencesUtils.setParam(app, "token", "uid:" + user.username);
    }

    /** Idles the main looper until the condition holds, or fails after the time limit. */
    public void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling before each check lets the condition see what was posted since the last one.
            // The condition is checked at least once, even with a zero limit.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives server and network threads time to answer before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending network answers and posts arrive for a moment. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle, so what arrived during the final sleep still runs, even when millis is zero
        // or less.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds an intent only within nextIntent. It is cleared before returning, so each started
     * intent is handed out once.
     */
    private Intent pending;

    /** The next activity the app starts, within the time limit; null when none. */
    public Intent nextIntent(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (pending == null && System.currentTimeMillis() <= end) {
            shadowOf(Looper.getMainLooper()).idle();
            pending = shadowOf(app).getNextStartedActivity();
            if (pending == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        Intent intent = pending;
        pending = null;
        return intent;
    }

    /** Creates and shows the next activity the app starts. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(long millis) {
        Intent intent = nextIntent(millis);
        assertNotNull("no screen was started", intent);
        // The cast is unchecked, so a caller expecting another type gets a ClassCastException
        // where it uses the result.
        return (T) open(intent);
    }

    /** Creates and shows the activity the intent names (or that the manifest's filters pick), as the system would. */
    public Activity open(Intent intent) {
        try {
            // An intent that names no class, such as one with only an action, is resolved through
            // the manifest's filters and then given the chosen class.
            if (intent.getComponent() == null) {
                android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, 0);
                assertNotNull("no screen takes " + intent, info);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs create, start, resume and visible. Recording the controller lets close
            // destroy the screen later.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            screens.add(screen);
            Activity activity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands what a finished screen set as its result to the screen that started it for a result, as
     * the system does on the way back.
     */
    public static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own intent is passed as the request, so the caller's shadow can
        // match it to the intent it started and find the request code. This holds when the screen
        // was opened from that same intent, as next and open do.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id fails the test with the id number in its message.
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first visible view under root that shows exactly this text. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so texts inside gone or invisible
        // groups are never matched.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first with parents before children, so the first match in layout
        // order wins. The text must match exactly and is compared as plain text.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text directly, with no key events. An id that is not found, or whose view is not a
     * TextView, throws at the cast or the call.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Every visible text under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so an empty field adds nothing to the list.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the latest dialog shown, or an empty list. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list, never null, when no dialog was shown or the dialog has no window.
        return dialog == null || dialog.getWindow() == null ? new ArrayList<String>()
                : texts(dialog.getWindow().getDecorView());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last SMS code the replacement server "sent" to the phone, read from its log. */
    public String smsCode(String cellnumber) throws Exception {
        String code = null;
        // \D* skips any words before the code, and then six digits are taken: "SMS to 13800000101:
        // code 123456" gives 123456.
        Pattern sms = Pattern.compile("SMS to " + cellnumber + ": \\D*(\\d{6})");
        for (String line : server().logLines()) {
            Matcher m = sms.matcher(line);
            if (m.find()) {
                // Later lines overwrite earlier ones, so the last SMS logged for the number is
                // returned.
                code = m.group(1);
            }
        }
        assertNotNull("no SMS was sent to " + cellnumber, code);
        return code;
    }
}
