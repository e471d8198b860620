package com.quanoria.uv.client.rtsp;

import rtp.MediaSessionFactory;

/**
 * Record session over plain RTP, without RTSP. Nothing records this way yet.
 */
public final class RtpRecordSession extends RecordSession {

    RtpRecordSession( final RtspClient rtspClient, final MediaSessionFactory transportFactory ) {
    }
}
