/*
 * Stand-in for an MJPEG network camera (a device, not part of this project). On 127.0.0.1 it
 * answers each HTTP GET, whatever the path, with a multipart/x-mixed-replace stream of JPEG
 * frames that it encodes itself with javax.imageio: plain solid colours, red, green and blue in
 * turn, five frames a second, until the viewer disconnects.
 * Run: java camera.MjpegCamera <port>
 */
package camera;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class MjpegCamera implements Closeable {
    public static final int WIDTH = 160, HEIGHT = 120;
    private static final Color[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    private final ServerSocket server;

    /** Listens on the port (0 picks a free one) in a background thread. */
    public MjpegCamera(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "mjpeg-camera");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "mjpeg-viewer");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            String request = in.readLine();
            for (String line = request; line != null && !line.isEmpty(); ) line = in.readLine();
            OutputStream out = s.getOutputStream();
            if (request == null || !request.startsWith("GET ")) {
                out.write("HTTP/1.0 405 Method Not Allowed\r\nAllow: GET\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            for (int n = 0; ; n++) {
                byte[] jpg = frame(COLOURS[n % COLOURS.length]);
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException gone) {
            // viewer disconnected
        }
    }

    /** A JPEG picture of one solid colour. */
    static byte[] frame(Color colour) throws IOException {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpg);
        return jpg.toByteArray();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        MjpegCamera camera = new MjpegCamera(Integer.parseInt(args[0]));
        System.out.println("MJPEG camera on http://127.0.0.1:" + camera.getPort() + "/");
        Thread.currentThread().join();
    }
}
