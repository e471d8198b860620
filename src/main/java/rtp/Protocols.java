/*
 * Gathers protocol name constants; the private constructor prevents instances.
 */
package rtp;

public final class Protocols
{

    public final static String RTP_PROTOCOL = "rtp";
    public final static String RTCP_PROTOCOL = "rtcp";
    public final static String UDP_PROTOCOL = "udp";


    private Protocols() {
    }
}
