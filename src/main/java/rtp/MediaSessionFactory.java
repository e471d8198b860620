/*
 * Builds the RTP and RTCP transports behind media sessions, and writes and parses RTSP Transport
 * header strings. For each call, a session builder picks plain UDP transports (channel number 0)
 * or wrappers around one UDP transport shared per local bind address. Each shared transport is
 * held by an AddressSession in addressSessions. Each AddressSession connects its shared transport
 * once to a dispatcher, which routes every datagram to a listener by a per-packet key, then by
 * sender address, then to a single fallback listener. Interleaved TCP transports go over the
 * RtspConnection passed as the first extra argument. Every UDP transport uses the one NatSocket
 * and executor made in the constructor, and close() shuts both down.
 */
package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * A factory for creating media sessions within an RTSP session.
 */
public final class MediaSessionFactory {

    // --- 常量定义 ---
    /** TCP传输时的通用前缀 */
    public static final String TRANSPORT_RTP_TCP = "RTP/AVP/TCP";
    /** UDP传输时的通用前缀 */
    public static final String PROFILE_RTP_AVP = "RTP/AVP";
    /** MPEG-2 Transport Stream UDP传输的值 */
    public static final String TRANSPORT_MP2T_UDP = "MP2T/H2221/UDP";
    /** 交织参数标识符 */
    public static final String INTERLEAVED_PARAM = "interleaved=";
    /** 单播标识 */
    public static final String UNICAST = "unicast";
    /** 组播标识 */
    public static final String MULTICAST = "multicast";

    // --- 常量定义 ---
    /** 参数分隔符 */
    private static final String PARAM_SEPARATOR = ";";
    /** 目标标识符 */
    private static final String DESTINATION_PARAM = "destination";
    /** 端口参数标识符 */
    private static final String PORT_PARAM = "port";
    /** 服务器端口参数标识符 */
    private static final String SERVER_PORT_PARAM = "server_port";
    /** SSRC参数标识符 */
    private static final String SSRC_PARAM = "ssrc";

    // --- 常量定义 ---
    /** 端口号未指定时的默认值 */
    private static final int UNSET_PORT = 0;
    /** 通道号未指定时的默认值 */
    private static final int UNSET_CHANNEL = 0;
    /** RTCP包工厂 */
    private static final NatSocket.NatListener RTCP_FACTORY = new RtcpHandler();
    /** RTP包工厂 */
    private static final NatSocket.NatListener RTP_FACTORY = new RtpHandler();
    /** UDP包工厂 */
    private static final NatSocket.NatListener UDP_FACTORY = new UdpPacketFilter();

    // --- 成员变量 ---
    /** 地址会话映射 */
    private final Map<InetSocketAddress, AddressSession> addressSessions = new ConcurrentHashMap<InetSocketAddress, AddressSession>();
    /** UDP数据包最大大小 */
    private int datagramMaxSize = RtpConstants.MAX_PACKET_SIZE;
    /** 传输层通道 */
    private NatSocket transport = null;
    /** 调度执行器 */
    private ExecutorService dispatcherExecutor = null;

    // --- 静态方法 ---
    /**
     * 从传输参数中解析SSRC值
     * @param params 参数映射
     * @param defaultSsrc 默认SSRC值
     * @return SSRC值
     */
    public static int parseSsrc( Map<String,String> params, int defaultSsrc ) {
        // The ssrc parameter text and defaultSsrc go to NumberParser.parseHex. Callers here pass
        // UNSET_CHANNEL as the default and use the result as the interleave channel, so a non-zero
        // ssrc later becomes the key of an InterleavedChannel.
        return NumberParser.parseHex( params.get(SSRC_PARAM), defaultSsrc );
    }

    // --- 构造函数 ---
    /**
     * 创建媒体会话工厂
     * @param dispatcherName 调度器名称
     */
    public MediaSessionFactory( String dispatcherName ) {
        // Delegates with no acceptor, so the three-argument constructor creates its own
        // UdpDatagramAcceptor.
        this( dispatcherName, null );
    }

    /**
     * 创建媒体会话工厂
     * @param dispatcherName 调度器名称
     * @param acceptor UDP数据包接受器
     */
    public MediaSessionFactory( String dispatcherName, NatSocket acceptor ) {
        // Delegates with no executor, so a dispatcher named after dispatcherName is created.
        this( dispatcherName, acceptor, null );
    }

    /**
     * 创建媒体会话工厂
     * @param dispatcherName 调度器名称
     * @param acceptor 数据包接受器
     * @param dispatcher 调度执行器
     */
    public MediaSessionFactory( String dispatcherName, NatSocket acceptor, ExecutorService dispatcher ) {
        // A supplied acceptor is wrapped in NoCloseAcceptor; without one, a UdpDatagramAcceptor
        // named after dispatcherName is created. Either way the result is the single NatSocket
        // that every UdpTransport built by this factory receives.
        this.transport = (acceptor != null) ? new NoCloseAcceptor(acceptor) : 
                         new UdpDatagramAcceptor( dispatcherName );
        // A supplied executor goes through ExecutorFactory.wrap; otherwise a dispatcher is made
        // with the prefix dispatcherName plus "-udp-datagram-dispatcher-". close() shuts this
        // executor down in both cases.
        this.dispatcherExecutor = (dispatcher != null ) ? ExecutorFactory.wrap(dispatcher) : 
                                  ExecutorFactory.newNamedDispatcher( dispatcherName + "-udp-datagram-dispatcher-" );
    }

