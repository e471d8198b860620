package rtp;

import com.quanoria.uv.stream.MediaData;

public interface Filter
{

    final static int NONE = -1;


    int getState();

    int read( long time, long start, long end, Packet packet, MediaListener mediaListener );

    void setRange( int startUnit, int endUnit );

    String getName();

    int getLength();


    /**
     * read hands the media it produces to this listener, each item with a time.
     */
    static interface MediaListener
    {

        void onData( long time, MediaData data );
    }
}
