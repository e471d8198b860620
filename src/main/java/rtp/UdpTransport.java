/*
 * Connects a transport layer to a shared or its own datagram socket at one local address and
 * relays traffic both ways. connect binds the socket session if needed and registers a
 * PacketRelay, whose presence is what isConnected reports; the relay takes its sender from
 * onSession, forwards accepted datagrams to the connect listener and reports byte lengths through
 * onSent and onReceived. Calls go connect, then send or sendAll, then close.
 */
package rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class UdpTransport extends BaseTransportLayer implements TransportLayer
{

    /**
     * Set by connect and cleared by close; isConnected, send, sendAll and close all depend on
     * whether it is non-null.
     */
    private PacketRelay sink = null;

    private final InetSocketAddress localAddress;

    private final NatSocket udpLayer;
    private final ExecutorService executor;
    private final NatSocket.NatListener packetHandler;


    public UdpTransport( String name, Map<String, Object> options, InetSocketAddress localAddress, NatSocket udpLayer, ExecutorService executor, NatSocket.NatListener packetHandler ) {
        super( name, options );
        this.localAddress = localAddress;
        // Without a given socket layer a new acceptor is created; a given one is wrapped in
        // NoCloseAcceptor.
        this.udpLayer = udpLayer == null ? new UdpDatagramAcceptor( name ) : new NoCloseAcceptor( udpLayer );
        // Likewise an executor is created when none is given, otherwise the given one is wrapped.
        this.executor = executor == null ? ExecutorFactory.newExecutor( "udp-transport-layer" ) : ExecutorFactory.wrap( executor );
        this.packetHandler = packetHandler;
    }

    @Override
    public void connect( final TransportLayer.DatagramListener packetHandler ) throws IOException {
        // A second connect while connected is ignored, so the first listener stays registered.
        if( !isConnected() ) {
            // An existing binding at localAddress is reused; a session is created only when none
            // is bound there.
            if( !udpLayer.isBound( localAddress ) ) {
                udpLayer.createSession( localAddress, executor, getOptions() );
            }
            // The relay wraps the connect listener and becomes the sink.
            udpLayer.addListener( localAddress, sink = new PacketRelay( packetHandler ), false );
        }
    }

    @Override
    public void send( DatagramPacket datagram ) throws IOException {
        // Sends before connect or after close are silently dropped.
        if( isConnected() ) {
            sink.sendPacket( datagram );
        }
    }

    @Override
    public void sendAll( DatagramPacket... packets ) throws IOException {
        if( isConnected() ) {
            sink.sendPackets( packets );
        }
    }

    @Override
    public boolean isConnected() {
        return sink != null;
    }

    @Override
    public void close() {
        if( isConnected() ) {
            udpLayer.removeListener( localAddress, sink );
            // The socket session is closed only when getAliases reports none left for this
            // address.
            if( udpLayer.getAliases( localAddress ).length == 0 ) {
                udpLayer.closeSession( localAddress );
            }
            udpLayer.shutdown();
            executor.shutdown();
            // Clearing the sink marks the transport as disconnected.
            sink = null;
        }
    }

    /**
     * Bridges the socket layer and the transport: filtering and onPacket go to the NatListener
     * given to the outer constructor, accepted datagrams go to the connect listener, and sends go
     * through the sender from onSession.
     */
    final class PacketRelay implements NatSocket.NatListener
    {

        private DatagramSender sender = null;
        private final TransportLayer.DatagramListener consumer;


        public PacketRelay( TransportLayer.DatagramListener packetHandler ) {
            this.consumer = packetHandler;
        }

        @Override
        public Object onPacket( DatagramPacket packet ) {
            // packetHandler here is the outer class's constructor listener, not the consumer.
            return packetHandler.onPacket( packet );
        }

        @Override
        public void onSession( DatagramSender sender ) {
            // Sends rely on this sender, so onSession must arrive before sendPacket or
            // sendPackets.
            this.sender = sender;
        }

        public void sendPackets( DatagramPacket... packets ) throws IOException {
            // All packets go in one send call and byte counts are recorded per packet afterwards,
            // so a send that throws records none.
            sender.send( packets );
            for( DatagramPacket packet : packets ) {
                onSent( packet.getLength() );
            }
        }

        @Override
        public boolean acceptPacket( long receiveTime, DatagramPacket pkt, Object udpSender ) {
            // Only packets the outer handler accepts are counted and passed to the consumer.
            final boolean success = packetHandler.acceptPacket( receiveTime, pkt, udpSender );
            if( success ) {
                onReceived( pkt.getLength() );
                consumer.onPacket( receiveTime, pkt );
            }
            return success;
        }

        public void sendPacket( DatagramPacket datagram ) throws IOException {
            sender.send( datagram );
            onSent( datagram.getLength() );
        }

        @Override
        public String[] getInterfaces() {
            return packetHandler.getInterfaces();
        }
    }
}
