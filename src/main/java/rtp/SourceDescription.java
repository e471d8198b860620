/*
 * RTCP packet made of an SSRC, which goes to RtcpPacket, and an array of FormatGroup. Each group
 * pairs a kind with a list of FormatParam code/value entries. equals on all three types returns
 * true for the same object and false for null or another type. Otherwise it defers to the matching
 * MessageEquality comparison. TYPE_1 to TYPE_8 are the plain integers 1 to 8.
 */
package rtp;

import java.util.List;

public final class SourceDescription
    extends RtcpPacket
{

    // Values

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;

    /**
     * The array is stored as given.
     */
    public final FormatGroup[]         groups;

    public SourceDescription( final int ssrc, final FormatGroup[] groups )
    {
        super( ssrc );

        this.groups = groups;
    }

    // Object

    @Override
    public boolean equals( final Object that )
    {
        // The same object is equal at once; otherwise MessageEquality compares the two packets.
        return that == this ? true : ( that != null && that instanceof SourceDescription ) ? MessageEquality.sameSourceDescription( this, ( SourceDescription )that ) : false;
    }

    public static class FormatParam
    {

        public final int    code;
        public final String value;

        public FormatParam( final int code, final String value )
        {
            this.code = code;
            this.value = value;
        }

        @Override
        public boolean equals( final Object that )
        {
            // Compares code/value entries through MessageEquality.sameExtensionPart.
            return that == this ? true : ( that != null && that instanceof FormatParam ) ? MessageEquality.sameExtensionPart( this, ( FormatParam )that ) : false;
        }
    }

    public static class FormatGroup
    {

        public final int                     kind;
        public final List< FormatParam >     params;

        public FormatGroup( final int kind, final List< FormatParam > params )
        {
            this.kind = kind;
            this.params = params;
        }

        @Override
        public boolean equals( final Object that )
        {
            // Compares whole groups through MessageEquality.sameExtension.
            return that == this ? true : ( that != null && that instanceof FormatGroup ) ? MessageEquality.sameExtension( this, ( FormatGroup )that ) : false;
        }
    }
}
