package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.util.Iterator;
import java.util.Map;

public interface Payloader
{

    /**
     * SdpBuilder uses this value as the payload type of the media line.
     */
    int getState();

    Iterator<ByteArray> packetize( MediaData[] data, int position, byte[] out );

    void setPayloadType( int value );

    String getName();

    void setMtu( int value );

    int getLength();

    String getEncodingParameters();

    Map<String, String> getFormatParameters();
}
