/*
 * Runs the client side of RTSP playback for one presentation. setup sends one SETUP per medium,
 * picks a receiving channel type from the Transport header of each response, and stores the
 * channel in sessions at the track's index. play starts those channels, reports the tracks to the
 * video on the executor and sends PLAY. pause, teardown and a client disconnect end the session,
 * and the last two release resources through cleanup. setup must run before play, because setup
 * creates the executor that play submits to. The inner listeners read the shared sessions, video,
 * callback and lastPlayTime fields.
 */
package com.quanoria.uv.client.rtsp;

import rtp.ExecutorFactory;
import rtp.MapUtils;
import rtp.NetUtil;
import rtp.NatFilter;
import rtp.NetUtils;
import rtp.Filter;
import rtp.MediaChannel;
import rtp.MediaSessionFactory;
import rtp.SessionArrays;
import rtp.RtpConstants;
import rtp.NamedDataPacket;
import rtp.PayloadFactory;
import rtp.RtpDepacketizer;
import rtp.RtpReceiver;
import rtp.RtspSession;
import rtp.RtspConnection;
import rtp.RtspResponseException;
import rtp.RtspHeader;
import rtp.RtspMethod;
import rtp.StatusCode;
import rtp.Preconditions;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtsp.video.PreprocessorVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/** An RTSP play session, keeps state for an ongoing SETUP/PLAY sequence. */
public final
class RtspPlaySession extends PlaySession implements RtspClient.IRtcpHandler {

	private final        RtspClient                                    rtspClient     ;
	private final        RtspConnection                                       connection;
	private final        IPresentation                                 presentation   ;
	/**
	 * Created once in the constructor; every SETUP, PLAY, PAUSE and TEARDOWN of this object goes
	 * through it.
	 */
	private final        RtspSession                                  rtspSession    ;
	private final        MediaSessionFactory                               transportFactory;
	/**
	 * Passed to every NetUtil.await call as the wait limit for a response.
	 */
	private final        int                                           timeout        ;

	/**
	 * Put into the SETUP transport spec; a change through setProfile applies only to later setup
	 * calls.
	 */
	private              String                                        profile        = "RTP/AVP";
	/**
	 * Stays null until setMulticastAddress is called; setup passes it both to the SETUP transport
	 * spec and to parseDestination for multicast answers.
	 */
	private              String                                        multicastAddress = null;
	private              DisconnectListener                            disconnectListener = null;
	private              TimestampListener                             timeListener   = null;

	/**
	 * Holds a default instead of null, so the App listeners can call it without a check;
	 * setCallback keeps it non-null.
	 */
	private              RtspClient.IRtcpHandler.ICallback             callback       = NetUtil.CALLBACK;
	/**
	 * Indexed by track id; a slot stays null when that track's SETUP or channel creation failed,
	 * or when the loop stopped early.
	 */
	private              MediaChannel[]                           sessions       = SessionArrays.EMPTY_CHANNELS;
	/**
	 * Never null: play wraps whatever it gets and cleanup resets it to the empty video.
	 */
	private              IVideo                                        video          = NetUtil.EMPTY_VIDEO;
	/**
	 * Zero means not playing, which is what isPaused tests; play stores a non-zero nano time, so a
	 * running session never looks paused.
	 */
	private              long                                          lastPlayTime   = 0L;
	/**
	 * Created lazily by setup and reused by later setups; cleanup shuts it down and sets it back
	 * to null, so the next setup makes a new one.
	 */
	private              ExecutorService                               executor       = null;

	/**
	 * Creates a {@link RtspPlaySession play session} object based on the
	 * specified parameters.
	 * 
	 * @param rtspClient the RTSP client
	 * @param connection the {@link RtspConnection connection}
	 * @param presentation the {@link IPresentation presentation}
	 * @param transportFactory the track factory
	 * @param timeout the request timeout
	 */
	RtspPlaySession( final RtspClient rtspClient, final RtspConnection connection, final IPresentation presentation, final MediaSessionFactory transportFactory, final int timeout ) {
		this.rtspClient      = rtspClient;
		this.connection      = connection;
		this.presentation    = presentation;
		this.rtspSession     = connection.createSession( NetUtil.descriptionOf( presentation ) );
		this.transportFactory    = transportFactory;
		this.timeout         = timeout;
	}
	// -------------------------------------------------------------------------

	/** Returns the host of the server. */
	private String getHost() {
		// Used for the localhost check that decides on opening datagrams and by the
		// transport-based setup to build a port mapper.
		return connection.getUrlInfo().host;
	}

