package com.caldatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.caldatec.android.activity.MainActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCountListenerTest {

    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

    private static class Connect extends RongIMClient.ConnectCallback {
        final List<String> answers = new ArrayList<String>();

        @Override
        public void onTokenIncorrect() {
            answers.add("incorrect");
        }

        @Override
        public void onSuccess(String userId) {
            answers.add(userId);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            answers.add(errorCode.name());
        }
    }

    @Test
    public void messageFromAReachesBAndKeepsTheUnreadBadge() {
        Connect connect = new Connect();
        RongIMClient alice = RongIMClient.connect("uid:alice", connect);
        RongIM.connect("token-of-nobody", connect);
        RongIM.connect("uid:bob", connect);
        assertEquals(List.of("alice", "incorrect", "bob"), connect.answers);
        RongIMClient bob = RongIM.getInstance().getRongIMClient();
        RongIM.setOnUnreadCountChangedListener(new MessageCountListener());
        TextView badge = new TextView(RuntimeEnvironment.getApplication());
        MainActivity.noread_msg_count = badge;

        alice.sendMessage(PRIVATE, "bob", new TextMessage("你好"), null);
        alice.sendMessage(PRIVATE, "bob", new TextMessage("在吗"), null);
        assertEquals(2, bob.getTotalUnreadCount());
        List<Message> got = bob.getHistoryMessages(PRIVATE, "alice");
        assertEquals("alice", got.get(0).getSenderUserId());
        assertEquals("你好", ((TextMessage) got.get(0).getContent()).getContent());
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        bob.clearMessagesUnreadStatus(PRIVATE, "alice");
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, alice.getTotalUnreadCount());

        MainActivity.noread_msg_count = null;
        alice.sendMessage(PRIVATE, "bob", new TextMessage("?"), null);
        assertEquals(1, bob.getTotalUnreadCount());
        assertTrue(RongIMClient.disconnected().sendMessage(PRIVATE, "bob", new TextMessage("x"), null) == null);
    }
}
