/*
 * Reserves a block of consecutive local UDP ports and learns their public mappings through a NAT
 * discovery client. startTransport chooses a random even base port until discover accepts it. When
 * STUN servers are given, it also collects mapped addresses with StunResponseCollector and checks
 * that they form even/odd pairs, for at most three attempts. Sessions then read getLocalPort and
 * call createPortMapper to advertise external ports. KeepAliveTask ticks the client every 200 ms
 * until release.
 */
package com.quanoria.uv.client.rtsp;

import rtp.ArrayUtils;
import rtp.ExecutorFactory;
import rtp.NatDiscoveryClient;
import rtp.NatFilter;
import rtp.NatSocket;
import rtp.NatFilters;
import rtp.NetUtils;
import rtp.PassThroughFilter;
import rtp.NoCloseAcceptor;
import rtp.RtpConstants;
import rtp.ThreadUtils;
import rtp.RtspConnection;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final
class UnicastUdpTransport {

	private final NatDiscoveryClient stunClient ;
	private       ScheduledFuture<?> keepAliveTask = null;
	private       ExecutorService    executor      = null;
	/**
	 * Stays -1 until startTransport picks a base port.
	 */
	private       int                localPort = -1;
	/**
	 * Stays -1 until startTransport runs; createPortMapper uses it as the modulus.
	 */
	private       int                portCount = -1;
	/**
	 * Holds the last collected mapping, which may have failed the pair check; it becomes null
	 * after three failed attempts.
	 */
	private       InetSocketAddress[] publicAddresses = null;

	public UnicastUdpTransport( final NatSocket natSocket ) {
		this.stunClient   = new NatDiscoveryClient( new NoCloseAcceptor( natSocket ) );
	}
	// -------------------------------------------------------------------------

	int getLocalPort() { return localPort; }
	// -------------------------------------------------------------------------

	NatFilter createPortMapper( final String remoteIp ) {
		// A localhost server gets the default filter instead of the discovered mapping; either one
		// is wrapped so ports are folded into the reserved block first.
		return new PortOffsetMapper( NetUtils.isLocalHost( remoteIp ) ?
		                             NatFilters.getDefaultFilter() : this.stunClient.createPortMapper(), this.localPort, this.portCount );
	}
	// -------------------------------------------------------------------------

	boolean startTransport( final int portCount, final InetSocketAddress[] stunServers, final ScheduledExecutorService timer, final Map<String,Object> udpConfig ) {
		// A second call returns true and ignores its arguments, including a different port count.
		if( this.executor != null ) return true;
		else {
			// Must be set before the collector below is built, because the collector sizes its
			// array from this field.
			this.portCount = portCount;
			this.executor  = ExecutorFactory.create( RtspConnection.newThreadFactory( "udp-transport" ) );
			// With no STUN servers, only a usable local port block is found; publicAddresses stays
			// unset.
			if( ArrayUtils.isEmpty( stunServers ) ) {
				// The base is 32312 plus 0 to 4095, made even, and a new base is drawn until
				// discover accepts it.
				do {  this.localPort = RtpConstants.toEven( 32312 + new Random().nextInt( 4096 ) ); }
				while( !this.stunClient.discover( this.localPort, this.portCount, this.executor, udpConfig ) );
				return true;
			}
			final StunResponseCollector l = new StunResponseCollector();
			this.stunClient.setListener( l );
			this.stunClient.setServers(  stunServers );
			int tries = 0; do {
				do {  this.localPort = RtpConstants.toEven( 32312 + new Random().nextInt( 4096 ) ); }
				while( !this.stunClient.discover( this.localPort, this.portCount, this.executor, udpConfig ) );
				// Starts at once and repeats every 200 ms; it is cancelled on a failed attempt or
				// by release.
				this.keepAliveTask = timer.scheduleAtFixedRate( new KeepAliveTask(), 0, 200, TimeUnit.MILLISECONDS );
				// Polls every 100 ms with no limit of its own; completion counts both answered
				// slots and invalid servers.
				while( !l.isComplete() ) { ThreadUtils.sleep( 100 ); }
				// the mapped addresses must form even/odd pairs of consecutive ports
				boolean ok = true; OK: for( int i = 0; i < l.mappedAddresses.length; ++i ) {
					final InetSocketAddress e = l.mappedAddresses[  i];
					final InetSocketAddress f = l.mappedAddresses[++i];
					if( e == null || f == null ) { ok = false; break OK; }
					if( (e.getPort() & 1) != 0 ) { ok = false; break OK; }
					if( e.getPort() != f.getPort() - 1 )  { ok = false; break OK; }
				}
				this.publicAddresses = l.mappedAddresses;
				if( ok ) return true;
				// The keep-alive task is stopped before the next attempt schedules a new one.
				this.keepAliveTask.cancel( true );
			}
			while( ++tries < 3 );
			this.publicAddresses = null;
			return false;
		}
	}
	// -------------------------------------------------------------------------

