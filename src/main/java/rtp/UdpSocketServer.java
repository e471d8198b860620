package rtp;

import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Provides the ability to listen on UDP sockets
 */
public final class UdpSocketServer {

  /**
   * Provides the ability to receive packets
   */
  public interface SocketListener {
    void onPacket(long nanoTime, DatagramPacket packet);

    void onException(Exception exception);
  }

  public static final class SocketOptionNames {
    public static final String SO_BROADCAST = "SO_BROADCAST";
    public static final String SO_RCVBUF = "SO_RCVBUF";
    public static final String SO_REUSEADDR = "SO_REUSEADDR";
    public static final String SO_SNDBUF = "SO_SNDBUF";
    public static final String SO_TIMEOUT = "SO_TIMEOUT";
    public static final String SO_TIME_TO_LIVE = "SO_TIME_TO_LIVE";
    public static final String SO_TRAFFIC_CLASS = "SO_TRAFFIC_CLASS";

    private SocketOptionNames() {
    }
  }

  interface SocketTask extends Runnable {
    InetAddress getLocalAddress();

    void send(DatagramPacket packet) throws IOException;

    void sendAll(DatagramPacket... packets) throws IOException;

    void close() throws IOException;
  }

  /**
   * One socket and its receive loop; run blocks on its own thread until the socket closes.
   */
  class DatagramServer implements SocketTask {

    protected final DatagramSocket socket;
    private final SocketListener listener;

    public DatagramServer(final DatagramSocket socket, final SocketListener listener) {
      this.socket = socket;
      this.listener = listener;
    }

    @Override
    public InetAddress getLocalAddress() {
      return socket.getLocalAddress();
    }

    @Override
    public void send(DatagramPacket packet) throws IOException {
      this.socket.send(packet);
    }

    @Override
    public void sendAll(DatagramPacket... packets) throws IOException {
      for (DatagramPacket packet : packets) {
        this.socket.send(packet);
      }
    }

    @Override
    public void close() throws IOException {
      this.socket.close();
    }

    @Override
    public void run() {
      receiveLoop(this.socket, this.listener, receiveBuffer, bufferSize);
    }
  }

  final class MulticastServer extends DatagramServer
          implements SocketTask {

    private final InetAddress group;

    public MulticastServer(final InetAddress mcAddr, final MulticastSocket ms, final SocketListener listener) throws IOException {
      super(ms, listener);
      this.group = mcAddr;
      // The group is joined in the constructor, so a failed join throws before any thread starts.
      ms.joinGroup(mcAddr);
    }

    @Override
    public void close() throws IOException {
      // Leaving the group may throw; the finally still closes the socket.
      try {
        ((MulticastSocket) this.socket).leaveGroup(this.group);
      } finally {
        super.close();
      }
    }

  }

  private static String threadName(
          final String name,
          final String threadBaseName,
          final DatagramSocket socket) {

    String result;
    try {
      result = name + "-" + threadBaseName + "-"
              + socket.getLocalAddress().getHostAddress()
              + ":" + socket.getLocalPort();
    } catch (Exception e) {
      result = name + threadBaseName;
    }
    return result;
  }

  public static Map<String, Object> withDefaults(final Map<String, Object> properties) {
    final ArrayMap<String, Object> socketOptions
            = properties == null
            ? new ArrayMap<String, Object>()
            : new ArrayMap<String, Object>(properties);

    // Defaults: broadcast on, 8192-byte send and receive buffers, no address reuse, timeout 0 so
    // receive blocks indefinitely, TTL 127, traffic class 0.
    MapUtils.putIfAbsentOrWrongType(socketOptions, SocketOptionNames.SO_BROADCAST, Boolean.class, true);
    MapUtils.putIfAbsentOrWrongType(socketOptions, SocketOptionNames.SO_RCVBUF, Integer.class, 8192);
    MapUtils.putIfAbsentOrWrongType(socketOptions, SocketOptionNames.SO_REUSEADDR, Boolean.class, false);
    MapUtils.putIfAbsentOrWrongType(socketOptions, SocketOptionNames.SO_SNDBUF, Integer.class, 8192);
    MapUtils.putIfAbsentOrWrongType(socketOptions, SocketOptionNames.SO_TIMEOUT, Integer.class, 0);
    MapUtils.putIfAbsentOrWrongType(socketOptions, SocketOptionNames.SO_TIME_TO_LIVE, Integer.class, 127);
    MapUtils.putIfAbsentOrWrongType(socketOptions, SocketOptionNames.SO_TRAFFIC_CLASS, Integer.class, 0);

    return socketOptions;
  }
  private final String name;
  private byte[] receiveBuffer = null;
  private int bufferSize = 2048;
  /**
   * The socket used by this server implementation
   */
  private volatile SocketTask socketTask = null;
  /**
   * Used to denote that the server is stopping
   */
  private volatile boolean stopping = false;
  /**
   * The logger
   */
  private ILogger logger = Loggers.createNullLogger();

