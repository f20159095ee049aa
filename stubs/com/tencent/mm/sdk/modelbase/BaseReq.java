package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat OpenSDK request base: the transaction id that pairs a request with its
 * answer.
 */
public abstract class BaseReq {

    public String transaction;
}
