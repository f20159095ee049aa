package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK answer to a share: the error code (0 when shared) and the transaction
 * id of the request it answers.
 */
public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
