package rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quanoria.uv.client.rtsp.IPresentation;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaDataFactory;
import com.quanoria.uv.stream.MediaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RtspConnection against a scripted RTSP peer on loopback: DESCRIBE, then H.264 over interleaved RTP. */
public class RtspConnectionTest {
	static final byte[] SPS = {0x67, 0x42, 0, 0x1e, (byte) 0x95}, PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};
	static final String SDP = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=Door\r\nt=0 0\r\na=control:*\r\na=range:npt=0-\r\n"
			+ "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
			+ "a=fmtp:96 packetization-mode=1;sprop-parameter-sets=Z0IAHpU=,aM48gA==\r\na=control:trackID=1\r\n"
			+ "m=audio 0 RTP/AVP 0\r\na=control:trackID=2\r\n";

	private final BlockingQueue<String> rtcpBack = new LinkedBlockingQueue<>();
	private ServerSocket server;
	private RtspConnection connection;
	private String url;

	@Before
	public void connect() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		url = "rtsp://127.0.0.1:" + server.getLocalPort() + "/door";
		Thread peer = new Thread(this::peer);
		peer.setDaemon(true);
		peer.start();
		connection = new RtspConnection(null, Executors.newSingleThreadExecutor(), Executors.newSingleThreadScheduledExecutor());
		connection.connect(url, null);
	}

	@After
	public void close() throws Exception {
		connection.disconnect("done");
		server.close();
	}

	/**
	 * Answers DESCRIBE with the SDP; answers PLAY, then sends RTP on channel 0 and a sender report
	 * on channel 1, split across writes, and reads the frame that comes back.
	 */
	private void peer() {
		try (Socket s = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String method = line.split(" ")[0], cseq = "";
				for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine())
					if (h.startsWith("CSeq:")) cseq = h.substring(5).trim();
				String head = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n";
				if (method.equals("DESCRIBE")) {
					out.write((head + "Content-Base: " + url + "/\r\nContent-Type: application/sdp\r\nContent-Length: "
							+ SDP.length() + "\r\n\r\n" + SDP).getBytes(StandardCharsets.US_ASCII));
				} else if (method.equals("PLAY")) {
					ByteArrayOutputStream frames = new ByteArrayOutputStream();
					frames.write((head + "Session: 7\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					frames.write(interleaved(0, rtp(1, 3000, new byte[] {0x65, 1, 2, 3})));
					// a sender report whose bytes 8-11 equal the SSRC: on channel 0 it would pass for RTP
					byte[] sr = new byte[28];
					ByteUtil.writeInt(sr, 0, 0x80C80006);
					ByteUtil.writeInt(sr, 8, 0x1234);
					frames.write(interleaved(1, sr));
					frames.write(interleaved(0, rtp(2, 6000, new byte[] {0x41, 4, 5})));
					byte[] all = frames.toByteArray();
					int cut = all.length - 7;
					out.write(all, 0, cut);
					out.flush();
					Thread.sleep(50);
					out.write(all, cut, all.length - cut);
					out.flush();
					if (in.read() == '$') {
						int channel = in.read();
						char[] body = new char[in.read() << 8 | in.read()];
						in.read(body);
						rtcpBack.add(channel + ":" + (int) body[1]);
					}
				}
				out.flush();
			}
		} catch (Exception gone) {
			// client closed
		}
	}

	static byte[] rtp(int seq, int timestamp, byte[] payload) {
		byte[] p = new byte[12 + payload.length];
		ByteUtil.writeLong(p, 0, Packet.packShortHeader(0, 1, 96, seq, timestamp));
		ByteUtil.writeInt(p, 8, 0x1234);
		System.arraycopy(payload, 0, p, 12, payload.length);
		return p;
	}

	static byte[] interleaved(int channel, byte[] data) {
		byte[] f = new byte[4 + data.length];
		f[0] = '$';
		f[1] = (byte) channel;
		ByteUtil.writeShort(f, 2, data.length);
		System.arraycopy(data, 0, f, 4, data.length);
		return f;
	}

	@Test
	public void describeAnswerIsParsed() throws Exception {
		IPresentation p = new SdpPresentation(connection.describe(url, null).get(5, TimeUnit.SECONDS));
		assertEquals(2, p.getNumberOfMedia());
		assertEquals("npt=0-", p.getInfo().get("range"));
		assertEquals(url + "/trackID=1", p.getMedia(0).getUri());
		RtpMediaTrackInfo video = (RtpMediaTrackInfo) p.getMedia(0).getTrackInfo();
		assertEquals(MediaTrackInfo.VIDEO, video.type);
		assertEquals(18837176, video.codec);
		assertEquals(96, video.payloadType);
		assertEquals(90000, video.clockRate);
		assertArrayEquals(SPS, VideoCodecUtils.getSps(video.codecConfig).toArray());
		assertArrayEquals(PPS, VideoCodecUtils.getPps(video.codecConfig).toArray());
		RtpMediaTrackInfo audio = (RtpMediaTrackInfo) p.getMedia(1).getTrackInfo();
		assertEquals("PCMU", audio.encodingName);
		assertEquals(url + "/trackID=2", p.getMedia(1).getUri());
	}

	@Test
	public void interleavedRtpIsDepacketizedPerChannel() throws Exception {
		IPresentation p = new SdpPresentation(connection.describe(url, null).get(5, TimeUnit.SECONDS));
		MediaTrackInfo video = p.getMedia(0).getTrackInfo();
		MediaSessionFactory factory = new MediaSessionFactory("test");
		RtpDepacketizer track = factory.createTransportSession(video, 0, "RTP/AVP/TCP;unicast;interleaved=0-1", null, null, connection);
		BlockingQueue<MediaData> units = new LinkedBlockingQueue<>();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		track.setExecutor(executor);
		track.setPayloadFormat(PayloadFactory.createDepacketizer(video));
		track.setListener(new MediaChannel.BaseTrackListener() {
			@Override public void onTrackData(long time, MediaTrackInfo t, MediaData data) { units.add(data); }
		});
		track.start();
		connection.sendRequest(new Descriptor(RtspMethod.PLAY, url), null).get(5, TimeUnit.SECONDS);

		assertArrayEquals(new byte[] {0, 0, 0, 4, 0x65, 1, 2, 3}, payload(units.poll(5, TimeUnit.SECONDS)));
		assertArrayEquals(new byte[] {0, 0, 0, 3, 0x41, 4, 5}, payload(units.poll(5, TimeUnit.SECONDS)));
		assertEquals("1:201", rtcpBack.poll(5, TimeUnit.SECONDS)); // a receiver report, on the RTCP channel
		track.resume();
		executor.shutdown();
		factory.close();
	}

	static byte[] payload(MediaData data) {
		return MediaDataFactory.getMediaDataPayload(data).toArray();
	}
}
