/*
 * Base for packetizers whose clock rate and channel count both come from one packed config
 * integer. sampleRateOf gives the clock rate passed up, and channelsOf gives the encoding
 * parameter.
 */
package rtp;

public abstract class FmtpPacketizerBase
    extends RtpPacketizerBase
{

    // State

    private final String fmtp;

    // Constructors

    public FmtpPacketizerBase( final int payloadType, final String name, final int packedConfig )
    {
        super( payloadType, name, ByteArrayFactory.sampleRateOf( packedConfig ) );

        // Mono gives null, so no channel count is advertised; two channels give "2".
        this.fmtp = ByteArrayFactory.channelsOf( packedConfig ) == 1 ? null : ByteArrayFactory.channelsOf( packedConfig ) + "";
    }

    // RtpPayloader

    @Override
    public String getEncodingParameters()
    {
        return this.fmtp;
    }
}
