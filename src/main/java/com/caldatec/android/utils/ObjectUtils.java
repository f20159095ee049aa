/*
 * Compares two references safely when either may be null: two nulls are equal, a single null is
 * never equal, and otherwise the first object's equals decides.
 */
package com.caldatec.android.utils;

/**
 * Null-safe object helpers.
 */
public class ObjectUtils {

    /** True when both are null or actual.equals(expected). */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }
}
