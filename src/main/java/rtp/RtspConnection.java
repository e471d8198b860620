/*
 * Runs the client side of an RTSP conversation over one interleaved TCP channel: it builds
 * requests, sends them, pairs each response with a waiting future, and tracks both the connection
 * state and the state of each media session. connect must run first, because it fills in the
 * options, the parsed URL, the logger and the channel that every request method relies on. Each
 * outgoing request is stored in pendingRequests before it is sent. Channel events pass through
 * RtspEventRelay onto the executor and then to ConnectionEvents, whose onExchange removes the
 * matching future and completes it. Completing a future parses the reply, reports it to the
 * EventHandler, moves the session's state, and may switch on digest authentication or close the
 * link. Sessions that reach READY join activeSessions, which the timer callback scans to send
 * keep-alive requests.
 */
package rtp;

import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.UrlInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * RTSP session/connection.
 */
public final class RtspConnection {

    /**
     * Outgoing sink for one interleaved channel; setChannelListener hands one to each listener so
     * the listener can write bytes back on its own channel number.
     */
    final class ChannelSink implements ChannelListener.DataSink {

        private final int channel;

        public ChannelSink(final int channel) {
            this.channel = channel;
        }

        @Override
        public void onBytes(final byte[] bytes, final int off, final int len) {
            // Each call becomes a single interleaved frame sent on whatever channel is current at
            // the time of the call.
            connection.sendFrame(new ChannelData(channel, bytes, off, len));
        }
    }

    final class GetParameterFuture extends ResponseFuture<Map<String, String>> {

        public GetParameterFuture() {
            super();
        }

        public GetParameterFuture(final MediaSession session) {
            super(session);
        }

        /**
         * Bodies are parsed only when the reply is a ByteBodyResponse; any other reply yields an
         * empty map. The handler sees the parameters before checkStatus runs, so it is told about
         * error replies too, and only afterwards can the future fail.
         */
        protected Map<String, String> processResponse(final TextDescriptor response) throws RtspResponseException {
            final Map<String, String> params;
            if (response instanceof ByteBodyResponse) {
                params = RtspUtil.parseHeaders((ByteBodyResponse) response);
            } else {
                params = new HashMap<String, String>(1);
            }
            eventHandler.onGetParameterResponse(getRequest(), response, params);
            checkStatus(response);
            return params;
        }

