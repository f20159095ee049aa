package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK share request: the transaction id and the shared text and link.
 * (The real SDK wraps them in message objects; the app's wrapper needs only these.)
 */
public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public String title;
    public String text;
    public String actionUrl;
    public String imageUrl;
}
