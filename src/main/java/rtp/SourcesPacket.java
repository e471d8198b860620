package rtp;

/**
 * Source packet. 源数据包。
 */
public final class SourcesPacket extends RtcpPacket {

    /** Source identifiers. 源标识符列表。 */
    public final int[] sources;
    /** Text carried by the packet, may be {@code null}. 数据包携带的文本，可以为{@code null}。 */
    public final String cname;

    public SourcesPacket( int ssrc ) {
        // The one value is used both as the packet ssrc and as the only source identifier. The
        // text stays null.
        this( ssrc, new int[] { ssrc }, null );
    }

    public SourcesPacket( int ssrc, String sessionAttributes ) {
        // This is the same as the one-argument form, with the text set.
        this( ssrc, new int[] { ssrc }, sessionAttributes );
    }

    public SourcesPacket( int ssrc, int[] sources, String cname ) {
        super( ssrc );
        // The array is stored as given, so later changes by the caller show through.
        this.sources = sources;
        this.cname = cname;
    }

    @Override
    public boolean equals( Object o ) {
        boolean result = false;
        if ( o == this ) {
            result = true;
        }
        else if ( null != o && o instanceof SourcesPacket ) {
            // Equality comes from MessageEquality.sameTextMessage.
            result = MessageEquality.sameTextMessage( this, (SourcesPacket) o );
        }
        return result;
    }
}
