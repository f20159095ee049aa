package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat OpenSDK app interface: registering the app and sending a request to the
 * WeChat client.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to the WeChat client; false when it could not be handed over. */
    boolean sendReq(BaseReq req);
}
