package com.quanoria.uv.client.rtsp;

import rtp.ExecutorFactory;
import rtp.MapUtils;
import rtp.MediaChannel;
import rtp.MediaSessionFactory;
import rtp.NetUtil;
import rtp.NumberParser;
import rtp.PayloadFactory;
import rtp.RtpDepacketizer;
import rtp.SessionArrays;

import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Plays a presentation over plain RTP, without RTSP: each media is received on the local UDP port
 * its SDP media line names, with RTCP on the next port.
 */
public final class RtpPlaySession extends PlaySession {

    private final RtspClient rtspClient;
    private final IPresentation presentation;
    private final MediaSessionFactory transportFactory;

    private MediaChannel[] sessions = SessionArrays.EMPTY_CHANNELS;
    private IVideo video = NetUtil.EMPTY_VIDEO;
    private ExecutorService executor = null;

    RtpPlaySession( final RtspClient rtspClient, final IPresentation presentation, final MediaSessionFactory transportFactory ) {
        this.rtspClient = rtspClient;
        this.presentation = presentation;
        this.transportFactory = transportFactory;
    }

    /**
     * Opens the receiving channels and passes their media to video. Media of an unsupported
     * format are skipped.
     */
    public void play( final IVideo video ) throws IOException {
        this.video = video == null ? NetUtil.EMPTY_VIDEO : video;
        executor = ExecutorFactory.newExecutor( "rtp-play-session" );
        sessions = new MediaChannel[presentation.getNumberOfMedia()];
        for( int i = 0; i < sessions.length; i++ ) {
            final IPresentation.IMedia media = presentation.getMedia( i );
            final String address = media.getAddress(); // "[mid]:port"
            final int port = NumberParser.parseInt( address == null ? null : address.substring( address.lastIndexOf( ':' ) + 1 ), 0 );
            final MediaTrackInfo info = media.getTrackInfo();
            final RtpDepacketizer session = transportFactory.createSession( info, port, null,
                    NetUtil.mapDatagramOptions( rtspClient.configuration() ), null, 0 );
            session.setExecutor( executor );
            session.setPayloadFormat( PayloadFactory.createDepacketizer( info ) );
            session.setListener( new VideoListener() );
            sessions[i] = session;
        }
        executor.execute( new Runnable() {
            @Override
            public void run() {
                RtpPlaySession.this.video.onPlay( SessionArrays.collectTracks( sessions ) );
            }
        } );
        SessionArrays.closeFinishedSessions( sessions, MapUtils.getIfOfType( rtspClient.configuration(), RtspClient.Configuration.LOGGER,
                ILogger.class, Loggers.createNullLogger() ), "RTP play exception" );
    }

    /** Closes the channels and tears the video down. */
    public void teardown() {
        SessionArrays.flushSessions( sessions );
        sessions = SessionArrays.EMPTY_CHANNELS;
        if( executor != null ) {
            executor.execute( new Runnable() {
                @Override
                public void run() {
                    video.onTeardown();
                    video.release();
                    video = NetUtil.EMPTY_VIDEO;
                }
            } );
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void setJitterBufferMargin( final MediaTrackInfo track, final int margin ) {
        SessionArrays.setChannelValue( sessions, track, margin );
    }

    @Override
    public void setMediaDataTimeout( final MediaTrackInfo track, final int timeout ) {
        SessionArrays.setChannelFlag( sessions, track, timeout );
    }

    final class VideoListener extends MediaChannel.BaseTrackListener {

        @Override
        public void onTrackData( final long time, final MediaTrackInfo track, final MediaData data ) {
            try {
                video.onMediaData( track, data );
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTrackInt( final long time, final MediaTrackInfo track, final int timeout ) {
            listener.onMediaDataTimeout( track, timeout );
        }

        @Override
        public void onTrackRange( final long time, final MediaTrackInfo track, final long from, final long to, final int count ) {
            listener.onPacketLoss( track, from, to, count );
        }
    }
}
