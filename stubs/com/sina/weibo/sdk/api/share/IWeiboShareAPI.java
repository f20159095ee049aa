package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK share interface: registering the app, sending a share request to the
 * Weibo client, and reading Weibo's answer from the intent it comes back with.
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    /** Hands the request to the Weibo client; false when it could not be handed over. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Passes the answer the intent carries to the handler; false when it carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
