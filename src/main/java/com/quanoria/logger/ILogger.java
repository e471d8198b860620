package com.quanoria.logger;

/**
 * Logger of the RTSP library. Levels: 0 trace, 1 debug, 2 warning, 3 error.
 */
public interface ILogger {

    /**
     * @param level   message level
     * @param message message text
     * @param error   cause, may be {@code null}
     * @param args    objects the message is about, printed after it
     */
    void log( int level, String message, Throwable error, Object... args );
}