        @Override
        protected Map<String, String> parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class DescribeFuture extends ResponseFuture<SessionDescription> {

        public DescribeFuture() {
            super();
        }

        /**
         * A reply without a body gives a null description, which is still passed to
         * onDescribeResponse before checkStatus decides between returning it and throwing.
         */
        protected SessionDescription processResponse(final TextDescriptor response) throws RtspResponseException {
            final SessionDescription descrip;
            if (response instanceof ByteBodyResponse) {
                descrip = RtspUtil.parseResponseBody(getRequest().uri, (ByteBodyResponse) response);
            } else {
                descrip = null;
            }
            eventHandler.onDescribeResponse(getRequest(), response, descrip);
            checkStatus(response);
            return descrip;
        }

        @Override
        protected SessionDescription parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class AnnounceFuture extends ResponseFuture<StatusCode> {

        public AnnounceFuture() {
            super();
        }

        /**
         * The handler is told first, then checkStatus either returns the status (1xx, 2xx) or
         * throws for 3xx, 4xx and 5xx.
         */
        protected StatusCode processResponse(final TextDescriptor response) throws RtspResponseException {
            eventHandler.onAnnounceResponse(getRequest(), response);
            return checkStatus(response);
        }

        @Override
        protected StatusCode parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class OptionsFuture extends ResponseFuture<String[]> {

        public OptionsFuture() {
            super();
        }

        /**
         * The handler gets the Public method list even when the status then makes the future fail;
         * the keep-alive fallback below runs only for a successful reply.
         */
        protected String[] processResponse(final TextDescriptor response) throws RtspResponseException {
            final String[] methods = RtspUtil.getPublicMethods(response);
            eventHandler.onOptionsResponse(getRequest(), response, methods);
            checkStatus(response);
            // A null keep-alive method also fails this test, so a successful OPTIONS reply turns
            // keep-alives back on with OPTIONS.
            if (!isMethodIn(keepAliveMethod, methods)) {
                // fall back to OPTIONS when the server does not offer the keep-alive method
                keepAliveMethod = RtspMethod.OPTIONS;
            }
            return methods;
        }

        @Override
        protected String[] parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    /**
     * Generic future used by sendRequest and by keep-alives; it reports to no specific handler
     * method and has no session, so its reply never changes session state or the session timeout.
     */
    final class RequestFuture extends ResponseFuture<TextDescriptor> {

        public RequestFuture() {
            super();
        }

        /**
         * The result is the raw response, returned only for a non-failing status.
         */
        protected TextDescriptor processResponse(final TextDescriptor response) throws RtspResponseException {
            checkStatus(response);
            return response;
        }

        @Override
        protected TextDescriptor parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    /**
     * Built without a session, so a SET_PARAMETER reply never updates a session's timeout or
     * state.
     */
    final class SetParameterFuture extends ResponseFuture<StatusCode> {

        public SetParameterFuture() {
            super();
        }

        protected StatusCode processResponse(final TextDescriptor response) throws RtspResponseException {
            eventHandler.onSetParameterResponse(getRequest(), response);
            return checkStatus(response);
        }

        @Override
        protected StatusCode parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class PlayFuture extends ResponseFuture<StatusCode> {

        public PlayFuture(final MediaSession session) {
            super(session);
        }

        /**
         * checkStatus throws for 3xx, 4xx and 5xx before the state moves, so only a successful
         * reply makes the session PLAYING.
         */
        protected StatusCode processResponse(final TextDescriptor response) throws RtspResponseException {
            eventHandler.onPlayResponse(getRequest(), response);
            checkStatus(response); // throws
            updateSession(SessionState.PLAYING, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class PauseFuture extends ResponseFuture<StatusCode> {

        public PauseFuture(final MediaSession session) {
            super(session);
        }

        /**
         * A successful reply moves the session back to READY, which keeps it in activeSessions for
         * keep-alives.
         */
        protected StatusCode processResponse(final TextDescriptor response) throws RtspResponseException {
            eventHandler.onPauseResponse(getRequest(), response);
            checkStatus(response); // throws
            updateSession(SessionState.READY, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class RecordFuture extends ResponseFuture<StatusCode> {

        public RecordFuture(final MediaSession session) {
            super(session);
        }

        /**
         * As with PLAY, only a non-failing status reaches updateSession and marks the session
         * RECORDING.
         */
        protected StatusCode processResponse(final TextDescriptor response) throws RtspResponseException {
            eventHandler.onRecordResponse(getRequest(), response);
            checkStatus(response); // throws
            updateSession(SessionState.RECORDING, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class SetupFuture extends ResponseFuture<StatusCode> {

        public SetupFuture(final MediaSession session) {
            super(session);
        }

        /**
         * SETUP may be repeated to add tracks; a session in INIT or READY becomes READY, while one
         * already PLAYING or RECORDING keeps its state.
         */
        protected StatusCode processResponse(final TextDescriptor response) throws RtspResponseException {
            eventHandler.onSetupResponse(getRequest(), response);
            checkStatus(response); // throws
            switch (getSessionState()) {
                case INIT:
                case READY:
                    updateSession(SessionState.READY, response);
                    break;
                default:
                    break;
            }
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    final class TeardownFuture extends ResponseFuture<StatusCode> {

        public TeardownFuture(final MediaSession session) {
            super(session);
        }

        /**
         * No status check here: any reply, error replies included, resets the session to INIT,
         * which removes it from activeSessions, and the future returns the status instead of
         * throwing.
         */
        protected StatusCode processResponse(final TextDescriptor response) throws RtspResponseException {
            eventHandler.onTeardownResponse(getRequest(), response);
            updateSession(SessionState.INIT, response);
            return response.status;
        }

        @Override
        protected StatusCode parseResponse(final TextDescriptor response) throws RtspResponseException {
            return processResponse(response);
        }
    }

    /**
     * Client-side state of one presentation: server session id, state, timeout and keep-alive
     * schedule. Its requests go through the enclosing connection's buildRequest and
     * registerRequest, and the state it holds is changed only by the response futures.
     */
    final class MediaSession implements RtspSession {

        /**
         * When false, isDue always reports false and the session gets no keep-alives.
         */
        private boolean                   enabled      = true;
        /**
         * Time at which the next keep-alive is due. A session joins activeSessions only on
         * reaching READY, and by then complete has already set this value through
         * setSessionTimeout.
         */
        private long                      nextKeepAlive = 0;
        /**
         * Null until a reply carries a Session header; while null, no Session header is sent.
         */
        private String                    sessionId     = null;
        private SessionState              state         = SessionState.INIT;
        /**
         * Session timeout in seconds, 60 until a reply's Session header gives another value
         * through RtspConnection.updateSession.
         */
        private int                       timeoutSeconds    = 60;
        private final SessionDescription  presentation;

        public MediaSession(final SessionDescription presentation) {
            this.presentation = presentation;
        }

        private WritableRequest buildRequest(final SessionDescription presentation, final RtspMethod method) {
            return buildRequest(presentation, method, null);
        }

        private WritableRequest buildRequest(final SessionDescription presentation, final RtspMethod method,
                                             final Map<RtspHeader, String> headers) {
            // The request URL is the presentation's "control" attribute, so the description must
            // contain one.
            final WritableRequest req =
                    RtspConnection.this.buildRequest(method, presentation.getAttributes().get("control"), headers);
            addSessionHeader(req, presentation);
            return req;
        }

        private WritableRequest buildRequest(final String mediaUri, final RtspMethod method,
                                             final Map<RtspHeader, String> headers) {
            final WritableRequest req = RtspConnection.this.buildRequest(method, mediaUri, headers);
            addSessionHeader(req, null);
            return req;
        }

        /**
         * The allowed states are passed in for each method; the request is refused with
         * IllegalStateException before anything is built or sent.
         */
        private void checkState(final RtspMethod method, final SessionState ... states) throws IllegalStateException {
            if (!ArrayUtils.contains(states, getState())) {
                throw new IllegalStateException("Operation '" + method.name + "' is not allowed in the '" + getState() + "' state");
            }
        }

        private void addSessionHeader(final WritableRequest req, final SessionDescription presentation) {
            if (sessionId != null) {
                req.headers.put(RtspHeader.SESSION, sessionId);
            }
        }

        @Override
        public SessionDescription getDescription() {
            return presentation;
        }

        @Override
        public ResponseFuture<StatusCode> teardown() throws IllegalStateException {
            // Every ordinary session state is allowed, so TEARDOWN can be sent even before any
            // SETUP has succeeded.
            checkState(RtspMethod.TEARDOWN, SessionState.INIT, SessionState.READY, SessionState.PLAYING, SessionState.RECORDING );
            final WritableRequest req = buildRequest(presentation, RtspMethod.TEARDOWN);
            return registerRequest(req, new TeardownFuture(this));
        }

        @Override
        public ResponseFuture<StatusCode> pause() throws IllegalStateException {
            // PAUSE is only valid while media is flowing, either PLAYING or RECORDING.
            checkState(RtspMethod.PAUSE, SessionState.PLAYING, SessionState.RECORDING);
            final WritableRequest req = buildRequest(presentation, RtspMethod.PAUSE);
            return registerRequest(req, new PauseFuture(this));
        }

        @Override
        public ResponseFuture<StatusCode> record() throws IllegalStateException {
            // RECORD needs a session that SETUP has made READY, or one already recording.
            checkState(RtspMethod.RECORD, SessionState.READY, SessionState.RECORDING);
            final WritableRequest req = buildRequest(presentation, RtspMethod.RECORD);
            return registerRequest(req, new RecordFuture(this));
        }

        @Override
        public ResponseFuture<Map<String, String>> getParameters(final String param) throws IllegalStateException {
            // No state check: GET_PARAMETER is also the default keep-alive method and may be sent
            // in any state.
            final WritableRequest req = buildRequest(presentation, RtspMethod.GET_PARAMETER);
            return registerRequest(req, new GetParameterFuture(this));
        }

        @Override
        public ResponseFuture<StatusCode> setParameter(final String param, final String value) throws IllegalStateException {
            Preconditions.checkNotNull( "parameter", param     );
            Preconditions.checkNotNull( "value",     value );
            final WritableRequest req = buildRequest( presentation, RtspMethod.SET_PARAMETER );
            // The parameter and value become the request body; both were checked for null just
            // above.
            req.writer = RtspUtil.createStringBody( param, value );
            return registerRequest(req, new SetParameterFuture());
        }

        @Override
        public ResponseFuture<StatusCode> play(final String range, final Object ... offsetOrTime) throws IllegalStateException {
            // PLAY can follow SETUP or restart playback; a null range sends no Range header.
            checkState(RtspMethod.PLAY, SessionState.READY, SessionState.PLAYING, SessionState.RECORDING);
            final WritableRequest req = buildRequest( presentation, RtspMethod.PLAY );
            if (range != null) {
                req.headers.put(RtspHeader.RANGE, range);
            }
            return registerRequest( req, new PlayFuture(this) );
        }

        @Override
        public ResponseFuture<StatusCode> setup(final String mediaUri, final String transport) throws IllegalStateException {
            Preconditions.checkNotNull( "mediaUri", mediaUri );
            // Unlike the other session methods, SETUP is guarded by the connection's state, which
            // must be INIT, not by this session's state.
            RtspConnection.this.checkState(RtspMethod.SETUP);
            // The media URI is used as given, not the presentation's control attribute, and a
            // Session header is added only once the server has assigned an id.
            final WritableRequest req = buildRequest(mediaUri, RtspMethod.SETUP, null );
            if (transport != null) {
                req.headers.put(RtspHeader.TRANSPORT, transport);
            }
            return registerRequest(req, new SetupFuture(this));
        }

        /**
         * Sets the timeout and schedules the next keep-alive two seconds early: with 60 seconds
         * and a clock reading of 100000 ms, the next keep-alive is due at 158000 ms.
         */
        public void setSessionTimeout(final int seconds) {
            timeoutSeconds    = seconds;
            nextKeepAlive = NetUtils2.currentTimeMillis() + (seconds - 2) * 1000;
        }

        /**
         * Called by ResponseFuture.updateSession after a reply is processed. It keeps the session
         * id in step with the reply, reports the change, and keeps activeSessions in line: INIT
         * removes the session, and READY adds it once. PLAYING and RECORDING can be reached only
         * from READY, so a session in those states is already in the list.
         */
        public void setState(final SessionState state, final TextDescriptor response) {
            // The current id is passed in with the headers, so that the parser has a value to give
            // back when this reply has no Session header.
            sessionId     = RtspUtil.parseSessionId(response.headers, sessionId);
            final SessionState old = this.state;
            this.state     = state;
            eventHandler.onStateChange(this, old, state);
            switch (state) {
                case INIT:
                    activeSessions.remove(this);
                    break;
                case READY:
                    if (!activeSessions.contains(this)) {
                        activeSessions.add(this);
                    }
                    break;
                default:
                    break;
            }
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Due once the time reaches nextKeepAlive; with nextKeepAlive at 158000, a call at 157999
         * returns false and one at 158000 returns true.
         */
        public boolean isDue(final long time) {
            return enabled && time >= nextKeepAlive;
        }

        @Override
        public SessionState getState() {
            return state;
        }

        public int getSessionTimeout() {
            return timeoutSeconds;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        /**
         * Sends the current keep-alive method with the session header, without waiting for the
         * reply, and restarts the timer with the same timeout. The time argument is not used; the
         * timer restarts from NetUtils2's clock.
         */
        public void keepAlive(final long time) {
            final WritableRequest req = buildRequest(presentation, keepAliveMethod);
            registerRequest( req, new RequestFuture() );
            setSessionTimeout( getSessionTimeout() );
        }

    }

    /**
     * Receiver for one interleaved channel number. ConnectionEvents.onFrame delivers the incoming
     * frames, and attachSink supplies the sink for sending.
     */
    public interface ChannelListener {

        interface DataSink {
            void onBytes( byte[] b, int off, int len );
        }

        void onData( ChannelData c );
        void attachSink( DataSink sink );
    }

    /**
     * Final stage of channel event handling, run on the executor through RtspEventRelay. It routes
     * frames, completes futures, drives keep-alives and cleans up on close.
     */
    final class ConnectionEvents extends RtspChannel.NoOpListener {

        /**
         * Time of the last keep-alive scan, used to space scans at least 1500 timestamp units
         * apart.
         */
        private long lastTimestamp = 0;

        @Override
        public void onFrame( final ChannelData c ) {
            // The array is read once into a local, because setChannelListener may swap in a larger
            // one at any time. Channel numbers outside the array, or slots with no listener, are
            // silently dropped.
            final ChannelListener[] listeners = channelListeners;
            if (c.channel < 0 || c.channel >= listeners.length) {
                return;
            }
            final ChannelListener l = listeners[c.channel];
            if (l != null) {
                l.onData( c );
            }
        }

        @Override
        public void onRequest( final Descriptor request ) {
        }

        @Override
        public void onExchange(final Descriptor request, final TextDescriptor response) {
            if (request == null) {
               logger.log( 2, "Received response for the unknown request", null, request, response );
            } else {
                // Removing the entry means each future completes once; a second reply for the same
                // request finds nothing and is only logged.
                final ResponseFuture<?> future = pendingRequests.remove( request );
                if (future == null) {
                    logger.log( 2, "Received response for the non-in-progress request", null, request, response );
                } else {
                    future.complete( request, response );
                }
            }
        }

        @Override
        public void onError(final String message, final Exception ioe) {
            // An I/O error marks the connection DISCONNECTED, which also calls onDisconnect.
            eventHandler.onIoError( message );
            setState( SessionState.DISCONNECTED, "I/O Error: " + message );
        }

        /**
         * A null keepAliveMethod turns keep-alives off. Otherwise sessions are scanned when at
         * least 1500 has passed since the last scan, or when the clock went backwards: with the
         * last scan at 10000, a tick at 11000 is skipped and one at 11600 scans. isDue compares
         * the timestamp with nextKeepAlive, so both must come from the same clock.
         */
        @Override
        public void onTime(final long timestamp) {
            if (keepAliveMethod != null) {
                final long d = timestamp - lastTimestamp;
                if ((d < 0) || (d >= 1500)) {
                    for (final MediaSession s : activeSessions) {
                        if (s.isDue(timestamp)) {
                            s.keepAlive(timestamp);
                        }
                    }
                    lastTimestamp = timestamp;
                }
            }
        }

        @Override
        public void onRangeWritten(final long from, final long to) {
            // The written range is not passed on; TimeListeners only receive the current nanoTime
            // as a progress tick.
            final long ts = System.nanoTime();
            for (final TimeListener l : timeListeners) {
                l.onTime(ts);
            }
        }

        @Override
        public void onClose(final String message) {
            // Runs once per connection. The layer info is kept so getProtocolLayerInfo still
            // answers after the channel is gone. Pending futures and sessions are dropped, and
            // connection is set to null, which turns later disconnect calls into no-ops.
            if (connection != null) {
                protocolLayerInfo = connection.getLayerInfo();
                pendingRequests.clear();
                activeSessions.clear();
                connection = null;
            }
            // Both executors are shut down even if the connection field was already null, so this
            // connection object cannot be reconnected with them.
            executor.shutdown();
            scheduler.shutdown();
        }
    }

    /**
     * Moves every channel callback off the channel's own thread onto the executor, and logs
     * exceptions thrown by the wrapped listener instead of letting them escape the task.
     */
    final class RtspEventRelay extends RtspChannel.NoOpListener {

        private final RtspChannel.Listener handler;

        public RtspEventRelay(final RtspChannel.Listener handler) {
            this.handler = handler;
        }

        @Override
        public void onFrame(final ChannelData f) {
            // hand a copy of the payload to the executor
            final byte[] bits  = new byte[f.length];
            // The task runs after onFrame has returned, so it gets its own array holding just the
            // payload; the copy starts at offset 0.
            System.arraycopy( f.data, f.offset, bits, 0, bits.length );
            final ChannelData copy = new ChannelData( f.channel, bits, 0, bits.length );
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        handler.onFrame( copy );
                    } catch (final Exception e) {
                        logger.log( 3, "Server interleaved binary data processing failure", e, f );
                    }
                }
            });
        }

        @Override
        public void onRequest(final Descriptor request) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        handler.onRequest( request );
                    } catch (final Exception e) {
                        logger.log( 3, "Server request processing failure", e, request  );
                    }
                }
            });
        }

        @Override
        public void onExchange(final Descriptor request, final TextDescriptor response) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        handler.onExchange( request, response );
                    } catch (final Exception e) {
                        logger.log( 3, "Server response processing failure", e, request, response  );
                    }
                }
            });
        }

        @Override
        public void onError(final String message, final Exception ioe) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        handler.onError( message, ioe );
                    } catch (final Exception e) {
                        logger.log( 3, "Server I/O error processing failure", e, message );
                    }
                }
            });
        }

