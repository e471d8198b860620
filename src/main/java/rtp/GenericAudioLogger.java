/*
 * Diagnostic depacketizer registered as mpeg4-generic. It prints its format parameters once when
 * constructed and prints each packet's RTP timestamp to standard output. It forwards no media and
 * reports 0 units per packet.
 */
package rtp;

import java.util.Map;

public final class GenericAudioLogger
    extends DepacketizerBase
    implements Filter
{

    // State

    private int state = -1;

    // Constructors

    public GenericAudioLogger( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "mpeg4-generic", clockRate );

        System.out.println( "PARAMETERS:   " + formatParameters );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;

        final byte[] data = array.data;
        final int off = array.offset;

        // The printed value comes from the packet itself, not from the timestamp argument.
        System.out.println( "=> " + header.getTimestamp() );

        return 0;
    }
}
