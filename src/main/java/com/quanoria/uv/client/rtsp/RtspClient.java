package com.quanoria.uv.client.rtsp;

import rtp.ArrayMap;
import rtp.Preconditions;
import rtp.ExecutorFactory;
import rtp.MapUtils;
import rtp.StringUtils;
import rtp.PackedText;
import rtp.MappedPresentation;
import rtp.SdpPresentation;
import rtp.NetUtil;
import rtp.NetUtils;
import rtp.SdpBuilder;
import rtp.MediaSessionFactory;
import rtp.RoleAwareTransformer;
import rtp.NumberParser;
import rtp.RtspSession;
import rtp.RtspConnection;
import rtp.SessionState;
import rtp.RtspMethod;
import rtp.StatusCode;
import rtp.Descriptor;
import rtp.TextDescriptor;
import rtp.Sdp;
import rtp.StunTransactions;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.media.core.MediaTrackInfo;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * RTSP client.
 */
public final class RtspClient {

	/**
	 * A collection of all configuration parameters accepted by
	 * {@link RtspClient} .
	 * 
	 * @see #configuration()
	 */
	public static final class Configuration {

		/**
		 * Tells buffer size (in delay units) used to reorder input packets.
		 * Value is interpreted as {@link Integer}.
		 */
		public static final String DATAGRAM_JITTER_BUFFER_MARGIN = "rtpDatagramJitterBufferMargin";

		/**
		 * Tells buffer size to allocate for incoming RTP packet. Value is
		 * interpreted as {@link Integer}.
		 */
		public static final String DATAGRAM_PACKET_BUFFER_1 = "rtpDatagramPacketBuffer1";

		/**
		 * Tells buffer size to allocate for incoming RTCP packet. Value is
		 * interpreted as {@link Integer}.
		 */
		public static final String DATAGRAM_PACKET_BUFFER_2 = "rtpDatagramPacketBuffer2";

		/**
		 * Tells to enable broadcast messages, if value is treated as
		 * {@link Boolean} {@code true} .
		 */
		public static final String DATAGRAM_SO_BROADCAST = "rtpDatagramSoBroadcast";

		/**
		 * Tells to apply configuration of corresponding options. Value is
		 * treated as {@link Boolean} .
		 */
		public static final String DATAGRAM_SO_ENABLE_CONFIGURATION = "rtpDatagramSoEnableConfiguration";

		/**
		 * Tells demanded size of the socket receive buffer in bytes. Value is
		 * treated as {@link Integer} .
		 */
		public static final String DATAGRAM_SO_RCVBUF = "rtpDatagramSoRcvBuf";

		/**
		 * Tells to reuse existing (bind) socket address, if value is treated as
		 * {@link Boolean} {@code true} .
		 */
		public static final String DATAGRAM_SO_REUSEADDR = "rtpDatagramSoReuseAddress";

		/**
		 * Tells demanded size of the socket send buffer in bytes. Value is
		 * treated as {@link Integer} .
		 */
		public static final String DATAGRAM_SO_SNDBUF = "rtpDatagramSoSndBuf";

		/**
		 * Tells read timeout for data. Value is treated as {@link Integer} .
		 */
		public static final String DATAGRAM_SO_TIMEOUT = "rtpDatagramSoTimeout";

		/**
		 * Tells TTL for IP multicast data, as an {@link Integer}.
		 */
		public static final String DATAGRAM_SO_TIME_TO_LIVE = "rtpDatagramSoTimeToLive";

		/**
		 * Tells traffic class or type-of-service octet in the IP header. Value
		 * is treated as {@link Integer} .
		 */
		public static final String DATAGRAM_SO_TRAFFIC_CLASS = "rtpDatagramSoTrafficClass";

		/**
		 * @deprecated Use {@link #DATAGRAM_SO_ENABLE_CONFIGURATION} instead
		 */
		@Deprecated
		public static final String DATAGRAM_ENABLE_CONFIGURATION = DATAGRAM_SO_ENABLE_CONFIGURATION;

		/**
		 * Tells I/O timeout. Value is interpreted as {@link Integer} .
		 */
		public static final String IO_TIMEOUT = "rtspIOTimeout";

		/**
		 * Tells logger.
		 */
		public static final String LOGGER = "rtspLogger";

		/**
		 * Tells media data timeout in milliseconds. Value is treated as
		 * {@link Integer} .
		 */
		public static final String MEDIA_DATA_TIMEOUT = "rtspMediaDataTimeout";

		/**
		 * Allows to intercept outgoing and income messages. Value should be of
		 * type {@link IMessageInterceptor} .
		 */
		public static final String MESSAGE_INTERCEPTOR = "rtspMessageInterceptor";

		/**
		 * Connection proxy configuration.
		 */
		public static final String PROXY = "rtspProxy";

		/**
		 * Tells maximum time to wait a response. Value is treated as
		 * {@link Integer} and defaults to 5.
		 */
		public static final String RESPONSE_TIMEOUT = "rtspResponseTimeout";

		/**
		 * Tells to apply configuration of corresponding options. Value is
		 * treated as {@link Boolean} .
		 */
		public static final String SOCKET_SO_ENABLE_CONFIGURATION = "rtspSocketSoEnableConfiguration";

