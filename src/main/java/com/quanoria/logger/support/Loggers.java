package com.quanoria.logger.support;

import com.quanoria.logger.ILogger;

import java.util.Arrays;

/**
 * Logger factories.
 */
public final class Loggers {

    private static final ILogger NULL_LOGGER = new ILogger() {
        @Override
        public void log( final int level, final String message, final Throwable error, final Object... args ) {
        }
    };

    private Loggers() {
    }

    /** A logger that drops everything. */
    public static ILogger createNullLogger() {
        return NULL_LOGGER;
    }

    /**
     * A logger that prints messages of at least the given level to standard output, prefixed with
     * the name, and the stack trace of the cause to standard error.
     */
    public static ILogger createSoLogger( final int minLevel, final String name ) {
        return new ILogger() {
            @Override
            public void log( final int level, final String message, final Throwable error, final Object... args ) {
                if( level < minLevel ) return;
                System.out.println( name + " [" + level + "] " + message + ( args == null || args.length == 0 ? "" : " " + Arrays.toString( args ) ) );
                if( error != null ) error.printStackTrace();
            }
        };
    }
}
