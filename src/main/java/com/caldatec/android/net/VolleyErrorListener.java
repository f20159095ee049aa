package com.caldatec.android.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.utils.ActivityController;
import com.caldatec.android.utils.NetConnectUtils;

/**
 * The common answer to a failed request. When the network is down or the server cannot be
 * reached the user gets the network-error dialog; when the server answered with an error or
 * something unreadable, a short toast. The dialog goes on the given screen while it is alive,
 * else on the newest live screen (an answer may come after its screen closed); with no live screen
 * only a toast is shown.
 */
public class VolleyErrorListener implements Response.ErrorListener {

    private static final String TAG = "VolleyErrorListener";

    private final Context mContext;

    public VolleyErrorListener(Context context) {
        mContext = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
        if (error.networkResponse != null && error.networkResponse.data != null) {
            Log.e(TAG, "status " + error.networkResponse.statusCode + ": " + new String(error.networkResponse.data));
        }
        if (mContext == null) {
            return;
        }
        boolean noNetwork = error instanceof TimeoutError
                || (error instanceof NetworkError && error.networkResponse == null)
                || !NetConnectUtils.isNetworkConnected(mContext);
        Activity activity = liveActivity();
        if (noNetwork && activity != null) {
            CommonDialog.netErrorDialog(activity);
        } else {
            Toast.makeText(mContext.getApplicationContext(), noNetwork ? "网络连接失败，请稍后再试" : "服务器繁忙，请稍后再试",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private Activity liveActivity() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return ActivityController.getTopActivity();
    }
}
