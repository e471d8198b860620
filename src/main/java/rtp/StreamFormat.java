package rtp;

/** RTCP report block. */
public final class StreamFormat {

    /** Source identifier (SSRC). 源标识符。 */
    public final int ssrc;
    /** Fraction lost. 丢包率。 */
    public final int fractionLost;
    /** Interarrival jitter. 到达间隔抖动。 */
    public final int jitter;
    /** Extended highest sequence number received. 收到的扩展最高序列号。 */
    public final int extendedHighestSeq;
    /** Last SR timestamp, 0 unless given. 最后SR时间戳，未给出时为0。 */
    public final int lastSr;
    /** Delay since last SR, 0 unless given. 自最后SR以来的延迟，未给出时为0。 */
    public final int delaySinceLastSr;
    /** Cumulative number of packets lost. 累计丢包数。 */
    public final int cumulativeLost;

    public StreamFormat( int ssrc, int fractionLost, int cumulativeLost, int extendedHighestSeq, int jitter ) {
        this.ssrc = ssrc;
        this.fractionLost = fractionLost;
        this.cumulativeLost = cumulativeLost;
        this.extendedHighestSeq = extendedHighestSeq;
        this.jitter = jitter;

        // The short constructor always leaves lastSr and delaySinceLastSr at 0.
        this.lastSr = 0;
        this.delaySinceLastSr = 0;
    }

    public StreamFormat( int ssrc, int fractionLost, int cumulativeLost, int extendedHighestSeq, int jitter, 
                         int lastSr, int delaySinceLastSr ) {
        this.ssrc = ssrc;
        this.fractionLost = fractionLost;
        this.cumulativeLost = cumulativeLost;
        this.extendedHighestSeq = extendedHighestSeq;
        this.jitter = jitter;
        this.lastSr = lastSr;
        this.delaySinceLastSr = delaySinceLastSr;
    }

    @Override
    public boolean equals( Object o ) {
        boolean result = false;
        if ( o == this ) {
            result = true;
        }
        else if ( null != o && o instanceof StreamFormat ) {
            // Equality is delegated entirely to MessageEquality.sameBlock.
            result = MessageEquality.sameBlock( this, (StreamFormat) o );
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The hash uses only ssrc. It stays consistent with equals only while sameBlock
        // never treats formats with different ssrcs as equal.
        return ssrc;
    }
}
