package com.quanoria.uv.media.core;

import rtp.ByteUtil;
import rtp.VideoCodecUtils;

import com.quanoria.io.ByteArray;

/**
 * Video codecs.
 * <p>
 * 18837173..18837177 correspond to H.261 .. H.265.
 */
public final class VideoCodec {

    /** Unknown. */
    public final static int UNKNOWN = -1;

    /** H.261 video format. */
    public final static int H261 = 18837173;

    /** H.262 (MPEG-2) video format. */
    public final static int H262 = 18837174;

    /** H.263 video format. */
    public final static int H263 = 18837175;

    /** H.264. */
    public final static int H264 = 18837176;

    /** H.265. */
    public final static int H265 = 18837177;

    /** Motion JPEG video. */
    public final static int MJPEG = 19984816;

    /** Moving Picture Experts Group 1 (MPEG-1) video. */
    public final static int MPEG1 = 19984821;

    /** Moving Picture Experts Group 2 (MPEG-2) video. */
    public final static int MPEG2 = H262;

    /** Moving Picture Experts Group 4 (MPEG-4) video. */
    public final static int MPEG4 = 19984824;

    /** MRLE video. */
    public final static int MRLE = 19993284;

    /** H.263 Sorenson. */
    public final static int H263_SORENSON = 21720759;

    /** QuickTime RLE. */
    public final static int QRLE = 21041860;

    /** Screen video v1. */
    public final static int SCREEN_VIDEO_1 = 21582005;

    /** Screen video v2. */
    public final static int SCREEN_VIDEO_2 = 21582006;

    public final static int TSCC = 21831810;

    /** VP6. */
    public final static int VP6 = 22347526;

    /** VP8. */
    public final static int VP8 = 22347528;

    /** VP9. */
    public final static int VP9 = 22347529;

    public final static int YCBCR = 26843545;

    /**
     * Returns H.263 sorenson info.
     * 
     * @see VideoCodecUtils#readH263Dimensions(ByteArray)
     */
    public static int getH263SorensonInfo(final ByteArray data) {
        return VideoCodecUtils.readH263Dimensions(data);
    }

    /**
     * Returns H.263 sorenson info.
     * 
     * @see VideoCodecUtils#readH263Dimensions(byte[])
     */
    public static int getH263SorensonInfo(final byte[] data) {
        return VideoCodecUtils.readH263Dimensions(data);
    }

    /**
     * Builds codec config from the specified SPS and PPS.
     * 
     * @param sps
     *            sequence parameter set
     * @param pps
     *            picture parameter set
     * @return codec configuration
     */
    public static byte[] getH264CodecConfig(
            final ByteArray sps,
            final ByteArray pps) {
        return VideoCodecUtils.buildAvcRecord(sps, pps);
    }

    /**
     * Returns H.264 info corresponding to the specified SPS.
     * 
     * @see VideoCodecUtils#readSpsDimensions(ByteArray)
     */
    public static int getH264Info(final ByteArray data) {
        return VideoCodecUtils.readSpsDimensions(data);
    }

    /**
     * Returns H.264 info corresponding to the specified SPS.
     * 
     * @see VideoCodecUtils#readSpsDimensions(byte[])
     */
    public static int getH264Info(final byte[] data) {
        return VideoCodecUtils.readSpsDimensions(data);
    }

    /**
     * @see VideoCodecUtils#getPps(ByteArray)
     */
    public static ByteArray getH264Pps(final ByteArray data) {
        return VideoCodecUtils.getPps(data);
    }

    /**
     * @see VideoCodecUtils#getPps(byte[])
     */
    public static ByteArray getH264Pps(final byte[] data) {
        return VideoCodecUtils.getPps(data);
    }

    /**
     * @see VideoCodecUtils#getSps(ByteArray)
     */
    public static ByteArray getH264Sps(final ByteArray data) {
        return VideoCodecUtils.getSps(data);
    }

    /**
     * @see VideoCodecUtils#getSps(byte[])
     */
    public static ByteArray getH264Sps(final byte[] data) {
        return VideoCodecUtils.getSps(data);
    }

    /**
     * Returns H.265 info.
     */
    public static int getH265Info(final ByteArray data) {
        return 0;
    }

    /**
     * Returns H.265 info.
     */
    public static int getH265Info(final byte[] data) {
        return 0;
    }

