package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongCloud IM kit entry point (io.rong.imkit.RongIM). The chat service behind it
 * is in-process (see {@link RongIMClient}); no chat server is reached.
 *
 * <p>Token format, for the server that issues tokens (GET /api/v1/account/rong/ and the login
 * answers): a token is the text {@code "uid:" + username}, e.g. {@code "uid:13800000000"}, where
 * username is the id the app uses for that user everywhere else (startPrivateChat's targetId,
 * UserProvider's userId). connect() answers onSuccess(username) for such a token and
 * onTokenIncorrect() for any other text.
 *
 * <p>startPrivateChat opens the conversation screen with an implicit VIEW intent on
 * {@code rong://<package>/conversation/private?targetId=<id>&title=<title>}; the screen hosts
 * {@link io.rong.imkit.fragment.ConversationFragment}. The unread-count hook
 * ({@link #setOnUnreadCountChangedListener}) follows whichever user is connected through RongIM.
 */
public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static Context sContext;
    private static RongIMClient sClient;
    private static UserInfoProvider sUserInfoProvider;
    private static boolean sCacheUserInfo;
    private static final Map<String, UserInfo> USER_CACHE = new HashMap<String, UserInfo>();
    private static ConversationBehaviorListener sBehaviorListener;
    private static RongIMClient.OnUnreadCountChangedListener sUnreadListener;

    private boolean messageAttachedUserInfo;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        // Only the application context is kept here, while the real RongIM.init also prepares the
        // connection to the RongCloud service for the app.
        sContext = context.getApplicationContext();
    }

    /** Connects the token's user (see the token format above) and makes it the current user. */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient client = RongIMClient.connect(token, null);
        if (client != null) {
            if (sClient != null && sClient != client) sClient.setOnUnreadCountChangedListener(null);
            sClient = client;
            client.setOnUnreadCountChangedListener(sUnreadListener);
            // The callback runs on the calling thread before connect returns, while the real SDK
            // reaches the RongCloud server and answers the callback later.
            if (callback != null) callback.onCallback(client.getCurrentUserId());
        } else if (callback != null) {
            callback.onTokenIncorrect();
        }
        return client;
    }

    /** The current user's client; before any connect, one that answers NOT_CONNECTED. */
    public RongIMClient getRongIMClient() {
        return sClient != null ? sClient : RongIMClient.disconnected();
    }

    /** The listener told of the current user's total unread count whenever it changes. */
    public static void setOnUnreadCountChangedListener(RongIMClient.OnUnreadCountChangedListener listener) {
        sUnreadListener = listener;
        if (sClient != null) sClient.setOnUnreadCountChangedListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
        USER_CACHE.clear();
    }

    /** The user's info from the provider (cached when asked to), or null when none is known. */
    public static UserInfo getUserInfo(String userId) {
        UserInfo info = USER_CACHE.get(userId);
        if (info == null && sUserInfoProvider != null) {
            info = sUserInfoProvider.getUserInfo(userId);
            if (info != null && sCacheUserInfo) USER_CACHE.put(userId, info);
        }
        return info;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sBehaviorListener;
    }

    /** Accepted; senders are always named through the user-info provider here. */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        String pkg = context.getPackageName();
        Uri uri = new Uri.Builder().scheme("rong").authority(pkg)
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(pkg);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Taps in the conversation screen; returning true means the app handled the tap. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
