package rtp;

/** RTP stream descriptor. */
public final class StreamFormat {

    /** Payload type. 有效载荷类型。 */
    public final int payloadType;
    /** Sample rate. 采样率。 */
    public final int sampleRate;
    /** Frame size. 帧大小。 */
    public final int frameSize;
    /** Bitrate. 比特率。 */
    public final int bitrate;
    /** First extra value, 0 unless given. 第一个附加值，未给出时为0。 */
    public final int flagsA;
    /** Second extra value, 0 unless given. 第二个附加值，未给出时为0。 */
    public final int flagsB;
    /** Number of channels. 通道数。 */
    public final int channelCount;

    public StreamFormat( int payloadType, int sampleRate, int channelCount, int bitrate, int frameSize ) {
        this.payloadType = payloadType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.frameSize = frameSize;

        // The short constructor always leaves both extra values at 0.
        this.flagsA = 0;
        this.flagsB = 0;
    }

    public StreamFormat( int payloadType, int sampleRate, int channelCount, int bitrate, int frameSize, 
                         int flagsA, int flagsB ) {
        this.payloadType = payloadType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.frameSize = frameSize;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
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
        // The hash uses only payloadType. It stays consistent with equals only while sameBlock
        // never treats formats with different payload types as equal.
        return payloadType;
    }
}