    // --- 通道工厂方法 ---
    /**
     * 创建UDP通道
     * @param bindAddress 绑定地址
     * @param userOptions 用户选项
     * @return UDP传输层通道
     */
    private TransportLayer createUdpChannel( InetSocketAddress bindAddress, Map<String, Object> userOptions ) {
        // Builds a standalone transport with id "udp" and UDP_FACTORY. It is not tracked in
        // addressSessions, so no other session shares it.
        return new UdpTransport( "udp", 
                userOptions, bindAddress, transport, dispatcherExecutor, UDP_FACTORY );
    }
    
    /**
     * 创建RTP通道
     * @param bindAddress 绑定地址
     * @param userOptions 用户选项
     * @param interleaveChannel 交织通道号
     * @return 传输层通道
     */
    private TransportLayer createRtpChannel( InetSocketAddress bindAddress, 
        Map<String, Object> userOptions, int interleaveChannel ) 
    {
        TransportLayer result = null;
        
        // Channel 0 (UNSET_CHANNEL) means no demultiplexing, and a fresh "rtp" UdpTransport is
        // bound to bindAddress. Because 0 is the marker, a real channel number of 0 always takes
        // this path.
        if ( UNSET_CHANNEL == interleaveChannel ) {
            result = new UdpTransport( "rtp",
                    userOptions, bindAddress, transport, dispatcherExecutor, RTP_FACTORY );
        }
        else {
            // Non-zero channels share one AddressSession per bind address, created on first use.
            // No method of this class removes entries from addressSessions.
            AddressSession session = addressSessions.get( bindAddress );
            if ( null == session ) {
                session = new AddressSession( bindAddress );
                addressSessions.put( bindAddress, session );
            }
            // Returns an InterleavedChannel keyed by interleaveChannel over the session's shared
            // transport. The session creates that transport lazily by calling this method with
            // channel 0, which returns a plain UdpTransport instead of recursing.
            result = session.rtpChannel( userOptions, interleaveChannel );
        }
        return result;
    }
    
    /**
     * 创建带有对等方的RTP通道
     * @param bindAddress 绑定地址
     * @param userOptions 用户选项
     * @param peerAddress 对等方地址
     * @return 传输层通道
     */
    private TransportLayer createRtpChannelWithPeer( InetSocketAddress bindAddress,
        Map<String, Object> userOptions, InetSocketAddress peerAddress )
    {
        // Peer channels always go through an AddressSession, whatever the channel number, so
        // several peers on one bound transport are told apart by sender address.
        AddressSession session = addressSessions.get( bindAddress );
        if ( null == session ) {
            session = new AddressSession( bindAddress );
            addressSessions.put( bindAddress, session );
        }
        // A null peerAddress yields a DefaultChannel, which becomes the session's single fallback
        // listener.
        return session.rtpPeerChannel( userOptions, peerAddress );
    }

    /**
     * 创建RTCP通道
     * @param bindAddress 绑定地址
     * @param userOptions 用户选项
     * @param interleaveChannel 交织通道号
     * @return 传输层通道
     */
    private TransportLayer createRtcpChannel( InetSocketAddress bindAddress, 
        Map<String, Object> userOptions, int interleaveChannel )
    {
        TransportLayer result = null;
        
        // Mirrors createRtpChannel, but the standalone transport has id "rtcp" and uses
        // RTCP_FACTORY. A session first reached through this method creates its shared transport
        // as "rtcp", so its datagrams are routed by RtcpDispatcher.
        if ( UNSET_CHANNEL == interleaveChannel ) {
            result = new UdpTransport( "rtcp",
                        userOptions, bindAddress, transport, dispatcherExecutor, RTCP_FACTORY );
        }
        else {
            AddressSession session = addressSessions.get( bindAddress );
            if ( null == session ) {
                session = new AddressSession( bindAddress );
                addressSessions.put( bindAddress, session );
            }
            result = session.rtcpChannel( userOptions, interleaveChannel );               
        }
        return result;
    }
    
    /**
     * 创建带有对等方的RTCP通道
     * @param bindAddress 绑定地址
     * @param userOptions 用户选项
     * @param peerAddress 对等地址
     * @return 传输层通道
     */
    private TransportLayer createRtcpChannelWithPeer( InetSocketAddress bindAddress, 
        Map<String, Object> userOptions, InetSocketAddress peerAddress )
    {
        AddressSession session = addressSessions.get( bindAddress );
        if ( null == session ) {
            session = new AddressSession( bindAddress );
            addressSessions.put( bindAddress, session );
        }
        // If this session already holds a transport made by the RTP path, the RTCP wrapper reuses
        // it, together with its RtpDispatcher.
        return session.rtcpPeerChannel( userOptions, peerAddress );
    }

    // --- 传输规范字符串生成方法 ---
    /**
     * 生成默认传输规范字符串
     * @param interleaveChannel 交织通道号
     * @return 传输规范字符串
     */
    public static String defaultTransportSpec( int interleaveChannel ) {
        // Address and base transport are both null, so transportSpec returns interleaved TCP for
        // channels below 255 and unicast UDP client ports otherwise. For example, 0 gives
        // "RTP/AVP/TCP;unicast;interleaved=0-1" and 5000 gives
        // "RTP/AVP;unicast;client_port=5000-5001".
        return transportSpec( null, null, interleaveChannel  );
    }

