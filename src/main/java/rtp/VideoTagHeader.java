package rtp;

/**
 * First byte of an FLV video tag: frame type in the upper 4 bits, codec id in the lower 4.
 */
public final class VideoTagHeader {

    private VideoTagHeader() {
    }

    public static int codecId( final int byte0 ) {
        return byte0 & 0x0F;
    }

    public static int frameType( final int byte0 ) {
        return ( byte0 >> 4 ) & 0x0F;
    }
}
