/*
 * Drives the crowd and profile screens end to end through AppDriver and a seeded ApiServer. Tests
 * build their data with ServerData (crowds, helps, comments, likes, visits) before launching,
 * reach screens through the feed and the crowd detail, and then assert both on what the views show
 * and on the server's store, notices and log lines. Helpers find feed and comment rows by their
 * text, count adapter rows behind the list's header, and simulate pulls and footer clicks on
 * MyListView, idling the main looper so delayed reloads run. offline points the API property at a
 * local address for a single step and always restores it.
 */
package com.caldatec.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.caldatec.android.activity.AllMessageActivity;
import com.caldatec.android.activity.MainActivity;
import com.caldatec.android.activity.PayDetailActivity;
import com.caldatec.android.activity.PlayerInfoActivity;
import com.caldatec.android.activity.PlayerPayListActivity;
import com.caldatec.android.activity.VisitListActivity;
import com.caldatec.android.adapter.MainAllAdapter;
import com.caldatec.android.view.xlistview.MyListView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A crowd and a person: a crowd's details, comments, likes and sharing; profiles; my crowds; my visitors. */
@RunWith(RobolectricTestRunner.class)
public class CrowdJobsTest {

    private final AppDriver app;
    /**
     * Kept as a field because most tests seed or inspect the server directly.
     */
    private final ApiServer server;

    public CrowdJobsTest() throws Exception {
        app = new AppDriver();
        server = app.server();
    }

    @After
    public void closeScreens() {
        // Runs after every test, even a failed one, so no screen carries over.
        app.close();
    }

    /** Someone's crowd at 海岸城火锅 (target 200, so a share is 10 yuan) with two pictures. */
    private int crowd(Store.User organizer, String share) {
        // Every crowd uses shop index 1, target 200 and the same two pictures; only the organizer
        // and the share text vary, and the share text is what the helpers search for on screen.
        return ServerData.start(server, organizer, 1, 200, List.of("shop1_g1.png", "shop1_g2.png"), share);
    }