    /**
     * 生成组播传输规范字符串
     * @param address 组播地址
     * @param rtpPort RTP端口
     * @param ttl 生存时间
     * @return 组播传输规范字符串
     */
    public static String multicastSpec( String address, int rtpPort, int ttl ) {
        String spec = null;
        if ( isAnyAddress(address) ) {
            // RTP over UDP
            spec = PROFILE_RTP_AVP + PARAM_SEPARATOR + MULTICAST;
        }
        else {
            // RTP over UDP
            StringBuilder sb = new StringBuilder( 70 );
            sb.append( PROFILE_RTP_AVP ).append( PARAM_SEPARATOR ).append( MULTICAST );
            sb.append( PARAM_SEPARATOR ).append( DESTINATION_PARAM ).append( '=' ).append( address );
            sb.append( PARAM_SEPARATOR ).append( PORT_PARAM ).append( '=' ).append( rtpPort ).append( '-' ).append( rtpPort + 1 );
            sb.append( PARAM_SEPARATOR ).append( "ttl" ).append( '=' ).append( ttl );

            spec =  sb.toString();
        }
        return spec;
    }

    /**
     * 生成传输规范字符串
     * @param baseTransport 基础传输
     * @param address 地址
     * @param rtpPort RTP端口
     * @return 传输规范字符串
     */
    public static String transportSpec( String baseTransport, String address, int rtpPort  ) {
        // With no address, channels below 255 get an interleaved TCP spec and other values a
        // unicast UDP spec. With an address, a baseTransport starting with "RTP/AVP" (true for
        // "RTP/AVP/TCP" too) goes to multicastSpec with a port pair, and any other goes to
        // multicastTransportSpec with one port. Both use ttl 127, and a non-null address needs a
        // non-null baseTransport.
        return (null == address) ? 
               ( isValidInterleavedChannel(rtpPort) ? interleavedTransportSpec(rtpPort) : unicastUdpSpec(rtpPort) ) :
               ( baseTransport.startsWith(PROFILE_RTP_AVP) ) ? multicastSpec( address, rtpPort, 127 ) : 
               multicastTransportSpec( baseTransport, address, rtpPort, 127 );
    }

    /**
     * 生成组播传输规范字符串
     * @param baseTransport 基础传输
     * @param address 地址
     * @param rtpPort RTP端口
     * @param ttl 生存时间
     * @return 组播传输规范字符串
     */
    public static String multicastTransportSpec( String baseTransport, String address, int rtpPort, int ttl ) {
        String spec = null;
        if ( isAnyAddress(address) ) {
            spec = baseTransport + PARAM_SEPARATOR + MULTICAST;
        }
        else {
            StringBuilder sb = new StringBuilder( 70 );
            sb.append( baseTransport ).append( PARAM_SEPARATOR ).append( MULTICAST );
            sb.append( PARAM_SEPARATOR ).append( DESTINATION_PARAM ).append( '=' ).append( address );
            sb.append( PARAM_SEPARATOR ).append( PORT_PARAM ).append( '=' ).append( rtpPort );
            sb.append( PARAM_SEPARATOR ).append( "ttl" ).append( '=' ).append( ttl );

            spec =  sb.toString();
        }
        return spec;
    }

    /**
     * 解析目标地址
     * @param params 传输参数
     * @param defaultAddress 未给出destination时使用的地址
     * @param defaultPort 默认端口
     * @return Socket地址
     */
    public static InetSocketAddress parseDestination( Map<String,String> params, String defaultAddress, int defaultPort ) {
        // The destination parameter wins over defaultAddress. The port comes from the port
        // parameter, and parseSocketAddress cuts a range to its first number.
        String destination = params.get( DESTINATION_PARAM );
        return parseSocketAddress( (destination != null) ? destination : defaultAddress, params.get( PORT_PARAM ), defaultPort );
    }

    /**
     * 生成交织传输规范字符串
     * @param videoChannelMin 视频通道最小值
     * @return 交织传输规范字符串
     */
    public static String interleavedTransportSpec( int videoChannelMin ) {
        // The second channel is always videoChannelMin+1, so 2 gives
        // "RTP/AVP/TCP;unicast;interleaved=2-3".
        return TRANSPORT_RTP_TCP + PARAM_SEPARATOR + UNICAST + PARAM_SEPARATOR +
               INTERLEAVED_PARAM + videoChannelMin + '-' + ( videoChannelMin+1 );
    }

    /**
     * 生成单播UDP传输规范字符串
     * @param rtpPort RTP端口
     * @return 单播UDP传输规范字符串
     */
    public static String unicastUdpSpec( int rtpPort ) {
        // RTP over UDP
        return PROFILE_RTP_AVP + PARAM_SEPARATOR + UNICAST + PARAM_SEPARATOR +
               "client_port" + '=' + rtpPort + '-' + (rtpPort+1);
    }

    // --- 算法和解析 ---
    /**
     * 检查是否为交织通道
     * @param channelMin 通道最小值
     * @return 如果是交织通道返回true
     */
    public static boolean isValidInterleavedChannel( int channelMin ) {
        // Only an upper bound is checked, so any value below 255, including zero and negatives,
        // counts as an interleaved channel. transportSpec treats 255 and above as UDP ports.
        return (channelMin < 255);
    }

    /**
     * 解析传输参数
     * @param transport 传输字符串
     * @return 传输参数映射
     */
    public static Map<String, String> parseTransportParams( String transport ) {
        Map<String, String> result = new ArrayMap<String, String>();
        // String.split drops trailing empty pieces. Keys are lower-cased because lookups elsewhere
        // use lower-case names such as "server_port"; values keep their case.
        String[] params = transport.split( ";" );
        int iEquals;
        for( String p: params ) {
            iEquals = p.indexOf( '=' );
            // A piece without '=' becomes a flag key mapped to null, such as "unicast", or
            // "RTP/AVP" stored as "rtp/avp".
            if ( iEquals < 0 ) {
                result.put( p.toLowerCase(), null );
            }
            else {
                // Only the first '=' splits, so "a=b=c" maps "a" to "b=c".
                // "RTP/AVP;unicast;client_port=5000-5001" yields keys "rtp/avp", "unicast" and
                // "client_port", the last mapped to "5000-5001".
                result.put( p.substring(0, iEquals).toLowerCase(), p.substring( iEquals + 1 ) );
            }
        }
        return result;
    }

