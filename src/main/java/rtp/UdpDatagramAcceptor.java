/*
 * Keeps one UdpSession per local address, each owning a UdpSocketServer whose receive thread calls
 * the session's onPacket. The session hands each packet to its executor. There it is offered to
 * the listeners in order until one returns non-null data and accepts it; otherwise it falls to the
 * error handler. createSession creates or reuses the session and binds it. The three-argument
 * addListener may create an unbound session, while the two-argument one only reaches existing
 * sessions. Listeners receive the session writer when added and NULL_WRITER when removed.
 */
package rtp;

import rtp.NatSocket.NatListener.DatagramSender;
import rtp.NatSocket.NatListener.NoopDatagramSender;

import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Listens on UDP ports for packets, dispatches to handlers
 */
public final class UdpDatagramAcceptor implements NatSocket {

  /**
   * Shared empty array for sessions that have no listeners, so dispatch never sees null.
   */
  private static final NatListener[] NO_HANDLERS = new NatListener[0];
  /**
   * Final fallback in dispatch: it accepts and discards any packet no listener claimed.
   */
  private static final NatListener NULL_HANDLER = new NullHandler();
  private static final DatagramSender NULL_WRITER = new NoopDatagramSender();
  /**
   * Keyed by local address. Lookups run without a lock; creation is serialised in
   * getOrCreateSession.
   */
  private final Map<InetSocketAddress, UdpSession> sessions;
  private final String name;
  /**
   * Each session's socket server gets the logger current when the session is created, so later
   * setLogger calls reach onException but not existing servers.
   */
  private ILogger logger = Loggers.createNullLogger();

  /**
   * Creates a new acceptor whose name is used for its socket threads
   */
  public UdpDatagramAcceptor(final String name) {
    this.name = name;
    this.sessions = new ConcurrentHashMap<InetSocketAddress, UdpSession>();
  }

  /**
   * Retrieve the set of socket options from the properties for use by a session 
   * @param map the session properties
   * @return socket options to use for a session, or null if not configured
   */
  private static Map<String, Object> toSocketOptions(final Map<String, Object> map) {
    final Map<String, Object> socketOptions;
    // Options apply only when the flag is Boolean.TRUE; a value of the string "true" yields null
    // options.
    if (map == null || map.isEmpty() || !Boolean.TRUE.equals(map.get("datagramSoEnableConfiguration"))) {
      socketOptions = null;
    } else {
      // Absent property keys become null values under their socket option names.
      socketOptions = new ArrayMap<String, Object>(8);
      socketOptions.put("SO_BROADCAST", map.get("datagramSoBroadcast"));
      socketOptions.put("SO_RCVBUF", map.get("datagramSoRcvBuf"));
      socketOptions.put("SO_REUSEADDR", map.get("datagramSoReuseAddress"));
      socketOptions.put("SO_SNDBUF", map.get("datagramSoSndBuf"));
      socketOptions.put("SO_TIME_TO_LIVE", map.get("datagramSoTimeToLive"));
      socketOptions.put("SO_TIMEOUT", map.get("datagramSoTimeout"));
      socketOptions.put("SO_TRAFFIC_CLASS", map.get("datagramSoTrafficClass"));
    }

    return socketOptions;
  }

  private UdpSession findSession(final InetSocketAddress localAddress) {
    return sessions.get(localAddress);
  }

  /**
   * Synchronized so two callers cannot create two sessions for one address between the lookup and
   * the put.
   */
  private synchronized UdpSession getOrCreateSession(final InetSocketAddress localAddress) {
    UdpSession session = findSession(localAddress);
    if (session == null) {
      session = new UdpSession(localAddress);
      session.setLogger(this.logger);
      this.sessions.put(localAddress, session);
    }
    return session;
  }

