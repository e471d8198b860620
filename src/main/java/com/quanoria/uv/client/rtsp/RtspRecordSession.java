package com.quanoria.uv.client.rtsp;

import rtp.ExecutorFactory;
import rtp.NatFilter;
import rtp.NetUtil;
import rtp.MediaSink;
import rtp.SdpDescription;
import rtp.MediaSessionFactory;
import rtp.SessionArrays;
import rtp.RtpConstants;
import rtp.NamedDataPacket;
import rtp.RtpPacketizerSender;
import rtp.SessionDescription;
import rtp.RtspSession;
import rtp.RtspConnection;
import rtp.RtspResponseException;
import rtp.RtspHeader;
import rtp.RtspMethod;
import rtp.StatusCode;
import rtp.ByteArrayFactory;
import rtp.VideoCodecUtils;
import rtp.Preconditions;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.IMicrophone;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/** An RTSP record session, handles a SETUP/RECORD sequence. */
public final
class RtspRecordSession extends RecordSession implements RtspClient.IRtcpHandler {

	private final        RtspClient               rtspClient     ;
	private final        RtspConnection                  connection     ;
	private final        MediaSessionFactory              transportFactory   ;
	private final        int                      timeout        ;

	private              RtspSession             streamSession  = null;
	private              String                   sessionName    = "name";
	private              String                   sessionInformation = "information";
	private              MediaTrackInfo                 audioTrack     = null;
	private              IMicrophone                  microphone     = null;
	private              MediaTrackInfo                 videoTrack     = null;
	private              ICamera                      camera         = null;
	/**
	 * Built by announce; setup creates the stream session from it, so announce must run first.
	 */
	private              SessionDescription   description = null;

	private              DisconnectListener       disconnectListener = null;
	private              MicrophoneDataListener   microphoneListener = null;
	private              CameraDataListener       cameraListener = null;
	private              RtspClient.IRtcpHandler.ICallback callback       = NetUtil.CALLBACK;
	/**
	 * Set by announce and used by setup to obtain a payloader for each track.
	 */
	private              SdpDescription         codecAccessor  = null;
	/** Packet sender array. */
	private              MediaSink[]         writers        = SessionArrays.EMPTY_SINKS;
	private              RecordSession.IListener  sessionListener = null;
	private              ExecutorService          executor       = null;


	/**
	 * Creates a {@link RtspRecordSession publisher} object.
	 * 
	 * @param rtspClient the RTSP client
	 * @param connection the {@link RtspConnection connection}
	 * @param transportFactory the track factory
	 * @param timeout the request timeout
	 */
	RtspRecordSession( final RtspClient rtspClient, final RtspConnection connection, final MediaSessionFactory transportFactory, final int timeout ) {
		this.rtspClient      = rtspClient;
		this.connection      = connection;
		this.transportFactory    = transportFactory;
		this.timeout         = timeout;
	}
	// -------------------------------------------------------------------------

	/** Returns the host of the server. */
	private String getHost() {
		return connection.getUrlInfo().host;
	}

	/**
	 * Returns the configuration bytes associated with the specified track.
	 */
	private byte[] getConfigBytes( final int trackId ) {
		return NetUtil.getPacketBuffer( rtspClient.configuration(), trackId );
	}
	// -------------------------------------------------------------------------

	/** Releases the packet senders, removes the listeners and shuts down the executor. */
	private void cleanup() {
		// A second call, such as the disconnect listener after teardown, finds the empty array and
		// a null executor.
		SessionArrays.stopSessions( writers );
		writers = SessionArrays.EMPTY_SINKS;
		rtspClient.removeListener( disconnectListener );
		disconnectListener = null;
		if( microphone != null ) microphone.removeListener( microphoneListener );
		if( camera != null     ) camera.removeListener( cameraListener );
		microphoneListener = null;
		cameraListener = null;
		if( executor != null ) {
			executor.shutdown();
			executor = null;
		}
	}
	// -------------------------------------------------------------------------

