/*
 * Encodes and decodes the binary layout of RTP and RTCP packets in byte arrays, through static
 * methods only. The write methods fill a caller-supplied array at an offset, set each packet's
 * length field from the bytes they wrote, and return that byte count, so calls can be chained into
 * a compound packet. parseCompound walks a compound RTCP datagram by calling parseRtcp repeatedly;
 * parseRtcp dispatches each packet by type to a PacketSink callback and returns the declared
 * packet size to advance by. parseRtpPacket splits an RTP datagram into header fields,
 * contributing sources, an optional extension and payload bounds.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for binary data transfer and processing the RTCP packets.
 */
public final class PacketCodec {
  /**
   * Size in bytes of the fixed RTP header: flags and payload type, sequence number, timestamp and
   * SSRC.
   */
  private static final int rtpHeaderSize = 12;

  /**
   * No instances.
   */
  private PacketCodec() {
  }

  /**
   * Rounds a length up to the next multiple of four using its low two bits; for example, 13 has
   * remainder 1 and becomes 16, while 12 stays 12.
   */
  public static int align4(final int len) {
    final int rem = len & 0x03;
    if (rem != 0) {
      return len + (4 - rem);
    }
    return len;
  }

  /**
   * Writes an 8-byte NTP timestamp followed by a 4-byte count and returns the 12 bytes used.
   */
  public static int writeSenderInfo(final byte[] b, final int offset, final long ntpTimestamp, final int packageCount) {
    ByteUtil.writeLong(b, offset, ntpTimestamp);
    ByteUtil.writeInt(b, offset + 8, packageCount);
    return 12;
  }

  /**
   * Writes one 24-byte report block: SSRC, then the fraction lost sharing a word with the 24-bit
   * cumulative loss, then the extended highest sequence, jitter, last SR and delay since last SR.
   */
  public static int writeReportBlock(final byte[] b, final int offset, final StreamFormat body) {
    ByteUtil.writeInt(b, offset, body.ssrc);
    ByteUtil.writeInt(b, offset + 4, body.cumulativeLost & 0xffffff);
    ByteUtil.writeInt(b, offset + 8, body.extendedHighestSeq);
    ByteUtil.writeInt(b, offset + 12, body.jitter);
    ByteUtil.writeInt(b, offset + 16, body.lastSr);
    ByteUtil.writeInt(b, offset + 20, body.delaySinceLastSr);
    // Must follow the 32-bit write at offset + 4, which also sets this byte; the 24-bit mask there
    // leaves this byte free for the fraction lost.
    b[offset + 4] = (byte) body.fractionLost;
    return 24;
  }

  public static int writeAppPacket(final byte[] b, final int offset, final NamedDataPacket body) {
    int dataLen = 0;
    int packetLen;
    final byte[] name = body.name.getBytes();
    // The low five bits of count carry the APP subtype, next to the version in the top two bits.
    b[offset + 0] = (byte) ((RtpConstants.RTP_VERSION << 6) | (body.count & 0x1F));
    // packet type 204 (APP)
    b[offset + 1] = (byte) RtpConstants.RTCP_APP;
    ByteUtil.writeInt(b, offset + 4, body.ssrc);
    // The name field is four bytes, so longer names are cut to their first four bytes.
    System.arraycopy(name, 0, b, offset + 8, Math.min(name.length, 4));
    if (body.data != null) {
      dataLen = body.data.length;
      System.arraycopy(body.data.array, body.data.offset, b, offset + 12, dataLen);
    }
    // The size is 8 header bytes plus 4 name bytes plus the data, then rounded up: 5 data bytes
    // give 17, aligned to 20, so the length field holds 20 / 4 - 1 = 4 words.
    packetLen = dataLen + 8 + 4;
    final int alignedLen = PacketCodec.align4(packetLen);
    ByteUtil.writeShort(b, offset + 2, (alignedLen / 4) - 1);
    return alignedLen;
  }

  public static int writeByePacket(final byte[] b, final int offset, final SourcesPacket body) {
    int cnameLen = 0;
    b[offset + 0] = (byte) ((RtpConstants.RTP_VERSION << 6) | (body.sources.length & 0x1F));
    // packet type 203 (BYE)
    b[offset + 1] = (byte) RtpConstants.RTCP_BYE;
    for (int i = 0; i < body.sources.length; i++) {
      ByteUtil.writeInt(b, offset + 4 + (i * 4), body.sources[i]);
    }
    // An optional reason is written as one length byte followed by its text, right after the SSRC
    // list.
    if (body.cname != null) {
      cnameLen = ByteUtil.byteLength(body.cname);
      b[offset + 4 + body.sources.length * 4] = (byte) cnameLen;
      ByteUtil.writeString(b, offset + (body.sources.length * 4) + 4 + 1, body.cname);
    }
    // The length byte is counted even when no reason is written: two sources with a 3-byte reason
    // give 4 + 8 + 1 + 3 = 16, while one source with none gives 9, rounded up to 12.
    final int alignedLen = align4((body.sources.length * 4) + 4 + 1 + cnameLen);
    ByteUtil.writeShort(b, offset + 2, (alignedLen / 4) - 1);
    return alignedLen;
  }

