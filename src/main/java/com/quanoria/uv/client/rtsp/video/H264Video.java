/*
 * Rewrites an H.264 video track into a start-code stream file. The first H.264 sample reads the
 * length-field size, SPS and PPS from the track's codec config and writes each parameter set
 * behind a four-byte start code; every sample is then split into length-prefixed units, each
 * written with a start code in place of its length field.
 */
package com.quanoria.uv.client.rtsp.video;

import rtp.ByteUtil;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

public final class H264Video extends OutputStreamVideo implements IVideo
{
    private static final byte[] startCode = new byte[]
    {
        0 , 0 , 0 , 1
    };

    private byte[]              codecConfig;

    private int                 nalLengthSize;

    public H264Video( final String name ) throws Exception
    {
        super( name );

        this.codecConfig = null;
        this.nalLengthSize = 4;
    }

    /**
     * Sizes 1 and 2 read unsigned values; any other size reads four bytes via ByteUtil.readInt.
     */
    private static int readNalLength( final int size , final byte[] array , final int offset )
    {
        switch ( size )
        {
            case 1:
            {
                return array[ offset ] & 255;
            }

            case 2:
            {
                return ByteUtil.readUnsignedShort( array , offset );
            }

            default:
            {
                return ByteUtil.readInt( array , offset );
            }
        }
    }

    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data ) throws Exception
    {
        if ( trackInfo.type == MediaTrackInfo.VIDEO )
        {
            if ( trackInfo.codec == VideoCodec.H264 )
            {
                // The config is taken from the first sample only; if it is too short or its
                // lengths overrun it, nothing is written and no later sample retries.
                if ( codecConfig == null )
                {
                    codecConfig = trackInfo.codecConfig;

                    if ( codecConfig != null && codecConfig.length >= 8 )
                    {
                        // The low two bits of byte 4 hold the size minus one, so 0xFF gives 3 + 1
                        // = 4.
                        nalLengthSize = ( codecConfig[ 4 ] & 3 ) + 1;

                        final int spsLength = ByteUtil.readUnsignedShort( codecConfig , 6 );

                        // SPS bytes start at 8 and the PPS length sits at 9 + spsLength: with
                        // spsLength 20 the SPS is bytes 8 to 27 and the PPS starts at 31.
                        if ( 9 + spsLength + 2 <= codecConfig.length )
                        {
                            final byte[] sps = new byte[ spsLength ];

                            System.arraycopy( codecConfig , 8 , sps , 0 , sps.length );

                            final int ppsLength = ByteUtil.readUnsignedShort( codecConfig , 9 + sps.length );

                            if ( 9 + sps.length + 2 + ppsLength <= codecConfig.length )
                            {
                                final byte[] pps = new byte[ ppsLength ];

                                System.arraycopy( codecConfig , 9 + sps.length + 2 , pps , 0 , pps.length );

                                output.write( startCode );
                                output.write( sps );
                                output.write( startCode );
                                output.write( pps );
                            }
                        }
                    }
                }

                final ByteArray payload = MediaDataFactory.getMediaDataPayload( data );
                final byte[] array = payload.array;

                int offset = payload.offset;
                int length = payload.length;

                // Sizes above 2 need four readable bytes because readNalLength then reads an int.
                final int headerSize = ( nalLengthSize > 2 ) ? 4 : nalLengthSize;

                while ( length > 0 )
                {
                    if ( length < headerSize )
                    {
                        break;
                    }

                    final int unitLength = readNalLength( nalLengthSize , array , offset );

                    // A negative length or one running past the remaining bytes ends this sample.
                    if ( unitLength < 0 || unitLength > length - nalLengthSize )
                    {
                        break;
                    }

                    output.write( startCode );
                    output.write( array , offset + nalLengthSize , unitLength );

                    // Example: with a 4-byte prefix, a 10-byte payload holding length 6 writes a
                    // start code plus 6 bytes, steps 10 and ends the loop.
                    final int step = unitLength + nalLengthSize;

                    length -= step;
                    offset += step;
                }
            }
        }
    }
}