        @Override
        public void onTime(final long time) {
            executor.execute(new Runnable() {
                public void run() {
                    // Unlike the other relays, timer and range callbacks have no catch here, so an
                    // exception goes to the executor's own handling.
                    handler.onTime( time );
                }
            });
        }

        @Override
        public void onRangeWritten(final long from, final long to) {
            executor.execute(new Runnable() {
                public void run() {
                    handler.onRangeWritten( from, to );
                }
            });
        }

        @Override
        public void onClose(final String message) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        handler.onClose( message );
                    } catch (final Exception e) {
                        logger.log( 3, "Disconnection processing failure", e, message  );
                    }
                }
            });
        }
    }

    /**
     * EventHandler whose callbacks do nothing. Request hooks accept everything, onRequestHeaders
     * returns a new empty map on each call, and onOptionsRequest returns StringUtils.EMPTY. It
     * backs defaultHandler when no handler is set.
     */
    public static class NoOpEventHandler implements EventHandler {

        @Override
        public Map<String, String> onRequestHeaders( final Descriptor descr, final String[] headers ) throws ResponseException {
            return new HashMap<String, String>();
        }

        @Override
        public void onConnect() {}
        @Override
        public void onRequest( final Descriptor descr ) throws ResponseException {}
        @Override
        public void onResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onDescribeResponse(final Descriptor request, final TextDescriptor response, final SessionDescription descr) {}
        @Override
        public void onGetParameterResponse(final Descriptor request, final TextDescriptor response, final Map<String, String> params) {}
        @Override
        public void onOptionsResponse(final Descriptor request, final TextDescriptor response, final String[] methods) {}
        @Override
        public void onSetParameter( final Descriptor request, final String parameter, final String value ) throws ResponseException {}
        @Override
        public void onDisconnect(final String message) {}
        @Override
        public void onPauseResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onPlayResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onRecordResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onSetupResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onTeardownResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onSetParameterResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onAnnounceResponse(final Descriptor request, final TextDescriptor response) {}
        @Override
        public void onAnnounce(final Descriptor request, final SessionDescription descrip) throws ResponseException {}
        @Override
        public String[] onOptionsRequest(final Descriptor request) throws ResponseException {
            return StringUtils.EMPTY;
        }
        @Override
        public void onIoError(final String diagnostics) {}
        @Override
        public void onStateChange(final RtspSession session, final SessionState oldState, final SessionState newState) {}
    }

    /**
     * Callbacks for connection events and replies. The response hooks run on the executor inside
     * ResponseFuture.complete, before the future's status check and before any waiting threads are
     * woken.
     */
    public interface EventHandler {
        void onConnect  ();
        void onDisconnect( String diagnostics );
        void onResponse (Descriptor request, TextDescriptor response );
        void onDescribeResponse( Descriptor request, TextDescriptor response, SessionDescription descrip );
        void onGetParameterResponse( Descriptor request, TextDescriptor response, Map<String, String> params );
        void onAnnounceResponse( Descriptor request, TextDescriptor response );
        void onOptionsResponse(  Descriptor request, TextDescriptor response, String[] methods  );
        void onSetParameterResponse(  Descriptor request, TextDescriptor response );
        void onTeardownResponse(  Descriptor request, TextDescriptor response );
        void onPauseResponse(  Descriptor request, TextDescriptor response );
        void onPlayResponse(  Descriptor request, TextDescriptor response );
        void onRecordResponse(  Descriptor request, TextDescriptor response );
        void onSetupResponse(  Descriptor request, TextDescriptor response );
        void onAnnounce( Descriptor request, SessionDescription descrip ) throws ResponseException;
        void onRequest( Descriptor descr ) throws ResponseException;
        Map<String, String> onRequestHeaders( Descriptor descr, String[] headerNames ) throws ResponseException;
        void onSetParameter( Descriptor request, String parameter, String value ) throws ResponseException;
        String[] onOptionsRequest( Descriptor request ) throws ResponseException;
        void onIoError( String diagnostics );
        void onStateChange( RtspSession session, SessionState oldState, SessionState newState );
    }

    /**
     * Carries the status code that a request hook wants to send back in place of handling the
     * request.
     */
    public static class ResponseException extends Exception {
        private static final long serialVersionUID = -4117894276191564732L;
        public final StatusCode response;
        public ResponseException( final StatusCode response ) {
            this.response = response;
        }
    }

    /**
     * Future completed by ConnectionEvents.onExchange through complete. The volatile response
     * field doubles as the done flag, and it is written only after result or error has been set,
     * so a thread that sees it non-null also sees the outcome. Waiting threads block on lock until
     * complete calls notifyAll.
     */
    public abstract class ResponseFuture<T> implements Future<T> {

        private final Object            lock       = new Object();
        /**
         * Null for connection-level requests, and then updateSession and
         * RtspConnection.updateSession do nothing.
         */
        private MediaSession            session    = null;
        private volatile Descriptor     request    = null;
        private volatile TextDescriptor response    = null;
        private ExecutionException      error       = null;
        private T                       result     = null;

        public ResponseFuture() {
        }

        public ResponseFuture( final MediaSession session ) {
            this.session    = session;
        }

        /**
         * Waits like get but returns the raw response even when parsing or the status check
         * failed, so it never throws the stored error.
         */
        public final TextDescriptor awaitResponse() throws InterruptedException, ExecutionException {
            synchronized( lock ) {
                while ( !isDone() ) {
                    lock.wait();
                }
            }
            return response;
        }

        protected void updateSession( final SessionState newState, final TextDescriptor response ) {
            if ( session != null ) {
                session.setState(newState, response);
            }
        }

        /**
         * Order matters: the session timeout is taken from the reply first, then parseResponse
         * reports it, checks the status and may change session state. Publishing response marks
         * the future done, and handleResponse can switch on authentication or disconnect. Last,
         * the waiting threads are woken. A thread polling isDone may see the future done before
         * handleResponse has run.
         */
        protected void complete( final Descriptor request, final TextDescriptor response ) {
            this.request  = request;
            RtspConnection.this.updateSession( session, response );
            try {
                // A status failure from checkStatus, or any runtime exception from parsing or the
                // handler, is kept as the ExecutionException that get throws.
                result = parseResponse( response );
            } catch (final ExecutionException ex) {
                error = ex;
            } catch (final RuntimeException ex) {
                error = new ExecutionException(ex);
            }
            this.response = response;
            handleResponse( request, response );
            synchronized( lock ) {
                lock.notifyAll();
            }
        }

        public TextDescriptor getResponse() {
            return response;
        }

        protected abstract T parseResponse( TextDescriptor response ) throws RtspResponseException;

        protected StatusCode checkStatus( final TextDescriptor response ) throws RtspResponseException {
            // Decided by hundreds: 302 gives 3, resets the session to INIT, and then falls through
            // into the throw; 404 and 503 throw directly; 1xx, 2xx and any other class return the
            // status.
            switch  (response.status.code / 100 ) {
                case 3:
                    updateSession( SessionState.INIT, response );
                case 4:
                case 5:
                    throw new RtspResponseException( response );
                default:
                    return response.status;
            }
        }

        protected final Descriptor getRequest() {
           return request;
        }

        protected SessionState getSessionState() {
           return session == null ? SessionState.INIT : session.getState();
        }

        @Override
        public final T get() throws InterruptedException, ExecutionException {
            synchronized( lock ) {
                while ( !isDone() ) {
                    lock.wait();
                }
            }
            if ( error != null ) {
                throw error;
            }
            return result;
        }

        @Override
        public final T get( final long timeout, final TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException {
            // Works in milliseconds: a 2-second timeout gives a budget of 2001, which is
            // recomputed from elapsed nanoTime after each wakeup until the future is done or the
            // budget reaches zero. The +1 keeps a zero or sub-millisecond timeout from reaching
            // wait(0), which would wait with no limit.
            long now  = System.nanoTime();
            long budget = unit.toMillis( timeout ) + 1;
            while ( budget > 0 ) {
                synchronized( lock ) {
                    if ( isDone() ) {
                        break;
                    }
                    lock.wait( budget );
                }
                budget = unit.toMillis( timeout ) + 1 - (System.nanoTime() - now) / 1000000;
            }
            // After the loop, a missing response is the only sign that time ran out.
            if ( response == null ) {
                throw new TimeoutException();
            }
            if ( error != null ) {
                throw error;
            }
            return result;
        }

        /**
         * Requests cannot be withdrawn once sent, so cancel always refuses and isCancelled is
         * always false.
         */
        @Override
        public final boolean cancel( final boolean mayInterruptIfRunning ) {
            return false;
        }

        @Override
        public final boolean isCancelled() {
            return false;
        }

        @Override
        public final boolean isDone() {
            return response != null;
        }

    }

    public static final String getAgentName() {
        return "juv-rtsp-client";
    }

    public static final String getVersion() {
        return "1.5.0b3";
    }

    /**
     * Threads from this factory are named after the agent name and the given group through
     * ThreadUtils.
     */
    public static ThreadFactory newThreadFactory( final String group ) {
        return ThreadUtils.createFactory( getAgentName(), group );
    }

    /**
     * False when method is null. Otherwise it compares the method's name with each entry exactly;
     * the array must then be non-null, since the loop dereferences it.
     */
    public static boolean isMethodIn( final RtspMethod method, final String[] methods ) {
        boolean found = false;
        if (method != null) {
            for (final String name : methods) {
                if (method.name.equals( name )) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Works on a copy of the caller's map and fills in each entry that is missing or of the wrong
     * type: the user agent becomes the agent name, a space and the version. The result is
     * unmodifiable, so getOptions returns a read-only map after connect.
     */
    private static Map<String, Object> withDefaults( final Map<String, Object> params ) {
        final Map<String, Object> results = (params == null) ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        MapUtils.putIfAbsentOrWrongType( results, ClientOptionKeys.USER_AGENT_KEY, String.class, getAgentName() + " " + RtspConnection.getVersion());
        final Object logger = results.get(ClientOptionKeys.LOGGER_KEY);
        if (logger == null || !(logger instanceof ILogger)) {
            results.put(ClientOptionKeys.LOGGER_KEY, Loggers.createSoLogger(2, "Logger"));
        }
        final Object interceptor = results.get(ClientOptionKeys.INTERCEPTOR_KEY);
        if (interceptor == null || !(interceptor instanceof RoleAwareTransformer)) {
            results.put(ClientOptionKeys.INTERCEPTOR_KEY, new PassThroughInterceptor());
        }
        return Collections.<String, Object> unmodifiableMap(results);
    }

    /**
     * Keys looked up in the options map; withDefaults makes sure each one holds a value of the
     * expected type.
     */
    public static final class ClientOptionKeys {

        public static final String USER_AGENT_KEY = "rtspUserAgent";
        public static final String INTERCEPTOR_KEY = "rtspMessageInterceptor";
        public static final String LOGGER_KEY = "rtspLogger";

        private ClientOptionKeys() {}
    }

    public interface TimeListener {
        void onTime( long t );
    }
    /**
     * One shared do-nothing handler, used whenever setEventHandler is given null.
     */
    private final static EventHandler defaultHandler  = new NoOpEventHandler();
    private String                  requestUrl         = null;
    private UrlInfo                 urlInfo            = null;
    private String                  username          = null;
    private String                  password          = null;
    /**
     * Null before connect and again after onClose; every request method dereferences it, so
     * requests need an open connection.
     */
    private RtspChannel             connection       = null;
    /**
     * Layer info saved at close, returned by getProtocolLayerInfo once connection is null.
     */
    private ProtocolLayerInfo       protocolLayerInfo = null;
    /**
     * Connection-level state; setState changes it atomically so each transition is reported once.
     */
    private AtomicReference<SessionState> state             = null;
    /**
     * Copy-on-write, so onTime can walk the sessions while replies add or remove them.
     */
    private Collection<MediaSession> activeSessions   = null;
    private Collection<TimeListener> timeListeners     = null;
    /**
     * Futures waiting for a reply, keyed by the request object sent; onExchange finds them by the
     * request descriptor the channel returns with the response.
     */
    private Map<Descriptor, ResponseFuture<?>>              pendingRequests   = null;

    /**
     * Slot i holds the listener for interleaved channel i. It starts with eight slots, grows in
     * setChannelListener, and is volatile so that readers see a replaced array.
     */
    private volatile ChannelListener[] channelListeners = new ChannelListener[8];
    private EventHandler            eventHandler      = defaultHandler;

    private DigestAuthenticator authenticator = null;
    private Map<String, Object> options = null;
    /**
     * Method used for keep-alives. Null stops them; a successful OPTIONS reply that does not list
     * this method replaces it with OPTIONS.
     */
    private volatile RtspMethod keepAliveMethod = RtspMethod.GET_PARAMETER;
    private ExecutorService executor = null;
    private ScheduledExecutorService scheduler = null;

    private ILogger logger = null;

    public RtspConnection( final Map<String, Object> options, final ExecutorService executor, final ScheduledExecutorService scheduler ) {
        this.options     = options == null ? new HashMap<String, Object>() : options;
        this.executor     = executor;
        this.scheduler     = scheduler;
        this.state         = new AtomicReference<SessionState>( SessionState.DISCONNECTED );
        this.activeSessions     = new CopyOnWriteArrayList<MediaSession>();
        this.timeListeners     = new CopyOnWriteArrayList<TimeListener>();
        this.pendingRequests     = new ConcurrentHashMap<Descriptor, ResponseFuture<?>>( 8 );
    }


    private RtspChannel createConnection( final RtspChannel.Listener listener ) {
        // A 64 * 1024 = 65536-byte buffer for the protocol layer. The interceptor and logger are
        // cast straight from options, which connect has already passed through withDefaults.
        final ProtocolLayer dataLayer = new ProtocolLayer( new byte[64 * 1024] );
        final InterceptingProtocolLayer connection = new InterceptingProtocolLayer( dataLayer, (RoleAwareTransformer) options  .get(ClientOptionKeys.INTERCEPTOR_KEY), (ILogger) options.get(ClientOptionKeys.LOGGER_KEY) );
        connection.setListener( listener );
        return connection;
    }

    /**
     * The future is stored before the request goes out, so a reply arriving at once on another
     * thread still finds it.
     */
    private <T> ResponseFuture<T> registerRequest( final WritableRequest request, final ResponseFuture<T> futureImpl ) {
        pendingRequests.put( request, futureImpl );
        connection.sendRequest( request, request.writer );
        return futureImpl;
    }

    private WritableRequest buildRequest( final RtspMethod method, final String url, final Map<RtspHeader, String> headers ) {
        // Credentials embedded in the URL are removed from the request line; they are used only
        // for digest authorization below.
        final String requestUrl = UrlInfo.parseUrl( url, RtspConstants.DEFAULT_PORT ).getUrlWithoutAuthorization();
        final WritableRequest rq = new WritableRequest( method, requestUrl, "RTSP/1.0", headers == null ? new ArrayMap() : new ArrayMap( headers ));
        rq.headers.put( RtspHeader.USER_AGENT, (String) options.get(ClientOptionKeys.USER_AGENT_KEY) );
        // TEARDOWN asks the server to close the connection; every other request asks to keep it
        // open.
        rq.headers.put( RtspHeader.CONNECTION, method == RtspMethod.TEARDOWN ? "close" : "Keep-Alive" );
        // Authorization is added only after a 401 reply has set up the authenticator. Credentials
        // from setCredentials take precedence over those in the URL, and the digest covers the
        // method name and the stripped URL.
        if (authenticator != null) {
            rq.headers.put( RtspHeader.AUTHORIZATION, authenticator.buildAuthorization(
                    username == null ? urlInfo.username : username,
                    password == null ? urlInfo.password : password,
                    method.name, requestUrl ) );
        }
        return rq;
    }

    private WritableRequest buildRequestForUrl( final RtspMethod method, final Map<RtspHeader, String> headers ) {
        return buildRequest( method, requestUrl, headers );
    }

    /**
     * Replaces the session's timeout with the one in the reply's headers, keeping the current
     * value when none is given, and so restarts its keep-alive timer.
     */
    private void updateSession( final MediaSession session, final TextDescriptor response ) {
        if ( session != null ) {
            session.setSessionTimeout( RtspUtil.parseTimeout( response.headers, session.getSessionTimeout() ) );
        }
    }

    private void setState( final SessionState newState, final String diagnostics ) {
        // Same-state calls are ignored, so listeners hear of each change once. onConnect fires on
        // leaving DISCONNECTED, and onDisconnect fires after the change has been reported.
        final SessionState old = state.getAndSet(newState);
        if (old != newState) {
            if (old == SessionState.DISCONNECTED) {
                eventHandler.onConnect();
            }
            eventHandler.onStateChange( null, old, newState );
            if (newState == SessionState.DISCONNECTED) {
                eventHandler.onDisconnect( diagnostics );
            }
        }
    }

    /**
     * Runs for every completed reply. A 401 replaces the authenticator with one built from the
     * WWW-Authenticate challenge, so later requests carry Authorization; the refused request
     * itself is not sent again here.
     */
    private void handleResponse( final Descriptor request, final TextDescriptor response ) {
        // an unauthorized response carries the challenge used for the following requests
        if ( response.status.code == StatusCode.UNAUTHORIZED.code ) {
            authenticator = new DigestAuthenticator();
            authenticator.parseChallenge( response.headers.get( RtspHeader.WWW_AUTHENTICATE ) );
        }
        // A Connection: close reply tears the link down at once, after the future's result has
        // already been set.
        if ( RtspUtil.isConnectionClose( response.headers.get( RtspHeader.CONNECTION ) ) ) {
            disconnect( "Server asked to close the connection" );
        }
    }

    /**
     * The new session starts in INIT with no id and is not in activeSessions; it takes part in
     * keep-alives only once a SETUP reply makes it READY.
     */
    public RtspSession createSession( final SessionDescription presentation ) {
        final MediaSession session = new MediaSession( presentation );
        session.setEnabled( true );
        return session;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public final SessionState getState() {
        return state.get();
    }

    /**
     * Gets the URL passed to connect.
     */
    public final String getRequestUrl() {
        return requestUrl;
    }

    public final UrlInfo getUrlInfo() {
        return urlInfo;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * Connection-level guard: describe, announce, setParameter, getParameter and session SETUP run
     * only while the connection is INIT, meaning connected.
     */
    private void checkState( final RtspMethod method ) throws IllegalStateException {
        if (state.get() != SessionState.INIT) {
            throw new IllegalStateException( "Operation '" + method.name + "' is not allowed in the '" + state + "' state" );
        }
    }

    public ResponseFuture<StatusCode> announce( final SessionDescription presentation, final Map<RtspHeader, String> headers ) throws IllegalStateException {
        Preconditions.checkNotNull( "presentation", presentation );
        checkState(RtspMethod.ANNOUNCE);
        // The state is checked and the request is built before the presentation type is checked,
        // so an unsupported presentation fails only after those steps.
        final WritableRequest rq = buildRequestForUrl( RtspMethod.ANNOUNCE, headers );

        if ( presentation instanceof SdpSession == false ) {
            throw new IllegalArgumentException( "Presentation 'presentation' is not supported" );
        }
        rq.headers.put(RtspHeader.CONTENT_TYPE, "application/sdp");
        rq.writer = RtspUtil.createSdpBody( ( (SdpSession) presentation ).getDescription() );
        return registerRequest( rq, new AnnounceFuture() );
    }

    /**
     * Sends a caller-built request as it stands: no state check, no User-Agent and no
     * Authorization are added. The reply goes to a plain RequestFuture.
     */
    public ResponseFuture<TextDescriptor> sendRequest( final Descriptor request, final BodyWriter writer ) throws IllegalStateException {
        Preconditions.checkNotNull( "request", request );
        final WritableRequest rq = new WritableRequest(request.method, request.uri, request.version, request.headers);
        rq.writer = writer;
        return registerRequest( rq, new RequestFuture() );
    }

    public ResponseFuture<StatusCode> setParameter( final String param, final String value, final Map<RtspHeader, String> headers ) throws IllegalStateException {
        Preconditions.checkNotNull( "parameter", param     );
        Preconditions.checkNotNull( "value",     value );
        checkState( RtspMethod.SET_PARAMETER );
        final WritableRequest rq = buildRequestForUrl( RtspMethod.SET_PARAMETER, headers );
        rq.writer = RtspUtil.createStringBody( param, value );
        return registerRequest( rq, new SetParameterFuture() );
    }

    public ResponseFuture<String[]> getOptions( final Map<RtspHeader, String> headers) throws IllegalStateException {
        // OPTIONS is allowed in any state; its reply may also change the keep-alive method.
        return registerRequest( buildRequestForUrl( RtspMethod.OPTIONS, headers ), new OptionsFuture() );
    }

    public ResponseFuture<Map<String, String>> getParameter( final String[] params, final Map<RtspHeader, String> headers ) throws IllegalStateException {
        checkState( RtspMethod.GET_PARAMETER );
        final WritableRequest rq = buildRequestForUrl( RtspMethod.GET_PARAMETER, headers );
        // Each requested parameter name goes into the body, which createLinesBody builds.
        rq.writer = RtspUtil.createLinesBody( params );
        return registerRequest( rq, new GetParameterFuture() );
    }

    public void setChannelListener( final int channel, final ChannelListener listener ) {
        // Valid channel numbers are 0 to 255. The sink is attached before the listener is stored,
        // so it is already in place when frames start to arrive.
        Preconditions.checkRange( "channel", channel, 0x00, 0xff );
        if ( listener != null ) {
            listener.attachSink( new ChannelSink( channel ) );
        }
        // Growing leaves room past the channel: setting channel 10 on an eight-slot array copies
        // those eight into a new array of 26 and then publishes it.
        if ( channel >= channelListeners.length ) {
            final ChannelListener[] tmp = new ChannelListener[channel + 16];
            System.arraycopy( channelListeners, 0, tmp, 0, channelListeners.length );
            tmp[channel] = listener;
            channelListeners = tmp;
        } else {
            channelListeners[channel] = listener;
        }
    }

    public void setEventHandler(final EventHandler eventHandler) {
        this.eventHandler = eventHandler == null ? defaultHandler : eventHandler;
    }

    public void addTimeListener(final TimeListener listener) {
        this.timeListeners.add( listener );
    }

    public void removeTimeListener(final TimeListener listener) {
        this.timeListeners.remove( listener );
    }

    public void setKeepAliveMethod(final RtspMethod method) {
        this.keepAliveMethod = method;
    }

    public void setCredentials( final String username, final String password ) {
        this.username = username;
        this.password = password;
    }

    public void connect( final String url, final Map<String, Object> options ) throws Exception {
        Preconditions.checkNotNull( "url", url );
        // A null options argument reuses the map given to the constructor; either way withDefaults
        // fills in the user agent, logger and interceptor before anything reads them.
        this.options     = withDefaults( options == null ? this.options : options );
        this.requestUrl = url;
        this.urlInfo    = UrlInfo.parseUrl( url, RtspConstants.DEFAULT_PORT );
        this.logger     = (ILogger) this.options.get(ClientOptionKeys.LOGGER_KEY);
        // Channel events go through the relay onto the executor and then to ConnectionEvents.
        this.connection = createConnection( new RtspEventRelay( new ConnectionEvents() ) );
        connection.open( new TcpChannel(scheduler, options, this.urlInfo.host, this.urlInfo.port, new DefaultChannelStats()) );
        // Leaving DISCONNECTED makes setState call onConnect and then onStateChange.
        setState( SessionState.INIT , "Connection is established" );
    }

    public ResponseFuture<SessionDescription> describe( final String mediaUri, final Map<RtspHeader, String> headers ) throws IllegalStateException {
        checkState( RtspMethod.DESCRIBE );
        // Unlike the other connection-level requests, DESCRIBE is sent to the given media URI
        // rather than to the URL passed to connect.
        final WritableRequest rq = buildRequest( RtspMethod.DESCRIBE, mediaUri, headers );
        rq.headers.put( RtspHeader.ACCEPT, "application/sdp" );
        return registerRequest( rq, new DescribeFuture() );
    }

    /**
     * Does nothing once onClose has cleared the connection. Because setState ignores same-state
     * calls, a later I/O error does not report the disconnection a second time.
     */
    public void disconnect( final String diagnostics ) {
        if ( connection != null ) {
            connection.close( diagnostics );
            setState( SessionState.DISCONNECTED, diagnostics );
        }
    }

    public final ILogger getLogger() {
        return logger;
    }

    public final ProtocolLayerInfo getProtocolLayerInfo() {
        // After disconnection, the info saved in onClose is returned.
        return connection == null ? protocolLayerInfo : connection.getLayerInfo();
    }
}
