package rtp;

/** Sender report. 发送者的报告。 */
public final class HeaderInfo extends RtcpPacket {

    /** NTP timestamp. */
    public final long ntpTimestamp;
    /** RTP timestamp. */
    public final long rtpTimestamp;
    /** Sender’s packet count. */
    public final long packetCount;
    /** Sender’s byte count. */
    public final long octetCount;
    /** Streams descriptors. */
    public final StreamFormat[] reportBlocks;

    public HeaderInfo( int ssrc, long ntpTimestamp, long rtpTimestamp, long packetCount, 
                     long octetCount, StreamFormat[] reportBlocks ) 
    {
        // The value passed here is the packet ssrc, and it is also the hash code.
        super( ssrc );
        this.ntpTimestamp = ntpTimestamp;
        this.rtpTimestamp = rtpTimestamp;
        this.packetCount = packetCount;
        this.octetCount = octetCount;
        // The array is stored as given, not copied.
        this.reportBlocks = reportBlocks;
    }

    @Override
    public boolean equals( Object o ) {
        boolean result = false;
        if ( o == this ) {
            result = true;
        }
        else if ( null != o && o instanceof HeaderInfo ) {
            // Equality comes from MessageEquality.sameHeader.
            result = MessageEquality.sameHeader( this, (HeaderInfo) o );
        }
        return result;
    }

}
