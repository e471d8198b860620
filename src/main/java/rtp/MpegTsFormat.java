/*
 * Static MP2T format under payload type 33, the static RTP number for MP2T.
 */
package rtp;

public final class MpegTsFormat
    extends StaticFormat
{

    public MpegTsFormat()
    {
        super( 33, "MP2T" );
    }
}
