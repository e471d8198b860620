package rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** RTP header parsing: fixed header, CSRC list, header extension and padding. */
public class PacketCodecTest {

	static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	@Test
	public void fixedHeaderAtAnOffset() {
		byte[] b = bytes(0xEE, 0xEE, 0x80, 0x60, 0xBE, 0xEF, 1, 2, 3, 4, 0xCA, 0xFE, 0xBA, 0xBE, 9, 8, 7);
		ArrayPacket p = PacketCodec.parseRtpPacket(b, 2, b.length - 2);
		assertEquals(2, p.getVersion());
		assertFalse(p.hasMarker());
		assertEquals(96, p.getPayloadType());
		assertEquals(0xBEEF, p.getSequenceNumber());
		assertEquals(0x01020304L, p.getTimestamp());
		assertEquals(0xCAFEBABE, p.payloadType); // the SSRC
		assertArrayEquals(bytes(9, 8, 7), p.getPayloadBytes().toArray());
	}

	@Test
	public void csrcsExtensionAndPaddingAreSkipped() {
		byte[] b = bytes(0xB1, 0xE0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 2,
				0x11, 0x11, 0x11, 0x11,      // CSRC
				0xBE, 0xDE, 0, 1, 5, 5, 5, 5, // extension of one word
				9, 8, 7, 0, 2);               // payload, then 2 bytes of padding
		ArrayPacket p = PacketCodec.parseRtpPacket(b, 0, b.length);
		assertTrue(p.hasMarker());
		assertEquals(7, p.getSequenceNumber());
		assertArrayEquals(new int[] {0x11111111}, p.getCsrcs());
		assertArrayEquals(bytes(5, 5, 5, 5), p.getExtensionBytes().toArray());
		assertArrayEquals(bytes(9, 8, 7), p.getPayloadBytes().toArray());
	}
}
