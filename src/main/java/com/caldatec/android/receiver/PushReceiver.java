/*
 * Acts on the push SDK's broadcasts by the command code in their extras. A client-id command posts
 * the id to the server through NetService, a message command rebroadcasts its payload text, and
 * any other command is ignored.
 */
package com.caldatec.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.igexin.sdk.PushConsts;

/**
 * 推送接收：the push service's broadcasts to this app. The client id it gives this device is
 * registered with the server for the user logged in; a message carries that user's unread notice
 * count, which goes to the feed as "push_notify" (extra "count"), and the feed loads the notices.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras carries no command, so it is dropped.
        if (bundle == null) {
            return;
        }
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_CLIENTID:
                NetService.getInstance(TAG, new VolleyErrorListener(context))
                        .postClientID(context, bundle.getString("clientid"));
                break;
            case PushConsts.GET_MSG_DATA:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    Intent notify = new Intent("push_notify");
                    // The payload bytes are decoded with the platform charset and trimmed, so a
                    // payload such as "3\n" becomes the count "3".
                    notify.putExtra("count", new String(payload).trim());
                    context.sendBroadcast(notify);
                }
                break;
            default:
                break;
        }
    }
}
