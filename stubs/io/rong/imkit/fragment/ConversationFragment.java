package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

/**
 * Stand-in for the RongCloud IM kit's conversation screen part: a plain message list, a text box
 * with a send button, and buttons that send a picture (picked with ACTION_GET_CONTENT) or the
 * device's last known location. The peer is the targetId of the hosting activity's data Uri
 * (rong://<package>/conversation/private?targetId=..). While shown, the conversation is kept read.
 * Taps go to RongIM's ConversationBehaviorListener (sender name = portrait, message text = message).
 */
public class ConversationFragment extends Fragment implements RongIMClient.OnReceiveMessageListener {

    private static final int REQUEST_IMAGE = 1;
    private static final Conversation.ConversationType TYPE = Conversation.ConversationType.PRIVATE;

    private String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private BaseAdapter adapter;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        Uri data = getActivity().getIntent().getData();
        targetId = data == null ? null : data.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(ctx);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // This stub builds a bare list and input bar in code; the kit's conversation screen
        // inflates its own layout with its own message views and input panels.
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(ctx);
        input = new EditText(ctx);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(ctx, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0 && send(new TextMessage(text))) input.setText("");
            }
        }));
        bar.addView(button(ctx, "图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(pick, REQUEST_IMAGE);
            }
        }));
        bar.addView(button(ctx, "位置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        }));
        root.addView(bar);
        return root;
    }

    private static Button button(Context ctx, String text, View.OnClickListener listener) {
        Button button = new Button(ctx);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onResume() {
        super.onResume();
        client().addOnReceiveMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        client().removeOnReceiveMessageListener(this);
    }

    private RongIMClient client() {
        return RongIM.getInstance().getRongIMClient();
    }

    private void refresh() {
        RongIMClient client = client();
        client.clearMessagesUnreadStatus(TYPE, targetId);
        messages.clear();
        messages.addAll(client.getHistoryMessages(TYPE, targetId));
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getTargetId().equals(targetId)) refresh();
        return false;
    }

    private boolean send(MessageContent content) {
        Message sent = client().sendMessage(TYPE, targetId, content, null);
        if (sent == null) {
            Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        refresh();
        return true;
    }

    private void sendLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
            }
        } catch (SecurityException e) {
            location = null;
        }
        if (location == null) {
            Toast.makeText(getActivity(), "无法获取当前位置", Toast.LENGTH_SHORT).show();
            return;
        }
        String poi = String.format(Locale.US, "%.5f,%.5f", location.getLatitude(), location.getLongitude());
        send(new LocationMessage(location.getLatitude(), location.getLongitude(), poi));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The service's copy: a file of the app's storage, which the receiving user can open.
        Uri picked = data.getData();
        File dir = new File(getActivity().getFilesDir(), "rong_images");
        File copy = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            InputStream in = getActivity().getContentResolver().openInputStream(picked);
            OutputStream out = new FileOutputStream(copy);
            try {
                in.transferTo(out);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        send(new ImageMessage(picked, Uri.fromFile(copy)));
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context ctx = parent.getContext();
            final Message message = messages.get(position);
            LinearLayout row = new LinearLayout(ctx);
            TextView name = new TextView(ctx);
            TextView body = new TextView(ctx);
            final String sender = message.getSenderUserId();
            final UserInfo info = RongIM.getUserInfo(sender);
            boolean mine = sender.equals(client().getCurrentUserId());
            name.setText((mine ? "我" : info != null ? info.getName() : sender) + "：");
            body.setText(describe(message.getContent()));
            row.addView(name);
            row.addView(body);
            final RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
            if (l != null) {
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onUserPortraitClick(ctx, TYPE, info != null ? info : new UserInfo(sender, sender, null));
                    }
                });
                body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        l.onMessageClick(ctx, v, message);
                    }
                });
                body.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return l.onMessageLongClick(ctx, v, message);
                    }
                });
            }
            return row;
        }
    }

    private static String describe(MessageContent content) {
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof ImageMessage) return "[图片]";
        if (content instanceof LocationMessage) return "[位置] " + ((LocationMessage) content).getPoi();
        return "";
    }
}
