/*
 * Diagnostic depacketizer for MPA that prints each payload's length and its bytes in hex to
 * standard output. It forwards nothing and reports 0 units.
 */
package rtp;

import java.util.Map;

public class MpegAudioLogger
    extends DepacketizerBase
    implements Filter
{

    // Constructors

    public MpegAudioLogger( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "MPA", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;
        final byte[] data = array.data;
        final int off = array.offset;

        System.out.println( "===>>> " + array.payloadLength );

        System.out.println( "=> " + ByteUtils.toHex( array.getPayloadBytes() ) );

        return 0;
    }
}