  /**
   * Creates a new server whose name is used for its socket threads
   */
  public UdpSocketServer(final String name) {
    this.name = name;
  }

  /**
   * Receives and dispatches UDP packets until the socket is closed
   *
   * @param server the socket to receive from
   * @param listener the listener notified of packets and errors
   * @param buf a possibly null buffer to receive into
   * @param size the maximum size of a packet
   */
  private void receiveLoop(final DatagramSocket server, final SocketListener listener, final byte[] buf, final int size) {
    // Without a supplied buffer, room for 256 packets of the maximum size is allocated: 1400 << 8
    // = 358400 bytes.
    byte[] b = buf == null ? new byte[size << 8] : buf;
    // offset of the next packet within the buffer
    int nextC = 0;
    // loop until the socket is closed
    while (!server.isClosed()) {
      // Each packet lands at its own offset, so packets still queued for handlers are not
      // overwritten until the buffer is replaced.
      final DatagramPacket packet = new DatagramPacket(b, nextC, size);
      try {
        server.receive(packet);
        final int lastC = packet.getLength();
        // Empty datagrams are dropped and do not advance the offset.
        if (lastC != 0) {

          // Timestamp taken right after receive, before dispatch queues the packet.
          final long when = System.nanoTime();

          nextC += lastC;
          // Triggered when a packet of maximum size would no longer fit; with size 1400 and 358400
          // bytes, after about 255 full packets. A supplied buffer is reused from offset 0, so its
          // older packets get written over.
          if (nextC + size > b.length) {
            if (buf == null) {
              // if no provided buffer, create a new one
              b = new byte[size << 8];
              nextC = 0;
            } else {
              b = buf;
              nextC = 0;
            }
          }

          listener.onPacket(when, packet);
        }
      } catch (Exception e) {
        // Closing the socket makes receive throw, so errors are reported only while not stopping.
        // With a nonzero SO_TIMEOUT each timeout also lands here and the loop continues.
        if (!stopping) {
          listener.onException(e);
        }
      }
    }
  }

  private static void applySocketOptions(final DatagramSocket socket, final Map<String, Object> options) throws IOException {

    // The casts expect withDefaults to have filled every key; a null would throw
    // NullPointerException on unboxing.
    socket.setBroadcast((Boolean) options.get(SocketOptionNames.SO_BROADCAST));
    socket.setReceiveBufferSize((Integer) options.get(SocketOptionNames.SO_RCVBUF));
    socket.setReuseAddress((Boolean) options.get(SocketOptionNames.SO_REUSEADDR));
    socket.setSendBufferSize((Integer) options.get(SocketOptionNames.SO_SNDBUF));
    socket.setSoTimeout((Integer) options.get(SocketOptionNames.SO_TIMEOUT));
    socket.setTrafficClass((Integer) options.get(SocketOptionNames.SO_TRAFFIC_CLASS));
  }

  private static void applyMulticastOptions(final MulticastSocket socket, final Map<String, Object> options) throws IOException {
    applySocketOptions(socket, options);
    // Time to live is applied only to multicast sockets.
    socket.setTimeToLive((Integer) options.get(SocketOptionNames.SO_TIME_TO_LIVE));
  }

