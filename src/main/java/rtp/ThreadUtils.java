/*
 * Hands out factories of numbered daemon threads, and a sleep that returns early on interrupt but
 * sets the interrupt flag again for the caller to see.
 */
package rtp;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helpers.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /** Daemon threads named agent-group-N. */
    public static ThreadFactory createFactory( final String agent, final String group ) {
        // One counter per factory, shared by all its threads: names run agent-group-1, -2, and so
        // on, and a new factory starts again at 1.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread( final Runnable r ) {
                final Thread t = new Thread( r, agent + "-" + group + "-" + count.incrementAndGet() );
                t.setDaemon( true );
                return t;
            }
        };
    }

    /** Sleeps; an interrupt ends the sleep and keeps the interrupt flag. */
    public static void sleep( final long millis ) {
        try {
            Thread.sleep( millis );
        }
        catch( InterruptedException e ) {
            // Catching the exception clears the flag, so it is set again here.
            Thread.currentThread().interrupt();
        }
    }
}
