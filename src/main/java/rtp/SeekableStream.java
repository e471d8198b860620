package rtp;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can move to any position.
 */
public abstract class SeekableStream extends InputStream {

    public abstract void seek( long position ) throws IOException;
}