	/**
	 * Returns the configuration bytes associated with the specified track.
	 */
	private byte[] getConfigBytes( final int trackId ) {
		// Looks up the per-track bytes in the client configuration; setup hands them to the
		// channel factory for that track.
		return NetUtil.getPacketBuffer( rtspClient.configuration(), trackId );
	}
	// -------------------------------------------------------------------------

	/** Releases the channels, removes the listeners and shuts down the executor. */
	private void cleanup() {
		// The channels are stopped before the array is dropped, so none keeps receiving after the
		// session is closed.
		SessionArrays.stopSessions( sessions );
		sessions = SessionArrays.EMPTY_CHANNELS;
		// Uses the stored listener references, so only the listeners this session added are
		// removed; nulling them lets a second cleanup pass null instead.
		rtspClient.removeListener( disconnectListener );
		disconnectListener = null;
		connection.removeTimeListener( timeListener );
		timeListener = null;
		if( executor != null ) {
			// The video shutdown is queued before shutdown() is called; ExecutorService still runs
			// tasks submitted before shutdown, so onTeardown runs after any queued video work such
			// as onPlay.
			executor.execute(new Runnable() {

				@Override
				public void run() {
					// onTeardown is called before release, and the field is then reset so later
					// track data goes to the empty video.
					video.onTeardown();
					video.release();
					video = NetUtil.EMPTY_VIDEO;
				}
				
			});
			// Accepts no new tasks from here on; play must not be called again until a new setup
			// creates a fresh executor.
			executor.shutdown();
			executor = null;
		}
	}
	// -------------------------------------------------------------------------

	public boolean isPaused() {
		// Also true before the first play, and after any pause call the server advertised support
		// for, whatever its status.
		return lastPlayTime == 0;
	}
	// -------------------------------------------------------------------------

	public boolean pause() throws IllegalStateException, RtspMethodException {
		boolean ok = false;
		// PAUSE is sent only when the server listed it in its supported options; otherwise the
		// method returns false and the play time is left unchanged.
		if( RtspConnection.isMethodIn( RtspMethod.PAUSE, rtspClient.getSupportedOptions() ) ) {
			if( NetUtil.await( RtspMethod.PAUSE, rtspSession.pause(), timeout ) == StatusCode.OK ) ok = true;
			// Reset even when the status was not OK, so media timeouts stop being reported after
			// any PAUSE attempt.
			lastPlayTime = 0L;
		}
		return ok;
	}
	// -------------------------------------------------------------------------

	public void play( final IVideo video, final String range, final Object...parameters )
			throws IllegalStateException, RtspMethodException {
		// A null video becomes the empty video, so the channel listeners never see null.
		this.video = video == null ? NetUtil.EMPTY_VIDEO : video;
		// The instanceof check stops double wrapping when resume passes back the video that is
		// already wrapped.
		if( !( this.video instanceof PreprocessorVideo ) ) this.video = new PreprocessorVideo( this.video );
		// onPlay runs on the session executor with the tracks collected from the current channels.
		executor.execute(new Runnable() {

			@Override
			public void run() {
				RtspPlaySession.this.video.onPlay( SessionArrays.collectTracks( sessions ) );
			}
			
		});

		// The channels start before PLAY is sent; start failures are logged under "PLAY exception"
		// and do not stop the request.
		SessionArrays.startSessions( sessions, connection.getLogger(), "PLAY exception" );
		final RtspConnection.ResponseFuture<StatusCode> future = rtspSession.play( range, parameters );
		// The PLAY status is not checked here; lastPlayTime is set only after the wait returns.
		NetUtil.await( RtspMethod.PLAY, future, timeout );
		// The timeout check measures from this value, so data timeouts are held back for the
		// margin after each PLAY.
		this.lastPlayTime = NetUtil.nonZeroNanoTime();
	}
	// -------------------------------------------------------------------------

	/**
	 * Plays the presentation from its beginning.
	 */
	public void play( final IVideo video, final Object...parameters ) throws IllegalStateException, RtspMethodException {
		// Builds an NPT range starting at 0 so playback begins at the start of the presentation.
		play( video, RtspClient.createRangeNpt( 0 ), parameters );
	}
	// -------------------------------------------------------------------------

	public void resume() throws IllegalStateException, RtspMethodException { play( video, (String)null, new Object[0] ); }
	// -------------------------------------------------------------------------

