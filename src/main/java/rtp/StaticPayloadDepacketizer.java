/*
 * Turns each RTP packet of a static format into exactly one media unit. read wraps the whole
 * payload with the tick, the timestamp and the codec tag from the constructor, then hands it to
 * the listener.
 */
package rtp;

import com.quanoria.uv.stream.MediaDataFactory;

import java.util.Map;

/**
 * Depacketizer of a static payload format: each packet payload is one unit of media.
 */
public abstract class StaticPayloadDepacketizer extends DepacketizerBase {

    private final int codecTag;

    protected StaticPayloadDepacketizer( final int payloadType, final String encodingName, final int clockRate,
                                         final Map<String, String> formatParameters, final int codecTag ) {
        super( payloadType, encodingName, clockRate );
        this.codecTag = codecTag;
    }

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out ) {
        // The tick is narrowed to int here.
        out.onData( delay, MediaDataFactory.create( (int) tick, timestamp, codecTag, header.getPayloadBytes() ) );
        return 1;
    }
}
