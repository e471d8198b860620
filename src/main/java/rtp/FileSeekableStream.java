/*
 * Reads a file opened read-only from any position by passing seek and reads to a RandomAccessFile,
 * which close releases.
 */
package rtp;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file from any position; available() is the number of bytes after the position.
 */
public final class FileSeekableStream extends SeekableStream {

    private final RandomAccessFile file;

    public FileSeekableStream( final String fileName ) throws IOException {
        this.file = new RandomAccessFile( fileName, "r" );
    }

    @Override
    public void seek( final long position ) throws IOException {
        file.seek( position );
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read( final byte[] b, final int off, final int len ) throws IOException {
        return file.read( b, off, len );
    }

    @Override
    public int available() throws IOException {
        // The result is clamped to int: a 3 GiB file read from position 0 reports
        // Integer.MAX_VALUE, not a wrapped negative number.
        return (int) Math.min( Integer.MAX_VALUE, file.length() - file.getFilePointer() );
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