		/**
		 * Tells demanded size of the socket receive buffer in bytes.
		 */
		public static final String SOCKET_SO_RCVBUF = "rtspSocketSoRcvBuf";

		/**
		 * Tells demanded size of the socket send buffer in bytes.
		 */
		public static final String SOCKET_SO_SNDBUF = "rtspSocketSoSndBuf";

		/**
		 * Tells to disable Nagle's algorithm.
		 */
		public static final String SOCKET_SO_TCP_NO_DELAY = "rtspSocketSoTcpNoDelay";

		/**
		 * Tells traffic class or type-of-service octet in the IP header.
		 */
		public static final String SOCKET_SO_TRAFFIC_CLASS = "rtspSocketSoTrafficClass";

		/**
		 * STUN server addresses given as a {@link String} .
		 */
		public static final String STUN_SERVERS = "rtpStunServers";

		/**
		 * Tells user agent name, {@link String} value.
		 */
		public static final String USER_AGENT = "rtspUserAgent";

		private Configuration() {
		}

	}// Configuration

	/**
	 * Tells interface of RTCP application packet handler.
	 */
	public interface IRtcpHandler {

		/**
		 * Tells interface of RTCP callback - incoming application specific
		 * packet.
		 */
		public interface ICallback {

			/**
			 * Invoked upon receiving RTCP application specific packet.
			 * 
			 * @param track
			 *          RTSP media track
			 * @param subtype
			 *          RTCP APP packet subtype
			 * @param name
			 *          packet name
			 * @param data
			 *          packet data
			 */
			public void onApp(MediaTrackInfo track, int subtype, String name, ByteArray data);

		}// ICallback

		/**
		 * Empty implementation of RTCP callback.
		 */
		public class CallbackAdapter implements ICallback {

			@Override
			public void onApp(MediaTrackInfo track, int subtype, String name, ByteArray payload) {
			}

		}// CallbackAdapter

		/**
		 * Sends RTCP application specific packet.
		 * 
		 * @param track
		 *          RTSP media track
		 * @param subtype
		 *          RTCP APP packet subtype
		 * @param name
		 *          packet name
		 * @param payload
		 *          packet data
		 */
		public void sendApp(MediaTrackInfo track, int subtype, String name, ByteArray payload);

		/**
		 * Sets RTCP callback to receive incoming RTCP application specific
		 * packets.
		 * 
		 * @param callback
		 *          RTCP callback
		 */
		public void setCallback(ICallback callback);

	}// IRtcpHandler

	/**
	 * Tells empty implementation of RTSP client listener.
	 */
	public static class ListenerAdapter implements IListener {

		/**
		 * Default constructor, does nothing.
		 */
		public ListenerAdapter() {
		}

		@Override
		public void onConnect() {
		}

		@Override
		public void onDisconnect(String message) {
		}

		@Override
		public void onStateChange(int oldState, int newState) {
		}

	}// ListenerAdapter

	/**
	 * An instance of this RTSP message listener can be registered via
	 * {@link RtspClient#addListener(IListener)} . Each instance can be
	 * registered more than once.
	 */
	public interface IListener {

		/**
		 * Tells that RTSP connection has been established.
		 */
		void onConnect();

		/**
		 * Tells that connection has been closed.
		 * 
		 * @param reason
		 *          reason of disconnection
		 */
		void onDisconnect(String reason);

		/**
		 * Tells that RTSP state has been changed.
		 * 
		 * @param oldState
		 *          old state
		 * @param newState
		 *          new state
		 */
		void onStateChange(int oldState, int newState);

	}// IListener

	/**
	 * Forwards connection events to the client listeners.
	 */
	final class ConnectionEventForwarder extends RtspConnection.NoOpEventHandler {

		/**
		 * Creates RTSP connection event forwarder.
		 */
		public ConnectionEventForwarder() {
		}

		@Override
		public void onConnect() {
			// The listener list is a CopyOnWriteArrayList, so this loop walks a snapshot. A
			// listener may add or remove listeners during the callback without breaking the loop.
			for (final IListener listener : RtspClient.this.listeners) {
				listener.onConnect();
			}
		}

		@Override
		public void onStateChange(RtspSession session, SessionState oldState, SessionState newState) {
			for (final IListener listener : RtspClient.this.listeners) {
				listener.onStateChange(oldState.code, newState.code);
			}
		}

		@Override
		public void onDisconnect(String message) {
			for (final IListener listener : RtspClient.this.listeners) {
				listener.onDisconnect(message);
			}

			// Listeners are told about the disconnect before release(), because release() clears
			// the listener list.
			if (RtspClient.this.releaseOnDisconnect) {
				RtspClient.this.release();
			}
		}

	}// ConnectionEventForwarder

	final class MessageInterceptorBridge implements RoleAwareTransformer {

		private final IMessageInterceptor interceptor;

		public MessageInterceptorBridge(IMessageInterceptor interceptor) {
			this.interceptor = interceptor;
		}

		@Override
		public Descriptor transform(Role role, Descriptor request) {
			if (this.interceptor != null) {
				// The interceptor only observes the message, and the same descriptor is returned
				// unchanged. The boolean argument is true only for the client role.
				this.interceptor.onRequest(role.name(), new RtspRequest(role == Role.CLIENT, request));
			}
			return request;
		}

