package com.tencent.tauth;

/**
 * Stand-in for the Tencent Open SDK answer listener.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
