/*
 * Inspects compressed video payloads without decoding them. Dimension readers take width and
 * height from codec headers and return both packed into one int by packShorts; for H.264 they walk
 * the SPS with readExpGolomb over a BitStreamReader. readDimensionsFor dispatches by codec ID.
 * buildAvcRecord assembles an AVC decoder configuration record from one SPS and one PPS, and
 * getSps and getPps slice them back out of that layout. Other helpers detect key frames, find
 * four-byte start codes, name codec IDs, and write or read a CodecConfig at fixed offsets through
 * ByteUtil.
 */
package rtp;

import com.quanoria.io.ByteArray;

public final class VideoCodecUtils {

    /**
     * Returned by readDimensionsFor and findStartCode when there is no result. As an int it is all
     * ones, so check for it before unpacking.
     */
    public static final int UNKNOWN = -1;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_16 = 16;

    public static final int CODEC_H261 = 18837173;
    public static final int CODEC_MPEG2 = 18837174;
    public static final int CODEC_H263 = 18837175;
    public static final int CODEC_H263_SORENSON = 21720759;
    public static final int CODEC_H264 = 18837176;
    public static final int CODEC_H265 = 18837177;
    public static final int CODEC_MJPEG = 19984816;
    public static final int CODEC_MPEG1 = 19984821;
    public static final int CODEC_MPEG4 = 19984824;
    public static final int CODEC_MS_RLE = 19993284;
    public static final int CODEC_QT_RLE = 21041860;
    public static final int CODEC_FLASH_SV1 = 21582005;
    public static final int CODEC_FLASH_SV2 = 21582006;
    public static final int CODEC_THEORA = 21786894;
    public static final int CODEC_TECHSMITH = 21831810;
    public static final int CODEC_VP6 = 22347526;
    public static final int CODEC_VP8 = 22347528;
    public static final int CODEC_VP9 = 22347529;
    public static final int CODEC_RESERVED = 26843545;

    public static final byte[] START_CODE = {0, 0, 0, 1};
    public static final byte[] THEORA_SIGNATURE = {'t', 'h', 'e', 'o', 'r', 'a'};

    private VideoCodecUtils() {
        // no instances
    }

    /**
     * Immutable field set that writeDecoderConfig serializes and readConfig rebuilds.
     */
    public static final class CodecConfig {
        public final int rateNumerator;
        public final int spsCount;
        public final int ppsCount;
        public final int profileIdc;
        public final int levelIdc;
        public final int maxFrameNum;
        public final int frameMbsNum;
        public final int width;
        public final int height;