    /**
     * 解析Socket地址
     * @param defaultAddress 默认地址
     * @param portValue 端口值
     * @param defaultPort 默认端口
     * @return Socket地址
     */
    public static InetSocketAddress parseSocketAddress( String defaultAddress, String portValue, int defaultPort ) {
        InetSocketAddress result = null;
        try {
            // A range such as "5000-5001" is cut to its first number, 5000. A null portValue,
            // non-numeric text or a port that InetSocketAddress rejects all throw inside the try,
            // and the code falls back to defaultPort.
            int indexMinus = portValue.indexOf( '-' );
            int portNumber = Integer.parseInt( (indexMinus < 0) ? portValue : portValue.substring( 0, indexMinus ) );
            result = new InetSocketAddress( defaultAddress, portNumber );
        }
        catch( Exception e ) {
            // The fallback keeps the same host. Callers here pass UNSET_PORT, so a missing
            // server_port yields port 0, which the session builders read as no sink.
            result = new InetSocketAddress( defaultAddress, defaultPort );
        }
        return result;
    }

    /**
     * 检查是否为任意地址
     * @param address 地址
     * @return 如果是任意地址返回true
     */
    public static boolean isAnyAddress( String address ) {
        // Null is not an any-address, since both tests call equals on the literals.
        return ( "".equals(address) || "0.0.0.0".equals(address) );
    }

    /**
     * 检查是否为单播
     * @param transport 传输字符串
     * @return 如果是单播返回true
     */
    public static boolean isUnicast( String transport ) {
        // A substring test on the lower-cased string, so it matches anywhere and not only as a
        // whole parameter.
        return (transport.toLowerCase().indexOf(UNICAST) >= 0);
    }

    /**
     * 检查是否为组播
     * @param transport 传输字符串
     * @return 如果是组播返回true
     */
    public static boolean isMulticast( String transport ) {
        // Same substring test as isUnicast; "multicast" does not contain "unicast", so these two
        // words alone never match each other's test.
        return (transport.toLowerCase().indexOf(MULTICAST) >= 0);
    }

    /**
     * 检查是否为RTP/AVP
     * @param transport 传输字符串
     * @return 如果是RTP/AVP返回true
     */
    public static boolean isRtpAvp( String transport ) {
        // A case-insensitive prefix test, which "RTP/AVP/TCP" also passes.
        return transport.toUpperCase().startsWith(PROFILE_RTP_AVP);
    }

    /**
     * 获取传输层
     * @return 传输层通道
     */
    public NatSocket getTransport() {
        // Returns the NoCloseAcceptor wrapper or the acceptor the constructor created, never the
        // raw acceptor passed in.
        return transport;
    }

    /**
     * 创建UDP会话
     * @param track 媒体轨道信息
     * @param sinkAddress 目标地址
     * @param options 选项
     * @param datagramBuffer 数据包缓冲区
     * @param auxArguments 辅助参数
     * @return RTP输入轨道
     */
    public RtpDepacketizer createUdpSession( MediaTrackInfo track, InetSocketAddress sinkAddress, 
                                           Map<String,Object> options, byte[] datagramBuffer, Object... auxArguments ) 
    {
        // Both transports are standalone (channel 0): RTP on sinkAddress's port and RTCP on
        // port+1. Only RTP gets the datagram buffer; RTCP gets options holding just the maximum
        // packet size.
        return new RtpDepacketizer( track,
               createRtpChannel( new InetSocketAddress( sinkAddress.getAddress(), sinkAddress.getPort() ), withDatagramBuffer(options,datagramBuffer), UNSET_CHANNEL),
               createRtcpChannel( new InetSocketAddress( sinkAddress.getAddress(), sinkAddress.getPort()+1 ), newOptions(), UNSET_CHANNEL ) );
    }

