/*
 * Logging sink the platform supplies to Log: verbose, debug, info and warning levels, each with an
 * optional Throwable.
 */
package org.dalvivel.jsonrpc.platform;

public interface LogService {

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);
}