	/**
	 * Sends an ANNOUNCE request with the session description of the attached
	 * tracks to the specified URI.
	 * @throws IllegalStateException  for invalid state
	 */
	public void announce( final String uri ) throws IllegalStateException, RtspMethodException {
		final MediaTrackInfo[] trackInfos = SessionArrays.tracksOf( audioTrack, videoTrack );
		this.codecAccessor = RtspClient.sdpBuilder.build( sessionName, sessionInformation, trackInfos ); // store for setup, order is [audio, video]
		this.description   = codecAccessor.createWriter( uri );

		NetUtil.await( RtspMethod.ANNOUNCE, connection.announce( description, null ), timeout );
	}
	// -------------------------------------------------------------------------

	/**
	 * Attaches an audio track with the specified codec and configuration,
	 * the data of the microphone is sent to the server. Fails for invalid
	 * arguments.
	 */
	public boolean attachAudio( final int objectType, final byte[] specificConfigBytes, final IMicrophone microphone ) {
		Preconditions.checkArgument( "Invalid audio codec argument!", ByteArrayFactory.isAudioCodec( objectType ) );
		Preconditions.checkNotNull( "microphone", microphone );
		// Audio uses 0 and video uses 1; setup switches on the track type with the same values to
		// attach the microphone or the camera.
		this.audioTrack     = new MediaTrackInfo( 0, MediaTrackInfo.AUDIO, objectType, specificConfigBytes );
		this.microphone     = microphone;
		return true;
	}
	// -------------------------------------------------------------------------

	/**
	 * Attaches a video track with the specified codec and configuration,
	 * the data of the camera is sent to the server. Fails for invalid
	 * arguments.
	 * 
	 * @param codecValue the video codec
	 * @param configBytes stream configuration
	 * @param camera the video source
	 */
	public boolean attachCamera( final int codecValue, final byte[] configBytes, final ICamera camera ) {
		Preconditions.checkArgument( "Invalid video codec argument!", VideoCodecUtils.isVideoCodec( codecValue ) );
		Preconditions.checkNotNull( "camera", camera );
		this.videoTrack  = new MediaTrackInfo( 1, MediaTrackInfo.VIDEO, codecValue, configBytes );
		this.camera     = camera;
		return true;
	}
	// -------------------------------------------------------------------------

	public IPresentation getPresentation() {
		return RtspClient.createSdpPresentation( this.sessionName, this.sessionInformation, SessionArrays.tracksOf( audioTrack, videoTrack ) );
	}
	// -------------------------------------------------------------------------

	public void pause() throws IllegalStateException, RtspMethodException {
		// Requires a prior setup, which creates the stream session.
		NetUtil.await( RtspMethod.PAUSE, streamSession.pause(), timeout );
	}
	// -------------------------------------------------------------------------

	public
	void record() throws IllegalStateException, RtspMethodException {
		// start the packet senders before RECORD
		for( int j = 0; j < writers.length; ++j ) {
			final MediaSink session = writers[j];
			if( session != null ) { 
				// Stopped senders are not restarted. A start failure is logged, and the remaining
				// senders and the RECORD request still go ahead.
				try          { if( ! session.isStarted() ) session.start(); }
				catch( IOException ioe ) { connection.getLogger().log( 2, "RECORD exception", ioe, Integer.valueOf(j) ); }
			}
		}
		// The RECORD request is sent through the session's record().
		NetUtil.await( RtspMethod.RECORD, streamSession.record(), timeout );
	}
	// -------------------------------------------------------------------------

	@Override
	public
	void sendApp( final MediaTrackInfo trackInfo, final int count, final String name, final ByteArray data ) {
		SessionArrays.dispatchToSessions( writers, trackInfo, count, name, data );
	}
	// -------------------------------------------------------------------------

