/*
 * Creates a configured MediaCodec decoder for a codec id and its config bytes, taking the format
 * and MIME type from MediaFormatFactory.
 */
package com.altadex.subview.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

public final class MediaCodecFactory {

    /**
     * Any failure, including an unknown codec whose format is null, is caught: a half-built codec
     * is released and null is returned.
     */
    public static MediaCodec createDecoder(final int codec, final byte[] codecConfig, final Surface surface) {
        final MediaFormat mediaFormat = MediaFormatFactory.createMediaFormat(codec, codecConfig);
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
            mediaCodec.configure(mediaFormat, surface, null, 0);
        } catch (Exception e) {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            mediaCodec = null;
        }
        return mediaCodec;
    }

    private MediaCodecFactory() {
    }
}
