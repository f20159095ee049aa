package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK callbacks; Response receives Weibo's answer to a share.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
