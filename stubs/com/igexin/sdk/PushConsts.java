package com.igexin.sdk;

/**
 * Stand-in for the Getui push SDK's PushConsts: what a broadcast from the push service to the app's
 * receiver is about, under the extra CMD_ACTION.
 */
public class PushConsts {

    public static final String CMD_ACTION = "action";
    /** A message: its bytes under "payload". */
    public static final int GET_MSG_DATA = 10001;
    /** This device's client id, under "clientid". */
    public static final int GET_CLIENTID = 10002;
}
