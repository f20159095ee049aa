/*
 * Shares a web page to QQ friends or QQ Zone through the Tencent SDK. The Tencent instance is
 * created on the first share if registShare has not run. A single listener field turns the SDK's
 * complete, cancel and error callbacks into the codes passed to whichever QQShareResponse was set
 * last.
 */
package com.caldatec.android.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ 好友 / QQ 空间分享。结果经 mTencent.onActivityResult（请求码 10103 / 10104）
 * 回到 QQShareResponse.respCode：0 成功，1 取消，2 出错。
 */
public class QQShareManager {

    /** QQ 互联的应用 APP ID，接入真实 SDK 时填写 */
    private static final String QQ_APP_ID = "QQ_APP_ID";
    public static final int QQ_SHARE_TYPE_FRIEND = 1;
    public static final int QQ_SHARE_TYPE_ZONE = 2;

    public Tencent mTencent;
    private QQShareResponse qqShareResponse;

    public void registShare(Activity activity) {
        // Only the application context is passed, so the activity itself is not handed to the
        // instance.
        mTencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
    }

    public void setOnQQShareResponse(QQShareResponse response) {
        qqShareResponse = response;
    }

    /**
     * @param type 1 QQ 好友，2 QQ 空间
     */
    public void shareByQQ(Activity activity, ShareContentWebpage content, int type) {
        if (mTencent == null) {
            registShare(activity);
        }
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, content.title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content.text);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, content.url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, content.picture);
        // Any type other than QQ_SHARE_TYPE_ZONE, including an invalid value, shares to a friend.
        if (type == QQ_SHARE_TYPE_ZONE) {
            mTencent.shareToQzone(activity, params, qqShareListener);
        } else {
            mTencent.shareToQQ(activity, params, qqShareListener);
        }
    }

    /**
     * One listener serves every share, so the results of overlapping shares all reach the same
     * QQShareResponse.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            respond(0);
        }

        @Override
        public void onCancel() {
            respond(1);
        }

        @Override
        public void onError(UiError error) {
            respond(2);
        }
    };

    private void respond(int code) {
        // When no response is set, the result is dropped without notice.
        if (qqShareResponse != null) {
            qqShareResponse.respCode(code);
        }
    }

    /** 分享结果：0 成功，1 取消，2 出错 */
    public interface QQShareResponse {
        void respCode(int code);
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
