/*
 * Static logging shortcuts that forward each call to the log service held by Platform, so
 * Platform.init must have run first or every call throws IllegalStateException. The service is
 * fetched again on every call, so a later init takes effect at once.
 */
package org.dalvivel.jsonrpc.platform;

public final class Log {

    private Log() {
    }

    public static void w(String tag, String msg) {
        Platform.logService().w(tag, msg);
    }


    public static void w(String tag, String msg, Throwable tr) {
        Platform.logService().w(tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        Platform.logService().v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        Platform.logService().v(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Platform.logService().i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Platform.logService().i(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Platform.logService().d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Platform.logService().d(tag, msg, tr);
    }
}
