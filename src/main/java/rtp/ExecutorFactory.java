/*
 * Builds single-thread executors from thread factories, plus two wrappers over an existing
 * executor. Wrapper passes tasks straight through until its own flag is set; after that, execute
 * and the schedule methods throw RejectedExecutionException. SerialExecutor, a Wrapper, keeps its
 * own queue and hands the parent one task at a time, starting the next when the previous one ends.
 * Neither wrapper shuts down the executor beneath it.
 */
package rtp;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Executors of the RTSP library. A wrapped or derived executor can be shut down on its own: that
 * stops it taking tasks and leaves the executor under it running.
 */
public final class ExecutorFactory {

    private ExecutorFactory() {
    }

    /** One thread, so events keep their order. */
    public static ExecutorService newExecutor() {
        return newExecutor( "executor" );
    }

    public static ExecutorService newExecutor( final String name ) {
        return newExecutor( ThreadUtils.createFactory( RtspConnection.getAgentName(), name ) );
    }

    public static ExecutorService newExecutor( final ThreadFactory factory ) {
        return Executors.newSingleThreadExecutor( factory );
    }

    public static ScheduledExecutorService newScheduledExecutor( final ThreadFactory factory ) {
        return Executors.newSingleThreadScheduledExecutor( factory );
    }

    public static ExecutorService newNamedDispatcher( final String name ) {
        return newExecutor( name );
    }

    public static ExecutorService create( final ThreadFactory factory ) {
        return newExecutor( factory );
    }

    /** Runs its tasks one after another, in order, on the parent executor. */
    public static ExecutorService create( final ExecutorService parent ) {
        return new SerialExecutor( parent );
    }

    public static ExecutorService wrap( final ExecutorService executor ) {
        return new Wrapper( executor );
    }

    public static ScheduledExecutorService wrap( final ScheduledExecutorService executor ) {
        return new Wrapper( executor );
    }

    /**
     * Passes tasks to the delegate until shut down. Shutting down does not shut down the delegate;
     * tasks already passed on still run there.
     */
    static class Wrapper extends AbstractExecutorService implements ScheduledExecutorService {

        final ExecutorService delegate;
        /**
         * The flag is volatile so that a shutdown on one thread is seen by execute on another
         * without a lock.
         */
        volatile boolean shutdown = false;

        Wrapper( final ExecutorService delegate ) {
            this.delegate = delegate;
        }

        /**
         * Scheduling needs a delegate that is a ScheduledExecutorService; for a plain
         * ExecutorService, the cast throws ClassCastException.
         */
        private ScheduledExecutorService scheduler() {
            checkOpen();
            return (ScheduledExecutorService) delegate;
        }

        final void checkOpen() {
            if( shutdown ) throw new RejectedExecutionException( "Executor is shut down" );
        }

        @Override
        public void execute( final Runnable command ) {
            checkOpen();
            delegate.execute( command );
        }

        @Override
        public void shutdown() {
            shutdown = true;
        }

        @Override
        public List<Runnable> shutdownNow() {
            shutdown();
            // No task is held here, so the list is empty; tasks already passed on stay with the
            // delegate.
            return java.util.Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return shutdown;
        }

        @Override
        public boolean isTerminated() {
            // Reports only the flag, not whether the delegate has finished the tasks already
            // passed to it.
            return shutdown;
        }

        @Override
        public boolean awaitTermination( final long timeout, final TimeUnit unit ) throws InterruptedException {
            return shutdown;
        }

        @Override
        public ScheduledFuture<?> schedule( final Runnable command, final long delay, final TimeUnit unit ) {
            return scheduler().schedule( command, delay, unit );
        }

        @Override
        public <V> ScheduledFuture<V> schedule( final Callable<V> callable, final long delay, final TimeUnit unit ) {
            return scheduler().schedule( callable, delay, unit );
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate( final Runnable command, final long initialDelay, final long period, final TimeUnit unit ) {
            return scheduler().scheduleAtFixedRate( command, initialDelay, period, unit );
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay( final Runnable command, final long initialDelay, final long delay, final TimeUnit unit ) {
            return scheduler().scheduleWithFixedDelay( command, initialDelay, delay, unit );
        }
    }

    /** Queues tasks and hands them to the parent one at a time. */
    static final class SerialExecutor extends Wrapper {

        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        /**
         * True while one task is with the parent; like tasks, it is guarded by this object's lock.
         */
        private boolean running = false;

        SerialExecutor( final ExecutorService parent ) {
            super( parent );
        }

        @Override
        public synchronized void execute( final Runnable command ) {
            checkOpen();
            tasks.add( new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    }
                    finally {
                        // Calling next in finally lets the queue advance even when the command
                        // throws.
                        next();
                    }
                }
            } );
            // The chain starts only when idle; otherwise the running task's finally picks this one
            // up. With A then B, B waits in the queue until A ends.
            if( !running ) next();
        }

        private synchronized void next() {
            final Runnable task = tasks.poll();
            running = task != null;
            // An empty queue clears running and wakes awaitTermination. Tasks queued before
            // shutdown still run, because only execute checks the flag.
            if( running ) delegate.execute( task ); else notifyAll();
        }

        @Override
        public synchronized void shutdown() {
            super.shutdown();
            notifyAll();
        }

        @Override
        public synchronized boolean isTerminated() {
            return shutdown && !running;
        }

        /** Waits until shut down with the queued tasks run, or the timeout passes. */
        @Override
        public synchronized boolean awaitTermination( final long timeout, final TimeUnit unit ) throws InterruptedException {
            final long end = System.nanoTime() + unit.toNanos( timeout );
            // The time left is recomputed from a fixed deadline after each wake, so early wakeups
            // don't stretch the wait. A zero timeout just reports the current state.
            for( long left = unit.toNanos( timeout ); !isTerminated() && left > 0; left = end - System.nanoTime() ) {
                TimeUnit.NANOSECONDS.timedWait( this, left );
            }
            return isTerminated();
        }
    }
}
