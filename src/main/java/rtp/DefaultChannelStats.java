package rtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Collect network I/O statistics.
 */
public class DefaultChannelStats implements ProtocolInfo {

    /**
     * No-operation class.
     */
    static class NoOpStatsListener implements ChannelStatsListener {

        public NoOpStatsListener() {}

        /** {@inheritDoc} */
        @Override
        public void onReadWindow(boolean isRead, long count) {
            // Empty
        }

        /** {@inheritDoc} */
        @Override
        public void onWriteWindow(boolean isRead, long count) {
            // Empty
        }
    }

    /** no-op global instance */
    private static final ChannelStatsListener NO_OP_LISTENER = new NoOpStatsListener();

    /** Read and write internal counters holder */
    final class Window {

        /** Amount of bytes counted */
        private long counted;

        /** Amount of bytes in total */
        private long total;

        /** Value to determines if this counter is for reading */
        private final boolean isRead;

        /** Counting intervals */
        private long interval;
        private long nextCountedThreshold;
        private long nextTotalThreshold;

        public Window(boolean isRead, long chunkSize) {
            this.isRead = isRead;
            this.interval = chunkSize;
            this.nextCountedThreshold = chunkSize;
            this.nextTotalThreshold = chunkSize;
        }

        /**
         * Add the given amount of bytes and fires an event.
         * @param l Amount of bytes
         */
        public void addTotal(long l) {
            total += l;
            if (total >= nextTotalThreshold)
            {
                nextTotalThreshold += interval;
                DefaultChannelStats.this.listener.onWriteWindow(isRead, total);
            }
        }

        /**
         * Add the given amount of bytes and fires an event.
         * @param l Amount of bytes
         */
        public void addCounted(long l) {
            counted += l;
            if (counted >= nextCountedThreshold)
            {
                nextCountedThreshold += interval;
                DefaultChannelStats.this.listener.onReadWindow(isRead, counted);
            }
        }
    }

    /** Listens to read and write window threshold interval completions */
    private ChannelStatsListener listener = NO_OP_LISTENER;

    /** read counter window */
    private final Window readWindow;

    /** write counter window */
    private final Window writeWindow;

    /** Instantiates a new protocol info object with read and write counters */
    public DefaultChannelStats() {
        this(128 * 1024, 128 * 1024);
    }

    /**
     * Instantiate protocol info session with the read and write counters, starting
     * the counted sizes at 0.
     *
     * @param chunkSizeIn Size of read chunks bytes to pass along for each listener event
     * @param chunkSizeOut Size of write chunks bytes to pass along for each listener event
     */
    public DefaultChannelStats(final int chunkSizeIn, final int chunkSizeOut) {
        readWindow = new Window(true, chunkSizeIn);
        writeWindow = new Window(false, chunkSizeOut);
    }

    /**
     * Shares the counters of the given protocol info session with this instance.
     * @param c the protocol info session to share the counters of
     */
    public DefaultChannelStats(DefaultChannelStats c) {
        readWindow = c.readWindow;
        writeWindow = c.writeWindow;
    }

    @Override
    public long getReadCount() {
        return readWindow.counted;
    }

    /** Updates read counting interval counter */
    public void recordRead(long count) {
        readWindow.addCounted(count);
    }

    @Override
    public void setListener(ChannelStatsListener listener) {
        this.listener = listener == null
            ? NO_OP_LISTENER
            : listener;
    }

    @Override
    public void setWindowSize(boolean isRead, long size) {
        (isRead ? readWindow : writeWindow).interval = size;
    }

    @Override
    public long getWriteCount() {
        return writeWindow.counted;
    }

    /** Updates write counting interval counter */
    public void recordWrite(long count) {
        writeWindow.addCounted(count);
    }

    @Override
    public final long getReadTotal() {
        return readWindow.total;
    }

    /** Updates read total counter */
    public void addReadTotal(long val) {
        readWindow.addTotal(val);
    }

    @Override
    public final long getWriteTotal() {
        return writeWindow.total;
    }

    /**
     * Resets the listener to the no-operation default.
     */
    public void reset() {
        setListener(null);
    }

    /** Updates write total counter */
    public void addWriteTotal(long val) {
        writeWindow.addTotal(val);
    }

    /**
     * Special {@link InputStream} wrapper class that adds all read bytes
     * to both the counted and the total read counters.
     */
    public final class TrackingInputStream extends InputStream {

        /** Wrapper */
        private final InputStream delegate;

        public TrackingInputStream(InputStream in) {
            delegate = in;
        }

        @Override
        public int available() throws IOException {
            return delegate.available();
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }

        @Override
        public int read() throws IOException {
            final int read = delegate.read();
            if (read != -1) {
                recordRead(1);
                addReadTotal(1);
            }
            return read;
        }

        @Override
        public int read(byte[] bytes, int i, int i1) throws IOException {
            final int read = delegate.read(bytes, i, i1);
            if (read > 0) {
                recordRead(read);
                addReadTotal(read);
            }
            return read;
        }

        @Override
        public long skip(long l) throws IOException {
            long read = delegate.skip(l);
            recordRead(read);
            addReadTotal(read);
            return read;
        }
    }

    /**
     * Special {@link OutputStream} wrapper that adds all written bytes
     * to both the counted and the total write counters.
     */
    public final class TrackingOutputStream
            extends OutputStream
    {

        /** Wrapper */
        private final OutputStream delegate;

        public TrackingOutputStream(OutputStream out) {
            delegate = out;
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }

        @Override
        public void flush() throws IOException {
            delegate.flush();
        }

        @Override
        public void write(int i) throws IOException {
            delegate.write(i);
            recordWrite(1);
            addWriteTotal(1);
        }

        @Override
        public void write(byte[] bytes, int i, int i1) throws IOException {
            delegate.write(bytes, i, i1);
            recordWrite(i1);
            addWriteTotal(i1);
        }

    }


    /**
     * Special {@link InputStream} wrapper class that adds all read bytes
     * to the total read counter only.
     */
    public final class CountingInputStream extends InputStream {

        private final InputStream delegate;

        public CountingInputStream(InputStream in) {
            delegate = in;
        }

        @Override
        public int available() throws IOException {
            return delegate.available();
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }

        @Override
        public int read() throws IOException {
            final int read = delegate.read();
            if (read != -1) {
                addReadTotal(1);
            }
            return read;
        }

        @Override
        public int read(byte[] bytes, int i, int i1) throws IOException {
            final int read = delegate.read(bytes, i, i1);
            if (read > 0) {
                addReadTotal(read);
            }
            return read;
        }

        @Override
        public long skip(long l) throws IOException {
            final long read = delegate.skip(l);
            addReadTotal(read);
            return read;
        }
    }

    /**
     * Special {@link OutputStream} wrapper that adds all written bytes
     * to the total write counter only.
     */
    public final class CountingOutputStream extends OutputStream
    {

        private final OutputStream delegate;

        public CountingOutputStream(OutputStream out) {
            delegate = out;
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }

        @Override
        public void flush() throws IOException {
            delegate.flush();
        }

        @Override
        public void write(int i) throws IOException {
            delegate.write(i);
            addWriteTotal(1);
        }

        @Override
        public void write(byte[] bytes, int i, int i1) throws IOException {
            delegate.write(bytes, i, i1);
            addWriteTotal(i1);
        }

    }

}
