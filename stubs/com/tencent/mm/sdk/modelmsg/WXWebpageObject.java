package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat OpenSDK web page media object: the page's link.
 */
public class WXWebpageObject {

    public String webpageUrl;
}
