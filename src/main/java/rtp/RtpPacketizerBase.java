/*
 * Shared state and helpers for packetizers: payload type, name, clock rate, SSRC and a running
 * sequence number. writeHeader fills the 12-byte RTP fixed header into a buffer, turning a
 * millisecond timestamp into clock units and using up one sequence number per call. The
 * two-argument constructor takes RtpConstants.CLOCK_RATE. SSRC and sequence number start at 0
 * until their setters are called, so the setters must run before the first writeHeader for other
 * values to appear.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.util.Iterator;
import java.util.Map;

public abstract class RtpPacketizerBase
    implements Payloader
{

    /**
     * Size of the fixed RTP header with no CSRC entries.
     */
    public static final int HEADER_SIZE = 12;

    // Inner Types

    public static abstract class PacketIterator
        implements Iterator< ByteArray >
    {

        // Iterator

        @Override
        public void remove()
        {
        }
    }

    // Fields

    public final int    payloadType;
    public final String encodingName;
    public final int    clockRate;

    // State

    private int         ssrc           = 0;
    private int         sequenceNumber = 0;

    public RtpPacketizerBase( final int payloadType, final String encodingName )
    {
        this( payloadType, encodingName, RtpConstants.CLOCK_RATE );
    }

    public RtpPacketizerBase( final int payloadType, final String encodingName, final int clockRate )
    {
        this.payloadType = payloadType;
        this.encodingName = encodingName;
        this.clockRate = clockRate;
    }

    @Override
    public int getPayloadType()
    {
        return this.payloadType;
    }

    protected int writeHeader( final byte[] data, final int offset, final int flags, final long timestamp )
    {
        // Multiplying before dividing keeps precision, e.g. at 90000 Hz 40 ms gives 90000 * 40 /
        // 1000 = 3600.
        final long timestamp2 = this.clockRate * timestamp / 1000L;

        final int extension = 0;
        final int payloadType = this.payloadType;
        // Post-increment: after setSequenceNumber(100) the first header carries 100 and the next
        // 101.
        final int sequenceNumber = this.sequenceNumber++;

        // The first 8 bytes hold the packed fields and timestamp; the SSRC fills bytes 8..11.
        ByteUtil.writeLong( data, offset, Packet.packShortHeader( extension, flags, payloadType, sequenceNumber, timestamp2 ) );
        ByteUtil.writeInt( data, offset + 8, this.ssrc );

        // Returned so callers can place the payload right after the header.
        return HEADER_SIZE;
    }

    // RtpPayloader

    @Override
    public void setSsrc( final int ssrc )
    {
        this.ssrc = ssrc;
    }

    @Override
    public String getName()
    {
        return this.encodingName;
    }

    @Override
    public void setSequenceNumber( final int sequenceNumber )
    {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public int getClockRate()
    {
        return this.clockRate;
    }

    @Override
    public String getEncodingParameters()
    {
        // Null by default; subclasses override this to advertise channels or fmtp values.
        return null;
    }

    @Override
    public Map< String, String > getFormatParameters()
    {
        return null;
    }
}
