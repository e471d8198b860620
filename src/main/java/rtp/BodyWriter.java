package rtp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a message body.
 */
public interface BodyWriter {

    void writeTo( OutputStream out ) throws IOException;
}
