package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stand-in for the Weibo SDK share interface: registering the app and sending a share request to
 * the Weibo client.
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    /** Hands the request to the Weibo client; false when it could not be handed over. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