    /**
     * 创建传输会话
     * @param track 媒体轨道信息
     * @param sinkPort 目标端口
     * @param transport 传输字符串
     * @param options 选项
     * @param datagramBuffer 数据包缓冲区
     * @param auxArguments 辅助参数
     * @return RTP解复用器
     */
    public RtpDepacketizer createTransportSession( MediaTrackInfo track, int sinkPort, String transport,
                                Map<String,Object> options, byte[] datagramBuffer, Object... auxArguments ) 
    {
        RtpDepacketizer result = null;
        
        // The prefix test ignores case, but the search for "interleaved=" below does not.
        if ( transport.toUpperCase().startsWith(TRANSPORT_RTP_TCP) ) {
            int iInterleaved = transport.indexOf( INTERLEAVED_PARAM );
            // A TCP transport without an interleaved parameter is rejected.
            if ( iInterleaved < 0 ) {
                throw new IllegalArgumentException( "Unsupported transport: " + transport );
            }
            iInterleaved += INTERLEAVED_PARAM.length();

            // The '-' search starts after "interleaved=", so "interleaved=4-5" gives 4 and 5, and
            // "interleaved=4" also gives 4 and 5. Without a '-', the first channel's text runs to
            // the end of the string; UNSET_CHANNEL is the fallback passed to
            // NumberParser.parseInt.
            int iPortMinus = transport.indexOf( '-', iInterleaved );
            final int firstChannel = NumberParser.parseInt( 
                    (iPortMinus < 0 ) ? transport.substring(iInterleaved) : transport.substring(iInterleaved, iPortMinus),
                    UNSET_CHANNEL );
            final int secondChannel = (iPortMinus < 0) ? (firstChannel+1) : 
                    NumberParser.parseInt( transport.substring( iPortMinus + 1 ) , (firstChannel+1)  );

            // auxArguments[0] must be the RtspConnection. The interleaved channels go over it, so
            // no UDP socket or AddressSession is involved.
            RtspConnection rtsp = (RtspConnection) auxArguments[0];
            result = new RtpDepacketizer( track, 
                    new RtpTransportLayer( rtsp, firstChannel ), new RtpTransportLayer( rtsp, secondChannel ) );
        }
        else {
            // On the UDP path, the server host is the RTSP URL host and the server RTP port is the
            // first number of server_port, or 0 when it is missing or bad. The hex ssrc parameter,
            // with default 0, becomes the interleave channel for createSession.
            Map<String, String> params = parseTransportParams( transport );
            RtspConnection connection = (RtspConnection) auxArguments[0];

            result = createSession( track, 
                    sinkPort, 
                    parseSocketAddress( connection.getUrlInfo().host, params.get( SERVER_PORT_PARAM ), UNSET_PORT ), 
                    options, datagramBuffer, parseSsrc( params, UNSET_CHANNEL ), auxArguments );
        }
        return result;
    }

    /**
     * 创建新选项
     * @return 新选项映射
     */
    private Map<String, Object> newOptions() {
        // Fresh options holding only datagramPacketMaxSize, used for RTCP transports, which get no
        // datagram buffer.
        Map<String, Object> result = new ArrayMap<String, Object>( 2 );
        result.put( "datagramPacketMaxSize", datagramMaxSize );
        return result;
    }

    /**
     * 将选项中的数据包缓冲区替换为给定缓冲区
     * @param options 选项
     * @param buffer 缓冲区
     * @return 新的选项映射
     */
    private Map<String, Object> withDatagramBuffer( Map<String, Object> options, byte[] buffer ) {
        Map<String, Object> result = null;
        // A null options map is allowed and starts an empty map.
        if ( null == options ) {
            result = new ArrayMap<String, Object>( 4 );
        }
        else {
            result = new ArrayMap<String, Object>( options );
        }
        // These two puts override any datagramPacketBuffer or datagramPacketMaxSize the caller
        // supplied.
        result.put( "datagramPacketBuffer", buffer );
        result.put( "datagramPacketMaxSize", datagramMaxSize );
        return result;
    }

    /**
     * 创建会话
     * @param track 媒体轨道信息
     * @param localPortBase 本地端口基数
     * @param sinkAddress 目标地址
     * @param options 选项
     * @param datagramBuffer 数据包缓冲区
     * @param interleaveChannel 交织通道
     * @param auxArguments 辅助参数
     * @return RTP解复用器
     */
    public RtpDepacketizer createSession( MediaTrackInfo track, int localPortBase, InetSocketAddress sinkAddress, 
                       Map<String,Object> options, byte[] datagramBuffer, int interleaveChannel, Object... auxArguments ) 
    {
        return createPairedSession( track,
                   new InetSocketAddress( localPortBase ), new InetSocketAddress( localPortBase+1 ),
                   sinkAddress, (sinkAddress == null ? null : 
                       new InetSocketAddress( sinkAddress.getAddress(), sinkAddress.getPort()+1 ) ),
                   options, datagramBuffer, interleaveChannel, auxArguments );
    }

    /**
     * 创建配对会话
     * @param track 媒体轨道信息
     * @param localRtpPort 本地RTP端口
     * @param localRtcpPort 本地RTCP端口
     * @param sinkRtpPort RTP目标端口
     * @param sinkRtcpPort RTCP目标端口
     * @param options 选项
     * @param datagramBuffer 数据包缓冲区
     * @param channel 交织通道
     * @param auxArguments 辅助参数
     * @return RTP解复用器
     */
    public RtpDepacketizer createPairedSession( MediaTrackInfo track,
               InetSocketAddress localRtpPort, InetSocketAddress localRtcpPort,
               InetSocketAddress sinkRtpPort, InetSocketAddress sinkRtcpPort,
               Map<String,Object> options, byte[] datagramBuffer, int channel, Object... auxArguments ) 
    {
        TransportLayer rtpTransport = null;
        TransportLayer rtcpTransport = null;
        
        // Channel 0 routes by sender: each transport is a PeerChannel registered under its sink
        // address, or a DefaultChannel fallback when that sink is null. A non-zero channel
        // registers an InterleavedChannel under that key for both RTP and RTCP.
        if ( UNSET_CHANNEL == channel ) {
            rtpTransport = createRtpChannelWithPeer( localRtpPort, withDatagramBuffer(options, datagramBuffer), sinkRtpPort );
            rtcpTransport = createRtcpChannelWithPeer( localRtcpPort, newOptions(), sinkRtcpPort );
        }
        else {
            rtpTransport = createRtpChannel( localRtpPort, withDatagramBuffer(options,datagramBuffer), channel );
            rtcpTransport = createRtcpChannel( localRtcpPort, newOptions(), channel );
        }
        // Sinks are dropped when the sink RTP port is 0. This test looks at the sink port, not
        // the local port.
        return new RtpDepacketizer( 
             track,
             (sinkRtpPort != null && sinkRtpPort.getPort()==UNSET_PORT) ? null : sinkRtpPort, rtpTransport, 
             (sinkRtpPort != null && sinkRtpPort.getPort()==UNSET_PORT) ? null : sinkRtcpPort, rtcpTransport );
    }

