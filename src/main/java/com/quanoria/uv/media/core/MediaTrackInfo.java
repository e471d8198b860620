/*
 * Describes one media track. Identity, type, codec and codec configuration are fixed at
 * construction, while duration, frame count and an untyped tag can change later. The shorter
 * constructors chain into the seven-argument one, filling a start of 0 and, where not given, a
 * duration of UNKNOWN_DURATION and a frame count of -1. The static helpers turn type and codec
 * numbers into names for toString. equals compares every field except tag, and hashCode uses only
 * the id, which equal tracks always share.
 */
package com.quanoria.uv.media.core;

import rtp.PropertyCodec;

import java.util.Arrays;

public class MediaTrackInfo {

    public final static long UNKNOWN_DURATION = (long) -1;

    public final static int UNKNOWN = -1;
    public final static int AUDIO = 0;
    public final static int VIDEO = 1;
    public final static int DATA = 2;
    public final static int STREAM = 3;

    /**
     * Stands for tracks of all types (audio, video, data, etc) of a particular
     * media.
     */
    public final static MediaTrackInfo ALL_TRACKS = null;

    /**
     * Type of the track ({@link #AUDIO}, <code>VIDEO</code>, etc).
     */
    public final int type;

    /**
     * Codec of the track.
     */
    public final int codec;

    /**
     * Codec config.
     */
    public final byte[] codecConfig;

    /**
     * Start of the track.
     */
    public final long start;

    /**
     * Final, unlike duration and frames, so hashCode stays the same for a track kept in a
     * hash-based collection even after its duration changes.
     */
    public final int id;

    public long duration;
    public long frames;

    /**
     * Free slot for callers; it is not part of equals, hashCode or toString, and the copy
     * constructor does not copy it.
     */
    public Object tag = null;

    /**
     * Chains through the five-argument constructor, giving start 0, duration UNKNOWN_DURATION and
     * frames -1.
     */
    public MediaTrackInfo(
            final int id,
            final int type,
            final int codec,
            final byte[] codecConfig) {
        this(id, type, codec, codecConfig, (long) 0);
    }

    public MediaTrackInfo(
            final int id,
            final int type,
            final int codec,
            final byte[] codecConfig,
            long start) {
        this(id, type, codec, codecConfig, start, UNKNOWN_DURATION, (long) -1);
    }

    /**
     * Only start is defaulted, to 0; duration and frames are taken as given.
     */
    public MediaTrackInfo(
            final int id,
            final int type,
            final int codec,
            final byte[] codecConfig,
            final long duration,
            final long frames) {
        this(id, type, codec, codecConfig, (long) 0, duration, frames);
    }

    public MediaTrackInfo(
            final int id,
            final int type,
            final int codec,
            final byte[] codecConfig,
            final long start,
            final long duration,
            final long frames) {
        super();

        this.id = id;
        this.type = type;
        this.codec = codec;
        this.codecConfig = codecConfig;
        this.start = start;
        this.duration = duration;
        this.frames = frames;
    }

    /**
     * Copies every field except tag, which stays null; codecConfig refers to the same array as the
     * source, so changing its bytes affects both.
     */
    public MediaTrackInfo(final MediaTrackInfo item) {
        super();

        this.id = item.id;
        this.type = item.type;
        this.codec = item.codec;
        this.codecConfig = item.codecConfig;
        this.start = item.start;
        this.duration = item.duration;
        this.frames = item.frames;
    }

    /**
     * Returns description of the specified codec.
     */
    public static String getCodecDescription(final int codec) {
        // A non-null name from the lookup is returned as is; only a null result falls through to
        // the fixed names below, and codes not listed there give "Unknown".
        String codecDescription = PropertyCodec.nameOf(codec);

        if (codecDescription == null) {
            switch (codec) {
                case 33554433:
                    codecDescription = "AMF";
                    break;

                case StreamCodec.ASF:
                    codecDescription = "ASF";
                    break;

                case StreamCodec.MPEG_TS:
                    codecDescription = "MPEGTS";
                    break;

                case StreamCodec.WEBM:
                    codecDescription = "WEBM";
                    break;

                case StreamCodec.FLV:
                    codecDescription = "FLV";
                    break;

                default:
                    codecDescription = "Unknown";
            }
        }

        return codecDescription;
    }

    /**
     * Returns description of {@link MediaTrackInfo#type}.
     */
    public static String getTrackTypeDescription(final int type) {
        String trackTypeDescription;

        // Maps the type constants to lower-case names, for example STREAM (3) to "stream"; any
        // other value, including UNKNOWN (-1), gives "unknown".
        switch (type) {
            case AUDIO:
                trackTypeDescription = "audio";
                break;

            case VIDEO:
                trackTypeDescription = "video";
                break;

            case DATA:
                trackTypeDescription = "data";
                break;

            case STREAM:
                trackTypeDescription = "stream";
                break;

            default:
                trackTypeDescription = "unknown";
        }

        return trackTypeDescription;
    }

    @Override
    public boolean equals(final Object other) {
        boolean eq = true;

        // The same reference counts as equal without comparing fields.
        if (other != this) {
            if (other == null) {
                eq = false;
            } else if (!(other instanceof MediaTrackInfo)) {
                eq = false;
            } else {
                final MediaTrackInfo otherItem = (MediaTrackInfo) other;

                // Arrays.equals compares the codec config bytes by content, and two null configs
                // compare equal.
                if (this.id != otherItem.id || this.type != otherItem.type
                        || this.codec != otherItem.codec
                        || !Arrays.equals(this.codecConfig, otherItem.codecConfig)) {
                    eq = false;
                } else if (this.start != otherItem.start
                        || this.duration != otherItem.duration
                        || this.frames != otherItem.frames) {
                    eq = false;
                }
            }
        }

        return eq;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    /**
     * Sets {@link #duration} and {@link #frames}.
     * 
     * @param duration
     *            the duration
     * @param frames
     *            number of frames
     */
    public void setDurationAndFrames(final long duration, final long frames) {
        // Neither value is checked; a negative duration makes toString omit both duration and
        // frames.
        this.duration = duration;
        this.frames = frames;
    }

    @Override
    public String toString() {
        // With duration at UNKNOWN_DURATION (-1), neither duration nor frames is printed; with a
        // duration of 0 or more, both are appended.
        return ("MediaTrackInfo [id="
                + this.id + ",type=" + getTrackTypeDescription(this.type)
                + ",codec=" + getCodecDescription(this.codec) + (this.duration >= 0 ? (",duration="
                + this.duration + ",frames=" + this.frames) : "") + "]");
    }

    // ---------------------------------------------------------------------

    public final static class TimeInterval {

        public final long start;
        public final long duration;

        public TimeInterval(final long start, final long duration) {
            super();

            this.start = start;
            this.duration = duration;
        }

    }

    // ---------------------------------------------------------------------

}