    /**
     * Returns the specified video information as a string: the upper 16 bits
     * and the lower 16 bits separated by 'x'.
     * 
     * @param info
     *            the value to format
     * @return the formatted information
     * @see #getVp8Info(byte[])
     */
    public static String getInfo(final int info) {
        // Splits the value into two 16-bit halves. For example, 0x028001E0 gives "640x480" and -1
        // gives "65535x65535".
        return (info >> 16 & 0xffff) + "x" + (info & 0xffff);
    }

    /**
     * @see VideoCodecUtils#readVp8Dimensions(ByteArray)
     */
    public static int getVp8Info(final ByteArray data) {
        return VideoCodecUtils.readVp8Dimensions(data);
    }

    /**
     * @see VideoCodecUtils#readVp8Dimensions(byte[])
     */
    public static int getVp8Info(final byte[] data) {
        return VideoCodecUtils.readVp8Dimensions(data);
    }

    /**
     * Returns VP9 info.
     */
    public static int getVp9Info(final ByteArray data) {
        return 0;
    }

    /**
     * Returns VP9 info.
     */
    public static int getVp9Info(final byte[] data) {
        return 0;
    }

    /**
     * Walks length-prefixed NAL units, where each 4-byte length is followed by its unit. The first
     * byte of a unit holds the type in its low 5 bits. Offsets are relative to data.offset, and
     * input shorter than 5 bytes returns false.
     */
    public static boolean isH264KeyFrame(final ByteArray data) {
        boolean isH264KeyFrame = false;

        int frameLength;

        // The condition guarantees that the type byte at offset + 4 exists. After a unit of length
        // 6 at offset 0, the next length is read at offset 10.
        for (int offset = 0; offset + 4 < data.length; offset += frameLength + 4) {
            final int position = data.offset + offset;

            frameLength = ByteUtil.readInt(data.array, position);

            // NAL unit type 5: IDR picture
            final int nalType = data.array[position + 4] & 0x1f;

            if (nalType == 5) {
                isH264KeyFrame = true;
                break;
            }

            // The type is checked before the length is validated, so a unit's type is read even
            // when its length is bogus. A negative or overrunning length then ends the scan.
            if (frameLength < 0 || frameLength > data.length - offset - 4) {
                break;
            }
        }

        return isH264KeyFrame;
    }

    // replaces NAL start code 00 00 00 01 with NAL length
    public static ByteArray replaceH26400000001WithNalSize(final ByteArray data) {
        // Converts in place, and only when the buffer begins with START_CODE; otherwise data comes
        // back untouched. Each start code is overwritten by a 4-byte length of the same size, so
        // nothing shifts.
        if (VideoCodecUtils.matchesAt(
                data.array,
                data.offset,
                VideoCodecUtils.START_CODE)) {
            int offset, frameLength;

            offset = VideoCodecUtils.findStartCode(
                    data.array,
                    data.offset,
                    data.length);

            while (offset >= 0) {
                // Searching from offset + 1 skips the start code that was just found.
                frameLength = VideoCodecUtils.findStartCode(
                        data.array,
                        offset + 1,
                        data.offset + data.length - (offset + 1));

                // The last unit runs to the end of the buffer. For a buffer at offset 0 with start
                // codes at 0 and 10 and a length of 20, both lengths written are 6.
                ByteUtil.writeInt(
                        data.array,
                        offset,
                        (frameLength >= 0 ? frameLength : data.offset + data.length)
                                - offset - 4);

                offset = frameLength;
            }
        }

        return data;
    }

    // replaces NAL length with NAL start code 00 00 00 01
    public static ByteArray replaceH264NalSizeWith00000001(final ByteArray data) {
        // The inverse of the method above. It also works in place and returns the same object.
        int frameLength;

        for (int offset = 0; offset + 4 <= data.length; offset += frameLength + 4) {
            // The length must be read before the four bytes below overwrite it.
            frameLength = ByteUtil.readInt(
                    data.array,
                    data.offset + offset);

            data.array[data.offset + offset + 0] = 0;
            data.array[data.offset + offset + 1] = 0;
            data.array[data.offset + offset + 2] = 0;
            data.array[data.offset + offset + 3] = 1;

            // A bad length stops the walk only after its prefix has already been replaced. Fewer
            // than 4 trailing bytes are left as they are.
            if (frameLength < 0 || frameLength > data.length - offset - 4) {
                break;
            }
        }

        return data;
    }

    /**
     * Holds constants and static helpers only and is never instantiated.
     */
    private VideoCodec() {
        super();
    }

}
