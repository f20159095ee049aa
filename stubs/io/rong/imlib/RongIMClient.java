package io.rong.imlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the RongCloud IM client library (io.rong.imlib.RongIMClient): the chat service itself.
 * There is no chat server here, so the service lives in this process: every user's conversations,
 * messages and unread counts are kept in memory (static, for the life of the process) and a sent
 * message is handed straight to the receiving user's store and listeners. Two users connected in
 * one process can therefore talk. Listeners run on the sender's thread (the main thread when the
 * conversation screen sends). Tokens: see {@link io.rong.imkit.RongIM}.
 */
public class RongIMClient {

    /** Token prefix: a token is "uid:" followed by the user id (the app's username). */
    public static final String TOKEN_PREFIX = "uid:";

    private static final Map<String, RongIMClient> USERS = new HashMap<String, RongIMClient>();

    private final String userId;
    private boolean connected;
    /** Peer id -> messages of the private conversation with that peer, oldest first. */
    private final Map<String, List<Message>> conversations = new LinkedHashMap<String, List<Message>>();
    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    private final List<OnReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<OnReceiveMessageListener>();
    private OnUnreadCountChangedListener unreadListener;

    private RongIMClient(String userId) {
        this.userId = userId;
    }

    /** A client with no user, answering every call with NOT_CONNECTED. */
    public static RongIMClient disconnected() {
        return new RongIMClient(null);
    }

    /** The store of a user, created on first use (messages wait for users who never connected). */
    static synchronized RongIMClient of(String userId) {
        RongIMClient client = USERS.get(userId);
        if (client == null) {
            client = new RongIMClient(userId);
            USERS.put(userId, client);
        }
        return client;
    }

    /** The user id a token stands for, or null when the token is not of the form "uid:<id>". */
    public static String userIdOf(String token) {
        if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
            return null;
        }
        return token.substring(TOKEN_PREFIX.length());
    }

    /**
     * Connects the user the token stands for and answers at once: onSuccess(userId) through
     * onCallback, or onTokenIncorrect for a token of another form. Returns the user's client, or
     * null for an incorrect token.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        String id = userIdOf(token);
        if (id == null) {
            if (callback != null) callback.onTokenIncorrect();
            return null;
        }
        RongIMClient client = of(id);
        client.connected = true;
        if (callback != null) callback.onCallback(id);
        return client;
    }

    public String getCurrentUserId() {
        return connected ? userId : null;
    }

    public void setOnUnreadCountChangedListener(OnUnreadCountChangedListener listener) {
        unreadListener = listener;
    }

    public void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListeners.remove(listener);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (!connected) {
            callback.onFail(ErrorCode.NOT_CONNECTED.getValue());
        } else {
            callback.onCallback(getTotalUnreadCount());
        }
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Integer n : unread.values()) total += n;
        return total;
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Integer n = unread.get(targetId);
        return n == null ? 0 : n;
    }

    /** A copy of the private conversation with targetId, oldest first (empty when not connected). */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        // type is ignored here and in the other per-conversation calls, so conversations are keyed
        // by peer id alone; the library keeps conversations of different types with the same
        // target id apart.
        List<Message> list = conversations.get(targetId);
        return connected && list != null ? new ArrayList<Message>(list) : new ArrayList<Message>();
    }

    /** Marks the conversation with targetId read. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean changed;
        synchronized (this) {
            Integer n = unread.remove(targetId);
            changed = n != null && n > 0;
        }
        if (changed) notifyUnread();
    }

    /**
     * Sends content from this user to targetId: keeps it in both users' conversations, raises the
     * receiver's unread count and tells the receiver's listeners. Answers callback (may be null)
     * with the sent message, or NOT_CONNECTED / INVALID_TARGET.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               ResultCallback<Message> callback) {
        if (!connected) {
            if (callback != null) callback.onFail(ErrorCode.NOT_CONNECTED.getValue());
            return null;
        }
        if (targetId == null || targetId.length() == 0 || content == null) {
            if (callback != null) callback.onFail(ErrorCode.INVALID_TARGET.getValue());
            return null;
        }
        long now = System.currentTimeMillis();
        Message sent = new Message(type, targetId, userId, content, now);
        add(targetId, sent);
        RongIMClient receiver = of(targetId);
        Message received = new Message(type, userId, userId, content, now);
        receiver.add(userId, received);
        synchronized (receiver) {
            Integer n = receiver.unread.get(userId);
            receiver.unread.put(userId, n == null ? 1 : n + 1);
        }
        for (OnReceiveMessageListener l : receiver.receiveListeners) {
            l.onReceived(received, 0);
        }
        receiver.notifyUnread();
        if (callback != null) callback.onCallback(sent);
        return sent;
    }

    private synchronized void add(String peerId, Message message) {
        List<Message> list = conversations.get(peerId);
        if (list == null) {
            list = new ArrayList<Message>();
            conversations.put(peerId, list);
        }
        list.add(message);
    }

    private void notifyUnread() {
        OnUnreadCountChangedListener l = unreadListener;
        if (l != null) l.onUnreadCountChanged(getTotalUnreadCount());
    }

    /** Told of each message that reaches this user; left is the number still queued (always 0). */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Told of the user's new total unread count whenever it changes (a message in, a conversation read). */
    public interface OnUnreadCountChangedListener {
        void onUnreadCountChanged(int total);
    }

    /**
     * The library's ErrorCode has many more codes; this stub has only these three, and fromValue
     * maps any other number to UNKNOWN.
     */
    public enum ErrorCode {
        UNKNOWN(-1), NOT_CONNECTED(1), INVALID_TARGET(2);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ErrorCode fromValue(int value) {
            for (ErrorCode code : values()) {
                if (code.value == value) return code;
            }
            return UNKNOWN;
        }
    }

    /** Answer of an asynchronous call: onCallback leads to onSuccess, onFail to onError. */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);

        public void onCallback(T t) {
            onSuccess(t);
        }

        public void onFail(int errorCode) {
            onError(ErrorCode.fromValue(errorCode));
        }
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token is not one this service issued. */
        public abstract void onTokenIncorrect();
    }
}
