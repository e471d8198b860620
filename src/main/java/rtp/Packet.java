package rtp;

import com.quanoria.io.ByteArray;

/**
 * RTP data packet.  RTP数据包。
 */
public class Packet {

    /**
     * Sign bit.  符号位
     */
    private static final long SIGN_BIT = 0x8000000000000000L;

    /**
     * Packet header.  包头。
     */
    public final long packedHeader;
    public final int ssrc;
    /** Payload length. 有效载荷长度。 */
    public int payloadLength;

    /**
     * Creates an RTP data packet.  创建一个RTP数据包。
     * @param extensions Extensions present. 存在的扩展。
     * @param padding Padding present. 存在的填充。
     * @param csrcCount Number of CSRC identifiers. CSRC标识符的数量。
     * @param marker Marker event. 标记事件。
     * @param payloadType RTP payload type. RTP有效载荷类型。
     * @param sequenceNumber Sequence number. 序列号。
     * @param timestamp Timestamp. 时间戳。
     * @param ssrc Source identifier. 源标识符。
     */
    public Packet( int extensions, int padding, int csrcCount, int marker, int payloadType, int sequenceNumber, long timestamp,
                   int ssrc, int payloadLength ) {
        // Layout from the top bit down: bit 63 is always set (version 2), then bit 61 extension,
        // bit 60 padding, bits 56-59 CSRC count, bit 55 marker, bits 48-54 payload type, bits
        // 32-47 sequence number and bits 0-31 timestamp.
        this.packedHeader = packHeader( extensions, padding, csrcCount, marker, payloadType, sequenceNumber, timestamp );
        this.ssrc = ssrc;
        this.payloadLength = payloadLength;
    }

    // --- 构造函数 ---
    /** 简化构造函数。
     * @param packedHeader Packet info including header. 包头信息，包括包头。
     * @param ssrc Source identifier. 源标识符。
     * @param payloadLength Payload length. 有效载荷长度。
     */
    public Packet( long packedHeader, int ssrc, int payloadLength ) {
        // The header is taken as given, so the version bits are not forced here.
        this.packedHeader = packedHeader;
        this.ssrc = ssrc;
        this.payloadLength = payloadLength;
    }

    // --- 打包方法 ---
    /** Packs given values into a long. 打包给定的值变成一个长数字。
     * @return Header value. 头值。
     */
    public static long packHeader( int extensions, int padding, int csrcCount, 
                int marker, int payloadType, int sequenceNumber, long timestamp ) 
    {
        // Addition works like OR because every field is masked to its own bits. For example,
        // marker 1, payload type 96, sequence 1 and timestamp 3000 give 0x80E0000100000BB8.
        return ( SIGN_BIT + 
               (((long)(extensions & 1) << 61 ) + ((long)(padding & 1) << 60 ) + ((long)(csrcCount & 0x0000000F) << 56) +
                ((long)(marker & 1) << 55) + ((long)(payloadType & 0x0000007F) << 48) + 
                ((long)(sequenceNumber & 0x0000FFFF) << 32) + (timestamp & 0xFFFFFFFFL)) );
    }

    /** Packs given values into a long. 打包给定的值变成一个长数字。
     * @return Header value. 头值。
     */
    public static long packShortHeader( int extensions, int marker, int payloadType, int sequenceNumber, long timestamp ) {
        // Padding and CSRC count are always 0 here.
        return ( SIGN_BIT + 
                 (((long)(extensions & 1) << 61 ) + ((long)(marker & 1) << 55) + ((long)(payloadType & 0x0000007F) << 48) + 
                 ((long)(sequenceNumber & 0x0000FFFF) << 32) + (timestamp & 0xFFFFFFFFL)) );
    }

    /**
     * Sets the packet M bit in the given long.
     * @param header Value of packet header.
     * @return Header value with the bit set.
     */
    public static long withMarker( long header ) {
        // The mask is bit 55, the marker position used by packHeader.
        return 0x80000000000000L | header;
    }

    // --- 访问器 ---
    /**
     * Returns the M bit set.
     * @return {@code true}, if the M bit is set; {@code false} otherwise.
     */
    public final boolean hasMarker() {
        return 0!=(( packedHeader>>55 )&1);
    }

    /**
     * Returns the protocol version number.
     * @return Protocol version.
     */
    public final int getVersion() {
        // The shift is arithmetic, and the &3 keeps just the top two bits. Headers from packHeader
        // read as 2.
        return ( (int)(packedHeader>>62) & 3);
    }

    /**
     * Returns the sequence number.
     * @return Sequence number.
     */
    public final int getSequenceNumber() {
        return ( (int)(packedHeader>>32) & 0xFFFF );
    }

    /**
     * Returns the timestamp.
     * @return Packet timestamp.
     */
    public final long getTimestamp() {
        return packedHeader & 0xFFFFFFFFL;
    }

    public final int getPayloadType() {
        return ( (int)(packedHeader>>48) & 0x7F );
    }

    /**
     * Returns the packets padding bit.
     * @return {@code true} if there is padding; {@code false} otherwise.
     */
    public final boolean hasPadding() {
        return 0!=(( packedHeader>>60 )&1);
    }

    /**
     * Returns the payload from the given offset; the base class has none.  返回从给定偏移开始的有效负载；基类没有。
     * @return Payload, or {@code null}. 有效负载，或者{@code null}。
     */
    public ByteArray getPayload( int offset ) { 
        // The base class carries no payload, so all payload accessors return null unless
        // overridden.
        return null; 
    }

    public ByteArray getPayloadRange( int offset, int size ) { 
        return null;
    }

    public ByteArray getPayloadBytes() { 
        return null;
    }

    public ByteArray getExtensionBytes() { 
        return null; 
    }
    
    /**
     * Returns the CSRC ids list size.
     * @return CSRC ids size.
     */
    public final int getCsrcCount() {
        return (int)(packedHeader>>56) & 0x0F;
    }

    /**
     * Returns the header extension bit.
     * @return {@code true} if there is an extension header.
     */
    public final boolean isExtension() {
        return 0!=(( packedHeader>>61 )&1);
    }

    /**
     * Returns the list of CSRCs.
     * @return CSRCs list.
     */
    public int[] getCsrcs() { 
        // An empty array is returned even when getCsrcCount() is nonzero.
        return new int[0]; 
    }

    // -- hashCode and equals ---
    /**
     * Simple packet descriptor.
     * @return Sequence number as a hash.
     */
    @Override
    public int hashCode() {
        // Packets that are equal share packedHeader, so they also share this hash.
        return getSequenceNumber();
    }

    /**
     * Compares packets by reference first, if not equal checks header and source identifier
     * @param o Packet to compare to.
     * @return {@code true} if the packets are equal, {@code false} - otherwise.
     */
    @Override
    public boolean equals( Object o ) {
        // equal starts true, so the same-reference branch needs no body. payloadLength is not
        // compared.
        boolean equal = true;
        if ( o == this ) {
        }
        else if ( null == o ) {
            equal = false;
        }
        else if ( !(o instanceof Packet) ) {
            equal = false;
        }
        else {
            Packet other = (Packet) o;
            if ( this.packedHeader != other.packedHeader ) {
                equal = false;
            }
            else if ( this.ssrc != other.ssrc ) {
                equal = false;
            }
        }
        return equal;
    }
}