	@Override
	public void setCallback( final RtspClient.IRtcpHandler.ICallback callback ) { this.callback = callback == null ? NetUtil.CALLBACK : callback; }
	// -------------------------------------------------------------------------

	public void setInformation( final String information ) { this.sessionInformation = information; }
	// -------------------------------------------------------------------------

	public void setListener( final RecordSession.IListener listener ) { this.sessionListener = listener; }
	// -------------------------------------------------------------------------

	public void setName( final String name ) { this.sessionName    = name; }
	// -------------------------------------------------------------------------

	/** Performs SETUP with port 0. */
	public int[] setup() { return setup( 0 );  }
	// -------------------------------------------------------------------------

	/** Performs SETUP with the specified port and no options. */
	public int[] setup( final int locrtpPort ) { return setup( locrtpPort, (Object[])null ); }
	// -------------------------------------------------------------------------

	/**
	 * Sends RTSP SETUP requests for the announced tracks, creates the packet
	 * senders and adds a listener for client disconnects.
	 * @return the SETUP status codes per track
	 */
	public
	int[] setup( final int localRtpPort/*UDP*/, final Object...options ) {
		Preconditions.check( "rtpPort", localRtpPort );
		cleanup();
		if( executor == null ) executor = ExecutorFactory.create( connection.getExecutor() );

		// Each setup call creates a new stream session from the announced description.
		this.streamSession = connection.createSession( description );

		final int               rtpPort    = RtpConstants.toEven( localRtpPort );
		final NatFilter portMapper = NetUtil.firstPortMapper( options ); // maps local port numbers to external numbers
		final Map<String,Object>    ourCfg     = NetUtil.mapDatagramOptions( rtspClient.configuration() );

		// Entries stay 0 for tracks whose SETUP threw before a code was read.
		final int[] codes = new int[description.getTrackCount()]; // preserve status codes for the array returned
		this.writers = new MediaSink[codes.length]; // allocate array as we know the number of tracks

		String streamurl ;                     // URL of the individual track
		SessionDescription.Track track;                      // local copy of the track description
		MediaTrackInfo info       ;                      // local copy of the track metadata
		RtspConnection.ResponseFuture<StatusCode> future     ;                      // local copy of SETUP future handler
		String                  headerValue;                      // local copy of Transport header value

		// The label lets the catch below abandon all remaining tracks.
		ServerTrack: for( int j = 0; j < writers.length; ++j ) {
			// Evenly numbered tracks have their data channels on even port numbers
			final int     localPort    = rtpPort + j * 2;
			// Ports step by two per track, as in the play session: a base of 5000 gives 5000 and
			// 5002 for tracks 0 and 1.
			final int     externalPort = portMapper.mapPort( localPort );
			getConfigBytes( j );

			try {
				track           = description.getTrack( j );
				// Only the first info of each track is used.
				info            = track.getTrackInfos()[0];                            // obtain the track descriptor for the track
				// The media type string is the URL that SETUP is sent to.
				streamurl       = track.getControlUrl();

				// Unlike the play session, the default transport is always requested, so no
				// profile or multicast address applies.
				future          = streamSession.setup( streamurl, MediaSessionFactory.defaultTransportSpec( externalPort ) );
				codes[j]        = NetUtil.await( RtspMethod.SETUP, future, timeout ).code;
				
				headerValue     = NetUtil.primaryValue( future.awaitResponse().headers.get( RtspHeader.TRANSPORT ) );
				// Responses other than RTP/AVP leave the slot null, and record skips null slots.
				if( MediaSessionFactory.isRtpAvp( headerValue ) ) {
					final RtpPacketizerSender session = transportFactory.createInterleavedOrUdpSession( info, localPort, headerValue, ourCfg, connection );
					session.setExecutor( executor );
					session.setPacketizer( codecAccessor.getPayloader( info ) );
					writers[j]      = session;

					// A source is connected only if its track was set up and the source was
					// attached.
					switch( info.type ) {
					case MediaTrackInfo.AUDIO: if( microphone != null ) microphone.addListener( microphoneListener = new MicrophoneDataListener( session ) ); break;
					case MediaTrackInfo.VIDEO: if( camera != null     ) camera.addListener( cameraListener = new CameraDataListener( session )         ); break;
					default: break;
					}
				}
			}
			catch( RtspResponseException rre ) {
			    // Unsupported Transport (461) stops the loop, so later tracks get no SETUP and
			    // keep code 0. Other failures are logged and the next track is tried.
			    if( rre.response.status.code == StatusCode.UNSUPPORTED_TRANSPORT.code ) break ServerTrack; else {
			 		connection.getLogger().log( 2, "SETUP exception", rre, localPort );
				}
			}
			catch( Exception e ) { connection.getLogger().log( 2, "SETUP exception", e, localPort ); }
  		}
		// The reference is kept so cleanup removes exactly this listener.
		rtspClient.addListener( disconnectListener = new DisconnectListener() ); // will close sessions
		return codes;
	}
	// -------------------------------------------------------------------------

