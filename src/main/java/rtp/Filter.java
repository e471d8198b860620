/*
 * Declares a payload filter whose read passes media data from a packet to a MediaListener;
 * onPacketLoss receives a first value and a count.
 */
package rtp;

import com.quanoria.uv.stream.MediaData;

public interface Filter
{

    final static int NONE = -1;


    int getPayloadType();

    int read( long time, long start, long end, Packet packet, MediaListener mediaListener );

    void onPacketLoss( int first, int count );

    String getName();

    int getClockRate();


    static interface MediaListener
    {

        void onData( long time, MediaData data );
    }
}