        public CodecConfig(int rateNumerator, int spsCount, int ppsCount, int profileIdc, int levelIdc, int maxFrameNum, int frameMbsNum, int width, int height) {
            this.rateNumerator = rateNumerator;
            this.spsCount = spsCount;
            this.ppsCount = ppsCount;
            this.profileIdc = profileIdc;
            this.levelIdc = levelIdc;
            this.maxFrameNum = maxFrameNum;
            this.frameMbsNum = frameMbsNum;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Width goes in the high 16 bits and height in the low 16. Example: 1280 and 720 give
     * 0x050002D0.
     */
    public static int packShorts(int high, int low) {
        return ((high & 0xffff) << 16) + (low & 0xffff);
    }

    /**
     * Masking after the shift removes sign extension, so a high half above 32767 still comes back
     * positive.
     */
    public static int unpackHigh(int packed) {
        return (packed >> 16) & 0xffff;
    }

    public static int unpackLow(int packed) {
        return (packed >> 0) & 0xffff;
    }

    /**
     * Only the three codecs below have parsers; every other ID gives UNKNOWN.
     */
    public static int readDimensionsFor(int codecId, ByteArray input) {
        switch (codecId) {
            default:
                return UNKNOWN;
            case CODEC_H264:
                return readSpsDimensions(input);
            case CODEC_H263_SORENSON:
                return readH263Dimensions(input);
            case CODEC_VP8:
                return readVp8Dimensions(input);
        }
    }

    /**
     * Reads an unsigned exp-Golomb value by counting zero bits up to the first 1, then reading
     * that many more bits. Example: bits 0 0 1 1 1 give 2 zeros and a suffix of 3, so the value is
     * 3 + 3 = 6.
     */
    private static int readExpGolomb(BitReader reader) {
        int zeros = 0;
        while (reader.readBit() == 0) {
            zeros++;
        }
        if (zeros == 0) {
            return 0;
        }
        int base = (1 << zeros) - 1;
        int bits = reader.readBits(zeros);
        return base + bits;
    }

    public static int readH263Dimensions(ByteArray data) {
        // Parsing starts 8 bytes into data, and 30 header bits are skipped before the 3-bit size
        // code.
        BitStreamReader reader = new BitStreamReader(data.array, data.offset + 8, data.length - 8);
        reader.readBits(17);
        reader.readBits(5);
        reader.readBits(8);
        int format = reader.readBits(3);
        int width = 0;
        int height = 0;
        switch (format) {
            default:
                break;
            // Codes 0 and 1 carry explicit sizes in one or two bytes each, high byte first. Codes
            // 2 to 6 map to fixed sizes. Any other code leaves 0 × 0, which packs to 0 rather than
            // UNKNOWN.
            case 0:
                width = reader.readByte();
                height = reader.readByte();
                break;
            case 1:
                int byte1 = reader.readByte();
                int byte2 = reader.readByte();
                int byte3 = reader.readByte();
                int byte4 = reader.readByte();
                width = byte2 + (byte1 << 8);
                height = byte4 + (byte3 << 8);
                break;
            case 2:
                width = 352;
                height = 288;
                break;
            case 3:
                width = 176;
                height = 144;
                break;
            case 4:
                width = 128;
                height = 96;
                break;
            case 5:
                width = 320;
                height = 240;
                break;
            case 6:
                width = 160;
                height = 120;
                break;
        }
        return packShorts(width, height);
    }

    public static int readH263Dimensions(byte[] payload) {
        return readH263Dimensions(new ByteArray(payload));
    }

    public static int findStartCode(byte[] data, int offset, int limit) {
        int consecutiveZeros = 0;
        // limit counts bytes from offset; it is not an end index.
        for (int i = 0; i < limit; i++) {
            switch (data[offset + i]) {
                case 0:
                    consecutiveZeros++;
                    break;
                // A 1 after fewer than three zeros falls through to default and resets the count.
                // A match returns the index three before the 1, so 05 00 00 00 00 01 gives 2. Only
                // four-byte 00 00 00 01 patterns are found.
                case 1:
                    if (consecutiveZeros >= 3) {
                        return (offset + i) - 3;
                    }
                default:
                    consecutiveZeros = 0;
                    break;
            }
        }
        return UNKNOWN;
    }

    public static int writeDecoderConfig(byte[] dst, int pos, CodecConfig config) {
        final int start = pos;
        // The value returned by each ByteUtil writer advances pos, and the method returns the
        // distance from start.
        int spsCountHi = (config.spsCount >> 4);
        int ppsCountHi = (config.ppsCount >> 4);
        pos += ByteUtil.writeInt24(dst, pos, config.rateNumerator);
        pos += ByteUtil.writeInt16(dst, pos, spsCountHi);
        pos += ByteUtil.writeInt16(dst, pos, ppsCountHi);
        pos += ByteUtil.writeInt32(dst, pos, config.spsCount);
        pos += ByteUtil.writeInt32(dst, pos, config.ppsCount);
        dst[pos++] = (byte) config.profileIdc;
        dst[pos++] = (byte) config.levelIdc;
        pos += ByteUtil.writeInt32(dst, pos, config.maxFrameNum);
        pos += ByteUtil.writeInt32(dst, pos, config.frameMbsNum);
        pos += ByteUtil.writeInt24(dst, pos, config.width);
        pos += ByteUtil.writeInt24(dst, pos, config.height);
        // The trailing fields are always written as zeros.
        dst[pos++] = 0;
        pos += ByteUtil.writeInt24(dst, pos, 0);
        pos += ByteUtil.writeInt16(dst, pos, 0);
        return (pos - start);
    }

    public static CodecConfig readConfig(byte[] src, int pos) {
        // Fields come from fixed offsets after pos, ending with a 24-bit read at pos + 33, so src
        // needs at least 36 bytes from pos.
        int rateNumerator = ByteUtil.readInt24(src, pos + 7);
        int spsCount = ByteUtil.readInt24(src, pos + 14);
        int ppsCount = ByteUtil.readInt24(src, pos + 17);
        int profileIdc = (int) src[pos + 20] & 255;
        int levelIdc = (int) src[pos + 21] & 255;
        int maxFrameNum = ByteUtil.readInt32(src, pos + 22);
        int frameMbsNum = ByteUtil.readInt32(src, pos + 26);
        int width = ByteUtil.readInt24(src, pos + 30);
        int height = ByteUtil.readInt24(src, pos + 33);
        return new CodecConfig(rateNumerator, spsCount, ppsCount, profileIdc, levelIdc, maxFrameNum, frameMbsNum, width, height);
    }

    /**
     * True when bits 24 to 31 of the ID equal 1.
     */
    public static boolean isVideoCodec(int i) {
        return ((i >> 24) & 255) == 1;
    }

    /**
     * There is no bounds check, so source must hold pattern.length bytes from offset. An empty
     * pattern matches.
     */
    public static boolean matchesAt(byte[] source, int offset, byte[] pattern) {
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] != source[offset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Layout: version 1; profile, compatibility and level copied from SPS bytes 1 to 3, after its
     * NAL header; 0xFF for 4-byte NAL lengths; 0xE1 for one SPS; then the SPS length and bytes, a
     * PPS count of 1, and the PPS length and bytes. Example: a 20-byte SPS and 4-byte PPS give 35
     * bytes, with the PPS at 31.
     */
    public static byte[] buildAvcRecord(ByteArray sps, ByteArray pps) {
        int length = 8 + sps.length + 1 + 2 + pps.length;
        byte[] result = new byte[length];
        result[0] = 0x01;
        result[1] = sps.array[sps.offset + 1];
        result[2] = sps.array[sps.offset + 2];
        result[3] = sps.array[sps.offset + 3];
        result[4] = (byte) ((0x3f << 2) | 3);
        result[5] = (byte) ((0x07 << 5) | 1);
        // Each length is stored in two bytes, high byte first, so only its low 16 bits are kept.
        result[6] = (byte) (sps.length >> 8);
        result[7] = (byte) (sps.length & 0xff);
        System.arraycopy(sps.array, sps.offset, result, 8, sps.length);
        result[8 + sps.length + 0] = 0x01;
        result[8 + sps.length + 1] = (byte) (pps.length >> 8);
        result[8 + sps.length + 2] = (byte) (pps.length & 0xff);
        System.arraycopy(pps.array, pps.offset, result, 8 + sps.length + 1 + 2, pps.length);
        return result;
    }

    public static byte[] buildAvcRecord(byte[] sps, byte[] pps) {
        return buildAvcRecord(new ByteArray(sps), new ByteArray(pps));
    }

    public static ByteArray getSps(ByteArray frame) {
        // Reads the SPS length that buildAvcRecord stores at bytes 6 and 7; the SPS itself starts
        // at byte 8.
        int length = ByteUtil.readInt16(frame.array, frame.offset + 6);
        return new ByteArray(frame.array, frame.offset + 8, length);
    }

    public static ByteArray getSps(byte[] payload) {
        return getSps(new ByteArray(payload));
    }

    /**
     * IDs without a name, including CODEC_RESERVED, give null.
     */
    public static String getCodecName(int codecId) {
        switch (codecId) {
            default:
                return null;
            case CODEC_H261:
                return "H.261";
            case CODEC_MPEG2:
                return "MPEG2 Part 2 (H.262)";
            case CODEC_H263:
                return "H.263";
            case CODEC_H264:
                return "H.264";
            case CODEC_H265:
                return "H.265";
            case CODEC_MJPEG:
                return "MJPEG";
            case CODEC_MPEG1:
                return "MPEG1";
            case CODEC_H263_SORENSON:
                return "H.263 Sorenson";
            case CODEC_MPEG4:
                return "MPEG4 Part 2";
            case CODEC_THEORA:
                return "Theora";
            case CODEC_MS_RLE:
                return "Microsoft RLE";
            case CODEC_QT_RLE:
                return "QuickTime RLE";
            case CODEC_FLASH_SV1:
                return "Flash Screen Video 1";
            case CODEC_FLASH_SV2:
                return "Flash Screen Video 2";
            case CODEC_TECHSMITH:
                return "Techsmith Screen Capture Codec";
            case CODEC_VP6:
                return "VP6";
            case CODEC_VP8:
                return "VP8";
            case CODEC_VP9:
                return "VP9";
        }
    }

    public static boolean isKeyFrame(int codecId, ByteArray packet) {
        switch (codecId) {
            default:
                return false;
            case CODEC_H264:
                // Walks 4-byte length-prefixed NAL units. Type 5 in the low 5 bits of a NAL header
                // marks an IDR slice.
                for (int pos = 0; pos < packet.length; ) {
                    int length = ByteUtil.readInt32(packet.array, packet.offset + pos);
                    pos += 4;
                    int type = (packet.array[packet.offset + pos] & ((1 << 5) - 1));
                    if (type == 0x05) {
                        return true;
                    }
                    pos += length;
                }
                return false;
            case CODEC_MJPEG:
                // Every MJPEG frame counts as a key frame.
                return true;
            case CODEC_VP8:
                // Bit 0 of a VP8 frame tag is 0 for key frames.
                return (packet.array[packet.offset + 0] & 1) == 0;
        }
    }

    public static int readDimensionsAtOffset1(byte[] packet) {
        return readDimensionsAtOffset1(new ByteArray(packet));
    }

    public static int readDimensionsAtOffset1(ByteArray packet) {
        // Reads two 16-bit fields at offsets 1 and 3 and keeps the low 12 bits of each.
        return packShorts(ByteUtil.readInt16(packet.array, packet.offset + 1) & 0xfff, ByteUtil.readInt16(packet.array, packet.offset + 3) & 0xfff);
    }

    public static ByteArray getPps(ByteArray frame) {
        // The 8 header bytes, the SPS and one PPS-count byte put the PPS length at 9 + SPS length.
        int position = 9 + ByteUtil.readInt16(frame.array, frame.offset + 6);
        int length = ByteUtil.readInt16(frame.array, frame.offset + position);
        return new ByteArray(frame.array, frame.offset + position + 2, length);
    }

    public static ByteArray getPps(byte[] payload) {
        return getPps(new ByteArray(payload));
    }

    public static int readFirstExpGolomb(ByteArray data) {
        // Decodes from the first bit of data.
        return readExpGolomb(new BitStreamReader(data));
    }

    public static int readSpsDimensions(ByteArray data) {
        // When data has the buildAvcRecord layout, offset 9 skips the 8-byte record header and the
        // SPS NAL header byte. profile_idc is read first, then two bytes are skipped.
        BitStreamReader reader = new BitStreamReader(data.array, data.offset + 9, data.length - 9);
        int profileIdc = reader.readByte();
        reader.readByte();
        reader.readByte();
        readExpGolomb(reader);
        // For these profile_idc values the code skips a chroma format value, one more bit when
        // that value is 3, two exp-Golomb values and one bit.
        switch (profileIdc) {
            case 44:
            case 83:
            case 86:
            case 100:
            case 110:
            case 122:
            case 244:
                int chromaFormatIdc = readExpGolomb(reader);
                if (chromaFormatIdc == 3) {
                    reader.readBit();
                }
                readExpGolomb(reader);
                readExpGolomb(reader);
                reader.readBit();
                break;
        }
        readExpGolomb(reader);
        int picOrderCntType = readExpGolomb(reader);
        // Type 0 has one value to skip. Type 1 has a bit, two values and a counted list. Other
        // types have nothing to skip.
        switch (picOrderCntType) {
            case 0:
                readExpGolomb(reader);
                break;
            case 1:
                reader.readBit();
                readExpGolomb(reader);
                readExpGolomb(reader);
                int cycleLen = readExpGolomb(reader);
                for (int i = 0; i < cycleLen; i++) {
                    readExpGolomb(reader);
                }
                break;
        }
        readExpGolomb(reader);
        reader.readBit();
        int picWidthInMbsMinus1 = readExpGolomb(reader);
        int picHeightInMapUnitsMinus1 = readExpGolomb(reader);
        int frameMbsOnlyFlag = reader.readBit();
        // Sizes are whole macroblocks of 16 pixels, and when frameMbsOnlyFlag is 0 each map unit
        // covers two rows. Example: 79, 44 and flag 1 give 1280 × 720.
        return packShorts((picWidthInMbsMinus1 + 1) * 16, (2 - frameMbsOnlyFlag) * (picHeightInMapUnitsMinus1 + 1) * 16);
    }

    public static int readSpsDimensions(byte[] payload) {
        return readSpsDimensions(new ByteArray(payload));
    }

    public static int readFlashScreenDimensions(byte[] payload) {
        return readFlashScreenDimensions(new ByteArray(payload));
    }

    public static int readFlashScreenDimensions(ByteArray payload) {
        // The low 12 bits of each 16-bit field are kept. Example: 0x1280 gives 640.
        return packShorts(ByteUtil.readInt16(payload.array, payload.offset) & 0xfff, ByteUtil.readInt16(payload.array, payload.offset + 2) & 0xfff);
    }

    public static int readVp8Dimensions(byte[] payload) {
        return readVp8Dimensions(new ByteArray(payload));
    }

    public static int readVp8Dimensions(ByteArray payload) {
        // The little-endian fields at offsets 6 and 8 follow the 3-byte frame tag and 3-byte start
        // code of a VP8 key frame. The top 2 bits of each field are dropped.
        return packShorts(ByteUtil.readInt16LE(payload.array, payload.offset + 6) & 0x3fff, ByteUtil.readInt16LE(payload.array, payload.offset + 8) & 0x3fff);
    }
}
