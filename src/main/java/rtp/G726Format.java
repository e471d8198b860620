/*
 * Static G726 format at a fixed 8000 Hz clock, with the payload type supplied by the caller.
 */
package rtp;

public final class G726Format
    extends StaticFormat
{

    public G726Format( final int payloadType )
    {
        super( payloadType, "G726", 8000 );
    }
}