	@Override
	public
	void sendApp( final MediaTrackInfo trackInfo, final int count, final String name, final ByteArray data ) {
		// Forwards the App message to the channels that match trackInfo.
		SessionArrays.dispatchToSessions( sessions, trackInfo, count, name, data );
	}
	// -------------------------------------------------------------------------

	@Override
	public void setCallback( final RtspClient.IRtcpHandler.ICallback callback ) {
		// A null argument restores the default callback.
		this.callback = callback == null ? NetUtil.CALLBACK : callback;
	}
	// -------------------------------------------------------------------------

	@Override
	public void setJitterBufferMargin( final MediaTrackInfo trackInfo, final int value ) {
		// Applies only to channels that already exist; setup gives new channels the configured
		// default.
		SessionArrays.setJitterBufferMargin( sessions, trackInfo, value );
	}
	// -------------------------------------------------------------------------

	@Override
	public void setMediaDataTimeout( final MediaTrackInfo trackInfo, final int value ) {
		// Like the margin setter, this changes current channels only.
		SessionArrays.setMediaDataTimeout( sessions, trackInfo, value );
	}
	// -------------------------------------------------------------------------
	
	public void setMulticastAddress( final String multicastAddress ) {
		this.multicastAddress = multicastAddress;
	}
	// -------------------------------------------------------------------------

	public void setProfile( final String profile ) { this.profile = profile; }
	// -------------------------------------------------------------------------

	/** Performs SETUP with port 0. */
	public int[] setup() { return setup( 0 ); }
	// -------------------------------------------------------------------------

	/** Performs SETUP with the specified port and no options. */
	public int[] setup( final int port ) { return setup( port, (Object[])null ); }
	// -------------------------------------------------------------------------

