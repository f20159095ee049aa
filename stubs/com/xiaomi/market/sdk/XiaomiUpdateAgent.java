package com.xiaomi.market.sdk;

/**
 * Stand-in for the Xiaomi app-market update agent. There is no market here: arrange() only
 * records that an update check was arranged (wasArranged, for tests).
 */
public class XiaomiUpdateAgent {

    private static boolean arranged;

    public static void arrange() {
        arranged = true;
    }

    public static boolean wasArranged() {
        return arranged;
    }
}
