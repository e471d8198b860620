package com.quanoria.uv.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A unit of media (a frame or an access unit) with its type and timestamp.
 */
public abstract class MediaData implements Serializable {

    private static final long serialVersionUID = 1;

    /** Relative time: for depacketized RTP, milliseconds since the previous unit. */
    public final int rtime;
    /** Timestamp (for depacketized RTP, milliseconds since the first packet), or -1 if unknown. */
    public final long timestamp;

    protected MediaData( final int rtime, final long timestamp ) {
        this.rtime = rtime;
        this.timestamp = timestamp;
    }

    protected MediaData( final int rtime ) {
        this( rtime, -1 );
    }

    /** Reads the payload. */
    public abstract InputStream read() throws IOException;

    /** Payload size in bytes. */
    public abstract int size();

    /** Writes up to length payload bytes from offset, returns the count written. */
    public abstract int write( OutputStream out, int offset, int length ) throws IOException;

    /** Codec tag of the payload. */
    public abstract int tag();
}
