package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat OpenSDK media message: title, description and the media object.
 */
public class WXMediaMessage {

    public String title;
    public String description;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