		@Override
		public TextDescriptor transform(Role role, TextDescriptor response) {
			if (this.interceptor != null) {
				this.interceptor.onResponse(role.name(), new RtspResponse(role == Role.CLIENT, response));
			}
			return response;
		}

	}// MessageInterceptorBridge

	/** shared SDP builder */
	static final SdpBuilder sdpBuilder = new SdpBuilder(RtspConnection.getAgentName());

	/** license key check constants */
	private static final int SCRAMBLE_ROUNDS = 9, SCRAMBLE_BLOCK = 23;

	private static final String[] emptyOptions = StringUtils.EMPTY;

	private static final int[] permutation = {5, 2, 7, 1, 0, 3, 6, 4};

	/**
	 * Default jitter buffer margin.
	 */
	public static final int DEFAULT_JITTER_BUFFER_MARGIN = 8;

	/**
	 * Default media data timeout, measured in milliseconds.
	 */
	public static final int DEFAULT_MEDIA_DATA_TIMEOUT = 3000;

	/**
	 * Disconnected state.
	 * 
	 * @see #close()
	 */
	public static final int STATE_DISCONNECTED = SessionState.DISCONNECTED.code;

	/**
	 * Initial connected state.
	 */
	public static final int STATE_INIT = SessionState.INIT.code;

	/**
	 * Ready to play or record.
	 */
	public static final int STATE_READY = SessionState.READY.code;

	/**
	 * Playing.
	 */
	public static final int STATE_PLAYING = SessionState.PLAYING.code;

	/**
	 * Recording.
	 */
	public static final int STATE_RECORDING = SessionState.RECORDING.code;

	private static byte[] licenseKey = {1, 2, 3, 4, 5, 6, 7, 8,
			9, 10, 11, 12, 13, 14, 15, 16,
			17, 18, 19, 20, 21, 22, 23, 24,
			25
	};

	/**
	 * Verifies the license key data.
	 */
	private static void encodeWithPermutation(byte[] data) throws IllegalArgumentException {
	  // Throws IllegalArgumentException when the data fails the check. connect() calls this after
	  // each successful OPTIONS request.
	  PackedText.verifyChecksum(data, SCRAMBLE_BLOCK, SCRAMBLE_ROUNDS, permutation);
	}

	/**
	 * Returns the configured message interceptor or <code>null</code> if this
	 * feature isn't configured.
	 */
	private IMessageInterceptor findMessageInterceptor() {
		final Object interceptor = configuration().get(Configuration.MESSAGE_INTERCEPTOR);
		return interceptor instanceof IMessageInterceptor ? (IMessageInterceptor) interceptor : null;
	}

	// ------------------------------------------------------------------------

	/**
	 * Throws exception if presentation doesn't contain any media.
	 */
	private void requireMedia(IPresentation presentation) {
		// Sessions built on a presentation with no media would have nothing to set up, so this is
		// rejected up front.
		if (presentation.getNumberOfMedia() == 0)
			throw new IllegalArgumentException("Presentation doesn't contain any media stream");
	}

	/**
	 * Creates presentation part specifying media identifiers.
	 * 
	 * @param presentation
	 *          RTSP presentation
	 * @param mediaIds
	 *          media identifiers
	 * @return new presentation part
	 */
	public static IPresentation createPartOfPresentation(IPresentation presentation, int[] mediaIds) {
		return new MappedPresentation(presentation, mediaIds);
	}

	/**
	 * Creates presentation part containing the first audio media for underlying
	 * presentation.
	 * 
	 * @param presentation
	 *          RTSP presentation
	 * @return new presentation part
	 * @exception IllegalArgumentException
	 *              if underlying presentation doesn't contain any audio media
	 * @see #createPartOfPresentation(IPresentation, int[])
	 */
	public static IPresentation createPartOfPresentationAudioOnly(IPresentation presentation) {
		final int mediaCount = presentation.getNumberOfMedia();
		int index; // media identifier
		// Only the first matching track is kept, even if there are more audio tracks.
		for (index = 0; index < mediaCount; index++) {
			// track type 0 is audio
			if (presentation.getMedia(index).getTrackInfo().type == MediaTrackInfo.AUDIO)
				break;
		}

		// The loop leaves index equal to mediaCount only when no track matched. An empty
		// presentation therefore throws as well.
		if (index >= mediaCount)
			throw new IllegalArgumentException("Presentation doesn't contain any audio media!");

		return createPartOfPresentation(presentation, new int[] {index});
	}

	/**
	 * Creates presentation part containing the first video media for underlying
	 * presentation.
	 * 
	 * @param presentation
	 *          RTSP presentation
	 * @return new presentation part
	 * @exception IllegalArgumentException
	 *              if underlying presentation doesn't contain any video media
	 * @see #createPartOfPresentation(IPresentation, int[])
	 */
	public static IPresentation createPartOfPresentationVideoOnly(IPresentation presentation) {
		final int mediaCount = presentation.getNumberOfMedia();
		int index; // media identifier
		// Only the first matching track is kept, even if there are more video tracks.
		for (index = 0; index < mediaCount; index++) {
			// track type 1 is video
			if (presentation.getMedia(index).getTrackInfo().type == MediaTrackInfo.VIDEO)
				break;
		}

		// The loop leaves index equal to mediaCount only when no track matched. An empty
		// presentation therefore throws as well.
		if (index >= mediaCount)
			throw new IllegalArgumentException("Presentation doesn't contain any video media!");

		return createPartOfPresentation(presentation, new int[] {index});
	}

