package com.quanoria.uv.media.core;

import rtp.ByteArrayFactory;

import com.quanoria.io.ByteArray;

/**
 * Audio codecs.
 */
public final class AudioCodec {

    /** Unknown. */
    public final static int UNKNOWN = -1;

    /** Advanced Audio Coding. */
    public final static int AAC = 3210752;

    /** MPEG Audio Layer 3. */
    public final static int MP3 = 3207552;

    /** MPEG-4 Audio. */
    public final static int MP4A = 3210752;

    /** Moving Picture Experts Group (MPEG) audio. */
    public final static int MPGA = 3207552;

    /** G.726. */
    public final static int G726 = 115808;

    /** Nellymoser Asao. */
    public final static int NELLYMOSER_ASAO = 3424978;

    /** PCM audio. */
    public final static int PCMA = 3941121;

    /** Pulse Code Modulation (PCM) audio. */
    public final static int PCMU = 3941140;

    /** Speex. */
    public final static int SPEEX = 4780311;

    /** Vorbis. */
    public final static int VORBIS = 4780312;

    /** Opus interactive audio codec. */
    public final static int OPUS = 3940899;

    /** AC3. */
    public final static int AC3 = 11712;

    /**
     * @see ByteArrayFactory#readAc3Info(ByteArray)
     */
    public static int getAc3Info(final ByteArray data) {
        // Each getter only forwards to ByteArrayFactory and never checks that the data really
        // belongs to the named codec.
        return ByteArrayFactory.readAc3Info(data);
    }

    /**
     * @see ByteArrayFactory#readAc3Info(byte[])
     */
    public static int getAc3Info(final byte[] data) {
        return ByteArrayFactory.readAc3Info(data);
    }

    /**
     * @see ByteArrayFactory#readG7xxInfo(ByteArray)
     */
    public static int getG711aInfo(final ByteArray data) {
        // G.711 A-law, G.711 mu-law and G.726 all use the same reader, so the result does not tell
        // these codecs apart. The caller must already know which codec it has.
        return ByteArrayFactory.readG7xxInfo(data);
    }

    /**
     * @see ByteArrayFactory#readG7xxInfo(byte[])
     */
    public static int getG711aInfo(final byte[] data) {
        return ByteArrayFactory.readG7xxInfo(data);
    }

    /**
     * @see ByteArrayFactory#readG7xxInfo(ByteArray)
     */
    public static int getG711muInfo(final ByteArray data) {
        return ByteArrayFactory.readG7xxInfo(data);
    }

    /**
     * @see ByteArrayFactory#readG7xxInfo(byte[])
     */
    public static int getG711muInfo(final byte[] data) {
        return ByteArrayFactory.readG7xxInfo(data);
    }

    /**
     * @see ByteArrayFactory#readG7xxInfo(ByteArray)
     */
    public static int getG726Info(final ByteArray data) {
        return ByteArrayFactory.readG7xxInfo(data);
    }

    /**
     * @see ByteArrayFactory#readG7xxInfo(byte[])
     */
    public static int getG726Info(final byte[] data) {
        return ByteArrayFactory.readG7xxInfo(data);
    }

    /**
     * Returns the specified audio information as a string: the upper 8 bits
     * and the lower 24 bits separated by 'x'.
     * 
     * @param info
     *            the value to format
     * @return the formatted information
     * @see #getMp3Info(byte[])
     * @see #getMp4aInfo(byte[])
     */
    public static String getInfo(final int info) {
        // The shift is arithmetic, but the upper byte is masked afterwards, so the sign never
        // carries into the first number. For example, 0x02003E80 gives "2x16000" and UNKNOWN (-1)
        // gives "255x16777215".
        return (info >> 24 & 0xff) + "x" + (info & 0xffffff);
    }

    /**
     * @see ByteArrayFactory#readMp3Info(ByteArray)
     */
    public static int getMp3Info(final ByteArray data) {
        return ByteArrayFactory.readMp3Info(data);
    }

    /**
     * @see ByteArrayFactory#readMp3Info(byte[])
     */
    public static int getMp3Info(final byte[] data) {
        return ByteArrayFactory.readMp3Info(data);
    }

    /**
     * @see ByteArrayFactory#readMp4aInfo(ByteArray, boolean)
     */
    public static int getMp4aInfo(final ByteArray data) {
        // Without an explicit flag the moof variant (true) is used. The byte[] overload does the
        // same.
        return getMp4aInfo(data, true);
    }

    /**
     * @see ByteArrayFactory#readMp4aInfo(ByteArray, boolean)
     */
    public static int getMp4aInfo(final ByteArray data, final boolean moof) {
        return ByteArrayFactory.readMp4aInfo(data, moof);
    }

    /**
     * @see ByteArrayFactory#readMp4aInfo(byte[], boolean)
     */
    public static int getMp4aInfo(final byte[] data) {
        return getMp4aInfo(data, true);
    }

    /**
     * @see ByteArrayFactory#readMp4aInfo(byte[], boolean)
     */
    public static int getMp4aInfo(final byte[] data, final boolean moof) {
        return ByteArrayFactory.readMp4aInfo(data, moof);
    }

    /**
     * @see ByteArrayFactory#readVorbisInfo(ByteArray)
     */
    public static int getVorbisInfo(final ByteArray data) {
        return ByteArrayFactory.readVorbisInfo(data);
    }

    /**
     * @see ByteArrayFactory#readVorbisInfo(byte[])
     */
    public static int getVorbisInfo(final byte[] data) {
        return ByteArrayFactory.readVorbisInfo(data);
    }

    /**
     * Holds constants and static helpers only and is never instantiated. AAC equals MP4A and MP3
     * equals MPGA, so one switch cannot list both names of a pair.
     */
    private AudioCodec() {
        super();
    }

}
