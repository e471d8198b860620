package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.logger.ILogger;
import com.quanoria.uv.media.core.MediaTrackInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for tracking media sessions.
 * 用于跟踪媒体会话的工具方法。
 */
public final class SessionArrays {

    /** Empty media channels array. 空媒体通道数组。*/
    public static final MediaChannel[] EMPTY_CHANNELS = new MediaChannel[0];
    /** Empty media sinks array. 空媒体接收端数组。*/
    public static final MediaSink[] EMPTY_SINKS = new MediaSink[0];

    /**
     * Ensures the class cannot be instantiated. 确保该类不能被实例化。
     */
    private SessionArrays() {
    }

    /**
     * Sets the jitter-buffer margin of matching media channels. 设置匹配媒体通道的抖动缓冲余量。
     * @param channels Channels to update. 要更新的通道。
     * @param track Track to match, or {@code null} for all. 要匹配的轨道，或者{@code null}代表所有。
     * @param margin Jitter-buffer margin. 抖动缓冲余量。
     */
    public static void setJitterBufferMargin( MediaChannel[] channels, MediaTrackInfo track, int margin ) {
        // Null slots are skipped. A null track updates every channel. A channel whose
        // getTrackInfo() returns null throws NullPointerException when a track is given.
        for ( int i = 0; i < channels.length; i++ ) {
            MediaChannel channel = channels[i];
            if ( null != channel ) {
                if ( null == track || channel.getTrackInfo().equals(track) ) {
                    channel.setJitterBufferMargin( margin );
                }
            }
        }
    }

    /**
     * Updates timestamps for all session objects. 更新所有会话对象的时间戳。
     * @param sinks Sessions to update. 要更新的会话。
     * @param timestamp Current timestamp. 当前时间戳
     */
    public static <Session extends StoppableStream> void updateSessions( Session[] sinks, long timestamp ) {
        // Null slots are skipped, and every remaining session receives the same timestamp.
        for ( StoppableStream sink: sinks ) {
            if ( null != sink ) {
                sink.onTime( timestamp );
            }
        }
    }

    /**
     * Starts every session that is not started yet. 启动所有尚未启动的会话。
     * @param sessions Sessions to iterate over. 要遍历的会话。
     * @param logger Logger for failures. 用于记录失败的日志记录器。
     * @param className Class name for logging. 用于记录的类名
     */
    public static <Session extends StoppableStream> void startSessions( Session[] sessions, 
                                             ILogger logger, String className ) {
        // Only non-null sessions not yet started get start(). An IOException is logged at level 2
        // with the session index, and the loop moves on. Other exceptions propagate and end the
        // loop.
        for( int sinkIndex = 0; sinkIndex < sessions.length; sinkIndex++ ) {
            StoppableStream sink = sessions[sinkIndex];
            if ( null != sink ) {
                try {
                    if ( !sink.isStarted() ) {
                        sink.start();
                    }
                }
                catch (IOException e) {
                    logger.log( 2, className, e, sinkIndex );
                }
            }
        }
    }

    /** 将数据包分发到所有会话。
     * @param sinks Sessions to receive the packet. 要接收数据包的会话。
     * @param listener Track to match, or {@code null} for all. 要匹配的基本信息，或者{@code null}代表所有。
     * @param packet Packet to dispatch. 要分发的数据包。
     */
    public static <Session extends StoppableStream> void dispatchToSessions( Session[] sinks, 
            MediaTrackInfo listener, int packetType, String string, ByteArray packet ) {
        // A null listener sends to every non-null session. Otherwise listener.equals is called, so
        // a session with null track info is skipped rather than throwing.
        if ( null == listener ) {
            for ( StoppableStream sink: sinks ) {
                if ( null != sink ) {
                    sink.handlePacket( packetType, string, packet );
                }
            }
        }
        else {
            for ( StoppableStream sink: sinks ) {
                if ( null != sink ) {
                    if (listener.equals(sink.getTrackInfo())) {
                        sink.handlePacket( packetType, string, packet );
                    }
                }
            }
        }
    }

    /**
     * Builds an array containing the video and audio info. 构建一个包含视频和音频信息的数组。
     * @param videoInfo Video info, or {@code null}. 视频信息，或者{@code null}。
     * @param audioInfo Audio info, or {@code null}. 音频信息，或者{@code null}。
     * @return Array of non-null infos. 非空信息的数组。
     */
    public static MediaTrackInfo[] tracksOf( MediaTrackInfo videoInfo, MediaTrackInfo audioInfo ) {
        // At least one track is required. When both are given, video comes first.
        if ( null == videoInfo && null == audioInfo ) {
            throw new IllegalStateException("No media tracks defined!");
        }

        MediaTrackInfo[] result;
        if (null == videoInfo) {
            result = new MediaTrackInfo[] {audioInfo};
        }
        else if (null == audioInfo) {
            result = new MediaTrackInfo[] {videoInfo};
        }
        else {
            result = new MediaTrackInfo[] {videoInfo, audioInfo};
        }
        return result;
    }

    /** 收集所有会话的轨道信息。
     * @param sessions Sessions to inspect. 要检查的会话
     * @return Collected track infos. 收集的轨道信息。
     */
    public static <Session extends StoppableStream> MediaTrackInfo[] collectTracks( Session[] sessions ) {
        // Null sessions are skipped, so the result can be shorter than sessions and its indices
        // need not match.
        List<MediaTrackInfo> result = new ArrayList<MediaTrackInfo>( sessions.length );

        for ( StoppableStream s : sessions ) {
            if ( null != s ) {
                result.add( s.getTrackInfo() );
            }
        }

        return result.toArray( new MediaTrackInfo[result.size()] );
    }

    /**
     * Sets the media-data timeout for the given media channels. 
     * 设置给定媒体通道的媒体数据超时。
     * @param channels Channels to configure. 要配置的通道。
     * @param track Track to match, or {@code null} for all. 要匹配的轨道，或者{@code null}代表所有。
     * @param timeout Media-data timeout to assign. 要分配的媒体数据超时。
     */
    public static void setMediaDataTimeout( MediaChannel[] channels, MediaTrackInfo track, int timeout ) {
        // This uses the same matching rule as setJitterBufferMargin, but sets the timeout.
        for ( int i = 0; i < channels.length; i++ ) {
            MediaChannel channel = channels[i];
            if ( null != channel ) {
                if ( null == track || channel.getTrackInfo().equals(track) ) {
                    channel.setMediaDataTimeout( timeout );
                }
            }
        }
    }

    /**
     * Stops all sessions. 停止所有会话。
     * @param sinks Sessions to stop. 要停止的会话。
     */
    public static <Session extends StoppableStream> void stopSessions( Session[] sinks ) {
        // Null slots are skipped.
        for ( StoppableStream sink: sinks ) {
            if ( null != sink ) {
                sink.stop();
            }
        }
    }
}
