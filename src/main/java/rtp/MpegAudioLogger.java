package rtp;

import java.util.Map;

public class MpegAudioLogger
    extends DepacketizerBase
    implements MediaSource
{

    // Constructors

    public MpegAudioLogger( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "MPA", clockRate );
    }

    // MediaSource

    @Override
    public int read( final long delay, final long tick, final long timestamp, final PacketHeader header, final MediaSource.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;
        final byte[] data = array.data;
        final int off = array.offset;

        System.out.println( "===>>> " + array.trackIndex );

        System.out.println( "=> " + ByteUtils.toHex( array.getPayloadBytes() ) );

        return 0;
    }
}
