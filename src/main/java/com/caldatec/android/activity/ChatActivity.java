/*
 * Hosts a RongIM conversation screen: onCreate adds the library's ConversationFragment, reads the
 * peer's id and title from the launching Intent's data URI, and sets up the title bar. setListener
 * wires the back and profile buttons and registers a conversation behaviour listener that opens
 * profiles, locations and images on taps. It also pushes the total unread count into
 * MainActivity's badge. A static flag on MessageCountListener stays true from onCreate until
 * onDestroy to mark the chat as open.
 */
package com.caldatec.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.caldatec.android.R;
import com.caldatec.android.service.MessageCountListener;
import com.caldatec.android.utils.MyLocationContext;
import com.caldatec.android.view.TitleLayout;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

public class ChatActivity extends BaseActivity {

    /**
     * Holds the launching Intent, and is later overwritten by the Intents built in onMessageClick.
     */
    private Intent intent;
    private TitleLayout top_title;
    /**
     * The peer's id from the targetId query parameter, sent to the profile screen as the
     * "username" extra.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_layout);
        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.frame_chat_con, new ConversationFragment()).commit();
        MessageCountListener.isChatOpen = true;
        intent = getIntent();

        // The Activity must be started with a data URI carrying targetId and title query
        // parameters; a missing URI throws here.
        userId = intent.getData().getQueryParameter("targetId");

        String userName = intent.getData().getQueryParameter("title");
        top_title = (TitleLayout) findViewById(R.id.chat_fragment_title);
        top_title.setTvLeft("返回");
        top_title.setTvCenter(userName);
        top_title.setIvRight(R.drawable.itemuser);
        MyLocationContext.init(this);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        setListener();
    }


    private void setListener() {
        top_title.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_title.getIvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, PlayerInfoActivity.class);
                intent.putExtra("username", userId);
                startActivity(intent);
            }
        });
        // Set through a static method, so it applies to the library's conversation screens as a
        // whole and not just this instance.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // With no user info there is nothing to open, so the click is left unhandled.
                if (userInfo == null) return false;
                Intent intent = new Intent(context, PlayerInfoActivity.class);
                intent.putExtra("username", userInfo.getUserId());
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // Only private conversations react to taps; messages in other conversation types
                // are ignored.
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    MessageContent messageContent = message.getContent();
                    if (messageContent instanceof LocationMessage) {
                        LocationMessage location = ((LocationMessage) messageContent);
                        // Reuses the intent field instead of a local variable.
                        intent = new Intent(ChatActivity.this, SOSOLocationActivity.class);
                        intent.putExtra("location", location);
                        startActivity(intent);

                    } else if (messageContent instanceof ImageMessage) {
                        ImageMessage imageMessage = (ImageMessage) message.getContent();
                        intent = new Intent(ChatActivity.this, PhotoActivity.class);
                        // The image screen gets the image's remote URI.
                        intent.putExtra("photo", imageMessage.getRemoteUri());
                        startActivity(intent);

                    } else if (messageContent instanceof TextMessage) {
                        TextMessage textMessage = (TextMessage) message.getContent();
                        Toast.makeText(context, "消息内容：" + textMessage.getContent(), Toast.LENGTH_LONG).show();
                    }
                }
                // Returns false even when one of the screens above was started.
                return false;
            }

            @Override
            public boolean onMessageLinkClick(String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });

        // Reads the unread total once, when the chat opens, and shows it on MainActivity's static
        // badge view; at zero the badge becomes INVISIBLE, which keeps its layout space, and an
        // error leaves it unchanged.
        RongIM.getInstance().getRongIMClient().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer total) {
                if (total > 0) {
                    MainActivity.noread_msg_count.setText(total + "");
                    MainActivity.noread_msg_count.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.noread_msg_count.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so MessageCountListener sees that no chat is open any more.
        MessageCountListener.isChatOpen = false;
    }

}
