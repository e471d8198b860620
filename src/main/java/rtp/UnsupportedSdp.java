/*
 * A SessionDescription with no tracks that holds only a content type and the raw body; its track,
 * base URL and attribute lookups return null.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.util.Map;

public final class UnsupportedSdp implements SessionDescription
{
    private final String        contentType;
    private final ByteArray     body;

    public UnsupportedSdp(String contentType, ByteArray body)
    {
        super();

        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public Track getTrack(int id)
    {
        return null;
    }

    @Override
    public String getBaseUrl()
    {
        return null;
    }

    @Override
    public Map<String, String> getAttributes()
    {
        return null;
    }

    @Override
    public String getContentType()
    {
        return this.contentType;
    }

    @Override
    public String getUrl(int[] media)
    {
        return this.toString();
    }

    @Override
    public int getTrackCount()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        // The body bytes are decoded with the platform default charset; getUrl returns this same
        // text.
        return "Unsupported 'Content-Type' : " + this.contentType + "\n" +
            new String(this.body.array, this.body.offset, this.body.length);
    }
}
