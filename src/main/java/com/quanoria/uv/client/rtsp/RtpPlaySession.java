package com.quanoria.uv.client.rtsp;

import rtp.MediaSessionFactory;

import com.quanoria.uv.media.core.MediaTrackInfo;

/**
 * Play session over plain RTP, without RTSP. Nothing plays this way yet: the session opens no
 * channels, so there is no track to set a margin or a timeout on.
 */
public final class RtpPlaySession extends PlaySession {

    RtpPlaySession( final RtspClient rtspClient, final IPresentation presentation, final MediaSessionFactory transportFactory ) {
    }

    @Override
    public void setJitterBufferMargin( final MediaTrackInfo track, final int margin ) {
    }

    @Override
    public void setMediaDataTimeout( final MediaTrackInfo track, final int timeout ) {
    }
}
