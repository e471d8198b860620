package rtp;

/**
 * Allows read, write and total allocated bytes retrieval
 */
public interface ProtocolInfo {

    /**
     * Returns the number of bytes read
     * @return The number of bytes read
     */
    long getReadCount();

    interface ChannelStatsListener {

        /** Notify listener when the counted bytes pass another window threshold */
        void onReadWindow(boolean isRead, long readCount);

        /** Notify listener when the total bytes pass another window threshold */
        void onWriteWindow(boolean isRead, long writeCount);
    }

    /**
     * Set optional callback listener class. The listener interface checks
     * are delegated to the implementation. Specifying a null listener should
     * reset the status to the default returning no operation listener.
     * @param listener The listener implementation to listen to call backs
     */
    void setListener(ChannelStatsListener listener);

    /**
     * Set read and write callback window size
     * @param isRead true for setting read window size
     * @param size Value to set
     */
    void setWindowSize(boolean isRead, long size);

    /**
     * Returns the number of bytes written
     * @return The number of bytes written
     */
    long getWriteCount();

    /**
     * Returns the number of total bytes read
     * @return The number of total bytes read
     */
    long getReadTotal();

    /**
     * Returns the number of total bytes written
     * @return The number of total bytes written
     */
    long getWriteTotal();

}
