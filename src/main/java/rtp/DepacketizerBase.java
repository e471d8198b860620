/*
 * Common base for depacketizers. It holds the payload type, encoding name and clock rate reported
 * through the Filter getters, and by default ignores packet loss. The inner FrameAssembler
 * collects the pieces of one frame across packets. Subclasses create an assembler on a frame's
 * first packet, append each payload, call toMediaData when the marker arrives and then drop the
 * assembler. The frame carries the rtime and timestamp of the packet that started it.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class DepacketizerBase
    implements Filter
{

    // Fields 

    public final int    payloadType;
    public final String encodingName;
    public final int    clockRate;

    // Constructors

    public DepacketizerBase( final int payloadType, final String encodingName, final int clockRate )
    {
        this.payloadType = payloadType;
        this.encodingName = encodingName;
        this.clockRate = clockRate;
    }

    // FrameAssembler

    public final class FrameAssembler
    {

        // Fields

        public final long           rtime;
        public final long           timestamp;
        public final int            codecTag;

        // State

        private List< ByteArray >   chunks = new ArrayList< ByteArray >( 16 );

        // Constructors

        public FrameAssembler( final long rtime, final long timestamp, final int codecTag )
        {
            // rtime and timestamp are fixed here, from the packet that opened the frame.
            this.rtime = rtime;
            this.timestamp = timestamp;
            this.codecTag = codecTag;
        }

        // Methods

        public MediaData toMediaData()
        {
            // A single chunk is passed as one ByteArray; two or more chunks are passed as the
            // whole list.
            return this.chunks.size() == 1 ? MediaDataFactory.create( ( int )this.rtime, this.timestamp, this.codecTag, this.chunks.get( 0 ) ) : MediaDataFactory.create( ( int )this.rtime, this.timestamp, this.codecTag, this.chunks );
        }

        public void append( final ByteArray payload )
        {
            // Chunks keep the order of append, which must be the order of the pieces in the frame.
            this.chunks.add( payload );
        }
    }

    // Filter

    @Override
    public int getPayloadType()
    {
        return this.payloadType;
    }

    @Override
    public void onPacketLoss( final int begin, final int end )
    {
        // Does nothing; subclasses that hold partial frames override this to discard them.
        return;
    }

    @Override
    public String getName()
    {
        return this.encodingName;
    }

    @Override
    public int getClockRate()
    {
        return this.clockRate;
    }
}
