/*
 * Receives WeChat's answer to a share. onCreate and onNewIntent hand the incoming intent to the
 * WeChat API object, which calls back onReq or onResp on this screen. onResp turns the answer's
 * error code into a message and broadcasts it to this app alone, and every path ends in finish, so
 * the screen never stays open.
 */
package com.caldatec.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caldatec.android.share.WeixinShareManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat brings its answer to a share back here (its fixed place for it, &lt;package&gt;.wxapi). The
 * answer is broadcast as "wechat_share" with its text in "result", which the share screens show;
 * this screen shows nothing and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Made in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WeixinShareManager.WEIXIN_APP_ID, false);
        // A false return means the API found nothing in the intent to dispatch, so no callback
        // will close the screen and finishing here does it instead.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消分享";
                break;
            default:
                result = "分享失败";
                break;
        }
        // setPackage keeps the broadcast inside this app. Any error code other than success or
        // user cancel falls to the failure text.
        sendBroadcast(new Intent("wechat_share").setPackage(getPackageName()).putExtra("result", result));
        finish();
    }
}