    /**
     * 创建仅RTP会话
     * @param track 媒体轨道信息
     * @param localPortBase 本地端口基数
     * @param options 选项
     * @param datagramBuffer 数据包缓冲区
     * @param auxArguments 辅助参数
     * @return RTP接收器
     */
    public RtpReceiver createRtpOnlySession( MediaTrackInfo track, int localPortBase, 
                        Map<String,Object> options, byte[] datagramBuffer, Object... auxArguments ) 
    {
        // RTP-only: one standalone "udp" transport on the wildcard address at localPortBase, with
        // no RTCP transport and no AddressSession.
        return new RtpReceiver( track, 
                createUdpChannel( new InetSocketAddress( localPortBase ), withDatagramBuffer(options,datagramBuffer) ) );
    }

    /**
     * 创建交织或UDP会话
     * @param track 媒体轨道信息
     * @param localPortBase 本地端口基数
     * @param transport 传输字符串
     * @param options 选项
     * @param auxArguments 辅助参数
     * @return RTP打包发送器
     */
    public RtpPacketizerSender createInterleavedOrUdpSession( MediaTrackInfo track, int localPortBase, String transport,
                                Map<String,Object> options, Object... auxArguments ) 
    {
        RtpPacketizerSender result = null;
        
        // Same transport parsing as createTransportSession, but builds an RtpPacketizerSender
        // instead of an RtpDepacketizer.
        if ( transport.toUpperCase().startsWith(TRANSPORT_RTP_TCP) ) {
            int iInterleaved = transport.indexOf( INTERLEAVED_PARAM );
            if ( iInterleaved < 0 ) {
                throw new IllegalArgumentException( "Unsupported transport: " + transport );
            }
            iInterleaved += INTERLEAVED_PARAM.length();

            int iPortMinus = transport.indexOf( '-', iInterleaved );
            final int firstChannel = NumberParser.parseInt( 
                    (iPortMinus < 0 ) ? transport.substring(iInterleaved) : transport.substring(iInterleaved, iPortMinus),
                    UNSET_CHANNEL );
            final int secondChannel = (iPortMinus < 0) ? (firstChannel+1) : 
                    NumberParser.parseInt( transport.substring( iPortMinus + 1 ) , (firstChannel+1)  );

            RtspConnection rtsp = (RtspConnection) auxArguments[0];
            result = new RtpPacketizerSender( track,
                                   new RtpTransportLayer( rtsp, firstChannel ), new RtpTransportLayer( rtsp, secondChannel ) );
        }
        else {
            Map<String, String> params = parseTransportParams( transport );
            // As in createTransportSession, the hex ssrc value doubles as the interleave channel,
            // and 0 means routing by peer address.
            int channel = parseSsrc( params, UNSET_CHANNEL );
            RtspConnection connection = (RtspConnection) auxArguments[0];
            InetSocketAddress rtpSinkAddress = parseSocketAddress( connection.getUrlInfo().host, 
                                                                   params.get( SERVER_PORT_PARAM ), UNSET_PORT );
            // The RTCP sink is derived before the port-0 test. With server_port missing it becomes
            // host:1, and both sinks are then dropped below.
            InetSocketAddress rtcpSinkAddress = new InetSocketAddress( rtpSinkAddress.getAddress(), rtpSinkAddress.getPort()+1 );

            TransportLayer rtpTransport = null;
            TransportLayer rtcpTransport = null;

            if ( UNSET_CHANNEL == channel ) {
                // The RTP transport gets a null datagram buffer and the max-size option. Local
                // ports are localPortBase and localPortBase+1 on the wildcard address.
                rtpTransport = createRtpChannelWithPeer( new InetSocketAddress( localPortBase ), withDatagramBuffer(options, null), rtpSinkAddress );
                rtcpTransport = createRtcpChannelWithPeer( new InetSocketAddress( localPortBase+1 ), newOptions(), rtcpSinkAddress );
            }
            else {
                rtpTransport = createRtpChannel( new InetSocketAddress( localPortBase ), withDatagramBuffer(options,null), channel );
                rtcpTransport = createRtcpChannel( new InetSocketAddress( localPortBase+1 ), newOptions(), channel );
            }
            // Here sinks are dropped when the sink port is 0, as in createPairedSession.
            result = new RtpPacketizerSender( 
                 track, (UNSET_PORT==rtpSinkAddress.getPort()) ? null : rtpSinkAddress, rtpTransport,
                        (UNSET_PORT==rtpSinkAddress.getPort()) ? null : rtcpSinkAddress, rtcpTransport );
        }
        return result;
    }

    /**
     * 创建仅RTCP会话
     * @param track 媒体轨道信息
     * @param sinkAddress 目标地址
     * @param options 选项
     * @param datagramBuffer 数据包缓冲区
     * @param auxArguments 辅助参数
     * @return UDP输入轨道
     */
    public RtpReceiver createRtcpOnlySession( MediaTrackInfo track, InetSocketAddress sinkAddress, 
                         Map<String,Object> options, byte[] datagramBuffer, Object... auxArguments ) 
    {
        // Binds one standalone "udp" transport at sinkAddress itself, not at a derived port.
        return new RtpReceiver( track, createUdpChannel( sinkAddress, withDatagramBuffer(options,datagramBuffer) ) );
    }

