package com.quanoria.uv.client.rtsp;

import rtp.MediaSessionFactory;

/**
 * Record session over plain RTP, without RTSP. Nothing records this way yet: the session only
 * holds its client and transport factory.
 */
public final class RtpRecordSession extends RecordSession {

    private final RtspClient rtspClient;
    private final MediaSessionFactory transportFactory;

    RtpRecordSession( final RtspClient rtspClient, final MediaSessionFactory transportFactory ) {
        this.rtspClient = rtspClient;
        this.transportFactory = transportFactory;
    }
}
