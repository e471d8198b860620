/*
 * Picks and builds an IVideo that records a stream to a file named after the caller's base name.
 * Track infos, taken from a presentation or passed directly, are mapped to candidate containers,
 * narrowed to the supported list, and the first remaining one chooses the writer class. With no
 * candidate, or a container that has no writer, a LoggingVideo prints each callback to standard
 * output instead.
 */
package com.quanoria.uv.client.rtsp.video;

import rtp.Preconditions;
import rtp.ContainerMapper;

import com.quanoria.uv.client.rtsp.IPresentation;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaContainer;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.util.Arrays;

public final class VideoFactory
{
    /**
     * Fallback sink that prints every callback, plus the track info and data or the track list,
     * and writes no file.
     */
    static final class LoggingVideo implements IVideo
    {
        private final String         name;
        private final MediaContainer container;

        public LoggingVideo( final String name )
        {
            this.name = name;

            // The only constructor sets container to null, so every log line begins with null.
            this.container = null;
        }

        private void log( final String msg )
        {
            System.out.println( container + " : " + name + " : " + msg + "(*)" );
        }

        @Override
        public void onMediaData( final MediaTrackInfo info , final MediaData data ) throws Exception
        {
            log( "onMediaData" );

            System.out.println( info + " " + data );
        }

        @Override
        public void onPlay( final MediaTrackInfo[] tracksInfo )
        {
            log( "onPlay" );

            System.out.println( Arrays.toString( tracksInfo ) );
        }

        @Override
        public void onTeardown()
        {
            log( "onTeardown" );
        }

        @Override
        public void release()
        {
            log( "release" );
        }
    }

    /**
     * Each of these eight containers has a case in create(name, container), so the unsupported
     * branch there is reached only when a container outside this list is passed in directly.
     */
    public static final MediaContainer[] SUPPORTED_CONTAINERS = new MediaContainer[]
                                                               {
                        MediaContainer.AAC, MediaContainer.AC3, MediaContainer.ASF, MediaContainer.FLV,
                        MediaContainer.H263, MediaContainer.H264, MediaContainer.MPEG4, MediaContainer.MPEG_TS
                                                               };

    private VideoFactory()
    {
        // empty
    }

    private static MediaContainer[] filterContainers( final MediaContainer[] containers )
    {
        return ContainerMapper.intersect( containers , SUPPORTED_CONTAINERS );
    }

    public static IVideo create( final String name , final IPresentation presentation ) throws Exception
    {
        return create( name , getTracks( presentation ) );
    }

    public static IVideo create( final String name , final MediaContainer container ) throws Exception
    {
        IVideo video = null;

        // A null container skips the switch, which would otherwise throw on null, and ends in a
        // LoggingVideo.
        if ( container != null )
        {
            // The base name gets a dot and the container's extension appended; the base name alone
            // is used only for logging.
            final String file = name + "." + container.extension;

            switch ( container )
            {
                case ASF:
                {
                    video = new AsfVideo( file );

                    break;
                }

                case FLV:
                {
                    video = new FlvVideo( file );

                    break;
                }

                case H264:
                {
                    video = new H264Video( file );

                    break;
                }

                case MPEG4:
                {
                    video = new Mpeg4Video( file );

                    break;
                }

                // These containers get no header or framing: the sample bytes are written as they
                // arrive.
                case AAC:
                case AC3:
                case H263:
                case MPEG_TS:
                {
                    video = new OutputStreamVideo( file );

                    break;
                }

                default:
                {
                    System.err.println( container + " is not supported. Media data will be logged to the System.out." );
                }
            }
        }

        if ( video == null )
        {
            video = new LoggingVideo( name );
        }

        return video;
    }

    public static IVideo create( final String name , final MediaTrackInfo... tracksInfo ) throws Exception
    {
        final MediaContainer[] containers = findMediaContainer( tracksInfo );

        // Only the first filtered container is used; an empty result logs instead of writing a
        // file.
        return ( containers.length == 0 ) ? new LoggingVideo( name ) : create( name , containers[ 0 ] );
    }

    public static MediaContainer[] findMediaContainer( final IPresentation presentation )
    {
        return filterContainers( findMediaContainer( getTracks( presentation ) ) );
    }

    public static MediaContainer[] findMediaContainer( final MediaTrackInfo info )
    {
        return filterContainers( ContainerMapper.containersForCodec( info ) );
    }

    public static MediaContainer[] findMediaContainer( final MediaTrackInfo... tracksInfo )
    {
        // An empty track list is rejected here, so create on a presentation with zero media throws
        // instead of falling back to logging.
        if ( tracksInfo.length == 0 )
        {
            throw new IllegalArgumentException();
        }

        return filterContainers( ContainerMapper.containersFor( tracksInfo ) );
    }

    public static MediaTrackInfo[] getTracks( final IPresentation presentation )
    {
        Preconditions.checkNotNull( "presentation" , presentation );

        // One entry per media index from 0 to getNumberOfMedia() - 1, e.g. three media give a
        // three-element array in index order.
        final MediaTrackInfo[] tracksInfo = new MediaTrackInfo[ presentation.getNumberOfMedia() ];

        for ( int i = 0 ; i < tracksInfo.length ; i++ )
        {
            tracksInfo[ i ] = presentation.getMedia( i ).getTrackInfo();
        }

        return tracksInfo;
    }
}
