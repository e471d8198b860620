package com.quanoria.uv.stream;

import com.quanoria.io.ByteArray;

import rtp.ByteArrayMediaData;
import rtp.MultiBufferMediaData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Creates media data on one or several byte arrays.
 */
public final class MediaDataFactory {

    private MediaDataFactory() {
    }

    public static MediaData create( final int rtime, final long timestamp, final int codecTag, final ByteArray payload ) {
        return new ByteArrayMediaData( rtime, timestamp, codecTag, payload );
    }

    /** The buffers are read in list order as one payload. */
    public static MediaData create( final int rtime, final long timestamp, final int codecTag, final List<ByteArray> buffers ) {
        return new MultiBufferMediaData( rtime, timestamp, codecTag, buffers.toArray( new ByteArray[buffers.size()] ) );
    }

    /** The codec tag is the first payload byte. */
    public static MediaData create( final int rtime, final long timestamp, final ByteArray payload ) {
        return new ByteArrayMediaData( rtime, timestamp, payload );
    }

    /** No timestamp; the codec tag is the first payload byte. */
    public static MediaData create( final int rtime, final ByteArray payload ) {
        return new ByteArrayMediaData( rtime, payload );
    }

    /** The header followed by the payload of data, with the times of data. */
    public static MediaData create( final int codecTag, final ByteArray header, final MediaData data ) {
        return new MultiBufferMediaData( data.rtime, data.timestamp, codecTag, new ByteArray[] { header, getMediaDataPayload( data ) } );
    }

    /**
     * The payload as one window: the payload itself for single-array data, otherwise a copy of all
     * its buffers in order.
     */
    public static ByteArray getMediaDataPayload( final MediaData data ) {
        if( data instanceof ByteArrayMediaData ) {
            return ( (ByteArrayMediaData) data ).payload;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream( data.size() );
        try {
            data.write( out, 0, data.size() );
        }
        catch( IOException e ) {
            throw new IllegalStateException( e );
        }
        return new ByteArray( out.toByteArray() );
    }
}
