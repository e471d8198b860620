/*
 * Moves every IVideo callback off the caller's thread: each call is queued as a task on an
 * executor that later calls the wrapped target. With the default single-thread executor, tasks run
 * one at a time in submission order, so the target sees calls in the order they were made.
 */
package com.quanoria.uv.client.rtsp.video;

import rtp.RtspConnection;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video delegate for asynchronous output execution.
 */
public final class DispatcherVideo implements IVideo
{
    private final IVideo target;

    private final ExecutorService executor;

    private final boolean shutdownOnRelease;

    public DispatcherVideo( final IVideo target )
    {
        this( target , Executors.newSingleThreadExecutor( RtspConnection.newThreadFactory( "video-dispatcher" ) ) , true );
    }

    /**
     * The third parameter becomes shutdownOnRelease; pass false to leave a caller-owned executor
     * running after release.
     */
    public DispatcherVideo( final IVideo target , final ExecutorService executor , final boolean shutdownOnDestroy )
    {
        this.target = target;
        this.executor = executor;
        this.shutdownOnRelease = shutdownOnDestroy;
    }

    @Override
    public void onMediaData( final MediaTrackInfo info , final MediaData data ) throws Exception
    {
        // The task reads info and data later on the executor thread, after this method returns;
        // exceptions thrown by the target are printed there and never reach the caller.
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    target.onMediaData( info , data );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        } );
    }

    @Override
    public void onPlay( final MediaTrackInfo[] tracksInfo )
    {
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                target.onPlay( tracksInfo );
            }
        } );
    }

    @Override
    public void onTeardown()
    {
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                target.onTeardown();
            }
        } );
    }

    @Override
    public void release()
    {
        executor.execute( new Runnable()
        {
            @Override
            public void run()
            {
                target.release();
            }
        } );

        // shutdown lets the already queued release task run but accepts no new tasks, so callbacks
        // made after release are refused by the executor.
        if ( shutdownOnRelease )
        {
            executor.shutdown();
        }
    }
}
