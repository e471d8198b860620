/*
 * Turns media frames into RTP packets for one payload type; PayloadFactory.createPacketizer picks
 * the implementation by the track's codec.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.util.Iterator;
import java.util.Map;

public interface Payloader
{

    int getPayloadType();

    /**
     * StaticFormat writes its packet into out and returns a window on it, so a later call
     * overwrites that packet.
     */
    Iterator<ByteArray> packetize( MediaData[] data, int position, byte[] out );

    void setSsrc( int value );

    String getName();

    void setSequenceNumber( int value );

    int getClockRate();

    String getEncodingParameters();

    Map<String, String> getFormatParameters();
}
