/*
 * Handles the intent that Weibo returns. handleWeiboResponse parses it and, on success, calls
 * onResponse, which broadcasts the outcome and closes the screen.
 */
package com.caldatec.android.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Weibo brings its answer to a share back here (the screen for its ACTION_SDK_REQ_ACTIVITY). The
 * answer is broadcast as "weibo_share" with "share_result" true when shared, which the share screens
 * show; this screen shows nothing and closes.
 */
public class WeiboShareResponseActivity extends Activity implements IWeiboHandler.Response {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh API object is created here, and it is used only to parse the returned intent
        // with the shared app key.
        IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, SinaShareManager.SINA_APP_KEY);
        // When the intent holds no Weibo response, no broadcast is sent and the screen simply
        // closes.
        if (!weiboShareAPI.handleWeiboResponse(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        Intent intent = new Intent("weibo_share").setPackage(getPackageName());
        intent.putExtra("share_result", response.errCode == 0);
        sendBroadcast(intent);
        finish();
    }
}
