package rtp;

/**
 * Receives the parts of one parsed compound control packet. onSsrc comes first and carries
 * the receive time.
 */
public interface PacketSink {

    void onSsrc(long from, int ssrc);

    void onApp(NamedDataPacket message);

    void onBye(SourcesPacket message);

    void onReceiverReport(DescriptorListPacket reportBlocks);

    void onSenderReport(HeaderInfo headerInfo);

    void onSourceDescription(SourceDescription sourceDescription);
}
