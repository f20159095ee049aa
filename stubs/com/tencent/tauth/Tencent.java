package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.common.AssistActivity;

/**
 * Stand-in for the Tencent Open SDK (QQ) share calls, on a device where QQ takes every share. A share
 * keeps its parameters (lastShare, for a test to read) and goes to the SDK's AssistActivity, started
 * for result with request code 10103 (QQ) or 10104 (QZone); the sharing activity passes that result
 * to onActivityResult, which answers the listener: RESULT_OK is onComplete, anything else onCancel.
 */
public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** The parameters of the last share QQ took, or null. */
    public static volatile Bundle lastShare;

    private IUiListener pending;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        lastShare = params;
        pending = listener;
        activity.startActivityForResult(new Intent(activity, AssistActivity.class).putExtras(params), requestCode);
    }

    /** Answers the listener of the share the result belongs to; false when there is none. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener = pending;
        if (listener == null || (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            // Here onComplete receives the result Intent itself, while the real Open SDK passes
            // QQ's answer parsed into a JSON object; onError is never called here.
            listener.onComplete(data);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
