/*
 * Drives the messages area of the app end to end under Robolectric, against the store and API
 * server that AppDriver supplies. Each test first creates accounts and links them by following,
 * blocking or chatting. It then logs in and taps through the screens the way a user would. Helpers
 * find views by type, tap list rows through the adapter and flatten the texts each row shows, so
 * assertions compare what is rendered with the store's state. List loads are asynchronous, so
 * every test waits for the adapter, or a change in it, before reading rows.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import apiserver.Store;

import com.caldatec.android.AppDriver;
import com.caldatec.android.R;
import com.caldatec.android.adapter.BlackListAdapter;
import com.caldatec.android.activity.ChatActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.MessageFollowListActivity;
import com.caldatec.android.activity.MyBlackListActivity;
import com.caldatec.android.activity.PhotoActivity;
import com.caldatec.android.activity.PlayerInfoActivity;
import com.caldatec.android.activity.SOSOLocationActivity;
import com.caldatec.android.view.xlistview.MyListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts, finding people, the blacklist and chat, from the start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /**
     * Shorthand for the only conversation type the chat test uses, both when the peer sends and
     * when its history is read.
     */
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

    /**
     * Logs in as the given user and opens the messages tab by clicking the parent of
     * R.id.iv_message, the container around the icon, rather than the icon itself.
     */
    private static MainActivity messagePage(AppDriver app, Store.User me) {
        MainActivity main = app.launchLoggedIn(me);
        ((View) main.findViewById(R.id.iv_message).getParent()).performClick();
        return main;
    }

    /**
     * Depth-first search returning the first view that is an instance of type, the root included;
     * children are visited in index order, so the earliest match in layout order wins, and null
     * comes back when nothing in the tree matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of the list as a finger would, and returns the intent of the screen it started. */
    private static Intent tapRow(AppDriver app, ListView list, int position) {
        // Builds a fresh row view from the adapter and hands it to performItemClick with id 0; the
        // position counts header rows too, which is why the blacklist test taps 1 for its first
        // entry.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return app.nextIntent(1000);
    }

    /**
     * Flattens the texts of every row, in row order, into one list; a row with two text views adds
     * two entries, which is why one search hit yields both a display name and a username.
     */
    private static List<String> rows(ListView list) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Me follows friend and idol, while friend and fan follow me; only the mutual follow 小红 is on
     * the friends list, the following page shows 小红 and 大星, and the fans page shows 小红 and 粉丝甲.
     */
    @Test
    public void contactsListFriendsFollowingAndFansAndOpenChats() throws Exception {
        AppDriver app = new AppDriver();
        Store.User me = app.account("13800001101", "abc123", "阿明", "M");
        Store.User friend = app.account("13800001102", "abc123", "小红", "F");
        Store.User idol = app.account("13800001103", "abc123", "大星", "F");
        Store.User fan = app.account("13800001104", "abc123", "粉丝甲", "M");
        me.following.add(friend.username);
        me.following.add(idol.username);
        friend.following.add(me.username);
        fan.following.add(me.username);

        MainActivity main = messagePage(app, me);
        AppDriver.click(main, R.id.rl_message_address);
        Activity contacts = app.next(1000);
        ListView friends = (ListView) contacts.findViewById(R.id.lv_friend);
        app.waitFor("friends", 5000, () -> friends.getAdapter() != null);
        assertEquals(List.of("小红"), rows(friends));
        // A friend's chat URI carries the username as both targetId and title.
        Uri chat = tapRow(app, friends, 0).getData();
        assertEquals(friend.username, chat.getQueryParameter("targetId"));
        assertEquals(friend.username, chat.getQueryParameter("title"));

        // Each entry holds a page's heading and then its two expected rows in order; it is paired
        // with the row id at the same index in rows.
        String[][] pages = {{"关注", "小红", "大星"}, {"粉丝", "小红", "粉丝甲"}};
        int[] rows = {R.id.ll_message_follow, R.id.ll_message_fans};
        for (int i = 0; i < 2; i++) {
            AppDriver.click(contacts, rows[i]);
            Activity page = app.next(1000);
            assertTrue(page instanceof MessageFollowListActivity);
            ListView list = (ListView) page.findViewById(R.id.lv_follow);
            app.waitFor("follow list", 5000, () -> list.getAdapter() != null);
            assertTrue(AppDriver.texts(page).contains(pages[i][0]));
            assertEquals(List.of(pages[i][1], pages[i][2]), rows(list));
            // Here the chat title is the second row's display name, unlike the friends list above,
            // where it is the username.
            assertEquals(pages[i][2], tapRow(app, list, 1).getData().getQueryParameter("title"));
        }
    }

    @Test
    public void findPeopleByTextOpensTheirProfileAndAnEmptySearchFindsNobody() throws Exception {
        AppDriver app = new AppDriver();
        Store.User me = app.account("13800001111", "abc123", "查找者", "M");
        Store.User star = app.account("13800001112", "abc123", "Star星星", "F");
        app.account("13800001113", "abc123", "月亮", "F");

        MainActivity main = messagePage(app, me);
        AppDriver.click(main, R.id.rl_message_find);
        Activity find = app.next(1000);
        ListView found = (ListView) find.findViewById(R.id.lv_message_search);
        // The same user is found by a lowercase piece of the name, by phone number and by
        // username; clearing the adapter first makes each wait end only on that search's own
        // answer.
        String[] searches = {"star", "13800001112", star.username};
        for (String text : searches) {
            found.setAdapter(null);
            AppDriver.type(find, R.id.et_message_param, text);
            find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            app.waitFor("search " + text, 5000, () -> found.getAdapter() != null);
            assertEquals(List.of("Star星星", star.username), rows(found));
        }
        // An impatient second Enter before the answer leaves no loading dialog open.
        found.setAdapter(null);
        find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.waitFor("the answer", 5000, () -> found.getAdapter() != null);
        // Gives the main thread time after the answer, so a late dismissal can run before every
        // dialog shown so far is checked closed.
        app.settle(500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        // The first result opens the profile screen with the found user's username as an extra.
        Intent profile = tapRow(app, found, 0);
        assertEquals(PlayerInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(star.username, profile.getStringExtra("username"));

        // Enter in an empty box searches for "" too: nobody is found and the list empties.
        AppDriver.type(find, R.id.et_message_param, "");
        find.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Waits on a count of zero rather than on a non-null adapter, because the adapter from the
        // earlier search is still set.
        app.waitFor("empty search", 5000, () -> found.getAdapter().getCount() == 0);
        assertEquals(0, found.getCount());
    }

    @Test
    public void blacklistShowsWhomIBlockedAndUnblockingTakesThemOff() throws Exception {
        AppDriver app = new AppDriver();
        Store.User me = app.account("13800001121", "abc123", "拉黑者", "M");
        Store.User pest = app.account("13800001122", "abc123", "烦人精", "F");
        me.blacked.add(pest.username);

        MainActivity main = app.launchLoggedIn(me);
        // Settings → 黑名单 opens it so.
        Activity blacklist = app.open(new Intent(main, MyBlackListActivity.class));
        // MyListView wraps the real ListView, which is reached through getmListView.
        ListView list = ((MyListView) blacklist.findViewById(R.id.xListView)).getmListView();
        app.waitFor("blacklist", 5000, () -> list.getAdapter() != null);
        // The list carries a header view, so its adapter is a HeaderViewListAdapter; row 0 of the
        // unwrapped BlackListAdapter is the first blocked user, while position 0 of the list is
        // the header.
        BlackListAdapter rows = (BlackListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(List.of("烦人精"), AppDriver.texts(rows.getView(0, null, list)));

        Intent intent = tapRow(app, list, 1);
        assertEquals(pest.username, intent.getStringExtra("username"));
        // With isBlackList set to "1", the profile screen shows the unblock button and hides
        // follow, as the next assertions check.
        assertEquals("1", intent.getStringExtra("isBlackList"));
        Activity profile = app.open(intent);
        View unblock = profile.findViewById(R.id.btn_cancel_defriend);
        assertEquals(View.VISIBLE, unblock.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_follow).getVisibility());

        // An impatient double tap: the second unblock finds them no longer blocked, which the app
        // reports as a failure and nothing else.
        unblock.performClick();
        unblock.performClick();
        // One toast is expected per click, so two toasts mean both requests have answered.
        app.waitFor("unblock answers", 5000, () -> ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.showedToast("已移出黑名单"));
        assertTrue(ShadowToast.showedToast("移出黑名单失败，请稍后再试"));
        assertEquals(View.GONE, unblock.getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_send_message).getVisibility());
        // The store itself no longer lists the block, not just the screen.
        assertFalse(me.blacked.contains(pest.username));

        // Back on the list, a pull down reloads it without them.
        ((MyBlackListActivity) blacklist).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // A reload installs a new adapter, so an identity change from the old one signals that the
        // refresh has finished.
        app.waitFor("reloaded blacklist", 5000, () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != rows);
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        // A pull down that can't reach the server stops spinning once the request fails.
        String api = System.getProperty("caldatec.api");
        // Points the app's requests at a local address where they are expected to fail.
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            View spinner = blacklist.findViewById(R.id.head_progressBar);
            pull(list);
            // The spinner showing right after the pull proves that the gesture started a refresh.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            app.waitFor("the failed refresh to end", 5000, () -> spinner.getVisibility() != View.VISIBLE);
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int y = 10; y <= 610; y += 50) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 610 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
    }

    @Test
    public void twoUsersChatWithTextPicturesAndPlacesAndTheBadgeFollowsUnread() throws Exception {
        AppDriver app = new AppDriver();
        Store.User me = app.account("13800001131", "abc123", "聊天甲", "M");
        Store.User peer = app.account("13800001132", "abc123", "聊天乙", "F");
        // This avatar name comes back later as the tail of the peer's portrait URI under /media/.
        peer.avatar = "0f8e-4c1a.jpg";
        me.following.add(peer.username);
        peer.following.add(me.username);

        MainActivity main = messagePage(app, me);
        // A second client connected as the peer sends and reads on the peer's side, so one test
        // plays both users.
        RongIMClient other = RongIMClient.connect("uid:" + peer.username, null);
        other.sendMessage(PRIVATE, me.username, new TextMessage("在吗？"), null);
        // noread_msg_count is a static view on MainActivity; one unread message makes it show "1".
        assertEquals("1", MainActivity.noread_msg_count.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.noread_msg_count.getVisibility());

        AppDriver.click(main, R.id.rl_message_address);
        Activity contacts = app.next(1000);
        ListView friends = (ListView) contacts.findViewById(R.id.lv_friend);
        app.waitFor("friends", 5000, () -> friends.getAdapter() != null);
        Activity chat = app.open(tapRow(app, friends, 0));
        assertTrue(chat instanceof ChatActivity);
        ListView messages = find(chat.findViewById(R.id.frame_chat_con), ListView.class);
        assertTrue(rows(messages).contains("在吗？"));
        // Opening the chat hides the badge as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, MainActivity.noread_msg_count.getVisibility());
        AppDriver.click(chat, R.id.iv_right);
        // iv_right opens the peer's profile, keyed by the peer's username.
        assertEquals(peer.username, app.nextIntent(1000).getStringExtra("username"));
        // The peer's name is asked of the server through UserProvider on a cache miss.
        apiserver.ApiServer server = app.server();
        app.waitFor("name fetch", 5000, () -> server.logLines().stream()
                .anyMatch(l -> l.startsWith("GET /api/v1/my/info/" + peer.username + "/")));
        app.waitFor("the peer's name", 5000, () -> RongIM.getUserInfo(peer.username) != null);
        assertEquals("聊天乙", RongIM.getUserInfo(peer.username).getName());
        assertTrue(RongIM.getUserInfo(peer.username).getPortraitUri().toString().endsWith("/media/0f8e-4c1a.jpg"));

        find(chat.findViewById(R.id.frame_chat_con), EditText.class).setText("在的");
        buttonNamed(chat, "发送").performClick();
        // In the peer's history, index 0 is the question and 1 is this reply; the picture and the
        // place follow at 2 and 3, the same positions tapBody uses on my list.
        Message reply = other.getHistoryMessages(PRIVATE, me.username).get(1);
        assertEquals("在的", ((TextMessage) reply.getContent()).getContent());

        // A picture picked on the device reaches the peer as a file the peer can open.
        File picture = new File(chat.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Three bytes, so the length of the remote file confirms that the contents arrived.
            out.write(new byte[] {1, 2, 3});
        }
        buttonNamed(chat, "图片").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Delivers the file back as the picker's result, as a gallery pick would.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageMessage image = (ImageMessage) other.getHistoryMessages(PRIVATE, me.username).get(2).getContent();
        assertTrue(new File(image.getRemoteUri().getPath()).length() == 3);

        // A place from the peer shows on the map; my picture opens in the picture viewer.
        other.sendMessage(PRIVATE, me.username, new LocationMessage(31.2304, 121.4737, "人民广场"), null);
        // Running the main looper lets the incoming place be handled; the badge stays hidden
        // because the chat is open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, MainActivity.noread_msg_count.getVisibility());
        tapBody(messages, 3);
        Activity map = app.next(1000);
        assertTrue(map instanceof SOSOLocationActivity);
        assertEquals("人民广场", ((LocationMessage) map.getIntent().getParcelableExtra("location")).getPoi());
        tapBody(messages, 2);
        Activity photo = app.next(1000);
        assertTrue(photo instanceof PhotoActivity);
        assertEquals(image.getRemoteUri(), photo.getIntent().getParcelableExtra("photo"));
    }

    /**
     * Looks only among the siblings of the chat's input field and matches the shown text exactly;
     * it throws AssertionError rather than returning null, so a missing button fails with its
     * name.
     */
    private static Button buttonNamed(Activity activity, String text) {
        ViewGroup bar = (ViewGroup) find(activity.findViewById(R.id.frame_chat_con), EditText.class).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof Button && text.equals(((Button) bar.getChildAt(i)).getText().toString())) {
                return (Button) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Clicks the second child of a freshly built row, the part whose click opens the map or the
     * picture viewer in the chat test.
     */
    private static void tapBody(ListView messages, int position) {
        ViewGroup row = (ViewGroup) messages.getAdapter().getView(position, null, messages);
        row.getChildAt(1).performClick();
    }
}
