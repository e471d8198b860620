/*
 * Holds the SDP model used by the RTSP code: string constants for attribute and format-parameter
 * names, static helpers that format NPT range values, and the nested Description tree of session
 * fields, time ranges and media descriptions. Descriptions are filled through setters and
 * addAttribute, which keeps repeated attributes as string arrays via addValue. Text conversion and
 * equality are delegated to SdpCodec and SdpEquality.
 */
package rtp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
    SDP attribute names, NPT range helpers and the data holders of a parsed SDP session description.
*/
public final class Sdp
{
    /**
     * Attribute names used as keys in the attributes maps; resolveControl and SdpSession look up
     * CONTROL.
     */
    public static final String      CLIP_RECT = "cliprect";
    public static final String      CONTROL = "control";
    public static final String      FRAME_RATE = "framerate";
    public static final String      FRAME_SIZE = "framesize";
    public static final String      FMTP = "fmtp";
    public static final String      RANGE = "range";
    public static final String      RTPMAP = "rtpmap";
    public static final String      TOOL = "tool";
    public static final String      TYPE = "type";

    public static final String      CONFIG = "config";
    public static final String      CONFIGURATION = "configuration";

    /**
     * Range tokens; nowRange and formatNptRange build their strings from literals rather than from
     * these constants.
     */
    public static final String      NOW = "now";
    public static final String      NPT = "npt";
    public static final String      PROFILE_LEVEL_ID = "profile-level-id";
    public static final String      SPROP_PARAMETER_SETS = "sprop-parameter-sets";

    ///////////////////////////////////////////////////////////////////////////

    private Sdp()
    {
        // Private, so only the static members and nested classes are used.
        super();
    }

    ///////////////////////////////////////////////////////////////////////////

    public static String nowRange()
    {
        // An open-ended range starting at the live point, with no numeric start or stop.
        return "npt=now-";
    }

    public static String formatNptRange(Object start, Object stop)
    {
        // Example: start 1500 and stop 2000 give "npt=1.500-2.000"; a non-numeric start gives
        // "npt=0.0-".
        return "npt=" + formatNptTime(start, stop);
    }

    public static void addValue(Map<String, String[]> map, String name, String value)
    {
        // Each name maps to an array of the values added for it. A new name starts a one-element
        // array. Otherwise an array one longer than the old one is filled by ArrayUtils.append,
        // and map.put replaces the old entry.
        String[] oldValues = map.get(name);
        String[] newValues = null;

        if (oldValues == null)
            newValues = new String[] {value};
        else
        {
            newValues = new String[oldValues.length + 1];

            newValues = ArrayUtils.append(newValues, oldValues, value);
        }

        map.put(name, newValues);
    }

    /**
        Formats 'start' and 'stop' (in milliseconds) as an NPT range such as '1.500-2.000'.
        Without a numeric start, '0.0-' is returned; without a numeric, non-negative stop,
        the end of the range is left open.
    */
    public static String formatNptTime(Object start, Object stop)
    {
        String range = "";

        if ((start != null) && (start instanceof Number))
        {
            // Milliseconds split into whole seconds and a three-digit fraction: 61005 becomes
            // "61.005", and a stop of -1 leaves "61.005-" open-ended.
            long value = ((Number)start).longValue();

            range = (value / 1000) + "." + String.format(Locale.ROOT, "%03d", value % 1000) + "-";

            if ((stop != null) && (stop instanceof Number))
            {
                value = ((Number)stop).longValue();

                if (value >= 0)
                    range = range + (value / 1000) + "." + String.format(Locale.ROOT, "%03d", value % 1000);
            }
        }
        else
            range = "0.0-";

        return range;
    }

    //++ Classes ============================================================

    public static final class Description
    {
        /**
         * Protocol version set by setVersion; separate from sessionVersion, which setOrigin fills.
         */
        public int                              version = 0;
        /**
         * Origin fields, set together by setOrigin.
         */
        public String                           username = null;
        public long                             sessionId = 0;
        public long                             sessionVersion = 0;
        public String                           address = null;
        public String                           sessionName = null;
        public String                           info = null;
        public String                           connectionInfo = null;
        public String                           emailAddress = null;
        public String                           emailName = null;
        public String                           phoneNumber = null;
        public String                           phoneName = null;
        public String                           uri = null;
        public String                           bandwidthType = null;
        public int                              bandwidth = 0;
        /**
         * timeGroups holds TimeRangeGroup entries with their RangeSample lists, and timeRanges
         * holds plain start and stop pairs; both final lists are filled in place.
         */
        public final List<TimeRangeGroup>       timeGroups = new ArrayList<TimeRangeGroup>();
        public final List<TimeRange>            timeRanges = new ArrayList<TimeRange>();
        public String                           keyType = null;
        public byte[]                           keyData = null;
        /**
         * Session-level attributes, mapping each name to the values collected by addAttribute;
         * resolveControl reads the first CONTROL value.
         */
        public final Map<String, String[]>      attributes = new ArrayMap<String, String[]>();
        /**
         * Media sections; SdpSession indexes its tracks by position in this list.
         */
        public final List<MediaDescription>     media = new ArrayList<MediaDescription>();