  public static int writeReceiverReport(final byte[] b, final int offset, final DescriptorListPacket body) {
    // The report blocks start after 8 bytes: first byte, type, length and the reporter SSRC.
    int i = 8;
    b[offset] = (byte) (((RtpConstants.RTP_VERSION << 6) | (body.descriptors.length & 0x1F)) & 0xFF);
    // packet type 201 (RR)
    b[offset + 1] = (byte) RtpConstants.RTCP_RR;
    ByteUtil.writeInt(b, offset + 4, body.ssrc);
    for (final StreamFormat report : body.descriptors) {
      i += writeReportBlock(b, offset + i, report);
    }
    // The length field counts 32-bit words minus one; two blocks give i = 56 and a field of 13.
    ByteUtil.writeShort(b, offset + 2, ((i - 4) / 4));
    return i;
  }

  public static int writeSenderReport(final byte[] b, final int offset, final HeaderInfo body) {
    // The fixed sender part spans 28 bytes: header and SSRC, an 8-byte NTP timestamp, then RTP
    // timestamp, packet count and octet count, each cut to 32 bits by the masks.
    int i = 28;
    b[offset] = (byte) (((RtpConstants.RTP_VERSION << 6) | (body.reportBlocks.length & 0x1F)) & 0xFF);
    // packet type 200 (SR)
    b[offset + 1] = (byte) RtpConstants.RTCP_SR;
    ByteUtil.writeInt(b, offset + 4, body.ssrc);
    ByteUtil.writeLong(b, offset + 8, body.ntpTimestamp);
    ByteUtil.writeInt(b, offset + 16, (int) (body.rtpTimestamp & 0xFFFFFFFFL));
    ByteUtil.writeInt(b, offset + 20, (int) (body.packetCount & 0xFFFFFFFFL));
    ByteUtil.writeInt(b, offset + 24, (int) (body.octetCount & 0xFFFFFFFFL));
    for (StreamFormat report : body.reportBlocks) {
      i += writeReportBlock(b, offset + i, report);
    }
    // One report block gives i = 52 and a length field of 12.
    ByteUtil.writeShort(b, offset + 2, ((i - 4) / 4));
    return i;
  }

  public static int writeSdesChunk(final byte[] b, final int offset, final SourceDescription.FormatGroup body) {
    // A chunk begins with its 4-byte identifier, written from kind, followed by its items.
    int i = 4;
    ByteUtil.writeInt(b, offset, body.kind);
    for (SourceDescription.FormatParam item : body.params) {
      i += writeSdesItem(b, offset + i, item);
    }
    // The chunk ends on a word boundary. An unaligned end is rounded up (10 becomes 12), while an
    // aligned end gets four more bytes (12 becomes 16), matching how parseRtcp skips past a chunk.
    if (i != align4(i)) {
      i = align4(i);
    } else {
      i += 4;
    }
    return i;
  }

  public static int writeSdesItem(final byte[] b, final int offset, final SourceDescription.FormatParam item) {
    // The cast below keeps only the low eight bits of the length, so values must stay within 255
    // bytes.
    int len = ByteUtil.byteLength(item.value);
    b[offset + 0] = (byte) item.code;
    b[offset + 1] = (byte) len;
    ByteUtil.writeString(b, offset + 2, item.value);
    return len + 2;
  }

  public static int writeSourceDescription(final byte[] b, final int offset, final SourceDescription body) {
    // Unlike SR and RR, this header is only 4 bytes, and the chunks begin straight after it.
    int i = 4;
    b[offset] = (byte) ((RtpConstants.RTP_VERSION << 6) | (body.groups.length & 0x1F));
    // packet type 202 (SDES)
    b[offset + 1] = (byte) RtpConstants.RTCP_SDES;
    for (final SourceDescription.FormatGroup chunk : body.groups) {
      i += writeSdesChunk(b, offset + i, chunk);
    }
    ByteUtil.writeShort(b, offset + 2, ((i - 4) / 4));
    return i;
  }

