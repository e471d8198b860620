package com.quanoria.uv.media.core;

/**
 * Container (file) formats, each with its file name extension.
 */
public enum MediaContainer {

    AAC( "aac" ), AC3( "ac3" ), ASF( "asf" ), AVI( "avi" ), FLV( "flv" ), H262( "m2v" ), H263( "h263" ), H264( "h264" ),
    ISO( "mp4" ), IVF( "ivf" ), MKV( "mkv" ), MP3( "mp3" ), MPEG4( "m4v" ), MPEG_TS( "ts" ), OGG( "ogg" );

    public final String extension;

    MediaContainer( final String extension ) {
        this.extension = extension;
    }
}
