package com.quanoria.uv.media.core;

/**
 * Stream and container codes fill the consecutive range 0x03001001..0x0300100f, one value per
 * constant. They differ from the AudioCodec and VideoCodec values of the same name, so the
 * families must not be mixed.
 */
public final class StreamCodec {

    /** Unknown. */
    public final static int UNKNOWN = -1;

    /** AAC stream. */
    public final static int AAC = 50335745;// 0x03001001

    /** AC3 stream. */
    public final static int AC3 = 50335746;// 0x03001002

    /** ASF stream. */
    public final static int ASF = 50335747;// 0x03001003

    /** Adobe Flash Video (FLV). */
    public final static int FLV = 50335748;// 0x03001004

    /** MPEG-2 Video. */
    public final static int H262 = 50335749;// 0x03001005

    /** H.263 video format. */
    public final static int H263 = 50335750;// 0x03001006

    /** H.264. */
    public final static int H264 = 50335751;// 0x03001007

    /** H.265. */
    public final static int H265 = 50335752;// 0x03001008

    public final static int INF = 50335753;// 0x03001009

    public final static int MATROSKA = 50335754;// 0x0300100a

    public final static int MP3 = 50335755;// 0x0300100b

    public final static int MPEG4 = 50335756;// 0x0300100c

    public final static int MPEG_TS = 50335757;// 0x0300100d

    public final static int OGG = 50335758;// 0x0300100e

    public final static int WEBM = 50335759;// 0x0300100f

    private StreamCodec() {
        super();
    }

}
