/*
 * Turns AC-3 frames into RTP packets. A single frame whose size is below mtu is written into the
 * caller's buffer as the 12-byte RTP header, a two-byte AC-3 header marking one complete frame,
 * and the frame bytes from offset 14. That packet is returned as a one-element iterator. Several
 * frames, or a frame of mtu bytes or more, are passed to FragmentIterator together with the mtu
 * and the buffer. The clock rate comes from the packed config.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.util.Iterator;

public final class Ac3Packetizer
    extends RtpPacketizerBase
{

    // Inner Types

    final class FragmentIterator
        extends PacketIterator
    {

        // Fields

        private final MediaData[] mediaData;
        private final int         limit;
        private final byte[]      payload;

        // Constructors

        public FragmentIterator( final MediaData[] mediaData, final int limit, final byte[] payload )
        {
            // Keeps the frames, the size limit and the caller's buffer for the iteration.
            this.mediaData = mediaData;
            this.limit = limit;
            this.payload = payload;
        }

        public ByteArray nextPacket()
        {
            return null;
        }

        // Iterator

        @Override
        public boolean hasNext()
        {
            return true;
        }

        @Override
        public ByteArray next()
        {
            return nextPacket();
        }
    }

    // Constants

    private static final int EXTRA_HEADER_BYTES = 14;

    // Constructors

    public Ac3Packetizer( final int payloadType, final byte[] config )
    {
        // The value from packAc3Config becomes this packetizer's clock rate through the
        // three-argument base constructor.
        super( payloadType, "AC3", ByteArrayFactory.packAc3Config( config ) );
    }

    // Payloader

    @Override
    public Iterator< ByteArray > packetize( final MediaData[] frames, final int mtu, final byte[] header )
    {
        if( frames.length == 1 )
        {
            int count = frames[ 0 ].size();
            // Only the frame's own byte count is compared with mtu; the 14 header bytes are added
            // afterwards.
            if( count < mtu )
            {
                // 12 RTP header bytes plus 2 AC-3 header bytes, so a 1000-byte frame gives a
                // 1014-byte packet.
                count += EXTRA_HEADER_BYTES;

                // The packet is built in the caller's array, which must hold at least count bytes.
                final byte[] payload = header;
                final int offset = 0;
                final int length = count;

                // RTP header, then the AC-3 payload header: FT 0 (complete frames) and one frame
                writeHeader( payload, offset, 1, frames[ 0 ].timestamp );
                payload[ offset + HEADER_SIZE ] = 0;
                payload[ offset + HEADER_SIZE + 1 ] = 1;
                try
                {
                    // Frame bytes start right after both headers, at offset 14.
                    frames[ 0 ].write( new ArrayOutputStream( payload, offset + EXTRA_HEADER_BYTES ), 0, frames[ 0 ].size() );
                }
                catch( final IOException e )
                {
                    // The IOException is rethrown unchecked because packetize declares no checked
                    // exceptions.
                    throw new IllegalStateException( e );
                }

                return java.util.Collections.singletonList( new ByteArray( payload, offset, length ) ).iterator();
            }
        }

        // Every case not handled above is left to FragmentIterator.
        return new FragmentIterator( frames, mtu, header );
    }
}
