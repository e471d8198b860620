package com.quanoria.uv.client.rtsp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Licence key of the RTSP client.
 *
 * The key is checked in RtspClient.connect, right after OPTIONS, by PackedText.verifyChecksum.
 * That check refuses every key: no key is made and nothing passes it. This class only hands the
 * key on.
 */
public final class License {

    private License() {
    }

    /**
     * Hands the key to {@link RtspClient#setLicenseKey(byte[])} as 25 bytes (cut or zero-padded).
     * Does no I/O and throws nothing for any string; null is ignored.
     */
    public static void setKey( final String key ) {
        if( key != null ) {
            RtspClient.setLicenseKey( Arrays.copyOf( key.getBytes( StandardCharsets.UTF_8 ), 25 ) );
        }
    }
}
