/*
 * Sends a web page to Weibo as a multi-message request carrying the title, text, link and image.
 * The Weibo API is created and registered on first use. A request that Weibo refuses is reported
 * at once through the same broadcast that the response activity uses.
 */
package com.caldatec.android.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 新浪微博分享。分享结果以广播 "weibo_share" 发出，boolean extra "share_result"。
 * 请求未能交给微博客户端时立即广播失败；交给客户端后的结果由微博回调 WeiboShareResponseActivity 给出。
 */
public class SinaShareManager {

    /** 微博开放平台的应用 App Key，接入真实 SDK 时填写 */
    public static final String SINA_APP_KEY = "SINA_APP_KEY";

    private IWeiboShareAPI weiboShareAPI;

    public void registSina(Activity activity) {
        // registerApp runs once for each API that is created. Later shares reuse the API built
        // with the first activity passed.
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, SINA_APP_KEY);
        weiboShareAPI.registerApp();
    }

    public void shareBySina(ShareContentWebpage content, Activity activity) {
        if (weiboShareAPI == null) {
            registSina(activity);
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time serves as the transaction id for this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.title = content.title;
        // The posted text puts the title before the description, for example "Title Summary".
        request.text = content.title + " " + content.text;
        request.actionUrl = content.url;
        request.imageUrl = content.picture;
        if (!weiboShareAPI.sendRequest(activity, request)) {
            // setPackage keeps the failure broadcast inside this app.
            Intent intent = new Intent("weibo_share").setPackage(activity.getPackageName());
            intent.putExtra("share_result", false);
            activity.sendBroadcast(intent);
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