	public InetSocketAddress[] getPublicAddresses() { return this.publicAddresses; }
	// -------------------------------------------------------------------------

	public void release() {
		// Each step is guarded, so release also works when startTransport never ran, except the
		// discovery client shutdown, which always runs.
		if( this.keepAliveTask != null ) this.keepAliveTask.cancel( true );
		if( this.executor != null ) this.executor.shutdown();
		this.stunClient.shutdown();
	}


	// message dispatch:

	final
	class StunResponseCollector implements NatDiscoveryClient.DiscoveryListener {

		/**
		 * Counts mapped slots plus invalid servers; isComplete compares this count to the array
		 * length.
		 */
		private AtomicInteger completedCount = new AtomicInteger();

		/**
		 * One slot per reserved port, indexed by the offset from localPort.
		 */
		public final InetSocketAddress[] mappedAddresses = new InetSocketAddress[portCount];

		@Override
		public
		void onInvalidServer( final InetSocketAddress server ) {
			// Counting an invalid server as completion keeps the wait loop from waiting for an
			// answer that will not come.
			completedCount.incrementAndGet();
			System.err.println( "Invalid STUN server: " + server );
		}
		// --------------------------------------------------------------------

		@Override
		public
		void onDiscoveredPublicAddress( final InetSocketAddress localAddress, final InetSocketAddress mappedAddress ) {
        	// With localPort 32400, an answer for local port 32401 fills slot 1; ports outside the
        	// block are dropped.
        	final int idx = localAddress.getPort() - localPort;
			if( idx >= 0 && idx < this.mappedAddresses.length ) {
				// Only the first mapping for a slot is kept and counted, so duplicate answers do
				// not complete the collector early.
				if( this.mappedAddresses[idx] == null ) {
					this.mappedAddresses[idx] = mappedAddress;
					completedCount.incrementAndGet();
				}
			}
		}
		// --------------------------------------------------------------------

		public boolean isComplete() { return completedCount.get() >= this.mappedAddresses.length; }
	}
	// -------------------------------------------------------------------------

	final
	class PortOffsetMapper extends PassThroughFilter implements NatFilter {

		public final NatFilter filter;
		public final int       basePort, count;

		public PortOffsetMapper( final NatFilter filter, final int basePort, final int count ) {
			this.filter   = filter;
			this.basePort = basePort;
			this.count    = count;
		}
		// --------------------------------------------------------------------

		@Override
		public int mapPort( final int port ) {
			// Folds the port into the reserved block before delegating: with basePort 32400 and
			// count 4, port 32406 gives offset 6 % 4 = 2 and maps 32402.
			return this.filter.mapPort( this.basePort + ( port - this.basePort ) % this.count );
		}
		// --------------------------------------------------------------------

		@Override
		public
		InetSocketAddress mapAddress( final InetSocketAddress address ) {
			// Folds the port the same way, but builds a wildcard address from the port alone, so
			// the host of the given address is not passed on.
			return this.filter.mapAddress( new InetSocketAddress( this.basePort + ( address.getPort() - this.basePort ) % this.count ) );
		}
	}
	// -------------------------------------------------------------------------

	final
	class KeepAliveTask implements Runnable {

		public KeepAliveTask() { super(); }
		// --------------------------------------------------------------------

		@Override
		public void run() { UnicastUdpTransport.this.stunClient.tick( System.nanoTime() ); }
	}
	// -------------------------------------------------------------------------
}