        ///////////////////////////////////////////////////////////////////

        public Description()
        {
            super();
        }

        ///////////////////////////////////////////////////////////////////

        public String resolveControl(String baseUrl)
        {
            String url = baseUrl;
            final String[] values = attributes.get(Sdp.CONTROL);

            if (values != null && values.length != 0)
            {
                final String value = values[0];

                if ("*".equalsIgnoreCase(value))
                    url = baseUrl;
                else if (baseUrl == null || value == null || value.indexOf("://") >= 0)
                    url = value;
                else if (baseUrl.endsWith("/"))
                    url = baseUrl + value;
                else
                    url = baseUrl + "/" + value;
            }

            return url;
        }

        public String formatSession(int[] medias)
        {
            return SdpCodec.formatSession(this, medias);
        }

        public void setVersion(int version)
        {
            this.version = version;
        }

        public void setBandwidth(String bwtype, int kbps)
        {
            this.bandwidthType = bwtype;
            this.bandwidth = kbps;
        }

        public void setOrigin(String username, long sessionId, long version, String address)
        {
            // The version argument is the session version and is stored in sessionVersion, not in
            // version.
            this.username = username;
            this.sessionId = sessionId;
            this.sessionVersion = version;
            this.address = address;
        }

        public void setEmail(String address, String name)
        {
            this.emailAddress = address;
            this.emailName = name;
        }

        public void setKey(String keyType, byte[] keyData)
        {
            this.keyType = keyType;
            this.keyData = keyData;
        }

        public void setPhone(String number, String name)
        {
            this.phoneNumber = number;
            this.phoneName = name;
        }

        public void setSessionName(String sessionName)
        {
            this.sessionName = sessionName;
        }

        public void addAttribute(String name, String value)
        {
            addValue(this.attributes, name, value);
        }

        public void setInfo(String info)
        {
            this.info = info;
        }

        public void setConnection(String connectionInfo)
        {
            this.connectionInfo = connectionInfo;
        }

        public void setUri(String uri)
        {
            this.uri = uri;
        }

        /**
            Splits a URL before its query string; a '?' followed by a '/' is not treated as a query start.
        */
        public String[] splitUrl(String url)
        {
            String[] parts = null;

            if (url == null)
                parts = new String[] {"*", "*"};
            else
            {
                final int i = url.lastIndexOf('?');

                if (i < 0)
                    parts = new String[] {url, ""};
                else if (url.indexOf('/', i) >= 0)
                    parts = new String[] {url, ""};
                else
                    parts = new String[] {url.substring(0, i), url.substring(i)};
            }

            return parts;
        }

        /////////////////////////////////////////////////////////////////////

        @Override
        public boolean equals(Object obj)
        {
            // Identity and type are checked first; the field comparison itself is done by
            // SdpEquality.sessionEquals.
            boolean equals = false;

            if (obj != null)
            {
                if (obj == this)
                    equals = true;
                else if (obj instanceof Description)
                    equals = SdpEquality.sessionEquals(this, (Description)obj);
            }

            return equals;
        }

        /**
            @see #equals(Object)
        */
        @Override
        public int hashCode()
        {
            // Only username feeds the hash, with 0 when it is null.
            return (this.username == null) ? 0 : this.username.hashCode();
        }

        @Override
        public String toString()
        {
            return SdpCodec.toText(this);
        }

        //++ Classes =================================================

        public static final class TimeRange
        {
            /**
             * Stored as given; no ordering between start and stop is checked.
             */
            public final long   start;
            public final long   stop;

            public TimeRange(long start, long stop)
            {
                super();

                this.start = start;
                this.stop = stop;
            }

            /////////////////////////////////////////////////////////

            @Override
            public boolean equals(Object obj)
            {
                boolean equals = false;

                if (obj != null)
                {
                    if (obj == this)
                        equals = true;
                    else if (obj instanceof TimeRange)
                        equals = SdpEquality.zoneEquals(this, (TimeRange)obj);
                }

                return equals;
            }

            /**
                @see #equals(Object)
            */
            @Override
            public int hashCode()
            {
                // The sum is truncated to int; equality itself is decided by
                // SdpEquality.zoneEquals.
                return (int)(this.start + this.stop);
            }
        }

        public static final class TimeRangeGroup
        {
            public final long           start;
            public final long           stop;
            /**
             * Repeat entries for this range, appended by addSample in call order.
             */
            public final List<RangeSample> samples;

