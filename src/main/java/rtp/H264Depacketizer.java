/*
 * Turns H.264 RTP payloads into NAL units, each with a 4-byte length placed in front. read
 * dispatches on the low five bits of the first payload byte. Single NAL types are forwarded with a
 * prefix, STAP-A packets are split into their units, and FU-A fragments are gathered in fragment
 * across calls until the end bit arrives. STAP-B, MTAP and FU-B are only logged. Output tags are
 * BASE_NAL_TYPE plus the NAL type. A packet loss drops the partial fragment, and read returns 0
 * only while an FU-A unit is still open.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class H264Depacketizer
    extends DepacketizerBase
    implements Filter
{

    // Constants

    private static final int BASE_NAL_TYPE = 527349760;

    // Inner Types

    final class NalFragment
    {

        // Fields

        public List< ByteArray > units   = new ArrayList< ByteArray >();

        /**
         * Type of the packet that opened the fragment; the emitted tag uses the type from the FU
         * header instead.
         */
        public final int         nalType;

        // Constructors

        public NalFragment( final int nalType )
        {
            this.nalType = nalType;
        }
    }

    // State

    private NalFragment fragment = null;

    // Constructors

    public H264Depacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "H264", clockRate );
    }

    // Methods

    private ByteArray lengthPrefix( final int len )
    {
        // Four bytes holding len, placed ahead of each NAL so that consumers can find unit
        // boundaries.
        final byte[] data = new byte[ 4 ];

        ByteUtil.writeInt( data, 0, len );

        return new ByteArray( data );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;
        final byte[] data = array.data;
        final int off = array.offset;

        final int flags = data[ off ] & 0xff;

        final int nalType = flags & 0x1f;

        // Stays true for every case except an FU-A unit that is still incomplete.
        boolean finished = true;

        switch( flags & 0x1f )
        {
            // Types 0, 30 and 31 emit nothing but still report one packet handled.
            case 0:
            case 30:
            case 31:
            {
                break;
            }
            // STAP-A: after the one-byte header comes a run of 16-bit sizes, each followed by that
            // many NAL bytes.
            case 24:
            {
                final List< ByteArray > output = new ArrayList< ByteArray >();

                int next = off + 1;
                // Bytes left after the STAP-A header byte.
                int left = ( header.payloadLength - 1 );

                /////// Singles

                while( left > 1 )
                {
                    // The loop condition left > 1 guarantees that the two size bytes are present.
                    final int size = ByteUtil.readUInt16( data, next );

                    // Stops at a zero size or at a unit that runs past the data, e.g. left 10 and
                    // size 9 gives 9 > 8 and a stop.
                    if( size == 0 || size > left - 2 )
                    {
                        break;
                    }

                    // Each unit adds its prefix and then its bytes, in packet order.
                    output.add( lengthPrefix( size ) );
                    output.add( new ByteArray( data, next + 2, size ) );

                    left -= ( 2 + size );
                    next += 2 + size;
                }

                // All units go out as one media item under a fixed tag; if no unit fit, the list
                // is empty.
                out.onData( delay, MediaDataFactory.create( ( int )tick, timestamp, 527349765, output ) );

                break;
            }
            // STAP-B, MTAP16, MTAP24 and FU-B are only printed; nothing is emitted, and each still
            // returns 1.
            case 25:
            {
                System.out.println( "STAP-B" );

                break;
            }
            case 26:
            {
                final int next = off + 1;

                ByteUtil.readUInt16( data, next );

                System.out.println( "MTAP16" );

                break;
            }
            case 27:
            {
                final int next = off + 1;

                ByteUtil.readUInt16( data, next );

                System.out.println( "MTAP24" );

                break;
            }
            // FU-A: the byte after the indicator is the FU header, with bit 7 for start, bit 6 for
            // end and the low five bits for the original NAL type.
            case 28:
            {
                int next = off + 1;

                final int info = data[ next ] & 0xff;

                final boolean last = ( info & 0x40 ) != 0;
                final int nal = info & 0x1f;

                final boolean first = ( info & 0x80 ) != 0;

                if( first )
                {
                    // A start fragment replaces any unfinished one.
                    this.fragment = new NalFragment( 28 );

                    // A 4-byte placeholder that is overwritten with the total NAL length once the
                    // end arrives.
                    this.fragment.units.add( new ByteArray( 4 ) );
                    // The start piece begins at the FU header byte and drops the indicator; that
                    // byte in the packet array is then rewritten with the indicator's top three
                    // bits and the original type.
                    this.fragment.units.add( new ByteArray( data, next, header.payloadLength - 1 ) );

                    // Rewrite the fragment header byte into a NAL unit header
                    data[ next ] = ( byte )( ( flags & 0xe0 ) | nal );
                }
                else if( this.fragment != null )
                {
                    // Later pieces skip both the indicator and the FU header, hence ++next and
                    // payloadLength - 2.
                    this.fragment.units.add( new ByteArray( data, ++next, header.payloadLength - 2 ) );
                }

                // An end bit with no fragment in progress, for instance after a loss, emits
                // nothing and returns 0.
                if( last && ( this.fragment != null ) )
                {
                    // The size includes the placeholder, so a 1000-byte start piece and a 500-byte
                    // end piece give 1504, and the prefix is written as 1500.
                    final MediaData mediaData = MediaDataFactory.create( ( int )tick, timestamp, BASE_NAL_TYPE + nal, this.fragment.units );
                    final ByteArray packet = this.fragment.units.get( 0 );

                    ////// Fix packet size

                    ByteUtil.writeInt( packet.array, 0, mediaData.size() - 4 );

                    finished = true;

                    out.onData( delay, mediaData );

                    // Cleared so the next FU-A unit starts fresh.
                    this.fragment = null;
                }
                else
                {
                    // The start or middle of a fragmented unit; 0 tells the caller that no unit
                    // was completed yet.
                    finished = false;
                }

                break;
            }
            case 29:
            {
                int next = off + 1;

                final int writeHeader = data[ next ] & 0xff & 0x1f;
                next += 1;

                final int skip = ByteUtil.readUInt16( data, next );

                System.out.println( "FU-B" );

                break;
            }
            default:
            {
                // A single NAL unit: the whole payload, NAL header included, is forwarded behind
                // its length prefix.
                final List< ByteArray > output = new ArrayList< ByteArray >( 2 );

                output.add( lengthPrefix( header.payloadLength ) );
                output.add( new ByteArray( data, off, header.payloadLength ) );

                out.onData( delay, MediaDataFactory.create( ( int )tick, timestamp, BASE_NAL_TYPE + nalType, output ) );

                break;
            }
        }

        return finished ? 1 : 0;
    }

    // IQueueable

    @Override
    public void onPacketLoss( final int from, final int to )
    {
        // The partial FU-A unit is discarded so that fragments from different units are never
        // joined.
        this.fragment = null;
    }
}
