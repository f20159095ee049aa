package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat OpenSDK answer base: the error code (ErrCode.ERR_OK when done) and the
 * transaction id of the request it answers.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
