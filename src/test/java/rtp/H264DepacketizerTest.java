package rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** H.264 depacketizing (RFC 6184): single NAL units and FU-A fragments, each out as a length-prefixed NAL. */
public class H264DepacketizerTest {
	private final H264Depacketizer depacketizer = new H264Depacketizer(96, 90000, null);
	private final List<MediaData> out = new ArrayList<>();

	private int read(int seq, int... payload) {
		byte[] p = PacketCodecTest.bytes(payload);
		byte[] packet = RtspConnectionTest.rtp(seq, 0, p);
		return depacketizer.read(0, 40, 1000, PacketCodec.parseRtpPacket(packet, 0, packet.length), (time, data) -> out.add(data));
	}

	private byte[] unit(int i) {
		return MediaDataFactory.getMediaDataPayload(out.get(i)).toArray();
	}

	@Test
	public void singleNalUnit() {
		assertEquals(1, read(1, 0x67, 0x42, 0, 0x1e));
		assertArrayEquals(PacketCodecTest.bytes(0, 0, 0, 4, 0x67, 0x42, 0, 0x1e), unit(0));
		assertEquals(1000, out.get(0).timestamp);
	}

	@Test
	public void fragmentsAreJoinedIntoOneNalUnit() {
		assertEquals(0, read(1, 0x7C, 0x85, 1, 2));   // FU-A start of an IDR slice
		assertEquals(0, read(2, 0x7C, 0x05, 3));      // middle
		assertEquals(1, read(3, 0x7C, 0x45, 4, 5));   // end
		assertEquals(1, out.size());
		assertArrayEquals(PacketCodecTest.bytes(0, 0, 0, 6, 0x65, 1, 2, 3, 4, 5), unit(0));
	}

	@Test
	public void fragmentsWithoutAStartAreDropped() {
		read(2, 0x7C, 0x05, 3);
		read(3, 0x7C, 0x45, 4, 5);
		assertEquals(0, out.size());
	}
}
