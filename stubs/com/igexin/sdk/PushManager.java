package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager. There is no push service here: initialize() gives
 * this device a client id (one for the life of the process) and tells the app's push receiver,
 * and deliver() is the service bringing a message to this device. Both reach the receiver as from
 * the SDK: a broadcast in the app's package with action "com.igexin.sdk.action." plus the
 * PUSH_APPID meta-data of the manifest, its extras as PushConsts says.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        if (clientId == null) {
            // Here the id is a random value that lasts only for the process, while the real Getui
            // SDK gets the device's client id from its push service.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Bundle extras = new Bundle();
        extras.putInt(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        extras.putString("clientid", clientId);
        send(extras);
    }

    /** This device's client id, or null before initialize(). */
    public String getClientid(Context context) {
        return clientId;
    }

    /** The push service delivers a message to this device (after initialize()). */
    public void deliver(byte[] payload) {
        Bundle extras = new Bundle();
        extras.putInt(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        extras.putByteArray("payload", payload);
        send(extras);
    }

    private void send(Bundle extras) {
        String appId;
        try {
            appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return;
        }
        context.sendBroadcast(new Intent("com.igexin.sdk.action." + appId)
                .setPackage(context.getPackageName()).putExtras(extras));
    }
}
