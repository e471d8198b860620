package com.quanoria.uv.client.rtsp;

/**
 * Sees each RTSP request and response that the client sends or receives.
 */
public interface IMessageInterceptor {

    RtspRequest onRequest( String sessionId, RtspRequest request );

    RtspResponse onResponse( String sessionId, RtspResponse response );
}