	public int[] setup( final UnicastUdpTransport aReserve ) {
		// Without a transport this falls back to port 0 and no options.
		return aReserve == null ? setup() : setup( aReserve.getLocalPort(), aReserve.createPortMapper( getHost() ) );
	}
	// -------------------------------------------------------------------------

	/**
	 * Sends a TEARDOWN request to the server and releases the packet
	 * senders.
	 */
	public void teardown() throws IllegalStateException, RtspMethodException {
		// cleanup runs whether TEARDOWN succeeds or fails, and any RtspMethodException is rethrown
		// after it.
		try               { NetUtil.await( RtspMethod.TEARDOWN, streamSession.teardown(), timeout ); }
		catch(RtspMethodException rme ) { throw rme;   }
		finally           { cleanup();                 }
	}


	abstract class NoOpWriterListener implements MediaSink.PacketListener {

		@Override
		public void onPacketMessage( final MediaTrackInfo trackInfo, final NamedDataPacket message ) { /* no op */; }
	}
	// -------------------------------------------------------------------------



	// message dispatch:

	//
	// Releases the session resources when the client disconnects.
	//
	final
	class DisconnectListener extends RtspClient.ListenerAdapter implements RtspClient.IListener {

		@Override
		public void onDisconnect( final String message ) { cleanup(); }
	}
	// -------------------------------------------------------------------------

	final
	class MicrophoneDataListener implements IMicrophone.IListener {

		/**
		 * A one-element array is reused for every frame, so each callback passes a single frame
		 * without allocating.
		 */
		private final MediaData[]   buffer = new MediaData[1];
		private final MediaSink   writer;

		public MicrophoneDataListener( final MediaSink writer ) { this.writer = writer; }

		@Override
		public
		void onAudioData( final MediaData data ) {
			buffer[0] = data;
			writer.writePackets( buffer );
		}
	}
	// -------------------------------------------------------------------------

	final
	class CameraDataListener extends ICamera.ListenerAdapter implements ICamera.IListener {

		/**
		 * A one-element array is reused for every frame, so each callback passes a single frame
		 * without allocating.
		 */
		private final MediaData[]   buffer = new MediaData[1];
		private final MediaSink   writer;

		public CameraDataListener( final MediaSink writer ) { this.writer = writer; }

		@Override
		public
		void onVideoData( final MediaData data ) {
			buffer[0] = data;
			writer.writePackets( buffer );
		}
	}
	// -------------------------------------------------------------------------

	final
	class ForwardingWriterListener extends NoOpWriterListener {

		@Override
		public void onPacketMessage( final MediaTrackInfo trackInfo, final NamedDataPacket message ) {
			callback.onApp( trackInfo, message.count , message.name, message.data );
		}
	}
	// -------------------------------------------------------------------------
}
