/*
 * An RTCP packet holding an ssrc and an array of stream descriptors; equality comes from
 * MessageEquality.sameReport, and the hash is the ssrc through RtcpPacket.
 */
package rtp;

/**
 * RTCP packet carrying a list of stream descriptors.
 */
public final class DescriptorListPacket extends RtcpPacket {

    /** Streams descriptors. 流描述符。 */
    public final StreamFormat[] descriptors;

    /**
     * The descriptors array is kept as passed, so later changes to it show through this packet.
     */
    public DescriptorListPacket( int ssrc, StreamFormat[] descriptors ) {
        super( ssrc );
        this.descriptors = descriptors;
    }

    @Override
    public boolean equals( Object o ) {
        boolean result = false;
        if ( o == this ) {
            result = true;
        }
        else if ( null != o && o instanceof DescriptorListPacket ) {
            result = MessageEquality.sameReport( this, (DescriptorListPacket) o );
        }
        return result;
    }
}
