/*
 * Registered under the H263 encoding, but read decodes nothing. It prints a message and returns -1
 * for each packet without calling the listener. Packet loss is ignored.
 */
package rtp;

import java.util.Map;

public final class H263Depacketizer
    extends DepacketizerBase
    implements Filter
{

    // Constructors

    public H263Depacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "H263", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet requestPacket, final Filter.MediaListener resultQueue )
    {
        System.out.println( "H263PayloadDepacketizerRfc2190 is not supported" );

        // -1 differs from the 0 or 1 unit counts that the other depacketizers return.
        return -1;
    }

    // IQueueable

    @Override
    public void onPacketLoss( final int from, final int to )
    {
        return;
    }
}
