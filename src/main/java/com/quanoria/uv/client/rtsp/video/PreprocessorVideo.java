/*
 * For H.264 tracks that arrive without a codec config, builds one from the stream before passing
 * samples to the next IVideo. Each sample's four-byte length-prefixed units are scanned: the
 * latest SPS is kept, a PPS is combined with it into a config, and a key-frame unit yields a track
 * info carrying that config. Other codecs and the lifecycle calls pass straight through.
 */
package com.quanoria.uv.client.rtsp.video;

import rtp.ByteArrayMediaData;
import rtp.ByteUtil;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.stream.MediaDataFactory;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;
import com.quanoria.uv.stream.MediaData;

public final class PreprocessorVideo implements IVideo
{
    /**
     * sps keeps the latest type 7 unit seen, across samples; pps holds the config built from it.
     */
    private ByteArray       sps;
    private byte[]          pps;
    private MediaTrackInfo  keyFrameInfo;

    private final IVideo    next;

    public PreprocessorVideo( final IVideo next )
    {
        this.sps = null;
        this.pps = null;
        this.keyFrameInfo = null;

        this.next = next;
    }

    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data ) throws Exception
    {
        switch ( trackInfo.codec )
        {
            case VideoCodec.H264:
            {
                // A track that already has a config needs no scanning and is forwarded as is.
                if ( trackInfo.codecConfig != null )
                {
                    next.onMediaData( trackInfo , data );

                    break;
                }

                // After the first key frame, samples are forwarded whole under keyFrameInfo
                // without being scanned again.
                if ( keyFrameInfo != null )
                {
                    next.onMediaData( keyFrameInfo , data );

                    break;
                }

                final ByteArray mediaDataPayload = MediaDataFactory.getMediaDataPayload( data );
                final byte[] array = mediaDataPayload.array;

                int i = mediaDataPayload.offset;
                int length = mediaDataPayload.length;

                while ( length > 0 )
                {
                    if ( length < 4 )
                    {
                        break;
                    }

                    final int unitLength = ByteUtil.readInt( array , i );

                    // The length must be at least 1 because the unit's first byte is read next; a
                    // bad length ends the scan of this sample.
                    if ( unitLength < 1 || unitLength > length - 4 )
                    {
                        break;
                    }

                    // The low five bits of the unit's first byte give its type, e.g. 0x67 & 31 =
                    // 7; other types seen before the first key frame are dropped.
                    switch ( array[ i + 4 ] & 31 )
                    {
                        case 7:
                        {
                            sps = new ByteArray( array , i + 4 , unitLength );

                            break;
                        }

                        case 8:
                        {
                            // A PPS seen before any SPS is combined with a null sps.
                            pps = VideoCodec.getH264CodecConfig( sps , new ByteArray( array , i + 4 , unitLength ) );

                            break;
                        }

                        case 5:
                        {
                            keyFrameInfo = new MediaTrackInfo( trackInfo.id ,
                                                            trackInfo.type ,
                                                            VideoCodec.H264 ,
                                                            pps ,
                                                            trackInfo.start ,
                                                            trackInfo.duration ,
                                                            trackInfo.frames );

                            // Only this unit, with its four-byte length prefix, is sent,
                            // timestamped with the sample's timestamp; scanning continues, so a
                            // second type 5 unit in the same sample is sent separately.
                            next.onMediaData
                            (
                                keyFrameInfo ,
                                new ByteArrayMediaData
                                (
                                    (int)data.timestamp ,
                                    data.timestamp ,
                                    new ByteArray( array , i , Math.min( unitLength + 4 , length ) )
                                )
                            );

                            break;
                        }
                    }

                    i += unitLength + 4;

                    length -= unitLength + 4;
                }

                break;
            }

            default:
            {
                next.onMediaData( trackInfo , data );
            }
        }
    }

    @Override
    public void onPlay( final MediaTrackInfo[] tracksInfo )
    {
        next.onPlay( tracksInfo );
    }

    @Override
    public void onTeardown()
    {
        next.onTeardown();
    }

    @Override
    public void release()
    {
        next.release();
    }
}
