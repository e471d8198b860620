/*
 * Converts between the player library's codec ids with their config bytes and Android MediaFormat
 * objects. createMediaFormat picks the MIME type for each codec and unpacks sample rate and
 * channels, or width and height, from the library's info ints. For AAC and H.264 it attaches the
 * config as csd buffers, with SPS and PPS each prefixed by a 4-byte start code.
 * createMediaTrackInfo goes the other way, for H.264 and AAC only, and strips the start code or
 * length prefix from the H.264 buffers.
 */
package com.altadex.subview.camera;

import android.media.MediaFormat;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;

import java.nio.ByteBuffer;

public final class MediaFormatFactory {

    /**
     * Annex B start code placed in front of the SPS and PPS.
     */
    private static final byte[] PREFIX_00000001 = { 0x00, 0x00, 0x00, 0x01 };

    /**
     * MediaFormat keys for codec-specific data: csd-0 holds the AAC config or the H.264 SPS, and
     * csd-1 holds the H.264 PPS.
     */
    private static final String CSD_0 = "csd-0";
    private static final String CSD_1 = "csd-1";
    private static final String CSD_2 = "csd-2";

    public static MediaFormat createMediaFormat(final MediaTrackInfo info) {
        return createMediaFormat(info.codec, info.codecConfig);
    }

    public static MediaFormat createMediaFormat(final int codec, final byte[] codecConfig) {
        return createMediaFormat(codec, new ByteArray(codecConfig));
    }

    /**
     * Unknown codecs give null. MPEG2, H263 and MPEG4 get only a MIME type, with no size or
     * config.
     */
    public static MediaFormat createMediaFormat(final int codec, final ByteArray codecConfig) {

        MediaFormat mediaFormat;

        switch (codec) {

            case AudioCodec.MP3:
                mediaFormat = createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, AudioCodec.getMp3Info(codecConfig));
                break;
            case AudioCodec.AAC:
                mediaFormat = createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, AudioCodec.getMp4aInfo(codecConfig));
                // wrap shares the config's backing array and uses its offset/length window, so the
                // bytes are not copied.
                mediaFormat.setByteBuffer(CSD_0, ByteBuffer.wrap(codecConfig.array, codecConfig.offset, codecConfig.length));
                break;

            case VideoCodec.MPEG2:
                mediaFormat = new MediaFormat();
                mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_MPEG2);
                break;
            case VideoCodec.H263:
                mediaFormat = new MediaFormat();
                mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_H263);
                break;
            case VideoCodec.H264:
                mediaFormat = createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VideoCodec.getH264Info(codecConfig));
                // The SPS and PPS are each extracted from the config and start-code prefixed, as
                // csd-0 and csd-1.
                mediaFormat.setByteBuffer(CSD_0, ByteBuffer.wrap(join(PREFIX_00000001, VideoCodec.getH264Sps(codecConfig))));
                mediaFormat.setByteBuffer(CSD_1, ByteBuffer.wrap(join(PREFIX_00000001, VideoCodec.getH264Pps(codecConfig))));
                break;
            case VideoCodec.H265:
                mediaFormat = createVideoFormat( MediaFormat.MIMETYPE_VIDEO_HEVC, VideoCodec.getH265Info(codecConfig));
                break;
            case VideoCodec.MPEG4:
                mediaFormat = new MediaFormat();
                mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_MPEG4);
                break;
            case VideoCodec.VP8:
                mediaFormat = createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP8, VideoCodec.getVp8Info(codecConfig));
                break;
            case VideoCodec.VP9:
                mediaFormat = createVideoFormat(MediaFormat.MIMETYPE_VIDEO_VP9, VideoCodec.getVp9Info(codecConfig));
                break;

            default:
                mediaFormat = null;
                break;
        }

        return mediaFormat;
    }

    /**
     * Returns null for any MIME type other than AVC or AAC; the MIME comparison ignores case.
     */
    public static MediaTrackInfo createMediaTrackInfo(final int trackNumber, final MediaFormat mediaFormat) {

        MediaTrackInfo mediaTrackInfo;

        final String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);

        if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(mimeType)) {
            mediaTrackInfo = new MediaTrackInfo(trackNumber, MediaTrackInfo.VIDEO, VideoCodec.H264, getH264CodecConfig(mediaFormat));
        } else if (MediaFormat.MIMETYPE_AUDIO_AAC.equalsIgnoreCase(mimeType)) {
            mediaTrackInfo = new MediaTrackInfo(trackNumber, MediaTrackInfo.AUDIO, AudioCodec.AAC, getAacCodecConfig(mediaFormat));
        } else {
            mediaTrackInfo = null;
        }

        return mediaTrackInfo;
    }

    public static byte[] getAacCodecConfig(final MediaFormat mediaFormat) {
        return getByteArray(mediaFormat.getByteBuffer(CSD_0));
    }

    public static byte[] getH264CodecConfig(final MediaFormat mediaFormat) {
        final ByteArray sps = getH264ConfigNalUnit(mediaFormat.getByteBuffer(CSD_0));
        final ByteArray pps = getH264ConfigNalUnit(mediaFormat.getByteBuffer(CSD_1));
        return VideoCodec.getH264CodecConfig(sps, pps);
    }

    /**
     * Reads the first 4 bytes as a big-endian int: 1 means a 00 00 00 01 start code, and a value
     * equal to the remaining length means a length prefix; either one is dropped. For example, 12
     * bytes beginning 00 00 00 08 give 8 = 12-4, so bytes 4 to 11 are returned. The buffer must
     * hold at least 4 bytes or readIntBE throws.
     */
    public static ByteArray getH264ConfigNalUnit(final ByteBuffer buffer) {
        final byte[] array = getByteArray(buffer);
        final int lengthCandidate = readIntBE(array, 0);
        // Strip a leading start code or length prefix
        return lengthCandidate == 1 || lengthCandidate == array.length - 4 ? new ByteArray(array, 4, array.length - 4) : new ByteArray(array);
    }

    /**
     * Copies the prefix, then the content's offset/length window, into a new array.
     */
    public static byte[] join(final byte[] prefix, final ByteArray content) {
        final byte[] result = new byte[prefix.length + content.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(content.array, content.offset, result, prefix.length, content.length);
        return result;
    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258.
     */
    private static int readIntBE(final byte[] array, final int offset) {
        return ((array[offset + 0] & 0xFF) << 24) + ((array[offset + 1] & 0xFF) << 16) + ((array[offset + 2] & 0xFF) << 8) + ((array[offset + 3] & 0xFF) << 0);
    }

    /**
     * Copies all remaining bytes and advances the buffer's position to its limit.
     */
    private static byte[] getByteArray(final ByteBuffer buffer) {
        final byte[] array = new byte[buffer.remaining()];
        buffer.get(array);
        return array;
    }

    /**
     * The top 8 bits hold the channel count and the low 24 the sample rate; for example,
     * 0x0200AC44 gives 44100 Hz and 2 channels.
     */
    private static MediaFormat createAudioFormat(final String mimeType, final int info) {

        final int sampleRate = info & 0xFFFFFF;
        final int channelCount = info >> 24 & 0xFF;

        return MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
    }

    /**
     * The high 16 bits hold the width and the low 16 the height; for example, 0x050002D0 gives
     * 1280 x 720.
     */
    private static MediaFormat createVideoFormat(final String mimeType, final int info) {

        final int width = info >> 16 & 0xFFFF;
        final int height = info >> 0 & 0xFFFF;

        final MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

        return mediaFormat;
    }

    private MediaFormatFactory() {
    }
}
