package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK factory, with the Weibo client behind it: a device where Weibo takes
 * every share. sendRequest keeps the request (lastRequest, for a test to read) and answers it as
 * Weibo does, by starting the app's screen for the action ACTION_SDK_RESP with the answer, which
 * handleWeiboResponse reads back: shared (errCode 0) for the request's transaction. It returns false
 * (not sent) when the app has no such screen.
 */
public class WeiboShareSDK {

    public static final String ACTION_SDK_RESP = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String ERR_CODE = "_weibo_resp_errcode";
    private static final String TRANSACTION = "_weibo_transaction";

    /** The last request Weibo took, or null. */
    public static volatile SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                Intent answer = new Intent(ACTION_SDK_RESP).setPackage(activity.getPackageName())
                        .putExtra(ERR_CODE, 0).putExtra(TRANSACTION, request.transaction);
                ComponentName screen = answer.resolveActivity(activity.getPackageManager());
                if (screen == null) {
                    return false;
                }
                lastRequest = request;
                activity.startActivity(answer.setComponent(screen));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(ERR_CODE, -1);
                response.transaction = intent.getStringExtra(TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