  public static int parseRtcp(final byte[] b, final int offset, final PacketSink listener) {
    // Uses the array's end as the limit, so everything after offset counts as available data.
    return parseRtcp(b, offset, b.length, listener);
  }

  private static int parseRtcp(final byte[] b, final int offset, final int end, final PacketSink listener) {
    // Holds the whole first byte; only its low five bits, the count or subtype, are used below.
    final int version = b[offset + 0] & 0xFF;
    final int packetType = b[offset + 1] & 0xFF;
    final int length = ByteUtil.readShort(b, offset + 2) & 0xFFFF;
    final int source = ByteUtil.readInt(b, offset + 4);
    HeaderInfo headerInfo;
    // Each packet reports the word at offset + 4 as a source before its type is examined,
    // including types that are otherwise ignored.
    listener.onSsrc(-1L, source);
    switch (packetType) {
      case RtpConstants.RTCP_SR:
        // When there are too few bytes for the fixed sender part, nothing more is read, but the
        // declared size is still returned.
        if (end - offset < 28) {
          break;
        }
        // The block count is capped by the bytes present: a count of 3 with 60 bytes available
        // allows (60 - 28) / 24 = 1 block.
        final int reportSources = Math.min(version & 0x1F, (end - offset - 28) / 24);
        final long ntpTimestamp = ByteUtil.readLong(b, offset + 8);
        final long rtpTimestamp = ByteUtil.readInt(b, offset + 16) & 0xFFFFFFFFL;
        final long senderPackets = ByteUtil.readInt(b, offset + 20) & 0xFFFFFFFFL;
        final long senderOctets = ByteUtil.readInt(b, offset + 24) & 0xFFFFFFFFL;
        final StreamFormat[] reportBlocks = new StreamFormat[reportSources];
        for (int i = 0; i < reportSources; i++) {
          reportBlocks[i] = readReportBlock(b, offset + 28 + (i * 24));
        }
        headerInfo = new HeaderInfo(source, ntpTimestamp, rtpTimestamp, senderPackets, senderOctets, reportBlocks);
        listener.onSenderReport(headerInfo);
        break;

      case RtpConstants.RTCP_RR:
        // Same capping as for SR, with the blocks starting at byte 8.
        final int reportCount = Math.min(version & 0x1F, (end - offset - 8) / 24);
        final StreamFormat[] descriptors = new StreamFormat[reportCount];
        for (int i = 0; i < reportCount; i++) {
          descriptors[i] = readReportBlock(b, offset + 8 + (i * 24));
        }
        final DescriptorListPacket reportBlockList = new DescriptorListPacket(source, descriptors);
        listener.onReceiverReport(reportBlockList);
        break;

      case RtpConstants.RTCP_SDES:
        final int groupCount = version & 0x1F;
        final List<SourceDescription.FormatGroup> groupList = new ArrayList<SourceDescription.FormatGroup>(groupCount);
        int pos = offset + 4;
        // Chunks are read only while a 4-byte identifier still fits before end.
        for (int i = 0; i < groupCount && pos + 4 <= end; i++) {
          final int sourceId = ByteUtil.readInt(b, pos);
          pos += 4;
          final List<SourceDescription.FormatParam> params = new ArrayList<SourceDescription.FormatParam>();
          SourceDescription.FormatParam item;
          do {
            item = null;
            // An item is read only if its 2-byte head and the length it declares fit before end. A
            // zero code also yields null, which ends the chunk without moving past that byte.
            if (pos + 2 <= end && pos + 2 + (b[pos + 1] & 0xFF) <= end) {
              item = readSdesItem(b, pos);
            }
            if (item != null) {
              pos += (b[pos + 1] & 0xFF) + 2;
              params.add(item);
            }
          } while (item != null);
          // Skips the chunk terminator the way writeSdesChunk lays it out, aligning the absolute
          // position: 22 becomes 24, and an already aligned 24 becomes 28.
          final int len = align4(pos);
          if (len == pos) {
            pos += 4;
          } else {
            pos = len;
          }
          groupList.add(new SourceDescription.FormatGroup(sourceId, params));
        }
        final SourceDescription.FormatGroup[] groups = groupList.toArray(new SourceDescription.FormatGroup[groupList.size()]);
        listener.onSourceDescription(new SourceDescription(source, groups));
        break;

      case RtpConstants.RTCP_BYE:
        // The source count is capped by the 4-byte words that follow the header.
        final int itemsCount = Math.min(version & 0x1F, (end - offset - 4) / 4);
        final String cname;
        if (itemsCount == 0) {
          listener.onBye(new SourcesPacket(-1));
        } else {
          final int[] sources = new int[itemsCount];
          for (int i = 0; i < sources.length; i++) {
            sources[i] = ByteUtil.readInt(b, offset + 4 + (i * 4));
          }
          final int cnamePos = offset + 4 + (itemsCount * 4);
          // A reason is read only when the length field declares more words than the SSRC list
          // holds and both its length byte and its text lie before end; otherwise an empty string
          // is used.
          if (itemsCount < length && cnamePos < end && cnamePos + 1 + (b[cnamePos] & 0xFF) <= end) {
            cname = ByteUtil.readString(b, offset + (itemsCount * 4) + (4 + 1), b[offset + 4 + (itemsCount * 4)] & 0xFF);
          } else {
            cname = "";
          }
          listener.onBye(new SourcesPacket(source, sources, cname));
        }
        break;

      case RtpConstants.RTCP_APP:
        final String name;
        final byte[] data;
        if (end - offset < 12) {
          break;
        }
        // Decodes the four name bytes with the platform default charset.
        name = new String(b, offset + 8, 4);
        // The data size is the declared length minus the two words of SSRC and name, capped at
        // what remains and at least zero; a length field of 4 gives 8 bytes.
        data = new byte[Math.max(0, Math.min((length - 2) * 4, end - offset - 12))];
        System.arraycopy(b, offset + 12, data, 0, data.length);
        listener.onApp(new NamedDataPacket(source, version & 0x1F, name, new ByteArray(data)));
        break;

      default:
        break;
    }
    // Returns the declared size whatever the type or however much was read, so the caller can step
    // over unknown or truncated packets; a length field of 6 gives 28 bytes.
    return (length + 1) * 4;
  }