    /**
     * 创建共享会话
     * @param track 媒体轨道信息
     * @param localBaseRtpPort 本地基RTP端口
     * @param sinkBaseRtpPort 目标基RTP端口
     * @param options 选项
     * @param datagramBuffer 数据包缓冲区
     * @param interleaveChannel 交织通道
     * @param auxArguments 辅助参数
     * @return RTP解复用器
     */
    public RtpDepacketizer createSharedSession( MediaTrackInfo track, int localBaseRtpPort, InetSocketAddress sinkBaseRtpPort,
                 Map<String,Object> options, byte[] datagramBuffer, int interleaveChannel, Object... auxArguments ) 
    {
        // RTP and RTCP share one local address and one sink, so both land in the same
        // AddressSession and its single transport. When the address is new, the RTP wrapper is
        // created first, so the transport gets id "rtp" and RtpDispatcher routes the RTCP
        // datagrams too.
        InetSocketAddress localAddress = new InetSocketAddress( localBaseRtpPort );
        return createPairedSession( track, localAddress, localAddress, sinkBaseRtpPort, sinkBaseRtpPort, 
                                    options, datagramBuffer, interleaveChannel, auxArguments );
    }

    /**
     * 关闭会话工厂
     */
    public void close() {
        // Shuts down the executor and then the NatSocket. Transports and AddressSessions handed
        // out earlier are not closed here.
        dispatcherExecutor.shutdown();
        transport.shutdown();
    }

    /**
     * 地址会话内部类
     */
    final class AddressSession {

        /** 通道监听器映射 */
        private final Map<Integer, TransportLayer.DatagramListener> channelListeners = 
                        new ConcurrentHashMap<Integer, TransportLayer.DatagramListener>();
        /** 地址监听器映射 */
        private final Map<InetSocketAddress, TransportLayer.DatagramListener> addressListeners = 
                        new ConcurrentHashMap<InetSocketAddress, TransportLayer.DatagramListener>();
        /** 未知监听器 */
        private TransportLayer.DatagramListener unknownListener = null;
        /** 传输层通道 */
        private TransportLayer channel = null;
        /** 地址 */
        private final InetSocketAddress address;

        /**
         * 创建地址会话
         * @param address 地址
         */
        public AddressSession( InetSocketAddress address ) {
            // Only the bind address is fixed; the shared transport is made on the first channel
            // request.
            this.address = address;
        }

        /**
         * 创建RTP通道
         * @param userOptions 用户选项
         * @param channelNumber 通道号
         * @return 传输层通道
         */
        private TransportLayer rtpChannel( Map<String, Object> userOptions, int channelNumber ) {
            // The first request creates the shared transport with its own options; later requests
            // reuse it, and their options are not applied to it. Passing UNSET_CHANNEL makes the
            // outer method return a plain UdpTransport rather than calling back here.
            if ( null == channel ) {
                channel = createRtpChannel( address, userOptions, UNSET_CHANNEL );
            }
            // Each call returns a new wrapper, and the wrapper registers a listener only when it
            // connects.
            return new InterleavedChannel( channel, channelNumber );
        }

        /**
         * 创建带有对等方的RTP通道
         * @param userOptions 用户选项
         * @param peerAddress 对等方地址
         * @return 传输层通道
         */
        private TransportLayer rtpPeerChannel( Map<String, Object> userOptions, InetSocketAddress peerAddress ) {
            // Same lazy creation as rtpChannel; the peer decides between address-keyed routing and
            // the single fallback slot.
            if ( null == channel ) {
                channel = createRtpChannel( address, userOptions, UNSET_CHANNEL );
            }
            return (null == peerAddress) ? new DefaultChannel( channel ) 
                                         : new PeerChannel( channel, peerAddress );
        }

        /**
         * 创建RTCP通道
         * @param userOptions 用户选项
         * @param channelNumber 通道号
         * @return 传输层通道
         */
        private TransportLayer rtcpChannel( Map<String, Object> userOptions, int channelNumber ) {
            // Uses the same channel field as the RTP methods, so whichever kind is requested first
            // fixes the transport's id and therefore its dispatcher.
            if ( null == channel ) {
                channel = createRtcpChannel( address, userOptions, UNSET_CHANNEL );
            }
            return new InterleavedChannel( channel, channelNumber );
        }

        /**
         * 创建带有对等方的RTCP通道
         * @param userOptions 用户选项
         * @param peerAddress 对等方地址
         * @return 传输层通道
         */
        private TransportLayer rtcpPeerChannel( Map<String, Object> userOptions, InetSocketAddress peerAddress ) {
            if ( null == channel ) {
                channel = createRtcpChannel( address, userOptions, UNSET_CHANNEL );
            }
            return (null == peerAddress) ? new DefaultChannel( channel ) 
                                         : new PeerChannel( channel, peerAddress );
        }

        // --- 通道实现 ---
        /**
         * 监听器通道
         */
        class ListenerChannel extends BaseTransportLayer {
            /** 包装的通道 */
            private final TransportLayer wrappedChannel;
    
            /**
             * Takes the wrapped transport's id and options, so every wrapper reports the shared
             * transport's settings.
             */
            public ListenerChannel( TransportLayer channel ) {
                super( channel.getId(), channel.getOptions() );
                this.wrappedChannel = channel;
            }
    
            @Override
            public void connect( TransportLayer.DatagramListener packetListener ) throws IOException {
                // The first wrapper to connect hooks the shared transport to a dispatcher; later
                // wrappers see it already connected and skip this. The given listener is not used
                // here, because each subclass registers it after calling this method.
                if ( !isConnected() ) {
                    // An id of "rtp" selects RtpDispatcher; any other id, including "rtcp",
                    // selects RtcpDispatcher.
                    if ( "rtp".equals(wrappedChannel.getId()) ) {
                        wrappedChannel.connect( new RtpDispatcher() );
                    }
                    else {
                        wrappedChannel.connect( new RtcpDispatcher() );
                    }
                }
            }
    