	/**
	 * Creates playing range for the case when only start position is known.
	 * 
	 * @see Sdp#formatNptRange(Integer, Integer)
	 */
	public static String createRangeNpt(int start) {
		// A null stop position produces an open-ended range.
		return Sdp.formatNptRange(start, null);
	}

	/**
	 * Creates playing range with start and stop positions.
	 * 
	 * @see Sdp#formatNptRange(Integer, Integer)
	 */
	public static String createRangeNpt(int start, int stop) {
		return Sdp.formatNptRange(start, stop);
	}

	/**
	 * Creates an {@link IPresentation} instance using SDP string.
	 * 
	 * @param value
	 *          SDP string
	 * @return new {@link IPresentation} instance
	 * @see #createSdpPresentation(byte[])
	 */
	public static IPresentation createSdpPresentation(String value) {
		// getBytes() uses the platform default charset.
		return createSdpPresentation(value.getBytes());
	}

	/**
	 * Creates SDP presentation using client-side parameter.
	 * 
	 * @param sessionId
	 *          session identifier
	 * @param sessionName
	 *          session name used in SDP presentation
	 * @param connectionAddress
	 *          SDP connection address
	 * @param mediaTracks
	 *          media descriptions
	 * @return new SDP presentation
	 */
	public static IPresentation createSdpPresentation(String sessionId, String sessionName, String connectionAddress,
			MediaTrackInfo[] mediaTracks) {
		return new SdpPresentation(sdpBuilder.build(sessionName, connectionAddress, mediaTracks).createWriter(sessionId));
	}

	/**
	 * Creates SDP presentation using client-side parameter.
	 * 
	 * @param sessionName
	 *          session name used in SDP presentation
	 * @param connectionAddress
	 *          SDP connection address
	 * @param mediaTracks
	 *          media descriptions
	 * @return new SDP presentation
	 */
	public static IPresentation createSdpPresentation(String sessionName, String connectionAddress,
			MediaTrackInfo[] mediaTracks) {
		return new SdpPresentation(sdpBuilder.build(sessionName, connectionAddress, mediaTracks).createWriter());
	}

	/**
	 * Creates an {@link IPresentation} instance using SDP byte array.
	 * 
	 * @param namespace
	 *          presentation namespace
	 * @param bytes
	 *          SDP byte array
	 * @return new {@link IPresentation} instance
	 */
	public static IPresentation createSdpPresentation(String namespace, byte[] bytes) {
		return SdpPresentation.fromBytes(namespace, bytes);
	}

	/**
	 * Creates anonymous {@link IPresentation} instance using SDP byte array.
	 * 
	 * @param bytes
	 *          SDP byte array
	 * @return new {@link IPresentation} instance
	 */
	public static IPresentation createSdpPresentation(byte[] bytes) {
		// A null namespace marks the presentation as anonymous.
		return createSdpPresentation(null, bytes);
	}

	/**
	 * Tells presentation duration in milliseconds taken from its range info.
	 * 
	 * @return duration or -1 if unknown
	 * @see #isLivePresentation(IPresentation)
	 */
	public static long getPresentationDuration(IPresentation presentation) {
	  Preconditions.checkNotNull("presentation", presentation);
		final String srv = presentation.getInfo().get("range");
		if (srv == null)
			return -1;

		// Only the first dash matters. Everything before it, such as the start time, is ignored.
		int index = srv.indexOf('-');
		if (index < 0)
			return -1;

		// An open range like "npt=10-" leaves nothing after the dash, so the duration is reported
		// as unknown (-1).
		final String range = srv.substring(index + 1).trim();
		if (range.length() == 0)
			return -1;

		// The number after the dash is seconds, and it is turned into whole milliseconds with the
		// fraction cut off, so "npt=0-12.5" gives 12500. If the text can't be parsed, the default
		// -1 becomes -1000, which is still negative and so still counts as unknown.
		return (long) (NumberParser.parseDouble(range, -1) * 1000);
	}

	/**
	 * Tells media tracks of input RTSP presentation. The index of media is
	 * equivalent to the index of corresponding media track.
	 * 
	 * @return RTSP media tracks
	 */
	public static MediaTrackInfo[] getPresentationTracks(IPresentation presentation) {
		// The array length equals the number of media, and it is empty when there are none.
		final MediaTrackInfo[] mediaTracks = new MediaTrackInfo[presentation.getNumberOfMedia()];

		// index of array is equivalent to index of media track
		for (int i = 0; i < mediaTracks.length; i++) {
			mediaTracks[i] = presentation.getMedia(i).getTrackInfo();
		}

		return mediaTracks;
	}

	/**
	 * Tells state description.
	 * 
	 * @return state description, never <code>null</code>
	 */
	public static String getStateDescription(int state) {
		// Codes that don't match any STATE_* constant map to "UNKNOWN", so the result is never
		// null.
		return state == STATE_DISCONNECTED ? "DISCONNECTED" : state == STATE_INIT ? "INIT" : state == STATE_PLAYING ? "PLAYING"
				: state == STATE_READY ? "READY" : state == STATE_RECORDING ? "RECORDING" : "UNKNOWN";
	}

