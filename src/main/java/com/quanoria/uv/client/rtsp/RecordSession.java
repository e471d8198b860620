package com.quanoria.uv.client.rtsp;

/**
 * Base of record sessions.
 */
public abstract class RecordSession {

    /** Listener of a record session. */
    public interface IListener {
    }
}