  @Override
  public NatSession createSession(final InetSocketAddress localAddress, final ExecutorService exec, final Map<String, Object> properties) throws UnknownHostException, IOException {
    final UdpSession session;
    session = getOrCreateSession(localAddress);
    // start2 binds only an unbound server, so a repeat call returns the same session and ignores
    // the new buffer, size, executor and options.
    session.start2(
            MapUtils.getIfOfType(properties, "datagramPacketBuffer", byte[].class, null),
            MapUtils.getIfOfType(properties, "datagramPacketMaxSize", Integer.class, RtpConstants.MAX_PACKET_SIZE),
            exec, toSocketOptions(properties)
    );
    return session;
  }

  @Override
  public void setLogger(final ILogger logger) {
    // A null argument becomes a null logger, so log calls need no null check.
    this.logger = logger == null ? Loggers.createNullLogger() : logger;
  }

  @Override
  public void closeSession(final InetSocketAddress localAddress) {
    final UdpSession session = findSession(localAddress);
    if (session != null) {
      session.close();
    }
  }

  @Override
  public void removeListener(final InetSocketAddress localAddress, final NatListener handler) {
    final UdpSession session = findSession(localAddress);
    if (session != null) {
      session.removeListener(handler);
    }
  }

  @Override
  public void addListener(final InetSocketAddress localAddress, final NatListener handler) {
    // Does nothing if no session exists yet, unlike the three-argument form, which creates one.
    final UdpSession session = findSession(localAddress);
    if (session != null) {
      session.addListener(handler);
    }
  }
  
  @Override
  public void addListener(final InetSocketAddress localAddress, final NatListener handler, boolean prepend) {
    getOrCreateSession(localAddress).addListener(handler, prepend);
  }

  @Override
  public String[] getAliases(final InetSocketAddress localAddress) {
    final UdpSession session = findSession(localAddress);
    return session == null ? new String[0] : session.getProtocolNames();
  }

  @Override
  public NatSession getSession(final InetSocketAddress localAddress) {
    return sessions.get(localAddress);
  }

  @Override
  public Collection<InetSocketAddress> getBoundAddresses() {
    // A live view of the map's keys: later additions and removals show through it.
    return sessions.keySet();
  }

  @Override
  public boolean isBound(final InetSocketAddress localAddress) {
    final UdpSession session = findSession(localAddress);
    return session == null ? false : session.isConnected();
  }

  @Override
  public void shutdown() {
    // Closes every server, then empties the map, so later calls start from fresh sessions.
    for (Map.Entry<InetSocketAddress, UdpSession> entry : sessions.entrySet()) {
      entry.getValue().close();
    }
    sessions.clear();
  }