            public TimeRangeGroup(long start, long stop)
            {
                super();

                this.start = start;
                this.stop = stop;
                this.samples = new ArrayList<RangeSample>(4);
            }

            /////////////////////////////////////////////////////////

            public void addSample(RangeSample stamp)
            {
                this.samples.add(stamp);
            }

            /////////////////////////////////////////////////////////

            @Override
            public boolean equals(Object obj)
            {
                boolean equals = false;

                if (obj != null)
                {
                    if (obj == this)
                        equals = true;
                    else if (obj instanceof TimeRangeGroup)
                        equals = SdpEquality.timeEquals(this, (TimeRangeGroup)obj);
                }

                return equals;
            }

            /**
                @see #equals(Object)
            */
            @Override
            public int hashCode()
            {
                // The sum is truncated to int; equality is decided by SdpEquality.timeEquals.
                return (int)(this.start + this.stop);
            }

            /////////////////////////////////////////////////////////////////

            public static final class RangeSample
            {
                public final long   repeatInterval;
                public final long   duration;
                public final long[] offsets;

                public RangeSample(long repeatInterval, long duration, long[] offsets)
                {
                    super();

                    this.repeatInterval = repeatInterval;
                    this.duration = duration;
                    // The offsets array is stored as given, not copied, so later changes the
                    // caller makes to it show through here.
                    this.offsets = offsets;
                }

                ///////////////////////////////////////////////////

                @Override
                public boolean equals(Object obj)
                {
                    boolean equals = false;

                    if (obj != null)
                    {
                        if (obj == this)
                            equals = true;
                        else if (obj instanceof RangeSample)
                            equals = SdpEquality.rangeSampleEquals(this, (RangeSample)obj);
                    }

                    return equals;
                }

                /**
                    @see #equals(Object)
                */
                @Override
                public int hashCode()
                {
                    // Only repeatInterval and duration feed the hash; offsets do not.
                    return (int)(this.repeatInterval + this.duration);
                }
            }
        }

        /**
            An SDP media description.
        */
        public static final class MediaDescription
        {
            public static final String  AUDIO = "audio";
            public static final String  VIDEO = "video";
            public static final String  RTP_AVP = "RTP/AVP";

            public final String type;
            /**
             * The port is kept as text; getKey compares it with "0".
             */
            public final String port;
            public final String protocol;
            public final String format;
            public String control = null;
            public String mid = null;
            /**
             * Set together with clockRate by setRtpmap.
             */
            public String encodingName = null;
            public int clockRate = 0;
            public String keyName = null;
            public byte[] keyData = null;
            public String info = null;
            public String connection = null;
            public String bandwidthType = null;
            public int bandwidth = 0;
            /**
             * Media-level attributes filled through addAttribute; SdpSession reads each track's
             * CONTROL value from here.
             */
            public final Map<String, String[]> attributes = new ArrayMap<String, String[]>();

            public MediaDescription(String type, String port, String protocol, String format)
            {
                super();

                this.type = type;
                this.port = port;
                this.protocol = protocol;
                this.format = format;
            }

            //////////////////////////////////////////////////////////

            public String getKey()
            {
                // Built from mid and port: mid "v1" with port "5004" gives "v1:5004". Without a
                // mid the result is ":5004", and without a mid on port "0" it is null. SdpSession
                // returns this value as the track format.
                if (this.mid == null)
                {
                    if ("0".equals(this.port))
                        return null;
                    else
                        return ":" + this.port;
                }

                return this.mid + ":" + this.port;
            }

            public void setControl(String url)
            {
                this.control = url;
            }

            public void setRtpmap(String encodingName, int clockRate)
            {
                this.encodingName = encodingName;
                this.clockRate = clockRate;
            }

            public void addAttribute(String name, String value)
            {
                addValue(this.attributes, name, value);
            }

            public void setKeyParam(String keyName, byte[] keyData)
            {
                this.keyName = keyName;
                this.keyData = keyData;
            }

            public void setInfo(String info)
            {
                this.info = info;
            }

            public void setConnection(String connection)
            {
                this.connection = connection;
            }

            public void setBandwidth(String bwtype, int kbps)
            {
                this.bandwidthType = bwtype;
                this.bandwidth = kbps;
            }

            public void setMid(String mid)
            {
                this.mid = mid;
            }

            /////////////////////////////////////////////////////////

            @Override
            public boolean equals(Object obj)
            {
                boolean equals = false;

                if (obj != null)
                {
                    if (obj == this)
                        equals = true;
                    else if (obj instanceof MediaDescription)
                        equals = SdpEquality.mediaEquals(this, (MediaDescription)obj);
                }

                return equals;
            }

            /**
                @see #equals(Object)
            */
            @Override
            public int hashCode()
            {
                // Only protocol feeds the hash; the full comparison is in SdpEquality.mediaEquals.
                return this.protocol.hashCode();
            }
        }
    }
}
