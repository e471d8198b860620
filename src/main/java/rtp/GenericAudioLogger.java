package rtp;

import java.util.Map;

public final class GenericAudioLogger
    extends DepacketizerBase
    implements MediaSource
{

    // State

    private int state = -1;

    // Constructors

    public GenericAudioLogger( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "mpeg4-generic", clockRate );

        System.out.println( "PARAMETERS:   " + formatParameters );
    }

    // MediaSource

    @Override
    public int read( final long delay, final long tick, final long timestamp, final PacketHeader header, final MediaSource.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;

        final byte[] data = array.data;
        final int off = array.offset;

        System.out.println( "=> " + header.getTimestamp() );

        return 0;
    }
}
