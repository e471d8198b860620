/*
 * Stand-in for an RTSP network camera (a door-station camera; a device, not part of this
 * project). On 127.0.0.1 it reads RTSP requests and answers each one, echoing its CSeq: OPTIONS
 * with the methods it serves (only OPTIONS), every other method with 405 Method Not Allowed. The
 * app's RTSP client stops at its licence check right after OPTIONS, so OPTIONS is all it sends.
 * The methods received are kept for tests (requests()).
 * Run: java camera.RtspCamera <port>
 */
package camera;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class RtspCamera implements Closeable {
    private final ServerSocket server;
    private final List<String> requests = new ArrayList<>();

    /** Listens on the port (0 picks a free one) in a background thread. */
    public RtspCamera(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "rtsp-camera");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The methods of the requests received so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "rtsp-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isEmpty()) continue;
                String method = line.split(" ")[0];
                String cseq = null;
                int bodyLength = 0;
                for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                    int colon = h.indexOf(':');
                    if (colon < 0) continue;
                    String name = h.substring(0, colon).trim(), value = h.substring(colon + 1).trim();
                    if (name.equalsIgnoreCase("CSeq")) cseq = value;
                    if (name.equalsIgnoreCase("Content-Length")) bodyLength = Integer.parseInt(value);
                }
                in.skip(bodyLength);
                synchronized (this) {
                    requests.add(method);
                }
                String status = method.equals("OPTIONS") ? "200 OK\r\nPublic: OPTIONS" : "405 Method Not Allowed\r\nAllow: OPTIONS";
                out.write(("RTSP/1.0 " + status + (cseq == null ? "" : "\r\nCSeq: " + cseq) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException gone) {
            // client disconnected
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        RtspCamera camera = new RtspCamera(Integer.parseInt(args[0]));
        System.out.println("RTSP camera on rtsp://127.0.0.1:" + camera.getPort() + "/");
        Thread.currentThread().join();
    }
}
