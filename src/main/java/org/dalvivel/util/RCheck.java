/*
 * Assertion helpers that throw the unchecked RCheckException when a check fails: isNull requires a
 * null object, valid requires a true flag, and fail throws unconditionally, with or without a
 * message.
 */
package org.dalvivel.util;

public final class RCheck {

    private RCheck() {
    }

    public static void isNull(Object obj, String msg) {
        if (obj != null) {
            fail(msg);
        }
    }

    public static void valid(boolean b) {
        if (!b) {
            fail();
        }
    }

    public static void valid(boolean b, String msg) {
        if (!b) {
            fail(msg);
        }
    }

    public static void fail() {
        throw new RCheckException();
    }

    public static void fail(String msg) {
        throw new RCheckException(msg);
    }
}
