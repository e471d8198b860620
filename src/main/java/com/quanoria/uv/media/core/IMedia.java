/*
 * Defines a media object that has an identifier and a container, along with the types that
 * describe one sample of a track. ITrackSample is the read-only view of a sample.
 * AbstractTrackSample holds the owning track and reports every sample as a key frame by default.
 * AudioTrackSample keeps that default, while TrackSample carries its own key flag. Both concrete
 * samples store timestamp and size in int fields and widen them back to unsigned values in their
 * getters.
 */
package com.quanoria.uv.media.core;

import rtp.Invoker;

public interface IMedia extends Invoker {

    String id();

    MediaContainer getContainer();

    // ---------------------------------------------------------------------

    public interface ITrackSample {

        /**
         * Returns ID of the sample.
         * 
         * @return ID of the sample
         */
        long getId();

        /**
         * Returns real time of the sample.
         * 
         * @return real time of the sample
         */
        int getRtime();

        /**
         * Returns the size of the sample.
         * 
         * @return the size of the sample
         */
        long getSize();

        /**
         * Returns timestamp of the sample.
         * 
         * @return timestamp of the sample
         */
        long getTimestamp();

        /**
         * Returns track of this sample.
         * 
         * @return track of this sample
         */
        MediaTrackInfo getTrack();

        /**
         * Returns <tt>true</tt> if the sample is a key frame and <tt>false</tt>
         * otherwise.
         * 
         * @return <tt>true</tt> if the sample is a key frame and
         *         <tt>false</tt> otherwise
         */
        boolean isKey();

    }

    // ---------------------------------------------------------------------

    abstract class AbstractTrackSample implements ITrackSample {

        /**
         * Public and mutable; it stays null when the no-argument constructor is used, and getTrack
         * returns whatever is stored here.
         */
        public MediaTrackInfo track;

        public AbstractTrackSample() {
            super();
        }

        public AbstractTrackSample(final MediaTrackInfo track) {
            super();
            this.track = track;
        }

        @Override public MediaTrackInfo getTrack() {
            return (this.track);
        }

        /**
         * This is the default for subclasses that do not override it, so an AudioTrackSample
         * always reports a key frame.
         */
        @Override public boolean isKey() {
            return (true);
        }

    }

    // ---------------------------------------------------------------------

    class AudioTrackSample extends AbstractTrackSample implements
            ITrackSample {

        public final int id;
        public final int rtime;
        /**
         * Only the low 32 bits of the constructor arguments are kept in these two fields; the
         * getters read them back as unsigned values.
         */
        public final int timestamp; // unsigned int
        public final int size; // unsigned int

        public AudioTrackSample(
                final MediaTrackInfo track,
                final int id,
                final int rtime,
                final long timestamp,
                final long size) {
            super(track);

            this.id = id;
            this.rtime = rtime;
            // Casting keeps the low 32 bits: 4294967295L becomes -1 here and getTimestamp returns
            // 4294967295 again, while 4294967296L becomes 0.
            this.timestamp = (int) timestamp;
            this.size = (int) size;
        }

        @Override
        public long getId() {
            return (this.id);
        }

        @Override
        public int getRtime() {
            return (this.rtime);
        }

        @Override
        public long getSize() {
            // Masking with 0xffffffffL undoes the sign extension, so a stored -1 is reported as
            // 4294967295.
            return (this.size & 0xffffffffL);
        }

        @Override
        public long getTimestamp() {
            return (this.timestamp & 0xffffffffL);
        }

        @Override
        public String toString() {
            // Prints the raw int fields, so a timestamp or size above 2147483647 appears negative
            // here, unlike in the getters.
            return ("AudioTrackSample [id=" + this.id + ",rtime=" + this.rtime
                    + ",timestamp=" + this.timestamp + ",size=" + this.size
                    + ",key=true,track=" + this.track + "]");
        }

    }

    // ---------------------------------------------------------------------

    class TrackSample extends AbstractTrackSample implements ITrackSample {

        public final int id;
        public final int rtime;
        public final int timestamp; // unsigned int
        public final int size; // unsigned int
        /**
         * Unlike AudioTrackSample, the key-frame state is supplied for each sample and returned by
         * isKey.
         */
        public final boolean key;

        public TrackSample(
                final MediaTrackInfo track,
                final int id,
                final int rtime,
                final long timestamp,
                final long size,
                final boolean key) {
            super(track);

            this.id = id;
            this.rtime = rtime;
            // The same truncation to the low 32 bits as in AudioTrackSample; the getters below
            // mask it back to an unsigned long.
            this.timestamp = (int) timestamp;
            this.size = (int) size;
            this.key = key;
        }

        @Override
        public long getId() {
            return (this.id);
        }

        @Override
        public int getRtime() {
            return (this.rtime);
        }

        @Override
        public long getSize() {
            return (this.size & 0xffffffffL);
        }

        @Override
        public long getTimestamp() {
            return (this.timestamp & 0xffffffffL);
        }

        @Override
        public boolean isKey() {
            return (this.key);
        }

        @Override
        public String toString() {
            return ("TrackSample [id=" + this.id + ",rtime=" + this.rtime
                    + ",timestamp=" + this.timestamp + ",size=" + this.size
                    + ",key=" + this.key + ",track=" + this.track + "]");
        }

    }

}
