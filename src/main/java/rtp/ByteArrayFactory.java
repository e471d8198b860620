/*
 * Reads channel count and sample rate from audio configurations and frame headers: 4-byte
 * descriptors, MPEG-4 AudioSpecificConfig, AC-3 sync frames, MPEG audio headers and Vorbis
 * identification headers. Each result is one int built by pack, or UNKNOWN (-1) when the input is
 * null, too short or not recognized. Each ByteArray overload turns the window into an array with
 * toArray and defers to the byte[] form. A private BitStream reads the big-endian bit fields for
 * the MPEG-4 and AC-3 parsers.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.AudioCodec;

/**
 * Audio codec configuration. An audio info value packs the channel count in the upper 8 bits and
 * the sample rate in the lower 24; -1 means unknown.
 */
public final class ByteArrayFactory {

    private static final int UNKNOWN = -1;
    private static final int[] AAC_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
    private static final int[] AC3_RATES = { 48000, 44100, 32000 };
    private static final int[] AC3_CHANNELS = { 2, 1, 2, 3, 3, 4, 4, 5 };
    private static final int[] MPEG1_RATES = { 44100, 48000, 32000 };

    private ByteArrayFactory() {
    }

    public static int pack( final int channels, final int rate ) {
        // Channels take bits 24-31 and the rate bits 0-23, so pack(2, 44100) is 0x0200AC44. A rate
        // above 0xFFFFFF loses its high bits.
        return ( channels << 24 ) | ( rate & 0xFFFFFF );
    }

    public static int channelsOf( final int info ) {
        return info >>> 24;
    }

    public static int sampleRateOf( final int info ) {
        return info & 0xFFFFFF;
    }

    /** A descriptor of the given length starting with the packed channels and rate. */
    public static byte[] create( final int length, final int channels, final int rate ) {
        final byte[] b = new byte[length];
        ByteUtil.writeInt( b, 0, pack( channels, rate ) );
        return b;
    }

    /** Info of a descriptor made by {@link #create(int, int, int)}. */
    public static int readG7xxInfo( final byte[] data ) {
        return data == null || data.length < 4 ? UNKNOWN : ByteUtil.readInt( data, 0 );
    }

    public static int readG7xxInfo( final ByteArray data ) {
        return readG7xxInfo( data == null ? null : data.toArray() );
    }

    /**
     * Info of an MPEG-4 AudioSpecificConfig. With sbr, an SBR config (object type 5) reports its
     * extension (output) rate.
     */
    public static int readMp4aInfo( final byte[] data, final boolean sbr ) {
        if( data == null || data.length < 2 ) return UNKNOWN;
        final BitStream in = new BitStream( data );
        int objectType = in.bits( 5 );
        if( objectType == 31 ) objectType = 32 + in.bits( 6 );
        int rate = aacRate( in );
        final int channels = in.bits( 4 );
        // For object type 5, the extension sampling frequency follows the channel field. It
        // replaces the core rate only when sbr is asked for and at least 4 bits remain.
        if( objectType == 5 && sbr && in.left() >= 4 ) rate = aacRate( in );
        // A negative left() means the fields ran past the data, so a truncated config gives
        // UNKNOWN. For example, bytes 0x12 0x10 read object type 2, rate index 4 (44100) and 2
        // channels, giving pack(2, 44100).
        return rate < 0 || in.left() < 0 ? UNKNOWN : pack( channels, rate );
    }

    public static int readMp4aInfo( final ByteArray data, final boolean sbr ) {
        return readMp4aInfo( data == null ? null : data.toArray(), sbr );
    }

    private static int aacRate( final BitStream in ) {
        final int index = in.bits( 4 );
        // Index 15 means an explicit 24-bit rate follows. Indexes 13 and 14 lie past the table and
        // give -1.
        return index == 15 ? in.bits( 24 ) : index < AAC_RATES.length ? AAC_RATES[index] : -1;
    }

    public static int packAacConfig( final byte[] config, final boolean sbr ) {
        return readMp4aInfo( config, sbr );
    }

