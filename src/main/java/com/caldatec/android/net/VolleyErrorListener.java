package com.caldatec.android.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldatec.android.dialog.NetErrorDialoig;
import com.caldatec.android.utils.ActivityController;
import com.caldatec.android.utils.NetConnectUtils;

/**
 * The common answer to a failed request. When the network is down or the server cannot be
 * reached the user gets the network-error dialog ("网络连接失败，请稍后再试"); when the server
 * answered with an error or something unreadable, a short toast. The dialog goes on the given
 * screen while it is alive, else on the newest live screen (NetService keeps the first listener
 * it is given, so its screen may be long closed); with no live screen only a toast is shown.
 */
public class VolleyErrorListener implements Response.ErrorListener {

    private static final String TAG = "VolleyErrorListener";
    /** Same text as CommonDialog.netErrorDialog. */
    private static final String NET_ERROR_INFO = "网络错误\n\n网络连接失败，请稍后再试";
    private static final String SERVER_ERROR_INFO = "服务器繁忙，请稍后再试";

    /** The dialog on screen, so failures of parallel requests show one dialog, not several. */
    private static NetErrorDialoig shownDialog;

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
        boolean noNetwork = error instanceof NoConnectionError || error instanceof TimeoutError
                || (error instanceof NetworkError && error.networkResponse == null)
                || !NetConnectUtils.isNetworkConnected(mContext);
        if (noNetwork) {
            showNetErrorDialog();
        } else {
            Toast.makeText(mContext.getApplicationContext(), SERVER_ERROR_INFO, Toast.LENGTH_SHORT).show();
        }
    }

    private void showNetErrorDialog() {
        Activity activity = liveActivity();
        if (activity == null) {
            Toast.makeText(mContext.getApplicationContext(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (shownDialog != null && shownDialog.isShowing()) {
            return;
        }
        NetErrorDialoig dialog = new NetErrorDialoig(activity);
        dialog.setErrorInfo(NET_ERROR_INFO);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                shownDialog = null;
            }
        });
        shownDialog = dialog;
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
