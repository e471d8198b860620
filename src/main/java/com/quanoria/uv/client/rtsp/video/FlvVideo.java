/*
 * Turns decoded audio and video samples into FLV tag payloads and hands them to a MediaSink2, by
 * default an AsyncMediaSink over an FlvFileWriter. Before the first sample of each kind it may
 * emit a header sample built from a fixed prefix plus the track's codec config. Each later sample
 * is wrapped with a fixed tag chosen from its codec and, for H.264, from its data tag. Two flags
 * make the headers one-shot, and teardown and release both close the sink.
 */
package com.quanoria.uv.client.rtsp.video;

import rtp.AsyncMediaSink;
import rtp.ByteUtils;
import rtp.FlvFileWriter;
import rtp.MediaSink2;
import rtp.RtspConnection;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

import java.util.concurrent.Executors;

public final class FlvVideo implements IVideo
{
    /**
     * Prefix put in front of the AAC codec config to form the one-time audio header.
     */
    private static final byte[] audioHeaderPrefix = new byte[]
    {
        (byte) '\u00AF' , 0
    };

    private static final ByteArray aacTag                = new ByteArray( new byte[]
                                                                          {
        (byte) '\u00AF' , 1
                                                                          } );

    private static final ByteArray pcmaTag               = new ByteArray( new byte[]
                                                                          {
        (byte) 'r'
                                                                          } );

    private static final ByteArray pcmuTag               = new ByteArray( new byte[]
                                                                          {
        (byte) '\u0082'
                                                                          } );

    private static final ByteArray speexTag              = new ByteArray( new byte[]
                                                                          {
        (byte) '\u00B6'
                                                                          } );

    /**
     * Prefix put in front of the H.264 codec config to form the one-time video header.
     */
    private static final byte[]    videoHeaderPrefix     = new byte[]
                                                                          {
        0x17 , 0 , 0 , 0 , 0
                                                                          };

    private static final ByteArray avcKeyFrameTag        = new ByteArray( new byte[]
                                                                          {
        0x17 , 1 , 0 , 0 , 0
                                                                          } );

    private static final ByteArray avcFrameTag           = new ByteArray( new byte[]
                                                                          {
        0x27 , 1 , 0 , 0 , 0
                                                                          } );

    /**
     * Cleared by the first audio sample whatever its codec, so an audio header is written at most
     * once and only if that first sample is AAC.
     */
    private boolean                audioConfigPending    = true;

    private boolean                videoConfigPending    = true;

    private final MediaSink2       output;

    public FlvVideo( final MediaSink2 output )
    {
        this.output = output;
    }

    public FlvVideo( final String name ) throws Exception
    {
        // A bare name gives an asynchronous sink with buffer size -1, while the name-and-size
        // overload below defaults to synchronous.
        this( name , false );
    }

    public FlvVideo( final String name , final int bufferSize ) throws Exception
    {
        this( name , bufferSize , true );
    }

    /**
     * Synchronous mode passes no executor; otherwise a new single-thread executor for FLV writing
     * is created, and the last argument is true exactly when that executor exists.
     */
    public FlvVideo( final String name , final int bufferSize , final boolean synchronous ) throws Exception
    {
        this
        (
            new AsyncMediaSink
            (
                new FlvFileWriter( name , false , bufferSize ) ,
                synchronous ? null : Executors.newSingleThreadExecutor( RtspConnection.newThreadFactory( "video-flv" ) ) ,
                !synchronous
            )
        );
    }

    public FlvVideo( final String name , final boolean synchronous ) throws Exception
    {
        this( name , -1 , synchronous );
    }

    /**
     * Maps an audio codec to its fixed tag; any codec outside AAC, PCMA, PCMU and SPEEX yields
     * null, and its samples are dropped.
     */
    private static ByteArray tagFor( final int codec )
    {
        final ByteArray tag;

        switch ( codec )
        {
            case AudioCodec.AAC:
            {
                tag = aacTag;

                break;
            }

            case AudioCodec.PCMA:
            {
                tag = pcmaTag;

                break;
            }

            case AudioCodec.PCMU:
            {
                tag = pcmuTag;

                break;
            }

            case AudioCodec.SPEEX:
            {
                tag = speexTag;

                break;
            }

            default:
            {
                tag = null;
            }
        }

        return tag;
    }

    private static MediaData createTagData( final ByteArray tag , final MediaData data )
    {
        // The tag's first byte is passed as the integer argument, alongside the tag bytes and the
        // original sample.
        return MediaDataFactory.create( tag.array[ tag.offset ] , tag , data );
    }

    private static MediaData createHeaderData( final byte[] header )
    {
        // Header samples are created with zero for both numeric arguments.
        return MediaDataFactory.create( 0 , 0L , new ByteArray( header ) );
    }

    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data )
    {
        // Track types other than AUDIO and VIDEO match no case and are ignored.
        switch ( trackInfo.type )
        {
            case MediaTrackInfo.AUDIO:
            {
                if ( audioConfigPending )
                {
                    audioConfigPending = false;

                    switch ( trackInfo.codec )
                    {
                        case AudioCodec.AAC:
                        {
                            output.writeAudio( createHeaderData( ByteUtils.concat( audioHeaderPrefix ,
                                                                                trackInfo.codecConfig ) ) );

                            break;
                        }
                    }
                }

                final ByteArray tag = tagFor( trackInfo.codec );

                if ( tag != null )
                {
                    output.writeAudio( createTagData( tag , data ) );
                }

                break;
            }

            case MediaTrackInfo.VIDEO:
            {
                // Only an H.264 first video sample produces a header; the flag is cleared either
                // way.
                if ( videoConfigPending )
                {
                    videoConfigPending = false;

                    switch ( trackInfo.codec )
                    {
                        case VideoCodec.H264:
                        {
                            output.writeVideo( createHeaderData( ByteUtils.concat( videoHeaderPrefix ,
                                                                                trackInfo.codecConfig ) ) );

                            break;
                        }
                    }
                }

                // Video codecs other than H.264 produce no output.
                switch ( trackInfo.codec )
                {
                    case VideoCodec.H264:
                    {
                        // The low byte of the sample's tag selects the wrapper: 5 picks
                        // avcKeyFrameTag and any other value avcFrameTag, e.g. a tag of 0x105
                        // masks to 5.
                        final int type = data.tag() & 0xFF;
                        final ByteArray tag = ( type == 5 ) ? avcKeyFrameTag : avcFrameTag;

                        output.writeVideo( createTagData( tag , data ) );

                        break;
                    }
                }

            }
        }
    }

    @Override
    public void onPlay( final MediaTrackInfo[] tracksInfo )
    {
        // empty
    }

    @Override
    public void onTeardown()
    {
        // Teardown closes the sink the same way release does.
        release();
    }

    @Override
    public void release()
    {
        output.close();
    }
}