  public static StreamFormat readReportBlock(final byte[] b, final int offset) {
    final int source = ByteUtil.readInt(b, offset);
    // The fraction lost and the 24-bit cumulative count share the word at offset + 4; the mask
    // keeps the count unsigned, so it is never negative.
    final int fractionLost = b[offset + 4] & 0xFF;
    final int cumulativeLost = ByteUtil.readInt(b, offset + 4) & 0xFFFFFF;
    final int extendedHighestSeq = ByteUtil.readInt(b, offset + 8);
    final int jitter = ByteUtil.readInt(b, offset + 12);
    final int lastSr;
    lastSr = ByteUtil.readInt(b, offset + 16);
    final int delaySinceLastSr;
    delaySinceLastSr = ByteUtil.readInt(b, offset + 20);
    return new StreamFormat(source, fractionLost, cumulativeLost, extendedHighestSeq, jitter, lastSr, delaySinceLastSr);
  }

  /**
   * Parses an RTP packet; the payload excludes the header, contributing sources, extension and padding.
   */
  public static ArrayPacket parseRtpPacket(final byte[] b, final int buffOffset, final int length) {
    ArrayPacket packet;
    // The first byte holds the contributing-source count in its low four bits, the padding flag in
    // bit 5 and the extension flag in bit 4.
    final int headerInfo = b[buffOffset + 0] & 0xFF;
    final int contributingSourceCount = headerInfo & 0x0F;
    final boolean paddingFlag = ((headerInfo >> 5) & 0x01) != 0;
    final boolean extensionFlag = ((headerInfo >> 4) & 0x01) != 0;
    // Keeps the first 8 header bytes, up to and including the timestamp, packed in one long.
    final long packedHeader = ByteUtil.readLong(b, buffOffset);
    final int ssrc = ByteUtil.readInt(b, buffOffset + 8);
    if ((contributingSourceCount == 0) && !extensionFlag) {
      packet = new ArrayPacket(packedHeader, ssrc, b, buffOffset + 12, payloadLength(b, buffOffset, length, rtpHeaderSize, paddingFlag));
    } else {
      final int[] contributingSources = new int[contributingSourceCount];
      // The packet must hold the fixed header, every contributing source and the 4-byte extension
      // head before any of them is read.
      if (length < rtpHeaderSize + (contributingSources.length * 4) + (extensionFlag ? 4 : 0)) {
        throw new IllegalArgumentException("RTP packet shorter than its header");
      }
      for (int i = 0; i < contributingSources.length; i++) {
        contributingSources[i] = ByteUtil.readInt(b, buffOffset + rtpHeaderSize + (i * 4));
      }
      ByteArray extension = null;
      if (extensionFlag) {
        int offset = (contributingSources.length * 4) + rtpHeaderSize;
        // The low 16 bits of the extension head give its length in 32-bit words, not counting the
        // head itself.
        final int extensionLengthWords = ByteUtil.readInt(b, buffOffset + offset) & 0xFFFF;
        if (offset + 4 + (extensionLengthWords * 4) > length) {
          throw new IllegalArgumentException("RTP header extension exceeds packet length");
        }
        extension = new ByteArray(b, offset + 4 + buffOffset, extensionLengthWords * 4);
      }
      // With two contributing sources and a one-word extension, the payload starts at 12 + 8 + 4 +
      // 4 = 28.
      final int payloadOffset = (contributingSources.length * 4) + rtpHeaderSize + (extension != null ? extension.length + 4 : 0);
      packet = new ExtendedPacket(packedHeader, ssrc, contributingSources, extension, b, buffOffset + payloadOffset, payloadLength(b, buffOffset, length, payloadOffset, paddingFlag));
    }
    return packet;
  }

