/*
 * Static field-by-field equality tests for RTCP report blocks, messages and descriptions, with
 * string fields compared through the inherited equalStrings. Primitive fields are compared with
 * ==, arrays with Arrays.equals, which compares elements in order by their own equals. Every
 * method reads fields of both arguments directly, so neither argument may be null.
 */
package rtp;

import java.util.Arrays;

public final class MessageEquality extends EqualsUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private MessageEquality() {
    }

    public static boolean sameBlock(StreamFormat lhs, StreamFormat rhs) {
        return lhs.ssrc == rhs.ssrc
                && lhs.fractionLost == rhs.fractionLost
                && lhs.cumulativeLost == rhs.cumulativeLost
                && lhs.extendedHighestSeq == rhs.extendedHighestSeq
                && lhs.jitter == rhs.jitter
                && lhs.lastSr == rhs.lastSr
                && lhs.delaySinceLastSr == rhs.delaySinceLastSr;
    }

    public static boolean sameMessage(NamedDataPacket lhs, NamedDataPacket rhs) {
        return lhs.ssrc == rhs.ssrc
                && lhs.count == rhs.count
                && equalStrings(lhs.name, rhs.name);
    }

    public static boolean sameTextMessage(SourcesPacket lhs, SourcesPacket rhs) {
        return lhs.ssrc == rhs.ssrc
                && Arrays.equals(lhs.sources, rhs.sources)
                && equalStrings(lhs.cname, rhs.cname);
    }

    /**
     * Arrays.equals treats two null arrays as equal and compares positions in order, so the same
     * descriptors in another order do not match.
     */
    public static boolean sameReport(DescriptorListPacket lhs, DescriptorListPacket rhs) {
        return lhs.ssrc == rhs.ssrc
                && Arrays.equals(lhs.descriptors, rhs.descriptors);
    }

    /**
     * Every scalar field must match before the report blocks are compared in order.
     */
    public static boolean sameHeader(HeaderInfo lhs, HeaderInfo rhs) {
        return lhs.ssrc == rhs.ssrc
                && lhs.ntpTimestamp == rhs.ntpTimestamp
                && lhs.rtpTimestamp == rhs.rtpTimestamp
                && lhs.packetCount == rhs.packetCount
                && lhs.octetCount == rhs.octetCount
                && Arrays.equals(lhs.reportBlocks, rhs.reportBlocks);
    }

    /**
     * An item matches only when its kind matches and its params match element by element through
     * sameExtensionPart.
     */
    public static boolean sameExtension(SourceDescription.FormatGroup lhs, SourceDescription.FormatGroup rhs) {
        // params are compared with their own equals.
        return lhs.kind == rhs.kind
                && lhs.params.equals(rhs.params);
    }

    public static boolean sameExtensionPart(SourceDescription.FormatParam lhs,
                                            SourceDescription.FormatParam rhs) {
        return lhs.code == rhs.code
                && equalStrings(lhs.value, rhs.value);
    }

    public static boolean sameSourceDescription(SourceDescription lhs, SourceDescription rhs) {
        return lhs.ssrc == rhs.ssrc
                && Arrays.equals(lhs.groups, rhs.groups);
    }
}
