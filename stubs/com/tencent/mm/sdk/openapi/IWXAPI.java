package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat OpenSDK app interface: registering the app, sending a request to the
 * WeChat client, and reading WeChat's answer from the intent it comes back with.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to the WeChat client; false when it could not be handed over. */
    boolean sendReq(BaseReq req);

    /** Passes the answer the intent carries to the handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