	/** 
	 * Sends RTSP SETUP requests for all media of the presentation, creates
	 * the receiving channels and collects them into an array. Adds a
	 * listener for client disconnects.
	 * @return the SETUP status codes per track
	 * @see #setup(UnicastUdpTransport)
	 */
	public
	int[] setup( final int port/*UDP*/, final Object...options ) {
		// Checks the port through Preconditions before any state is touched.
		Preconditions.check( "rtpPort", port );
		// A repeated setup keeps the existing executor; only the first setup, or the first one
		// after cleanup, creates one.
		if( executor == null ) executor = ExecutorFactory.create( connection.getExecutor() );

		// RTP uses even ports, so the base is made even; each track then gets its own even port.
		final int                       rtpPort          = RtpConstants.toEven( port );
		// Taken from the options, as passed by the transport-based setup; it turns each local port
		// into the port offered to the server.
		final NatFilter                 portMapper       = NetUtil.firstPortMapper( options ); // maps local port numbers to external numbers

		// Read from the client configuration; if the entry is missing or not an Integer, the
		// client default is used.
		final int                       margin           = MapUtils.getIfOfType( rtspClient.configuration(), RtspClient.Configuration.DATAGRAM_JITTER_BUFFER_MARGIN, Integer.class, RtspClient.DEFAULT_JITTER_BUFFER_MARGIN );
		final int                       mediaDataTimeout = MapUtils.getIfOfType( rtspClient.configuration(), RtspClient.Configuration.MEDIA_DATA_TIMEOUT           , Integer.class, RtspClient.DEFAULT_MEDIA_DATA_TIMEOUT );
		final Map<String,Object>        ourCfg           = NetUtil.mapDatagramOptions( rtspClient.configuration() );

		// Unset entries stay 0, which marks tracks that got no status.
		final int[]                     codes            = new int[presentation.getNumberOfMedia()]; // preserve status codes for the array returned
		// Channels from an earlier setup are stopped before the array is replaced.
		SessionArrays.stopSessions( sessions );
		this.sessions = new MediaChannel[codes.length]; // allocate array as we know the number of tracks

		String                          uri;                                               // URL of the specific presentation track
		IPresentation.IMedia            media;
		MediaTrackInfo                  info;
		InetSocketAddress               address;
		Filter                       source;
		RtspConnection.ResponseFuture<StatusCode> future;
		String                          headerValue;

		// Labelled so that an UNSUPPORTED_TRANSPORT answer can end the loop for all remaining
		// tracks.
		ServerTrack: for( int trackId = 0; trackId < sessions.length; ++trackId ) {
			// Evenly numbered tracks have their data channels on even port numbers
			final int     localPort    = rtpPort + trackId * 2;
			// The mapped port goes into the SETUP request, while localPort is what the channel
			// binds; with rtpPort 5000, track 1 uses local port 5002 and offers whatever the
			// mapper returns for it.
			final int     externalPort = portMapper.mapPort( localPort );
			// Fetched before the try, so a lookup failure is not caught by the per-track handlers.
			final byte[]  config       = getConfigBytes( trackId );                        // get configuration for a particular track

			try {
				media  = presentation.getMedia( trackId );
				info   = media.getTrackInfo();                                            // obtain the track descriptor for the track

				// The depacketizer for the track's payload is built before SETUP; only RTP/AVP
				// channels use it.
				source = PayloadFactory.createDepacketizer( info );
				uri    = media.getUri();
				future = rtspSession.setup( uri, MediaSessionFactory.transportSpec( profile, multicastAddress, externalPort ) );
				// An error status can throw RtspResponseException; the handlers below then leave
				// this track's code and channel unset.
				codes[trackId] = NetUtil.await( RtspMethod.SETUP, future, timeout ).code;
				
				// The server's Transport header in the SETUP response, not the request, decides
				// the channel type below.
				headerValue = NetUtil.primaryValue( future.awaitResponse().headers.get( RtspHeader.TRANSPORT ) );
				// Multicast answers use the destination given by the server, falling back to
				// multicastAddress and localPort.
				if( MediaSessionFactory.isMulticast( headerValue ) ) {
					// resolve the address from the Transport header of the SETUP response
					address = MediaSessionFactory.parseDestination( MediaSessionFactory.parseTransportParams( headerValue ), multicastAddress, localPort );
					// RTP/AVP multicast gets a depacketizing UDP channel whose listener forwards
					// App messages to the callback.
					if( MediaSessionFactory.isRtpAvp( headerValue ) ) {
						final RtpDepacketizer session = this.transportFactory.createUdpSession( info, address, ourCfg, config, connection );
						session.setExecutor( executor );
						session.setPayloadFormat( source );
						session.setListener( new InterleavedAppListener() );
						sessions[trackId] = session;
					}
					else {
						// Any other multicast profile gets a receiver with no depacketizer, and
						// its listener ignores messages.
						final RtpReceiver session = this.transportFactory.createRtcpOnlySession( info, address, ourCfg, config );
						session.setExecutor( executor );
						session.setSink( new PlainDataListener() );
						sessions[trackId] = session;
					}
				}
			    else
			    if( MediaSessionFactory.isRtpAvp( headerValue ) ) {
					// Unicast RTP/AVP channel built from the local port and the Transport header.
					final RtpDepacketizer session = this.transportFactory.createTransportSession( info, localPort, headerValue, ourCfg, config, connection );
					session.setExecutor( executor );
					// Opening datagrams are sent only when localPort is not a valid interleaved
					// channel and the server is not on localhost.
					session.setSendOpeningDatagrams( !MediaSessionFactory.isValidInterleavedChannel( localPort )
					                             && !NetUtils.isLocalHost( getHost() ) );
					session.setPayloadFormat( source );
					session.setListener( new AppListener() );
					sessions[trackId] = session;
				}
			    else {
					// Any other unicast profile gets a plain receiver whose listener ignores
					// messages.
					final RtpReceiver session = this.transportFactory.createRtpOnlySession( info, localPort, ourCfg, config );
					session.setExecutor( executor );
					session.setSink( new PlainMediaListener() );
					sessions[trackId] = session;
				}
				// Reached only when a channel was created, so the slot is non-null here.
				sessions[trackId].setJitterBufferMargin( margin );
				sessions[trackId].setMediaDataTimeout( mediaDataTimeout );
			}
			catch( RtspResponseException rre ) {
			    // UNSUPPORTED_TRANSPORT stops SETUP for all later tracks; any other error status
			    // is logged and the loop goes on with the next track.
			    if( rre.response.status.code == StatusCode.UNSUPPORTED_TRANSPORT.code ) break ServerTrack; else {
			    	connection.getLogger().log( 2, "SETUP exception", rre, localPort );
			   	}
			}
			catch( Exception e ) { connection.getLogger().log( 2, "SETUP exception", e, localPort ); }
		}
		// Both listeners are added even when some or all tracks failed.
		// The references are kept so cleanup removes exactly these listeners.
		connection.removeTimeListener( timeListener );
		// The old listener is removed first, so a repeated setup leaves one time listener
		// registered instead of two.
		connection.addTimeListener( timeListener = new TimestampListener() );
		rtspClient.removeListener( disconnectListener );
		rtspClient.addListener( disconnectListener = new DisconnectListener() ); // will close sessions
		// Returned even when some or all tracks failed; callers must check each entry.
		return codes;
	}
	// -------------------------------------------------------------------------

