package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

/**
 * Packetizer of a static payload type: each frame goes into one RTP packet as it is.
 */
public abstract class StaticFormat extends RtpPacketizerBase {

    protected StaticFormat( final int payloadType, final String name, final int clockRate ) {
        super( payloadType, name, clockRate );
    }

    protected StaticFormat( final int payloadType, final String name ) {
        super( payloadType, name );
    }

    /** Writes header and first frame into out; a frame longer than mtu is not sent. */
    @Override
    public Iterator<ByteArray> packetize( final MediaData[] frames, final int mtu, final byte[] out ) {
        final MediaData frame = frames[0];
        final int size = frame.size();
        if( size + HEADER_SIZE > Math.min( mtu, out.length ) ) return Collections.<ByteArray>emptyList().iterator();
        writeHeader( out, 0, 1, frame.timestamp );
        final ArrayOutputStream payload = new ArrayOutputStream( out, HEADER_SIZE );
        try {
            frame.write( payload, 0, size );
        }
        catch( IOException e ) {
            throw new IllegalStateException( e );
        }
        return Collections.singletonList( new ByteArray( out, 0, HEADER_SIZE + size ) ).iterator();
    }
}
