package rtp;

import com.quanoria.io.ByteArray;

/**
 * RTCP packet carrying a count, a name and data. 带有计数、名称和数据的RTCP数据包。
 */
public final class NamedDataPacket extends RtcpPacket {

    /**
     * Item count. 项目数。
     */
    public final int count;

    /**
     * Item name. 项目名称。
     */
    public final String name;

    /**
     * Item data. 项目数据。
     */
    public final ByteArray data;

    public NamedDataPacket( int ssrc, int count, String name, ByteArray data ) {
        // The ssrc also becomes the hash code through RtcpPacket.
        super( ssrc );
        this.count = count;
        this.name = name;
        this.data = data;
    }

    @Override
    public boolean equals( Object o ) {
        boolean result = false;
        if ( o == this ) {
            result = true;
        }
        else if ( null != o && o instanceof NamedDataPacket ) {
            // Equality comes from MessageEquality.sameMessage. The hash is the final ssrc-based
            // one from RtcpPacket.
            result = MessageEquality.sameMessage( this, (NamedDataPacket) o );
        }
        return result;
    }

}
