package com.caldatec.android;

/**
 * Holds the app's custom permission name as a compile-time constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String android = "getui.permission.GetuiService.com.caldatec.android";
    }
}
