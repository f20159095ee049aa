/*
 * Shares a web page to a WeChat chat or to the Moments timeline. A single instance, built on the
 * first getInstance call, keeps the application context and an IWXAPI registered with the app id.
 * shareByWeixin wraps the page in a media message and sends it, and broadcasts a failure text at
 * once when WeChat does not accept the request.
 */
package com.caldatec.android.share;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享（好友 / 朋友圈）。分享结果以广播 "wechat_share" 发出，String extra "result" 为结果文字。
 * 请求未能交给微信客户端时立即广播失败；交给客户端后的结果由微信回调 wxapi.WXEntryActivity 给出。
 */
public class WeixinShareManager {

    /** 微信开放平台的应用 AppID，接入真实 SDK 时填写 */
    public static final String WEIXIN_APP_ID = "WEIXIN_APP_ID";
    public static final int WEIXIN_SHARE_TYPE_TALK = SendMessageToWX.Req.WXSceneSession;
    public static final int WEIXIN_SHARE_TYPE_FRENDS = SendMessageToWX.Req.WXSceneTimeline;

    private static WeixinShareManager instance;

    private Context context;
    private IWXAPI wxApi;

    private WeixinShareManager(Context context) {
        // Keeping the application context lets the singleton outlive any activity that first asked
        // for it.
        this.context = context.getApplicationContext();
        wxApi = WXAPIFactory.createWXAPI(this.context, WEIXIN_APP_ID, true);
        wxApi.registerApp(WEIXIN_APP_ID);
    }

    /**
     * synchronized stops two first callers from building two instances. The context passed on any
     * later call is ignored.
     */
    public static synchronized WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    /**
     * @param type 0 聊天界面，1 朋友圈
     */
    public void shareByWeixin(ShareContentWebpage content, int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.title;
        msg.description = content.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The "webpage" prefix plus the current time form the transaction id of this request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only the timeline value selects Moments; any other type goes to a chat.
        req.scene = type == WEIXIN_SHARE_TYPE_FRENDS ? WEIXIN_SHARE_TYPE_FRENDS : WEIXIN_SHARE_TYPE_TALK;
        if (!wxApi.sendReq(req)) {
            Intent intent = new Intent("wechat_share").setPackage(context.getPackageName());
            intent.putExtra("result", "分享失败，请确认已安装微信");
            context.sendBroadcast(intent);
        }
    }

    /** 分享的网页：标题、描述、链接、图片地址 */
    public class ShareContentWebpage {
        private String title;
        private String text;
        private String url;
        private String picture;

        public ShareContentWebpage(String title, String text, String url, String picture) {
            this.title = title;
            this.text = text;
            this.url = url;
            this.picture = picture;
        }
    }
}
