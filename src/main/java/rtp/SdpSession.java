/*
 * Presents one parsed SDP Description as a SessionDescription. The constructor resolves the
 * session control URL against the session URI once and splits it into a base and a query part.
 * Each track's control value is later placed between those two parts. getTrack builds a new track
 * per call; each track wraps one MediaDescription and builds its track infos lazily.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.MediaTrackInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SdpSession implements SessionDescription
{
    private final String                    sessionUri;
    private final Sdp.Description           description;
    private final String[]                  controlParts;

    /////////////////////////////////////////////////////////////////////////

    public SdpSession(Sdp.Description description)
    {
        super();

        this.sessionUri = "";
        this.description = description;
        // Without a URI there is no base to resolve against, so both control parts are "*".
        this.controlParts = new String[] {"*", "*"};
    }

    public SdpSession(String uri, Sdp.Description description)
    {
        super();

        this.sessionUri = uri;
        this.description = description;
        // controlParts holds the {base, query} pair that splitUrl makes from the resolved session
        // control URL.
        this.controlParts = description.splitUrl(description.resolveControl(uri));
    }

    /////////////////////////////////////////////////////////////////////////

    public static SdpSession parse(String sessionUri, byte[] sdp)
    {
        final Sdp.Description[] sessions = SdpCodec.parseSessions(new ByteArray(sdp));

        // Only the first session description in the body is used.
        return new SdpSession(sessionUri, sessions[0]);
    }

    private String resolveUrl(String[] media)
    {
        String url = (media == null || media.length == 0) ? "" : media[0];

        if (!url.startsWith("rtsp"))
        {
            if (url.equalsIgnoreCase("*"))
                url = this.sessionUri;
            else
            {
                final String start = this.controlParts[0];

                url =
                    start +
                    (
                        (start != null && start.endsWith("/")) ||
                        (url != null && url.startsWith("/")) ? "" : "/"
                    ) +
                    url +
                    this.controlParts[1]
                ;
            }
        }

        return url;
    }

    @Override
    public Track getTrack(int id)
    {
        // checkRange rejects indexes outside the media list. Each call builds a new track object,
        // so cached track infos belong to the returned object.
        Preconditions.checkRange("id", id, 0, this.description.media.size() - 1);
        return new SdpMediaTrack(id, this.description.media.get(id));
    }

    @Override
    public String getBaseUrl()
    {
        return this.sessionUri;
    }

    @Override
    public Map<String, String> getAttributes()
    {
        // LinkedHashMap keeps the keys in the order name, control, range. control is base plus
        // query, and range is the first range value or null.
        Map<String, String> attributes = new LinkedHashMap<String, String>();

        attributes.put("name", this.description.sessionName);
        attributes.put("control", this.controlParts[0] + this.controlParts[1]);
        String[] values = this.description.attributes.get("range");
        attributes.put("range", (values == null) ? null : values[0]);

        return attributes;
    }

    @Override
    public String getContentType()
    {
        return "application/sdp";
    }

    @Override
    public String getUrl(int[] media)
    {
        return this.description.formatSession(media);
    }

    @Override
    public int getTrackCount()
    {
        return this.description.media.size();
    }

    public Sdp.Description getDescription()
    {
        return this.description;
    }

    @Override
    public String toString()
    {
        return this.description.toString();
    }

    ///////////////////////////////////////////////////////////////////////

    final class SdpMediaTrack implements Track
    {
        private MediaTrackInfo[] fields;
        private final int id;
        private final Sdp.Description.MediaDescription track;

        /////////////////////////////////////////////////////////////////////

        public SdpMediaTrack(int id, Sdp.Description.MediaDescription description)
        {
            super();

            this.fields = null;
            this.id = id;
            this.track = description;
        }

        /////////////////////////////////////////////////////////////////////

        @Override
        public SessionDescription getSession()
        {
            return SdpSession.this;
        }

        @Override
        public String getControlUrl()
        {
            return resolveUrl(this.track.attributes.get(Sdp.CONTROL));
        }

        @Override
        public String getMediaType()
        {
            return this.track.type;
        }

        @Override
        public String getProtocol()
        {
            return this.track.protocol;
        }

        @Override
        public String getFormat()
        {
            return this.track.getKey();
        }

        @Override
        public MediaTrackInfo[] getTrackInfos()
        {
            MediaTrackInfo[] result;
            // Track infos are built on the first call, and the same array is returned afterwards.
            if (this.fields == null)
            {
                this.fields = SdpTrackInfos.createTrackInfos
                    (this.id, SdpSession.this.description, this.track);
                result = this.fields;
            }
            else
                result = this.fields;
            return result;
        }
    }
}