  private static int payloadLength(final byte[] b, final int buffOffset, final int length, final int payloadOffset, final boolean paddingFlag) {
    // With the padding flag set, the last byte of the packet gives the number of padding bytes to
    // drop: length 100, payload offset 12 and a last byte of 4 give 84.
    int payloadLength = length - payloadOffset;
    if (paddingFlag && length > 0) {
      payloadLength -= b[buffOffset + length - 1] & 0xFF;
    }
    if (payloadLength < 0) {
      throw new IllegalArgumentException("RTP packet shorter than its header and padding");
    }
    return payloadLength;
  }

  public static void parseCompound(final DatagramPacket packet, final PacketSink listener) {
    parseCompound(packet.getData(), packet.getOffset(), packet.getLength(), listener);
  }

  public static void parseCompound(final byte[] b, int offset, final int length, final PacketSink listener) {
    // The end is limited to the array length, so parsing stops at the buffer's end even if length
    // reaches past it.
    final int len = Math.min(offset + length, b.length);
    // Each step needs at least 8 bytes for the common header and SSRC. Every packet advances by at
    // least 4 bytes, since the returned size is (length + 1) * 4, so the loop ends.
    while (offset + 8 <= len) {
      final int skip = parseRtcp(b, offset, len, listener);
      offset += skip;
    }
  }

  public static boolean isRtcpReport(final DatagramPacket packet) {
    final byte[] b = packet.getData();
    int offset = packet.getOffset();
    final int headerInfo = b[offset + 0] & 0xFF;
    final int packetType = b[offset + 1] & 0xFF;
    final int version = (headerInfo >> 6) & 0x03;
    // Recognises only sender and receiver reports, from the version in the top two bits and the
    // type byte.
    if (version == RtpConstants.RTP_VERSION) {
      switch (packetType) {
        case RtpConstants.RTCP_SR:
        case RtpConstants.RTCP_RR:
          return true;
      }
    }
    return false;
  }

  public static boolean matchesPayloadType(final DatagramPacket packet, final int payloadType) {
    final byte[] b = packet.getData();
    int offset = packet.getOffset();
    final int headerInfo = b[offset + 0] & 0xFF;
    final int byteCount = b[offset + 1] & 0xFF;
    final int version = (headerInfo >> 6) & 0x03;
    // The low seven bits of the second byte give the payload type without the marker bit; a
    // negative payloadType matches any packet whose version fits.
    return (version == RtpConstants.RTP_VERSION) && ((payloadType < 0) || (payloadType == (byteCount & 0x7F)));
  }

  public static int readSsrc(final DatagramPacket packet) {
    // The SSRC sits at bytes 8 to 11 of the RTP header.
    return ByteUtil.readInt(packet.getData(), packet.getOffset() + 8);
  }

  public static SourceDescription.FormatParam readSdesItem(final byte[] b, final int offset) {
    final int code = b[offset + 0] & 0xFF;
    SourceDescription.FormatParam part = null;
    // A zero code marks the end of an SDES chunk's items and yields null.
    if (code != 0) {
      final int len = b[offset + 1] & 0xFF;
      String value = ByteUtil.readString(b, offset + 2, len);
      part = new SourceDescription.FormatParam(code, value);
    }
    return part;
  }

  public static ArrayPacket parseRtpDatagram(final DatagramPacket packet) {
    return parseRtpPacket(packet.getData(), packet.getOffset(), packet.getLength());
  }

  public static int readTimestamp(final DatagramPacket packet) {
    // The RTP timestamp sits at bytes 4 to 7 of the header.
    return ByteUtil.readInt(packet.getData(), packet.getOffset() + 4);
  }
}