    /** The feed row that shows the text. */
    private View feedRow(MainActivity main, String text) {
        // First waits until the text appears anywhere on the main screen, then walks only the
        // list's attached children; a row scrolled out of view is not found and the test fails
        // with the text as the message.
        app.waitFor("the feed", 5000, () -> AppDriver.texts(main).contains(text));
        // MyListView wraps a plain ListView; getmListView returns the inner one whose children are
        // the rows.
        ListView list = ((MyListView) main.findViewById(R.id.xListView)).getmListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    /** Starts the app logged in and opens the crowd from the feed. */
    private Activity openFromFeed(Store.User me, String share) {
        // The click starts the detail, and the wait then makes sure its data has loaded, not only
        // that the activity exists.
        feedRow(app.launchLoggedIn(me), share).performClick();
        Activity detail = app.next(5000);
        app.waitFor("the crowd", 5000, () -> AppDriver.texts(detail).contains(share));
        return detail;
    }

    /** The view with the id that holds the text (a comment row, a button). */
    private static View holding(View view, String text, int id) {
        // The view itself matches only if it has the id, is shown and its texts contain the text,
        // so hidden copies of a row are skipped.
        if (view.getId() == id && view.isShown() && AppDriver.texts(view).contains(text)) {
            return view;
        }
        // Searches depth first and returns the first match in child order; the instanceof in the
        // loop condition stops the descent at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View in = holding(((ViewGroup) view).getChildAt(i), text, id);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    private static int rows(MyListView list) {
        // The list's adapter is a HeaderViewListAdapter because of its header and footer; the
        // wrapped adapter counts data rows only, so 10 means one full page.
        return ((HeaderViewListAdapter) list.getmListView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** The text of a view, or "" while the view is not there yet. */
    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void job1_aCrowdFromTheFeedShowsItsPeopleSharesLikesAndComments() throws Exception {
        Store.User organizer = app.account("13700000101", "abc123", "阿凑", "F");
        Store.User me = app.account("13700000102", "abc123", "阿看", "M");
        Store.User helper = app.account("13700000103", "abc123", "阿帮", "M");
        int id = crowd(organizer, "今晚火锅走起");
        // Three helped shares: the later asserts of 30% and a remaining count of 7 mean ten shares
        // in all, three taken and seven left.
        ServerData.help(server, id, helper, 3);
        // Six comments are added, but the detail shows "第6条" down to "第2条" while its link counts
        // all six, so "第1条" must be absent.
        for (int k = 1; k <= 6; k++) {
            ServerData.comment(server, id, helper, "第" + k + "条");
        }
        // The helper likes first and the organizer second; the likers line joins their names with
        // a comma in that order, and the like count reads "2".
        ServerData.like(server, id, helper);
        ServerData.like(server, id, organizer);
        Activity detail = openFromFeed(me, "今晚火锅走起");
        app.waitFor("comments and likers", 5000, () -> AppDriver.texts(detail).containsAll(List.of("查看全部6条评论", "阿帮,阿凑")));
        List<String> texts = AppDriver.texts(detail);
        // tv_center, the title, holds the organizer's nickname.
        assertEquals("阿凑", text(detail, R.id.tv_center));
        assertTrue(texts.toString(), texts.containsAll(List.of("我要去 海岸城火锅", "帮我众筹10.00元,得20.00元优惠券",
                "第6条", "第2条", "帮TA众筹", "2")));
        assertFalse(texts.contains("第1条"));
        assertTrue(text(detail, R.id.tv_paye_percent).startsWith("30%"));
        AppDriver.click(detail, R.id.rl_btn_pay);
        // The pay button's intent carries the number of shares still open, 7 here.
        assertEquals(7, app.nextIntent(5000).getIntExtra("can_crowd_count", 0));

        // Pulled down, it shows what happened meanwhile.
        ServerData.comment(server, id, organizer, "七点见");
        ((PayDetailActivity) detail).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("the reload", 5000, () -> AppDriver.texts(detail).contains("七点见"));
        assertTrue(AppDriver.texts(detail).contains("查看全部7条评论"));
    }

    /** A crowd with one picture that is first out of reach: the detail shares nothing and a pull brings it. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aCrowdThatFailedToLoadSharesNothingAndAPullBringsIt() throws Exception {
        int id = ServerData.start(server, app.account("13700000111", "abc123", "阿断", "F"), 1, 200, List.of("shop1_g1.png"), "断网再来");
        MainActivity main = app.launchLoggedIn(app.account("13700000112", "abc123", "阿等", "M"));
        // A crowd with a single picture gets 10/10 top and bottom margins in the feed; the same
        // check on the detail after the pull shows it is laid out alike there.
        assertEquals("10/10", pictureMargins(feedRow(main, "断网再来")));
        String api = System.getProperty("caldatec.api");
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        PayDetailActivity detail;
        MyListView list;
        try {
            // Opened directly with the crowd id while offline; the wait ends once the loading
            // dialog is no longer showing.
            detail = (PayDetailActivity) app.open(new Intent(main, PayDetailActivity.class).putExtra("ID", id));
            app.waitFor("the failure", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
            AppDriver.click(detail, R.id.iv_right);
            // With no crowd loaded, the share button starts nothing within 100 ms.
            assertNull(app.nextIntent(100));
            list = (MyListView) detail.findViewById(R.id.xListView);
            MainJobsTest.pull(list.getmListView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            // After a failed pull the header goes back to its idle "下拉刷新" text.
            app.waitFor("the failed pull", 5000, () -> text(detail, R.id.head_tipsTextView).equals("下拉刷新"));
        } finally {
            System.setProperty("caldatec.api", api);
        }
        // The same pull with the property restored now loads the crowd into the detail.
        MainJobsTest.pull(list.getmListView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("the crowd", 5000, () -> AppDriver.texts(detail).contains("断网再来"));
        assertEquals("10/10", pictureMargins(detail.getWindow().getDecorView()));
    }

    /** Top and bottom margin of a crowd's only picture. */
    private static String pictureMargins(View row) {
        // Reads only the grid's first child and assumes its layout params carry margins.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ((ViewGroup) row.findViewById(R.id.gl_crowd_pic))
                .getChildAt(0).getLayoutParams();
        return lp.topMargin + "/" + lp.bottomMargin;
    }

    @Test
    public void job2_commentReplyDeleteAndReportInTheCrowdAndInAllItsComments() throws Exception {
        Store.User organizer = app.account("13700000201", "abc123", "阿东", "F");
        Store.User me = app.account("13700000202", "abc123", "阿评", "M");
        Store.User other = app.account("13700000203", "abc123", "阿另", "M");
        me.following.add(organizer.username);
        int id = crowd(organizer, "周末烧烤");
        // Ten old comments plus "算我一个" make 11; my comment makes 12, my reply 13, and deleting the
        // reply brings it back to the 12 in the later "查看全部12条评论" link.
        for (int k = 1; k <= 10; k++) {
            ServerData.comment(server, id, other, "旧话" + k);
        }
        ServerData.comment(server, id, other, "算我一个");
        Activity detail = openFromFeed(me, "周末烧烤");
        app.waitFor("comments", 5000, () -> AppDriver.texts(detail).contains("算我一个"));

        // An empty comment is refused on the spot; a real one appears under the crowd.
        AppDriver.click(detail, R.id.ll_message);
        Activity box = app.next(5000);
        // An empty send shows a toast and leaves the box open; a non-empty send finishes the box
        // and the comment then appears on the detail.
        AppDriver.click(box, R.id.btn_send);
        assertEquals("输入内容不能为空！", AppDriver.toast());
        assertFalse(box.isFinishing());
        AppDriver.type(box, R.id.et_leave_message, "几点开始？");
        AppDriver.click(box, R.id.btn_send);
        assertTrue(box.isFinishing());
        app.waitFor("my comment", 5000, () -> AppDriver.texts(detail).contains("几点开始？"));

        // A tap on someone's comment replies to them; they hear of it.
        holding(detail.getWindow().getDecorView(), "算我一个", R.id.rl_message_item).performClick();
        Activity reply = app.next(5000);
        assertEquals("@阿另 ", text(reply, R.id.et_leave_message));
        AppDriver.type(reply, R.id.et_leave_message, "@阿另 带上我");
        AppDriver.click(reply, R.id.btn_send);
        app.waitFor("the reply", 5000, () -> AppDriver.texts(detail).contains("@阿另 带上我"));
        assertTrue(server.store.notices.stream().anyMatch(n -> n.to.equals(other.username)
                && n.verb.equals("refer_in_comment")));

        // My own comment has 删除; another's has 举报, with a reason and words (not none).
        View mine = holding(detail.getWindow().getDecorView(), "@阿另 带上我", R.id.rl_message_item);
        // holding finds my own row by its text, and clickText presses its "删除" action inside that
        // row only.
        AppDriver.clickText(mine, "删除");
        app.waitFor("the delete", 5000, () -> !AppDriver.texts(detail).contains("@阿另 带上我"));
        assertTrue(AppDriver.dialogTexts().contains("删除成功"));
        AppDriver.clickText(holding(detail.getWindow().getDecorView(), "算我一个", R.id.rl_message_item), "举报");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "垃圾广告");
        View words = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        words.findViewById(R.id.btn_report_commit).performClick();
        // The report dialog refuses an empty reason text and stays open; a second commit with
        // words sends the report.
        assertTrue(AppDriver.dialogTexts().contains("输入内容不能为空哦"));
        ((TextView) words.findViewById(R.id.tv_report_message)).setText("刷屏");
        words.findViewById(R.id.btn_report_commit).performClick();
        app.waitFor("the report", 5000, () -> AppDriver.dialogTexts().contains("举报成功"));
        // The server logs a comment report as the reporter's username, the comment id and the
        // chosen reason in parentheses.
        assertTrue(server.logLines().stream().anyMatch(l -> l.matches("report by " + me.username + ": comment \\d+ \\(垃圾广告\\)")));

        // All comments: ten a page, more on the footer, a send box; I delete my own there too.
        holding(detail.getWindow().getDecorView(), "查看全部12条评论", R.id.ll_message_number).performClick();
        Activity all = app.next(5000);
        MyListView list = (MyListView) all.findViewById(R.id.xListView);
        app.waitFor("page 1", 5000, () -> list.getmListView().getAdapter() != null);
        assertEquals(10, rows(list));
        list.getmFooterView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("page 2", 5000, () -> rows(list) == 12);
        AppDriver.click(all, R.id.btn_send);
        // The box on this screen refuses an empty send with its own toast text, and empties itself
        // after a successful send.
        assertEquals("输入框输入数据不能为空！", AppDriver.toast());
        AppDriver.type(all, R.id.et_leave_message, "到时见");
        AppDriver.click(all, R.id.btn_send);
        app.waitFor("sent", 5000, () -> AppDriver.texts(list).contains("到时见"));
        assertEquals("", text(all, R.id.et_leave_message));
        AppDriver.clickText(holding(all.getWindow().getDecorView(), "到时见", R.id.rl_message_item), "删除");
        app.waitFor("deleted", 5000, () -> !AppDriver.texts(list).contains("到时见"));
        AppDriver.clickText(holding(list, "旧话10", R.id.rl_message_item), "举报");
        // The tv_report2 reason is logged as "色情低俗", which the wait below matches by its ending.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report2).performClick();
        words = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) words.findViewById(R.id.tv_report_message)).setText("不雅");
        words.findViewById(R.id.btn_report_commit).performClick();
        app.waitFor("the report", 5000, () -> server.logLines().stream().anyMatch(l -> l.endsWith("(色情低俗)")
                && l.startsWith("report by " + me.username + ": comment")));

        // The organizer deletes another's comment on her crowd through the comment menu.
        int only = crowd(organizer, "只一条评论");
        ServerData.comment(server, only, other, "就这一条");
        Activity own = openFromFeed(organizer, "只一条评论");
        app.waitFor("the comment", 5000, () -> AppDriver.texts(own).contains("就这一条"));
        holding(own.getWindow().getDecorView(), "就这一条", R.id.rl_message_item).findViewById(R.id.iv_filter_message)
                .performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_comment).performClick();
        app.waitFor("deleted", 5000, () -> !AppDriver.texts(own).contains("就这一条"));
        assertEquals(0, ((ViewGroup) own.findViewById(R.id.ll_leave_message)).getChildCount());
    }

    @Test
    public void job3_likeAndUnlikeInTheFeedAndTheDetailWithItsLikers() throws Exception {
        Store.User organizer = app.account("13700000301", "abc123", "阿赞", "F");
        Store.User me = app.account("13700000302", "abc123", "阿粉", "M");
        int id = crowd(organizer, "奶茶拼单");
        // The organizer's like makes the count 1; my tap in the feed shows 2 at once, before the
        // server has the like, which the wait then checks.
        ServerData.like(server, id, organizer);
        MainActivity main = app.launchLoggedIn(me);
        View row = feedRow(main, "奶茶拼单");
        TextView count = (TextView) row.findViewById(R.id.tv_thumb_number);
        row.findViewById(R.id.iv_thumb).performClick();
        assertEquals("2", count.getText().toString());
        app.waitFor("the like", 5000, () -> ServerData.likes(server, id).contains(me.username));
        // The like must also leave the organizer a "like" notice with me as the actor.
        assertTrue(server.store.notices.stream().anyMatch(n -> n.to.equals(organizer.username) && n.verb.equals("like")
                && n.actor.equals(me.username)));
        // Clicking the count itself undoes the like, and the number drops to 1 at once.
        count.performClick();
        assertEquals("1", count.getText().toString());
        app.waitFor("the unlike", 5000, () -> !ServerData.likes(server, id).contains(me.username));

        row.performClick();
        Activity detail = app.next(5000);
        // Only the organizer is among the likers now; rl_thumb toggles my like, the number changes
        // at once and the likers line follows the server.
        app.waitFor("the likers", 5000, () -> text(detail, R.id.tv_encouraged_user).equals("阿赞"));
        AppDriver.click(detail, R.id.rl_thumb);
        assertEquals("2", text(detail, R.id.tv_pay_thumb_number));
        app.waitFor("me among them", 5000, () -> text(detail, R.id.tv_encouraged_user).equals("阿赞,阿粉"));
        AppDriver.click(detail, R.id.rl_thumb);
        app.waitFor("me gone", 5000, () -> text(detail, R.id.tv_encouraged_user).equals("阿赞"));
        assertEquals("1", text(detail, R.id.tv_pay_thumb_number));
    }

    @Test
    public void job4_shareACrowdToWechatWeiboAndQq() throws Exception {
        Store.User organizer = app.account("13700000401", "abc123", "阿享", "F");
        int id = crowd(organizer, "分享这一单");
        Activity detail = openFromFeed(app.account("13700000402", "abc123", "阿转", "M"), "分享这一单");
        AppDriver.click(detail, R.id.iv_right);
        Activity sheet = app.next(5000);
        // The expected title carries the organizer's nickname and the URL carries the crowd id, so
        // both show the shared crowd is this one.
        String title = "我是#阿享#来帮我买单哦";
        String url = "http://www.share-host.example/weixin/player?pk=" + id;

        // Moments: WeChat takes it and answers done through WXEntryActivity's broadcast.
        AppDriver.click(sheet, R.id.ib_friend_cycle);
        Activity wechat = app.next(5000);
        // The last request recorded on WXAPIFactory must carry the title, the page URL and the
        // timeline scene.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(title + " " + url + " " + SendMessageToWX.Req.WXSceneTimeline,
                req.message.title + " " + req.message.mediaObject.webpageUrl + " " + req.scene);
        assertTrue(wechat.isFinishing());
        assertEquals("分享成功", lastBroadcast("wechat_share").getStringExtra("result"));

        // The ib_weixin button is checked against WeiboShareSDK's last request and the weibo_share
        // broadcast.
        AppDriver.click(sheet, R.id.ib_weixin);
        app.next(5000);
        assertEquals(url, WeiboShareSDK.lastRequest.actionUrl);
        assertTrue(lastBroadcast("weibo_share").getBooleanExtra("share_result", false));

        // QQ's answer comes back to the sheet, which (like the others) keeps it open.
        AppDriver.click(sheet, R.id.ib_qq_space);
        // returnResult hands the QQ activity's result back to the sheet, which must stay open
        // until btn_exit.
        AppDriver.returnResult(sheet, app.next(5000));
        assertEquals(title, Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals(url, Tencent.lastShare.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        assertFalse(sheet.isFinishing());
        AppDriver.click(sheet, R.id.btn_exit);
        assertTrue(sheet.isFinishing());
    }

    private static Intent lastBroadcast(String action) {
        // Searches newest first, so when an action was broadcast more than once the latest wins;
        // with none it fails with the action's name.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void job5_reportACrowdThenOnItsOrganizersProfileFollowUnfollowReportChatAndBlock() throws Exception {
        Store.User organizer = app.account("13700000501", "abc123", "阿主", "F");
        Store.User me = app.account("13700000502", "abc123", "阿访", "M");
        // The profile fields are set together under the store's monitor, so nothing else locking
        // it sees them half done.
        synchronized (server.store) {
            organizer.brief = "爱吃辣";
            organizer.birthday = "1995-08-08";
            organizer.enjoy.addAll(List.of("火锅", "桌游"));
            for (int photo = 1; photo <= 2; photo++) {
                // Photo ids are the user id times ten plus 1 or 2, so a user with id 7 gets 71 and
                // 72.
                server.store.photos.put(organizer.id * 10 + photo, "shop1_g" + photo + ".png");
                organizer.gallery.add(organizer.id * 10 + photo);
            }
        }
        int id = crowd(organizer, "一起涮肉");
        MainActivity main = app.launchLoggedIn(me);

        // The feed row's menu reports the crowd: a reason, some words.
        feedRow(main, "一起涮肉").findViewById(R.id.iv_more_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_main_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_advertisement).performClick();
        View words = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) words.findViewById(R.id.et_report_content)).setText("发小广告");
        words.findViewById(R.id.btn_report_commit).performClick();
        app.waitFor("the crowd report", 5000, () -> "举报成功".equals(AppDriver.toast()));
        assertTrue(server.logLines().contains("report by " + me.username + ": crowd " + id + " (广告骚扰)"));

        // The crowd's organizer: her profile (it records my visit).
        feedRow(main, "一起涮肉").performClick();
        Activity detail = app.next(5000);
        app.waitFor("the crowd", 5000, () -> AppDriver.texts(detail).contains("一起涮肉"));
        AppDriver.click(detail, R.id.iv_pay_user_pic);
        Activity profile = app.next(5000);
        app.waitFor("the profile", 5000, () -> AppDriver.texts(profile).contains("爱吃辣"));
        // The birthday set above shows as "狮子座", and the interests are joined after " | " with a
        // comma.
        assertTrue(AppDriver.texts(profile).containsAll(List.of("阿主", "狮子座", " | 火锅,桌游", "一起涮肉")));
        assertEquals(2, ((ViewGroup) profile.findViewById(R.id.ll_gallery)).getChildCount());
        View more = profile.findViewById(R.id.iv_right);
        assertEquals(View.INVISIBLE, more.getVisibility());

        AppDriver.click(profile, R.id.btn_follow);
        app.waitFor("the follow", 5000, () -> "关注成功".equals(AppDriver.toast()));
        assertTrue(me.following.contains(organizer.username));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The more menu is a PopupWindow, taken from the application shadow instead of the dialog
        // list.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.rl_cancel_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_follow_commit).performClick();
        app.waitFor("the unfollow", 5000, () -> "已取消关注".equals(AppDriver.toast()));
        assertFalse(me.following.contains(organizer.username));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_follow).getVisibility());

        AppDriver.click(profile, R.id.btn_report_defriend);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_pron).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report_commit).performClick();
        app.waitFor("the user report", 5000, () -> server.logLines().contains(
                "report by " + me.username + ": user " + organizer.id + " (色情低俗)"));

        AppDriver.click(profile, R.id.btn_send_message);
        // The chat intent's data carries her username as the targetId query parameter.
        assertEquals(organizer.username, app.nextIntent(5000).getData().getQueryParameter("targetId"));

        AppDriver.click(profile, R.id.btn_report_defriend);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_need_defriend).performClick();
        app.waitFor("the block", 5000, () -> "已加入黑名单".equals(AppDriver.toast()));
        assertTrue(me.blacked.contains(organizer.username));
        // Blocking swaps the buttons: the unblock one shows and send message is GONE.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_cancel_defriend).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_send_message).getVisibility());
    }

    @Test
    public void job6_myCrowdsStartedAndJoinedWithPagingAndRefresh() throws Exception {
        Store.User me = app.account("13700000601", "abc123", "阿多", "M");
        Store.User other = app.account("13700000602", "abc123", "阿别", "F");
        // Each pass starts one of my crowds and has me help one of hers, so newest first, page 1
        // opens with number 12 and page 2 ends with number 1.
        for (int k = 1; k <= 12; k++) {
            crowd(me, "我发起" + k);
            ServerData.help(server, crowd(other, "我参与" + k), me, 1);
        }
        MainActivity main = app.launchLoggedIn(me);
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        AppDriver.click(main, R.id.rl_my_pay);
        PlayerPayListActivity mine = app.next(5000);
        assertEquals("我的众筹", text(mine, R.id.tv_center));
        MyListView list = (MyListView) mine.findViewById(R.id.xListView);
        app.waitFor("started", 5000, () -> list.getmListView().getAdapter() != null);
        assertEquals(10, rows(list));
        list.getmFooterView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("started page 2", 5000, () -> rows(list) == 12);
        // lastShare reads the share text of the last loaded row.
        assertEquals("我发起1", lastShare(list));

        // The joined tab pages on its own, and a pull down shows a crowd joined meanwhile.
        AppDriver.click(mine, R.id.btn_my_join);
        app.waitFor("joined", 5000, () -> AppDriver.texts(list).contains("我参与12"));
        list.getmFooterView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("joined page 2", 5000, () -> rows(list) == 12);
        assertEquals("我参与1", lastShare(list));
        ServerData.help(server, crowd(other, "我参与13"), me, 2);
        // A refresh reloads from page 1, so the new crowd appears and the row count falls back to
        // 10.
        mine.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("the refresh", 5000, () -> AppDriver.texts(list).contains("我参与13"));
        assertEquals(10, rows(list));

        // Position 1 skips the list header at 0, so this opens the first data row, the newest
        // joined crowd.
        list.getmListView().performItemClick(null, 1, 0);
        Activity detail = app.next(5000);
        app.waitFor("its detail", 5000, () -> AppDriver.texts(detail).contains("我参与13"));
    }

    private static String lastShare(MyListView list) {
        MainAllAdapter rows = (MainAllAdapter) ((HeaderViewListAdapter) list.getmListView().getAdapter()).getWrappedAdapter();
        return rows.getOnePlayInfo(rows.getCount() - 1).getShare();
    }

    @Test
    public void job7_myVisitorsListWhoOpenedMyProfileAndEachOpensTheirs() throws Exception {
        Store.User me = app.account("13700000701", "abc123", "阿被看", "F");
        Store.User visitor = app.account("13700000702", "abc123", "阿来访", "M");
        visitor.brief = "路过";
        crowd(me, "看看我");
        Activity detail = openFromFeed(visitor, "看看我");
        AppDriver.click(detail, R.id.iv_pay_user_pic);
        Activity profile = app.next(5000);
        app.waitFor("my profile seen", 5000, () -> AppDriver.texts(profile).contains("阿被看"));
        // Opening her profile recorded the visitor, and only him, as her visitors.
        assertEquals(List.of(visitor.username), ServerData.visitors(server, me));

        MainActivity main = app.launchLoggedIn(me);
        ((View) main.findViewById(R.id.iv_my).getParent()).performClick();
        AppDriver.click(main, R.id.rl_my_visit);
        Activity visits = app.next(5000);
        MyListView list = (MyListView) visits.findViewById(R.id.xListView);
        app.waitFor("visitors", 5000, () -> AppDriver.texts(list).contains("阿来访"));
        assertTrue(AppDriver.texts(list).contains("路过"));
        list.getmListView().performItemClick(null, 1, 0);
        Activity theirs = app.next(5000);
        app.waitFor("their profile", 5000, () -> AppDriver.texts(theirs).contains("路过"));
        // Opening his profile from the visitors list records me as his visitor in turn.
        assertEquals(List.of(me.username), ServerData.visitors(server, visitor));
    }

    @Test
    public void aProfileWhoBlockedMeSaysSoAndCloses() throws Exception {
        Store.User other = app.account("13700000801", "abc123", "阿拒", "F");
        Store.User me = app.account("13700000802", "abc123", "阿试", "M");
        // She blocked me, so her profile shows the refusal toast and finishes by itself.
        other.blacked.add(me.username);
        MainActivity main = app.launchLoggedIn(me);
        Activity profile = app.open(new Intent(main, PlayerInfoActivity.class).putExtra("username", other.username));
        app.waitFor("the refusal", 5000, profile::isFinishing);
        assertEquals("当前用户不允许访问!", AppDriver.toast());
    }

    /** Runs the step while the server can't be reached and waits until the app has seen the failure. */
    private void offline(Runnable step, String failure, BooleanSupplier seen) {
        String api = System.getProperty("caldatec.api");
        System.setProperty("caldatec.api", "http://127.0.0.1:9");
        try {
            step.run();
            app.waitFor(failure, 5000, seen);
        } finally {
            System.setProperty("caldatec.api", api);
        }
    }

    /** A finger pulls the list down and lets go; the header's spinner turns until the reload ends. */
    private static void pullDown(MyListView list) {
        // Each step is an action and a y coordinate: down at 0, move to 600, up at 600, a
        // 600-pixel drag fed straight to the list's onTouch.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            list.onTouch(list.getmListView(), MotionEvent.obtain(0, 0, step[0], 0, step[1], 0));
        }
        // The header spinner must be visible right after the release, before the looper runs the
        // reload.
        assertTrue(spinning(list, R.id.head_progressBar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    private static void more(MyListView list) {
        list.getmFooterView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    private static boolean spinning(MyListView list, int spinner) {
        // A spinner counts as turning only while it is VISIBLE.
        return list.findViewById(spinner).getVisibility() == View.VISIBLE;
    }

    @Test
    public void allCommentsAfterAFailedOrEmptyLoadAFailedPageAndADeleteOnPage2() throws Exception {
        Store.User organizer = app.account("13700000901", "abc123", "阿晚", "F");
        Store.User me = app.account("13700000902", "abc123", "阿早", "M");
        int id = crowd(organizer, "还没人说话");
        MainActivity main = app.launchLoggedIn(me);
        // The crowd id goes in as a String under "crowd", and the "releated" extra is passed as it
        // stands.
        Intent intent = new Intent(main, AllMessageActivity.class).putExtra("crowd", String.valueOf(id)).putExtra("releated", "陌生人");
        // A one-element array lets the lambda hand back the activity it opens.
        Activity[] all = new Activity[1];
        offline(() -> all[0] = app.open(intent), "the network notice",
                () -> AppDriver.dialogTexts().contains("网络错误\n\n网络连接失败，请稍后再试"));
        MyListView list = (MyListView) all[0].findViewById(R.id.xListView);
        // Pulling with no comments at all must still end with the header spinner stopped.
        pullDown(list);
        app.waitFor("the empty reload", 5000, () -> !spinning(list, R.id.head_progressBar));

        // My comment is the oldest of 12, so newest first it lands on page 2.
        ServerData.comment(server, id, me, "我先说");
        for (int k = 1; k <= 11; k++) {
            ServerData.comment(server, id, organizer, "回" + k);
        }
        pullDown(list);
        app.waitFor("page 1", 5000, () -> rows(list) == 10);
        // The failed page stops the footer spinner; the retry after it loads the other two rows.
        offline(() -> more(list), "the failed page", () -> !spinning(list, R.id.loading_progress));
        more(list);
        app.waitFor("page 2", 5000, () -> rows(list) == 12);

        // Deleting my comment on page 2 reloads page 1, not page 2 alone.
        list.getmListView().setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.clickText(holding(list, "我先说", R.id.rl_message_item), "删除");
        app.waitFor("the delete", 5000, () -> !AppDriver.texts(list).contains("我先说"));
        // After the delete only 10 rows remain, so the reload started again from page 1.
        assertEquals(10, rows(list));
    }

    @Test
    public void myCrowdsTheirsAndMyVisitorsAfterFailedLoads() throws Exception {
        Store.User me = app.account("13700001001", "abc123", "阿稳", "M");
        Store.User other = app.account("13700001002", "abc123", "阿断", "F");
        for (int k = 1; k <= 12; k++) {
            crowd(other, "她发起" + k);
            // Adding 10 + k to the prefix gives twelve different numbers, 11 for k 1 up to 22 for
            // k 12, one visitor each.
            ServerData.visit(server, app.account("137000011" + (10 + k), "abc123", "访客" + k, "M"), me);
        }
        MainActivity main = app.launchLoggedIn(me);
        // Loaded means the latest dialog, the loading one, is no longer showing.
        BooleanSupplier loaded = () -> !ShadowDialog.getLatestDialog().isShowing();

        // Her profile and then her crowds fail to load; a pull down brings her crowds, a failed page comes next time.
        PlayerPayListActivity[] theirs = new PlayerPayListActivity[1];
        offline(() -> {
            // While offline, her profile opens and its crowds link starts PlayerPayListActivity,
            // so both loads fail.
            AppDriver.click(app.open(new Intent(main, PlayerInfoActivity.class).putExtra("username", other.username)),
                    R.id.ll_last_croaw);
            theirs[0] = app.next(5000);
        }, "her crowds", loaded);
        MyListView list = (MyListView) theirs[0].findViewById(R.id.xListView);
        // The refresh runs with the property restored and loads her first ten crowds.
        theirs[0].onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("her crowds", 5000, () -> list.getmListView().getAdapter() != null && rows(list) == 10);
        offline(() -> more(list), "the failed page", () -> !spinning(list, R.id.loading_progress));
        more(list);
        app.waitFor("page 2", 5000, () -> rows(list) == 12);
        assertEquals("她发起1", lastShare(list));
        // PlayerPayListActivity opened without extras must stay open.
        assertFalse(app.open(new Intent(main, PlayerPayListActivity.class)).isFinishing());

        // My visitors the same way.
        Activity[] visits = new Activity[1];
        offline(() -> visits[0] = app.open(new Intent(main, VisitListActivity.class)), "my visitors", loaded);
        MyListView visitors = (MyListView) visits[0].findViewById(R.id.xListView);
        ((VisitListActivity) visits[0]).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        app.waitFor("my visitors", 5000, () -> visitors.getmListView().getAdapter() != null && rows(visitors) == 10);
        offline(() -> more(visitors), "the failed page", () -> !spinning(visitors, R.id.loading_progress));
        more(visitors);
        app.waitFor("page 2", 5000, () -> rows(visitors) == 12);
    }
}