  /**
   * Return the bound local address, or null, if not bound
   *
   * @return the address
   */
  public InetAddress getLocalAddress() {
    return this.socketTask == null ? null : this.socketTask.getLocalAddress();
  }

  /**
   * Sets the >= 1 buffer size for the server, default is 2048
   *
   * @param size the size of the buffer for incoming packets
   */
  public void setBufferSize(final int size) {
    // Also the size of each packet slot in the receive buffer.
    this.bufferSize = size;
  }

  /**
   * Provides a logger for the server
   *
   * @param logger the logger
   */
  public void setLogger(final ILogger logger) {
    this.logger = logger;
  }

  /**
   * Binds the server to the provided port and host
   *
   * @param hostname the host to bind to
   * @param port the port to bind to
   * @param listener the listener of socket events
   * @param socketOptions the map to use to configure the socket options
   * @throws IOException
   */
  public void bind(final String hostname, final int port, final SocketListener listener, final Map<String, Object> socketOptions) throws UnknownHostException, IOException {
    bind(new InetSocketAddress(InetAddress.getByName(hostname), port), listener, socketOptions);
  }

  public void send(final DatagramPacket packet) throws IOException {
    // Sending on an unbound server drops the packet without error.
    final SocketTask task = this.socketTask;
    if (task != null) {
      task.send(packet);
    }
  }

  /**
   * Binds the server to the provided address
   *
   * @param address the address to bind to
   * @param listener the listener of socket events
   * @param socketOptions the map to use to configure the socket options
   * @throws IOException
   */
  public synchronized void bind(
          final InetSocketAddress address, final SocketListener listener, final Map<String, Object> socketOptions)
          throws UnknownHostException, IOException {

    // A second bind on a bound server is ignored, including its new address and options.
    if (!isBound()) {

      // reset stopping
      stopping = false;
      final InetAddress addr = address.getAddress();
      if (addr.isMulticastAddress()) {
        // The multicast socket binds to the port on all interfaces and then joins the group
        // address.
        final MulticastSocket socket = new MulticastSocket(address.getPort());
        final MulticastServer server;
        try {
          // Options are applied only when given; otherwise the socket keeps the platform defaults.
          if (socketOptions != null && !socketOptions.isEmpty()) {
            applyMulticastOptions(socket, withDefaults(socketOptions));
          }
          server = new MulticastServer(addr, socket, listener);
        } catch (IOException | RuntimeException e) {
          socket.close();
          throw e;
        }
        final Thread thread;
        thread = new Thread(
                this.socketTask = server,
                threadName(this.name, "udp-multicast-acceptor", socket)
        );
        thread.start();
      } else { // UDP
        final DatagramSocket socket;
        socket = new DatagramSocket(address);
        if (socketOptions != null && !socketOptions.isEmpty()) {
          try {
            applySocketOptions(socket, withDefaults(socketOptions));
          } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
          }
        }
        final Thread thread;
        thread = new Thread(
                this.socketTask = new DatagramServer(socket, listener),
                threadName(this.name, "udp-datagram-acceptor", socket)
        );
        thread.start();
      }
    }
  }

  /**
   * Set the receive buffer to be used for this server's incoming data. If the
   * buffer is null, a new one is created whenever the current one fills. If
   * this buffer is non-null, it will always use this buffer.
   *
   * @param buf a possibly null buffer to use
   */
  public void setReceiveBuffer(final byte buf[]) {
    this.receiveBuffer = buf;
  }

  /**
   * Sends the packets through the bound socket.
   *
   * @param packets
   * @throws java.io.IOException
   */
  public void sendAll(DatagramPacket... packets) throws IOException {
    final SocketTask task = this.socketTask;
    if (task != null) {
      task.sendAll(packets);
    }
  }

  public final boolean isBound() {
    return socketTask != null;
  }

  public synchronized void close() {
    if (isBound()) {
      // suppress errors from the receive loop while closing
      stopping = true;
      // close the server
      try {
        this.socketTask.close();
      } catch (Exception e) {
        this.logger.log(2, "Server socket close failure", e, this.getLocalAddress());
      }
      // Cleared even if close failed, so the server counts as unbound and can bind again.
      this.socketTask = null;
    }
  }

}
