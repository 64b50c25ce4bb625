/*
 * LogService on java.util.logging: each tag names a logger, and verbose, debug, info and warning
 * map to FINEST, FINE, INFO and WARNING.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each level method passes straight to log with its own Level, so the tag-to-logger lookup and the
 * publishing call live in one place.
 */
final class JavaLogService implements LogService {

    /**
     * Looks the logger up by tag on every call; java.util.logging keeps one logger per name, so
     * the same tag always reaches the same logger, whose level and handlers decide whether the
     * record is published. The two-argument methods pass null here, giving a record with no
     * attached throwable.
     */
    private static void log(Level level, String tag, String msg, Throwable tr) {
        Logger.getLogger(tag).log(level, msg, tr);
    }

    @Override
    public void v(String tag, String msg) {
        log(Level.FINEST, tag, msg, null);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        log(Level.FINEST, tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        log(Level.FINE, tag, msg, null);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        log(Level.FINE, tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        log(Level.INFO, tag, msg, null);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        log(Level.INFO, tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        log(Level.WARNING, tag, msg, null);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        log(Level.WARNING, tag, msg, tr);
    }
}