	/**
	 * Tells whether RTSP presentation has no known duration.
	 * 
	 * @return <code>true</code> if presentation looks like a live broadcast
	 */
	public static boolean isLivePresentation(IPresentation presentation) {
		// Any negative result counts as live. That includes a missing range, an open range, and a
		// stop value that couldn't be parsed.
		final long duration = getPresentationDuration(presentation);
		return duration < 0;
	}

	/**
	 * Tells whether all given status codes are OK.
	 */
	public static boolean isOK(int[] codes) {
		// An empty array has no failing code, so it returns true.
		for (final int code : codes) {
			if (code != StatusCode.OK.code)
				return false;
		}
		return true;
	}

	/**
	 * Sets license key.
	 * 
	 * @param key
	 *          byte array, ignored if <code>null</code> or not 25 bytes long
	 */
	public static void setLicenseKey(byte[] key) {
		// Any other length is silently ignored. The caller's array is stored as it is, without a
		// copy, so later changes to it are seen here.
		if (key != null && key.length == 25) {
			licenseKey = key;
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Indicates whether we should call {@link #release()} method on client
	 * disconnection.
	 */
	private volatile boolean releaseOnDisconnect = true;

	/**
	 * RTSP message listeners.
	 */
	private List<IListener> listeners = new CopyOnWriteArrayList<IListener>();

	/**
	 * Maximum time to wait a response, set from {@code rtspResponseTimeout}
	 * option value.
	 */
	private int responseTimeout = 5;

	/**
	 * RTSP connection.
	 */
	private RtspConnection connection = null;

	/**
	 * UDP transport for unicast mode RTP delivery.
	 */
	private UnicastUdpTransport unicastTransport = null;

	/**
	 * Supported RTSP methods by remote party.
	 */
	private String[] supportedOptions = emptyOptions;

	/**
	 * Dispatcher executor.
	 */
	private ExecutorService dispatcher = null;

	/**
	 * Scheduler.
	 */
	ScheduledExecutorService scheduler = null;

	/**
	 * Factory for network transport implementations.
	 */
	private final MediaSessionFactory transportFactory;

	/**
	 * Indicates whether this client owns network transport implementation
	 * factory. Cloned clients don't own it.
	 */
	private final boolean ownsTransportFactory;

	/**
	 * Creates RTSP client using default parameters.
	 */
	public RtspClient() {
		this((Map<String, Object>) null);
	}

	/**
	 * Creates clone of existing RTSP client instance.
	 * 
	 * @param cloneable
	 *          existing RTSP client
	 */
	public RtspClient(RtspClient cloneable) {
		// A clone reuses the original's transport factory but never owns it. That way release() on
		// the clone leaves the shared factory open.
		this.dispatcher = ExecutorFactory.wrap(cloneable.dispatcher);
		this.scheduler = ExecutorFactory.wrap(cloneable.scheduler);
		this.transportFactory = cloneable.transportFactory;
		this.ownsTransportFactory = false;
		// The configuration is copied into a new map, so changes made through the clone's
		// configuration() don't reach the original client.
		this.connection = new RtspConnection(new HashMap<String, Object>(cloneable.configuration()), this.dispatcher,
				this.scheduler);
	}

	/**
	 * Creates RTSP client instance using specified set of parameters.
	 * 
	 * @param parameters
	 *          client parameters, pass {@code null} to use default parameters
	 */
	public RtspClient(Map<String, Object> parameters) {
		this(parameters, null, null);
	}

	/**
	 * Creates RTSP client instance using specified set of parameters.
	 * 
	 * @param parameters
	 *          client parameters, pass null to use default parameters
	 * @param dispatcher
	 *          dispatcher
	 * @param scheduler
	 *          scheduler
	 */
	public RtspClient(Map<String, Object> parameters, ExecutorService dispatcher, ScheduledExecutorService scheduler) {
		this(parameters, dispatcher, scheduler, null);
	}

	/**
	 * Creates RTSP client instance using specified set of parameters.
	 * 
	 * @param parameters
	 *          client parameters, pass null to use default parameters
	 * @param dispatcher
	 *          dispatcher
	 * @param scheduler
	 *          scheduler
	 * @param transportFactory
	 *          network transport implementation factory
	 */
	public RtspClient(Map<String, Object> parameters, ExecutorService dispatcher, ScheduledExecutorService scheduler,
			MediaSessionFactory transportFactory) {
		// When no executor is passed in, a new one with a named thread factory is created.
		// release() shuts down whichever executor is stored here.
		this.dispatcher = dispatcher == null ? ExecutorFactory.newExecutor(RtspConnection.newThreadFactory("RtspClient-dispatcher"))
				: ExecutorFactory.wrap(dispatcher);
		this.scheduler = scheduler == null ? ExecutorFactory.newScheduledExecutor(RtspConnection.newThreadFactory("RtspClient-scheduler"))
				: ExecutorFactory.wrap(scheduler);
		this.transportFactory = transportFactory == null ? new MediaSessionFactory(RtspConnection.getAgentName()) : transportFactory;
		// The factory is owned only when it was created here, and release() closes it only in that
		// case.
		this.ownsTransportFactory = transportFactory == null;
		this.connection = new RtspConnection(parameters, ExecutorFactory.wrap(this.dispatcher), ExecutorFactory.wrap(this.scheduler));
	}

	/**
	 * Creates RTSP client instance.
	 * 
	 * @param dispatcher
	 *          dispatcher
	 * @param scheduler
	 *          scheduler
	 */
	public RtspClient(ExecutorService dispatcher, ScheduledExecutorService scheduler) {
		this(null, dispatcher, scheduler);
	}

	/**
	 * Converts RTSP socket options given to this RTSP client into options given
	 * to RTSP connection.
	 */
	private Map<String, Object> mapSocketOptions(Map<String, Object> options) {
		Map<String, Object> socketOptions = null;
		// A null options map gives a null result, so nothing is translated.
		if (options == null) {
			// do nothing
		} else {
			// All original entries are copied over. The translated keys are added next to them,
			// and their values are null when the option is absent.
			socketOptions = new ArrayMap<String, Object>(options);
			socketOptions.put("IOTimeout", options.get(Configuration.IO_TIMEOUT));
			socketOptions.put("proxy", options.get(Configuration.PROXY));
			// Only a Boolean TRUE value turns on the socket options. A String such as "true"
			// doesn't count.
			if (Boolean.TRUE.equals(options.get(Configuration.SOCKET_SO_ENABLE_CONFIGURATION))) {
				socketOptions.put("socketSoEnableConfiguration", true);
				socketOptions.put("socketSoRcvBuf", options.get(Configuration.SOCKET_SO_RCVBUF));
				socketOptions.put("socketSoSndBuf", options.get(Configuration.SOCKET_SO_SNDBUF));
				socketOptions.put("socketSoTcpNoDelay", options.get(Configuration.SOCKET_SO_TCP_NO_DELAY));
				socketOptions.put("socketSoTrafficClass", options.get(Configuration.SOCKET_SO_TRAFFIC_CLASS));
			}
		}

		return socketOptions;
	}

	/**
	 * Throws exception if RTSP connection isn't established.
	 */
	private void ensureConnected() throws IllegalStateException {
		if (getState() == RtspClient.STATE_DISCONNECTED)
			throw new IllegalStateException("Connection is not established yet");
	}

	/**
	 * Ensures that supported options contain the given RTSP method.
	 * 
	 * @exception RtspMethodException
	 *              if RTSP method isn't supported
	 */
	private void ensureMethodSupported(RtspMethod method) throws RtspMethodException {
		// The lookup is done against the list cached from the OPTIONS reply. No request is sent to
		// the server here.
		if (!RtspConnection.isMethodIn(method, this.supportedOptions)) {
			throw new RtspMethodException("Method '" + method.name + "' is not supported!", StatusCode.METHOD_NOT_ALLOWED);
		}
	}

	/**
	 * Validates that presentation isn't <code>null</code>.
	 * 
	 * @param presentation
	 *          presentation
	 */
	private void checkPresentationNotNull(IPresentation presentation) {
		Preconditions.checkNotNull("presentation", presentation);
	}

	// ------------------------------------------------------------------------

	/**
	 * Adds RTSP client listener.
	 * 
	 * @param listener
	 *          listener to add, pass null to ignore
	 */
	public void addListener(IListener listener) {
		if (listener != null) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Closes RTSP connection with "Connection is closed" message.
	 * 
	 * @see #close(String)
	 */
	public void close() {
		close("Connection is closed");
	}

	/**
	 * Closes RTSP connection with given message.
	 * 
	 * @param message
	 *          disconnection message
	 */
	public void close(String message) {
		// After this reset, every method check fails with METHOD_NOT_SUPPORTED until the next
		// connect() fetches the options again.
		this.supportedOptions = emptyOptions; // clear cached options
		this.connection.disconnect(message);
	}

	/**
	 * Tells configuration of RTSP client.
	 * 
	 * @return client configuration
	 */
	public Map<String, Object> configuration() {
		return this.connection.getOptions();
	}

	/**
	 * Creates new RTSP connection without credentials.
	 * 
	 * @param uri
	 *          RTSP connection uri
	 * @exception IllegalStateException
	 *              if this RTSP client is connected already
	 * @see #close()
	 */
	public void connect(String uri) throws Exception {
		connect(uri, null, null);
	}

	/**
	 * Creates new RTSP connection using given credentials. The {@code OPTIONS}
	 * request is sent again once if it fails with
	 * {@link StatusCode#UNAUTHORIZED} .
	 * 
	 * @see #connect(String)
	 */
	public void connect(String uri, String username, String password) throws Exception {
		if (getState() != RtspClient.STATE_DISCONNECTED)
			throw new IllegalStateException("Connection is established already");

		final IMessageInterceptor interceptor = findMessageInterceptor();
		if (interceptor != null) {
			// The raw interceptor is replaced in the configuration by a bridge before connecting.
			// The connection then sees the RoleAwareTransformer form.
			configuration().put(Configuration.MESSAGE_INTERCEPTOR, new MessageInterceptorBridge(interceptor));
		}

		// Falls back to 5 when the option is missing or isn't an Integer. The resulting value is
		// passed to every NetUtil.await call and to each session this client creates.
		this.responseTimeout = (Integer) MapUtils.getIfOfType(configuration(), Configuration.RESPONSE_TIMEOUT, Integer.class,
				5);
		// The forwarder has to be installed before connect(), so that the connection's onConnect
		// event reaches the listeners.
		this.connection.setEventHandler(new ConnectionEventForwarder());
		this.connection.connect(uri, mapSocketOptions(configuration()));
		// Credentials are set before the first OPTIONS request, so they are already in place when
		// the single retry is sent.
		this.connection.setCredentials(username, password);
		try {
			// The OPTIONS reply fills supportedOptions, and every later ensureMethodSupported()
			// check depends on it. The license data is checked only after this request succeeds.
			this.supportedOptions = NetUtil.await(RtspMethod.OPTIONS, this.connection.getOptions(null), this.responseTimeout);
			encodeWithPermutation(licenseKey);
		} catch (RtspMethodException e) {
			// Only an UNAUTHORIZED reply gets a second attempt. Any other failure disconnects
			// first and then rethrows, so the client is left in the disconnected state.
			if (e.code != StatusCode.UNAUTHORIZED.code) {
				this.connection.disconnect(e.getMessage());
				throw e;
			}

			// Second and last attempt. If this one fails, the exception propagates to the caller.
			try {
				this.supportedOptions = NetUtil.await(RtspMethod.OPTIONS, this.connection.getOptions(null), this.responseTimeout);
			} catch (Exception e2) {
				this.connection.disconnect(e2.getMessage());
				throw e2;
			}
			encodeWithPermutation(licenseKey);
		}
	}

	/**
	 * Creates RTSP session for play operations.
	 * 
	 * @param presentation
	 *          RTSP presentation
	 * @return new RTSP play session
	 * @exception IllegalArgumentException
	 *              if presentation doesn't contain any media
	 * @exception RtspMethodException
	 *              if needed RTSP method isn't supported
	 */
	public RtspPlaySession createPlaySession(IPresentation presentation) throws IllegalArgumentException, RtspMethodException {
		// There is no separate connection check here. supportedOptions stays empty until connect()
		// succeeds, so this call already fails on a client that has never connected.
		ensureMethodSupported(RtspMethod.PLAY);
		checkPresentationNotNull(presentation);
		requireMedia(presentation);

		return new RtspPlaySession(this, this.connection, presentation, this.transportFactory, this.responseTimeout);
	}

	/**
	 * Creates RTSP session for record operations.
	 * 
	 * @return new RTSP record session
	 * @exception IllegalStateException
	 *              if connection isn't established
	 * @exception RtspMethodException
	 *              if needed RTSP method isn't supported
	 */
	public RtspRecordSession createRecordSession() throws IllegalStateException, RtspMethodException {
		ensureConnected();
		ensureMethodSupported(RtspMethod.ANNOUNCE);

		return new RtspRecordSession(this, this.connection, this.transportFactory, this.responseTimeout);
	}

	/**
	 * Creates RTP session for play operation.
	 * 
	 * @param presentation
	 *          presentation to show
	 * @return new RTP play session
	 */
	public RtpPlaySession createRtpPlaySession(IPresentation presentation) {
		checkPresentationNotNull(presentation);
		requireMedia(presentation);

		return new RtpPlaySession(this, presentation, this.transportFactory);
	}

	/**
	 * Creates RTP session for record operation.
	 * 
	 * @return new RTP record session
	 */
	public RtpRecordSession createRtpRecordSession() {
		return new RtpRecordSession(this, this.transportFactory);
	}

	/**
	 * Sends {@code DESCRIBE} request and waits for the response. The request is
	 * sent again once if it fails with {@link StatusCode#UNAUTHORIZED} .
	 * 
	 * @param uri
	 *          RTSP presentation or media URI
	 * @exception IllegalStateException
	 *              if connection isn't established
	 * @exception RtspMethodException
	 *              if RTSP {@code DESCRIBE} method isn't supported
	 */
	public IPresentation describe(String uri) throws IllegalStateException, RtspMethodException {
		final RtspMethod method = RtspMethod.DESCRIBE;
		ensureConnected();
		ensureMethodSupported(method);

		SdpPresentation presentation;
		try {
			// Like connect(), DESCRIBE is retried exactly once, and only after an UNAUTHORIZED
			// reply. Any other failure is rethrown unchanged.
			presentation = new SdpPresentation(NetUtil.await(method, this.connection.describe(uri, null), this.responseTimeout));
		} catch (RtspMethodException e) {
			if (e.code != StatusCode.UNAUTHORIZED.code)
				throw e;

			presentation = new SdpPresentation(NetUtil.await(method, this.connection.describe(uri, null), this.responseTimeout));
		}

		return presentation;
	}

	/**
	 * Returns value of RTSP parameter.
	 * 
	 * @param name
	 *          name of parameter
	 * @return parameter value
	 * @exception IllegalStateException
	 *              if connection isn't established
	 * @exception RtspMethodException
	 *              if RTSP {@code GET_PARAMETER} method isn't supported
	 * @see #setParameter(String, String)
	 */
	public String getParameter(String name) throws IllegalStateException, RtspMethodException {
		final RtspMethod method = RtspMethod.GET_PARAMETER;
		ensureConnected();
		ensureMethodSupported(method);

		// Exactly one parameter is requested, and its value is picked out of the reply under the
		// same name.
		return NetUtil.await(method, this.connection.getParameter(new String[] {name}, null), this.responseTimeout).get(name);
	}

	/**
	 * Accesses protocol specific information of this RTSP client.
	 * 
	 * @return protocol specific information, may be <code>null</code>
	 */
	public final ProtocolLayerInfo getRtspInfo() {
		return this.connection == null ? null : this.connection.getProtocolLayerInfo();
	}

	/**
	 * Tells current RTSP session state.
	 * 
	 * @return value in range of STATE_* constants
	 * @see #getStateDescription(int)
	 */
	public final int getState() {
		// A missing connection reads as disconnected instead of throwing.
		return this.connection == null ? STATE_DISCONNECTED : this.connection.getState().code;
	}

	/**
	 * Tells RTSP methods supported by remote party.
	 * 
	 * @return {@link String} array of RTSP methods
	 */
	public final String[] getSupportedOptions() {
		return this.supportedOptions;
	}

	/**
	 * Tells whether local media can be reached from given transport. Checks
	 * whether the connection host is local or the transport has public
	 * addresses.
	 * 
	 * @return <code>true</code> if local media can be reached from given
	 *         transport
	 */
	public boolean isAccessibleByTransport(UnicastUdpTransport transport) {
		// This is true when the server runs on the local host, or when the transport has found any
		// public address at all (a non-null result).
		return NetUtils.isLocalHost(this.connection.getUrlInfo().host) || transport.getPublicAddresses() != null;
	}

	/**
	 * Creates and prepares UDP network transport associated with this client.
	 * 
	 * @return prepared client UDP transport
	 * @see #prepareUnicastUdpTransport(int)
	 */
	public UnicastUdpTransport prepareUnicastUdpTransport() {
		// By default, four media streams are prepared.
		return prepareUnicastUdpTransport(4);
	}

	/**
	 * Creates and prepares UDP network transport associated with this client.
	 * This method uses option value for {@code rtpStunServers} key, as a
	 * {@link String} .
	 * 
	 * @param mediaTrackCount
	 *          number of streams to prepare
	 * @return prepared client UDP transport
	 * @see #prepareUnicastUdpTransport(int, InetSocketAddress[])
	 */
	public UnicastUdpTransport prepareUnicastUdpTransport(int mediaTrackCount) {
		// The transport is stored so that release() frees it. STUN entries without a port default
		// to 3478, the standard STUN port. The two-argument overload doesn't store what it
		// creates.
		return this.unicastTransport = prepareUnicastUdpTransport(mediaTrackCount, NetUtils.parseSocketAddresses(
				(String) configuration().get(Configuration.STUN_SERVERS), StunTransactions.stunPort));
	}

	/**
	 * Creates and prepares UDP network transport.
	 * 
	 * @param mediaTrackCount
	 *          number of streams to prepare
	 * @param stunServers
	 *          array of STUN servers that will be used to retrieve a public
	 *          address
	 * @return prepared client UDP transport
	 */
	public UnicastUdpTransport prepareUnicastUdpTransport(int mediaTrackCount, InetSocketAddress[] stunServers) {
		final int minimum = 2;
		// Rounds the count up to an even number of at least 2: 1 becomes 2, 3 becomes 4, 4 stays
		// 4, and 0 or any negative becomes 2. Integer.MAX_VALUE is odd, so adding 1 overflows to a
		// negative value, and that also ends up as 2.
		mediaTrackCount = Math.max(minimum, (mediaTrackCount & 1) == 0 ? mediaTrackCount : mediaTrackCount + 1); // even, at least the minimum
		// The transport is built from this client's factory and runs on this client's scheduler.
		// Both of these are shut down by release().
		final UnicastUdpTransport transport = new UnicastUdpTransport(this.transportFactory.getTransport());
		transport.startTransport(mediaTrackCount, stunServers, this.scheduler, configuration());
		return transport;
	}

	/**
	 * Releases all resources used by client instance.
	 */
	public void release() {
		// The transport came from the factory, so it is released before the factory is closed.
		if (this.unicastTransport != null) {
			this.unicastTransport.release();
		}
		if (this.ownsTransportFactory) {
			this.transportFactory.close();
		}

		this.listeners.clear();
		// The executors are shut down last, after everything that might still schedule work on
		// them.
		this.dispatcher.shutdown();
		this.scheduler.shutdown();
	}

	/**
	 * Removes RTSP client listener.
	 */
	public void removeListener(IListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Sets RTSP parameter.
	 * 
	 * @exception IllegalStateException
	 *              if connection isn't established
	 * @exception RtspMethodException
	 *              if the checked RTSP method isn't supported
	 * @see #getParameter(String)
	 */
	public void setParameter(String name, String value) throws IllegalStateException, RtspMethodException {
		final RtspMethod method = RtspMethod.SET_PARAMETER;
		ensureConnected();
		ensureMethodSupported(method);

		NetUtil.await(method, this.connection.setParameter(name, value, null), this.responseTimeout);
	}

	/**
	 * Tells whether the client should be released on disconnection. By default,
	 * this property is enabled.
	 * 
	 * @see #release()
	 * @see #close()
	 */
	public void setReleaseOnDisconnection(boolean releaseOnDisconnect) {
		// This flag is read in onDisconnect when the connection reports a disconnect. It is
		// volatile so a change made on another thread is seen there.
		this.releaseOnDisconnect = releaseOnDisconnect;
	}

}// RtspClient