    /** Info of an AC-3 sync frame header. */
    public static int readAc3Info( final byte[] data ) {
        // Requires the 0x0B 0x77 sync word and 7 bytes, which cover every field read below.
        if( data == null || data.length < 7 || ( data[0] & 0xFF ) != 0x0B || ( data[1] & 0xFF ) != 0x77 ) return UNKNOWN;
        final int fscod = ( data[4] & 0xFF ) >> 6;
        if( fscod == 3 ) return UNKNOWN;
        final BitStream in = new BitStream( data );
        // Skips the 40 bits of sync word, CRC and fscod/frame size code, then bsid and bsmod, to
        // reach acmod.
        in.bits( 40 + 5 + 3 );
        final int acmod = in.bits( 3 );
        if( ( acmod & 1 ) != 0 && acmod != 1 ) in.bits( 2 );
        if( ( acmod & 4 ) != 0 ) in.bits( 2 );
        if( acmod == 2 ) in.bits( 2 );
        final int lfe = in.bits( 1 );
        // For example, acmod 7 with lfe 1 gives 5 + 1 = 6 channels.
        return pack( AC3_CHANNELS[acmod] + lfe, AC3_RATES[fscod] );
    }

    public static int readAc3Info( final ByteArray data ) {
        return readAc3Info( data == null ? null : data.toArray() );
    }

    public static int packAc3Config( final byte[] config ) {
        return readAc3Info( config );
    }

    /** Info of an MPEG audio frame header. */
    public static int readMp3Info( final byte[] data ) {
        if( data == null || data.length < 4 || ( data[0] & 0xFF ) != 0xFF || ( data[1] & 0xE0 ) != 0xE0 ) return UNKNOWN;
        final int version = ( data[1] >> 3 ) & 3;
        final int rateIndex = ( data[2] >> 2 ) & 3;
        if( version == 1 || rateIndex == 3 ) return UNKNOWN;
        // Version 3 keeps the MPEG-1 rate, 2 halves it and 0 quarters it, so rate index 1 with
        // version 2 gives 48000 >> 1 = 24000.
        final int rate = MPEG1_RATES[rateIndex] >> ( version == 3 ? 0 : version == 2 ? 1 : 2 );
        // Channel mode 3 is reported as 1 channel and every other mode as 2.
        return pack( ( ( data[3] >> 6 ) & 3 ) == 3 ? 1 : 2, rate );
    }

    public static int readMp3Info( final ByteArray data ) {
        return readMp3Info( data == null ? null : data.toArray() );
    }

    /** Info of the Vorbis identification header found in the data. */
    public static int readVorbisInfo( final byte[] data ) {
        final byte[] id = { 1, 'v', 'o', 'r', 'b', 'i', 's' };
        // Scans every offset for the 7-byte marker, but only where 16 bytes remain for the fields
        // read after it.
        for( int i = 0; data != null && i + 16 <= data.length; i++ ) {
            int k = 0;
            while( k < id.length && data[i + k] == id[k] ) k++;
            if( k == id.length ) {
                // The rate is read little-endian from the low three bytes, so 0x44 0xAC 0x00 gives
                // 44100. The channel count is the byte at offset 11.
                final int rate = ( data[i + 12] & 0xFF ) | ( data[i + 13] & 0xFF ) << 8 | ( data[i + 14] & 0xFF ) << 16;
                return pack( data[i + 11] & 0xFF, rate );
            }
        }
        return UNKNOWN;
    }

    public static int readVorbisInfo( final ByteArray data ) {
        return readVorbisInfo( data == null ? null : data.toArray() );
    }

    public static String getCodecName( final int codec ) {
        switch( codec ) {
            case AudioCodec.AAC: return "AAC";
            case AudioCodec.MP3: return "MP3";
            case AudioCodec.G726: return "G726";
            case AudioCodec.NELLYMOSER_ASAO: return "NELLYMOSER";
            case AudioCodec.PCMA: return "PCMA";
            case AudioCodec.PCMU: return "PCMU";
            case AudioCodec.SPEEX: return "SPEEX";
            case AudioCodec.VORBIS: return "VORBIS";
            case AudioCodec.OPUS: return "OPUS";
            case AudioCodec.AC3: return "AC3";
            default: return null;
        }
    }

    public static boolean isAudioCodec( final int codec ) {
        return getCodecName( codec ) != null;
    }

    /** Reads big-endian bit fields; reading past the end gives zeros and makes left() negative. */
    private static final class BitStream {
        private final byte[] data;
        private int pos = 0;

        BitStream( final byte[] data ) {
            this.data = data;
        }

        int bits( final int n ) {
            int v = 0;
            for( int i = 0; i < n; i++, pos++ ) {
                // Bit pos counts from the most significant bit of data[0]. Positions past the end
                // read as 0 but still advance pos.
                final int bit = pos < data.length * 8 ? ( data[pos >> 3] >> ( 7 - ( pos & 7 ) ) ) & 1 : 0;
                v = ( v << 1 ) | bit;
            }
            return v;
        }

        int left() {
            return data.length * 8 - pos;
        }
    }
}