  final class UdpSession
          implements NatSession, UdpSocketServer.SocketListener {

    private final InetSocketAddress address;
    /**
     * Sends go to the server, which drops packets while it has no socket task.
     */
    private final DatagramSender writer = new DatagramSender() {
      @Override
      public InetSocketAddress getLocalAddress() {
        return UdpSession.this.address;
      }

      @Override
      public void send(final DatagramPacket packet) throws IOException {
        server.send(packet);
      }

      @Override
      public void send(final DatagramPacket... packets) throws IOException {
        server.sendAll(packets);
      }
    };
    /**
     * Null until start2, which sets it before binding so the receive thread always finds it.
     */
    private ExecutorService executor;
    private UdpSocketServer server;
    /**
     * Copy-on-write array: mutations are synchronized and publish a new array, so dispatch reads
     * one snapshot without locking.
     */
    private volatile NatListener[] handlers;
    private volatile NatListener errorHandler;

    public UdpSession(final InetSocketAddress localAddress) {
      executor = null;
      server = null;
      handlers = null;
      errorHandler = NULL_HANDLER;
      address = localAddress;
      server = new UdpSocketServer(name);
      handlers = NO_HANDLERS;
    }

    @Override
    public void onPacket(final long nanoTime, final DatagramPacket packet) {
      // Dispatch runs on the executor, so the receive thread can return to receiving at once.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          final NatListener[] handlers = UdpSession.this.handlers;
          // AbstractDatagramHandler accepts by default. An RtpHandler placed before an RtcpHandler
          // therefore claims RTCP packets too, as both match version 2; prepend lets the narrower
          // listener go first.
          for (NatListener h : handlers) {
            final Object stuff = h.onPacket(packet);
            if (stuff != null && h.acceptPacket(nanoTime, packet, stuff)) {
              return;
            }
          }
          errorHandler.acceptPacket(nanoTime, packet, null);
        }
      });
    }

    @Override
    public synchronized void addListener(final NatListener handler) {
      addListener(handler, false);
    }

    @Override
    public synchronized void addListener(NatListener handler, boolean prepend) {
      final NatListener[] handlers = this.handlers;
      // Identity check: a listener already present is neither added twice nor given a second
      // onSession.
      final int handlerIndex = ArrayUtils.identityIndexOf(handlers, handler);
      if (handlerIndex < 0) {
        // The writer is handed over before the new array is published, so a listener has its
        // sender before any packet reaches it.
        handler.onSession(this.writer);
        this.handlers = prepend
                ? ArrayUtils.prepend(new NatListener[handlers.length + 1], handlers, handler)
                : ArrayUtils.append(new NatListener[handlers.length + 1], handlers, handler);
      }
    }

    public void setLogger(final ILogger logger) {
      server.setLogger(logger);
    }

    @Override
    public void onException(Exception exception) {
      logger.log(2, "Exception thrown during UDP packet processing", exception, this.address);
    }

    public void start2(
            final byte buf[], final int bufferSize,
            final ExecutorService executor,
            final Map<String, Object> socketOptions)
            throws UnknownHostException, IOException {

      // Once the server is bound, further start2 calls leave it unchanged.
      if (!server.isBound()) {
        this.executor = executor;
        server.setReceiveBuffer(buf);
        server.setBufferSize(bufferSize);
        server.bind(address, this, socketOptions);
      }

    }

    @Override
    public String[] getProtocolNames() {
      final NatListener handlers[] = this.handlers;
      final String[] result;
      if (handlers.length == 0) {
        result = new String[0];
      } else {
        // The TreeSet sorts and removes duplicates, so listeners named rtp, rtcp and rtp yield
        // ["rtcp", "rtp"].
        final TreeSet<String> sortedNames = new TreeSet<String>();
        for (NatListener handler : handlers) {
          for (String iface : handler.getInterfaces()) {
            sortedNames.add(iface);
          }
        }
        result = sortedNames.toArray(new String[sortedNames.size()]);
      }
      return result;
    }

    @Override
    public synchronized void removeListener(NatListener handler) {
      final NatListener[] handlers = this.handlers;
      final int handlerIndex = ArrayUtils.identityIndexOf(handlers, handler);
      if (handlerIndex >= 0) {
        // The removed listener gets NULL_WRITER in place of the session writer.
        handler.onSession(NULL_WRITER);
        // Removing the last listener reverts to the shared empty array.
        this.handlers = handlers.length == 1 ? NO_HANDLERS : ArrayUtils.removeAt(new NatListener[handlers.length - 1], handlers, handlerIndex);
      }
    }

    @Override
    public boolean isConnected() {
      return this.server.isBound();
    }

    @Override
    public void close() {
      // The session stays in the map, and closing clears the server's socket task, so a later
      // createSession can bind it again.
      this.server.close();
    }

  }

  /**
   * Claims every packet and does nothing with it, reporting the interface name "any".
   */
  final static class NullHandler
          implements NatListener {

    @Override
    public Object onPacket(DatagramPacket packet) {
      return packet;
    }

    @Override
    public void onSession(DatagramSender s) {
    }

    @Override
    public boolean acceptPacket(long nanoTime, DatagramPacket packet, Object stuff) {
      return true;
    }

    @Override
    public String[] getInterfaces() {
      return new String[]{"any"};
    }

  }

}