	/**
	 * Transport based setup, uses the local port and the port mapper of the
	 * transport.
	 * @see #setup()
	 * @see #setup(int)
	 * @see #setup(int, Object...)
	 */
	public int[] setup( final UnicastUdpTransport transport ) {
		// Without a transport, the port-0 setup runs with no mapper; otherwise the transport's
		// base port and a mapper for this server host are used.
		return transport == null ? setup() : setup( transport.getLocalPort(), transport.createPortMapper( getHost() ) );
	}
	// -------------------------------------------------------------------------

	/**
	 * Sends a TEARDOWN request to the server and releases the session
	 * resources.
	 */
	public void teardown() throws IllegalStateException, RtspMethodException {
		// cleanup runs in finally, so resources are released even when TEARDOWN fails or times
		// out; the exception is still rethrown.
		try               { NetUtil.await( RtspMethod.TEARDOWN, rtspSession.teardown(), timeout ); }
		catch(RtspMethodException rme ) { throw rme;   }
		finally           { cleanup();                 }
	}


	// message dispatch:

	//
	// Releases the session resources when the client disconnects.
	//
	final
	class DisconnectListener extends RtspClient.ListenerAdapter implements RtspClient.IListener {

		@Override
		public
		void onDisconnect( final String message ) {
			// On disconnect the resources are released locally and no TEARDOWN is sent.
			cleanup();
		}
	}
	// -------------------------------------------------------------------------

	//
	// Listener for the events of the media channels:
	//
	abstract
	class MediaDataListener implements MediaChannel.TrackListener {

		@Override
		public void onMediaDataTimeout( final long m, final MediaTrackInfo trackInfo, final int margin       ) {
			// lastPlayTime is in nanoseconds and margin is multiplied by 1,000,000, so the margin
			// is read as milliseconds: with margin 2000, a timeout is reported only if m is at
			// least 2 s after the last PLAY and the session is not paused.
			if( ! isPaused() && m >= lastPlayTime + 1000000L * margin ) {
				listener.onMediaDataTimeout( trackInfo, margin );
			}
		}
		// --------------------------------------------------------------------

		@Override
		public void onPacketLoss( final long timestamp , final MediaTrackInfo trackInfo, final long firstSeq, final long lastSeq, final int count ) {
			// The channel timestamp is dropped; only the track and the loss range are passed on.
			listener.onPacketLoss( trackInfo, firstSeq, lastSeq, count );
		}
		// --------------------------------------------------------------------

		@Override
		public
		void onTrackData( final long m, final MediaTrackInfo trackInfo, final MediaData data ) {
			// Exceptions from the video are logged with the track, so they do not reach the
			// channel that delivered the data.
			try        { video.onMediaData( trackInfo, data ); }
			catch( Exception e ) { connection.getLogger().log( 2, "onMediaData exception", e, trackInfo ); }
		}
		// --------------------------------------------------------------------

		@Override
		public
		void onTrackMessage( final MediaTrackInfo trackInfo, final NamedDataPacket msg ) { }
	}
	/**
	 * Used for unicast RTP/AVP channels: App messages go to the callback.
	 */
	final class AppListener             extends MediaDataListener { @Override public void onTrackMessage( final MediaTrackInfo trackInfo, final NamedDataPacket msg ) { callback.onApp(   trackInfo, msg.count , msg.name, msg.data ); } }
	/**
	 * Used for unicast channels of other profiles; messages are ignored.
	 */
	final class PlainMediaListener      extends MediaDataListener    { }
	/**
	 * Used for multicast RTP/AVP channels; it forwards App messages the same way as AppListener.
	 */
	final class InterleavedAppListener  extends MediaDataListener  { @Override public void onTrackMessage( final MediaTrackInfo trackInfo, final NamedDataPacket msg ) { callback.onApp(   trackInfo, msg.count , msg.name, msg.data ); } }
	/**
	 * Used for multicast channels of other profiles; messages are ignored.
	 */
	final class PlainDataListener       extends MediaDataListener   { }
	// -------------------------------------------------------------------------

	//
	// Dispatches the time updates of the {@link RtspConnection} to the channels.
	//
	final
	class TimestampListener implements RtspConnection.TimeListener {

		@Override
		public
		void onTime( final long timestamp ) {
			// Reads the current sessions array on each tick, so it keeps working after setup
			// replaces the channels.
			SessionArrays.updateSessions( sessions, timestamp );
		}
	}
	// -------------------------------------------------------------------------
}
