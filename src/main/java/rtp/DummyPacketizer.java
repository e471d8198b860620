/*
 * Placeholder that implements both Filter and Payloader and does no media work. Its payload type
 * is -1, read reports one unit without calling the listener, and packetize returns null. The
 * setters ignore their values, the name is "dummy", the clock rate is 90000, and the format
 * queries return null.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.util.Iterator;
import java.util.Map;

public final class DummyPacketizer
    implements Filter, Payloader
{

    // Filter

    @Override
    public int getPayloadType()
    {
        // -1 lies outside the 7-bit RTP payload type range 0..127, so no real packet type equals
        // it.
        return -1;
    }

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final MediaListener out )
    {
        // Reports one unit consumed without reading the packet or calling the listener.
        return 1;
    }

    // Payloader

    @Override
    public Iterator< ByteArray > packetize( final MediaData[] frames, final int mtu, final byte[] header )
    {
        return null;
    }

    // IQueueable

    @Override
    public void setSsrc( final int ssrc )
    {
        return;
    }

    @Override
    public void onPacketLoss( final int from, final int to )
    {
        return;
    }

    @Override
    public String getName()
    {
        return "dummy";
    }

    @Override
    public void setSequenceNumber( final int sequenceNumber )
    {
        return;
    }

    @Override
    public int getClockRate()
    {
        // 90000 Hz is the usual RTP video clock rate.
        return 90000;
    }

    // IFormat

    @Override
    public String getEncodingParameters()
    {
        return null;
    }

    @Override
    public Map< String, String > getFormatParameters()
    {
        return null;
    }
}
