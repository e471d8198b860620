/*
 * Contract for a datagram socket layer whose sessions are keyed by local address. createSession
 * binds a session using an executor and an options map. Listeners are attached to a session,
 * optionally ahead of existing ones, and are handed a DatagramSender through onSession.
 * closeSession and shutdown release sessions.
 */
package rtp;

import com.quanoria.logger.ILogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface NatSocket {
	
	/**
	 * String keys for the sessionOptions map given to createSession.
	 */
	public static class DatagramOptionKeys {
		
		public final static String soEnableConfigurationKey = "datagramSoEnableConfiguration";
		public final static String soBroadcastKey			= "datagramSoBroadcast";
		public final static String soReuseAddressKey		= "datagramSoReuseAddress";
		public final static String soRcvBufKey			= "datagramSoRcvBuf";
		public final static String soSndBufKey			= "datagramSoSndBuf";	
		public final static String soTimeoutKey			= "datagramSoTimeout";
		public final static String soTimeToLiveKey		= "datagramSoTimeToLive";
		public final static String soTrafficClassKey		= "datagramSoTrafficClass";	
		public final static String packetBufferKey		= "datagramPacketBuffer";
		public final static String packetMaxSizeKey		= "datagramPacketMaxSize";	
		
		private DatagramOptionKeys() {
			// empty
		}
		
	}
	
	public interface NatSession {

		void addListener(NatListener listener);
		/**
		 * With prepend true, the listener is placed ahead of the listeners already registered.
		 */
		void addListener(NatListener listener, boolean prepend);
		
		String[] getProtocolNames();		
	
		void removeListener(NatListener listener);

		boolean isConnected();
		
		void close();	
	
	}
	
	public interface NatListener {
		
		/**
		 * A sender that discards every packet and reports a null local address; it can stand in
		 * when no real transport is present.
		 */
		public class NoopDatagramSender implements DatagramSender {

			@Override
			public InetSocketAddress getLocalAddress() {
				return null;
			}

			@Override
			public void send(DatagramPacket packet) throws IOException {
				// empty
			}

			@Override
			public void send(DatagramPacket... packets) throws IOException {
				// empty
			}			
		}
		
		Object onPacket(DatagramPacket packet);

		void onSession(DatagramSender sender);

		/**
		 * Receives the timestamp, the packet and a key object together, so an implementation can
		 * accept or reject based on all three.
		 */
		boolean acceptPacket(long timestamp, DatagramPacket packet, Object key);
		
		String[] getInterfaces();		
		
		public interface DatagramSender {
			
			InetSocketAddress getLocalAddress();			

			void send(DatagramPacket packet) throws IOException;

			void send(DatagramPacket... packets) throws IOException;
		}
		
	}
	
	/**
	 * Declares UnknownHostException and IOException, so binding the local address can fail with
	 * either.
	 */
	NatSession createSession(InetSocketAddress localAddress, ExecutorService executor, Map<String,Object> sessionOptions) throws UnknownHostException, IOException;
	
	void setLogger(ILogger logger);
	
	void closeSession(InetSocketAddress localAddress);
	
	void addListener(InetSocketAddress localAddress, NatListener listener);
	/**
	 * The prepend flag controls whether the listener goes before or after the others already on
	 * that session.
	 */
	void addListener(InetSocketAddress localAddress, NatListener listener, boolean prepend);
	
	NatSession getSession(InetSocketAddress localAddress);
	
	Collection<InetSocketAddress> getBoundAddresses();
	
	void removeListener(InetSocketAddress localAddress, NatListener listener);

	void shutdown();
       
	String[] getAliases(InetSocketAddress localAddress);
	
	boolean isBound(InetSocketAddress localAddress);

}