            @Override
            public void send( DatagramPacket packet ) throws IOException {
                // onSent runs only after the wrapped send returns, so a thrown IOException skips
                // it.
                wrappedChannel.send( packet );
                onSent( packet.getLength() );
            }
    
            @Override
            public void sendAll( DatagramPacket... packets ) throws IOException {
                // Lengths are reported one by one only after the whole batch has been handed on,
                // so a failure reports none.
                wrappedChannel.sendAll( packets );
                for( DatagramPacket p: packets ) {
                    onSent( p.getLength() );
                }
            }
    
            @Override
            public boolean isConnected() {
                // Delegated, so all wrappers of one address share a single connection state.
                return wrappedChannel.isConnected();
            }
    
            @Override
            public void close() {
                // The base close shuts the shared transport at once. All three subclasses override
                // it to unregister and call releaseIfUnused instead.
                wrappedChannel.close();
            }

            /**
             * 如果未使用则释放
             */
            protected final void releaseIfUnused() {
                // Closes the shared transport only when no channel, address or fallback listener
                // is registered.
                if ( addressListeners.isEmpty() && 
                     channelListeners.isEmpty() &&
                     null == unknownListener ) {
                    wrappedChannel.close();
                }
            }

        }
    
        /**
         * 带对等方的通道
         */
        final class PeerChannel extends ListenerChannel {
            /** 对等方地址 */
            private final InetSocketAddress peerAddress;

            public PeerChannel( TransportLayer channel, InetSocketAddress address ) {
                super( channel );
                this.peerAddress = address;
            }
    
            @Override
            public void connect( TransportLayer.DatagramListener packetListener ) throws IOException {
                // Connects first, then registers. A second PeerChannel for the same peer replaces
                // the earlier listener.
                super.connect( packetListener );
                addressListeners.put( peerAddress, packetListener );
            }
    
            @Override
            public void close() {
                // Unregisters by peer address, then closes the shared transport if no listener is
                // left.
                addressListeners.remove( peerAddress );
                releaseIfUnused();
            }
        }
    
        /**
         * 默认通道
         */
        final class DefaultChannel extends ListenerChannel {
            public DefaultChannel( TransportLayer channel ) {
                super( channel );
            }
    
            @Override
            public void connect( TransportLayer.DatagramListener packetListener ) throws IOException {
                // super.connect runs before the test, so a rejected second DefaultChannel still
                // leaves the shared transport connected.
                super.connect( packetListener );
                if ( null != unknownListener ) {
                    // Only one fallback listener per address may exist at a time.
                    throw new IOException( "Too many 'unknown' listeners on transport layer" );
                }
                unknownListener = packetListener; 
            }
    
            @Override
            public void close() {
                // Empties the fallback slot, then releases the transport if nothing else is
                // registered.
                unknownListener = null;
                releaseIfUnused();
            }
        }
    
        /**
         * 交织通道
         */
        final class InterleavedChannel extends ListenerChannel {
            /** 通道号 */
            private final int channelNumber;

            public InterleavedChannel( TransportLayer channel, int channelNumber ) {
                super( channel );
                this.channelNumber = channelNumber;
            }
    
            @Override
            public void connect( TransportLayer.DatagramListener packetListener ) throws IOException {
                super.connect( packetListener );
                // Keyed by channel number; a second connect under the same number replaces the
                // earlier listener.
                channelListeners.put( channelNumber, packetListener );
            }
    
            @Override
            public void close() {
                channelListeners.remove( channelNumber );
                releaseIfUnused();
            }
        }
    
        /**
         * 数据包调度器
         */
        class PacketDispatcher implements TransportLayer.DatagramListener {
            /** 获取通道键 */
            protected int getChannelKey( DatagramPacket packet ) {
                // Both dispatchers this class creates override this method; the base value is
                // UNSET_CHANNEL.
                return UNSET_CHANNEL;
            }
    
            @Override
            public void onPacket( long timestamp, DatagramPacket packet ) {
                // по ssrc
                int channelKey = getChannelKey( packet );
                TransportLayer.DatagramListener listener = channelListeners.get( channelKey );
                if ( null == listener ) {
                    // по адресу
                    listener = addressListeners.get( packet.getSocketAddress() );
                    if ( null == listener ) {
                        // Неизвестно кому это слать
                        listener = unknownListener;
                    }
                    if ( null == listener ) {
                        return;
                    }
                }
                listener.onPacket( timestamp, packet );
            }        
        }
    
        /**
         * RTP调度器
         */
        final class RtpDispatcher extends PacketDispatcher implements TransportLayer.DatagramListener {
            @Override
            protected int getChannelKey( DatagramPacket packet ) {
                // Uses the value PacketCodec.readSsrc returns as the key. This is how an ssrc from
                // the transport string, used as an InterleavedChannel number, is matched.
                return PacketCodec.readSsrc( packet );
            }
        }

        /**
         * RTCP调度器
         */
        final class RtcpDispatcher extends PacketDispatcher implements TransportLayer.DatagramListener {
            @Override
            protected int getChannelKey( DatagramPacket packet ) {
                // RTCP datagrams are keyed by the value PacketCodec.readTimestamp returns, not by
                // readSsrc.
                return PacketCodec.readTimestamp( packet );
            }
        }
    }
}
