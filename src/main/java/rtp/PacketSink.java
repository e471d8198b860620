package rtp;

/**
 * Receives the parts of one parsed compound control packet. onTimestamp comes first and carries
 * the receive time.
 */
public interface PacketSink {

    void onTimestamp(long from, int timestamp);

    void onSenderInfo(NamedDataPacket message);

    void onText(SourcesPacket message);

    void onReportBlocks(DescriptorListPacket reportBlocks);

    void onHeaderInfo(HeaderInfo headerInfo);

    void onSourceDescription(SourceDescription sourceDescription);
}
