/*
 * Wraps a socket in TLS through an SSLEngine: either a given socket in server mode, or the socket
 * itself in client mode once connect is called. connect runs a polling handshake over the raw
 * streams, then builds a decrypting input stream and an encrypting output stream that reuse the
 * handshake's read and write arrays as their plaintext buffers. The input stream decrypts only
 * inside available(), and the output stream only sends data on flush(). An optional listener is
 * told how many encrypted bytes were consumed or produced.
 */
package rtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * In server mode the Socket superclass is never connected, so address lookups and closing also go
 * to the wrapped socket.
 */
public final class SslSocket extends Socket
{

    ////////////////////////////////////////////////////////////////////////////
    
    /** An empty byte buffer. */
    private static final ByteBuffer EMPTY_BUFFER = ByteBuffer.wrap( new byte[0] );

    ////////////////////////////////////////////////////////////////////////////
    
    private final Socket socket;
    private final SSLEngine engine;
    
    /**
     * Null in server mode; otherwise receives counts of encrypted bytes, not plaintext bytes.
     */
    private final DefaultChannelStats listener;

    /**
     * Holds received handshake bytes first, then becomes the input stream's plaintext buffer; its
     * length also sizes the pushback buffer in connect.
     */
    private byte[] readBuffer;
    /**
     * Receives wrap and unwrap output during the handshake, then becomes the output stream's first
     * plaintext buffer, which that stream may replace with a larger one.
     */
    private byte[] writeBuffer;
    
    /**
     * Converted to milliseconds for the handshake, which polls every 10 ms, so 10 seconds allows
     * 1000 passes.
     */
    private int handshakeTimeoutSeconds = 10;
    
    /**
     * Both streams stay null until connect finishes the handshake, so the stream getters return
     * null before then.
     */
    private DecryptingInputStream inputStream;
    private EncryptingOutputStream outputStream;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes a new instance from the specified parameters and performs
     * the SSL handshake in server mode over the underlying socket.
     * 
     * @param socket
     *            The underlying socket.
     * @param engine
     *            The SSL engine.
     */
    public SslSocket( final Socket socket, 
                      final SSLEngine engine )
    throws IOException
    {
        this.socket = socket;
        this.engine = engine;

        engine.setUseClientMode( false );
        
        listener = null;
        readBuffer = new byte[131072];
        writeBuffer = new byte[131072];
        
        // Because socket is set, connect skips super.connect and ignores the null address, so the
        // constructor blocks until the handshake finishes or times out.
        this.connect( null );
    }

    public SslSocket( SSLEngine engine, DefaultChannelStats listener ) 
    {
        this( engine, listener, new byte[131072], new byte[131072] );
    }
    
    /**
     * Client mode with no socket: connect(address) must be called before the streams exist.
     */
    public SslSocket( SSLEngine engine, DefaultChannelStats listener, byte[] readBuffer, byte[] writeBuffer ) 
    {
        this.socket = null;
        this.engine = engine;
        this.engine.setUseClientMode( true );
        this.listener = listener;
        this.readBuffer = readBuffer;
        this.writeBuffer = writeBuffer;
    }
    
    
    /**
     * Polls the engine's handshake status and performs one action per pass, then sleeps 10 ms;
     * timeoutMillis/10 passes are allowed, so 10000 ms gives 1000 passes before the timeout
     * exception.
     */
    public static void performHandshake( InputStream in, OutputStream out, SSLEngine engine, DefaultChannelStats listener, byte[] readBuffer, byte[] writeBuffer, int timeoutMillis)
    throws Exception
    {
        engine.beginHandshake();
        
        int i = timeoutMillis/10;
        
        // offset and length mark the received but not yet unwrapped bytes in readBuffer; offset
        // only grows, so new input is appended after earlier data.
        int offset = 0;
        int length = 0;
        
        int wrappedBytes;
        
        while( i > 0 )
        {
            switch( engine.getHandshakeStatus() )
            {
                case FINISHED:
                case NOT_HANDSHAKING:
                {
                    // Records that follow the handshake are handed back to the stream.
                    if( length > 0 && in instanceof PushbackInputStream )
                    {
                        ((PushbackInputStream) in).unread( readBuffer, offset, length );
                    }
                    return;
                }
                case NEED_TASK:
                {
                    // Only one delegated task runs per pass; if more remain, the status stays
                    // NEED_TASK and the next pass runs the next one.
                    final Runnable delegatedTask = engine.getDelegatedTask();
                    if ( delegatedTask != null )
                    {
                        delegatedTask.run();
                    }
                    
                    break;
                }
                case NEED_UNWRAP:
                {
                    // Reads only bytes that have already arrived, so a pass never blocks waiting
                    // for the peer.
                    int available = in.available();
                    
                    if(available > 0) {
                        length += in.read( readBuffer, offset+length, available);
                    }
                    
                    // Unwrapping stops as soon as the engine wants something else, which leaves
                    // any unconsumed bytes for a later pass or for the pushback on completion.
                    while(length > 0 && engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                        final int unWrappedBytes = engine.unwrap( ByteBuffer.wrap( readBuffer, offset, length ), ByteBuffer.wrap(writeBuffer)).bytesConsumed();
                        // No bytes consumed means the buffered bytes do not yet form a whole
                        // record, so more input is needed.
                        if(unWrappedBytes == 0) {
                            break;
                        }
                        offset += unWrappedBytes;
                        length -= unWrappedBytes;
                        if( listener != null )
                            listener.addReadTotal(unWrappedBytes);
                    }
                    
                    break;
                }
                
                case NEED_WRAP:
                {
                    
                    // Wrapping an empty application buffer makes the engine produce only handshake
                    // records.
                    wrappedBytes = engine.wrap( EMPTY_BUFFER, ByteBuffer.wrap(writeBuffer)).bytesProduced();
                    out.write( writeBuffer,0,wrappedBytes);
                    out.flush();
                    if( listener != null )
                        listener.addWriteTotal(wrappedBytes);
                    break;
                }
            }
            
            Thread.sleep( 10 );
            --i;
        }

        // Reached only when every pass ran without the status becoming FINISHED or
        // NOT_HANDSHAKING.
        throw new Exception( "Timeout exception" );
    
    }
    
    
    /**
     * Closes the socket.
     */
    @Override
    public synchronized void close()
    throws IOException
    {
        // Closes the superclass socket as well as the wrapped one, since either may hold the
        // connection.
        super.close();
        if(socket != null)
            socket.close();
    }

    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Connects to the specified socket address.
     * 
     * @param socketAddress the address to connect to.
     */
    @Override
    public void connect( final SocketAddress socketAddress )
    throws IOException
    {
    	InputStream is;
    	OutputStream os; 
    	// Client mode connects the superclass itself; server mode uses the wrapped socket's
    	// already open streams.
    	if(socket == null)
    	{
            super.connect( socketAddress );

        	is = super.getInputStream();
        	os = super.getOutputStream();
    	} else {
    		is = socket.getInputStream();
    		os = socket.getOutputStream();
    	}
    	// Lets the handshake hand back records that arrive after it.
    	is = new PushbackInputStream( is, readBuffer.length );
        
        try
        {
            // The pushback stream is sized to readBuffer, so any bytes left over from the
            // handshake window always fit when they are unread.
            performHandshake( is, os, engine, listener, readBuffer, writeBuffer, this.handshakeTimeoutSeconds*1000 );
        }
        catch( Exception e )
        {
            // Any failure, including the timeout, reaches the caller as an IOException carrying
            // only the message text.
            throw new IOException( "SSL handshake exception: " + e.getMessage() );
        }
        
        
        // Created only after a successful handshake, so the plaintext streams never see handshake
        // records.
        this.inputStream = new DecryptingInputStream(is, this.readBuffer);
        this.outputStream = new EncryptingOutputStream(os, this.writeBuffer);
    }

    @Override
    public InetAddress getInetAddress()
    {
    	return(socket == null ? super.getInetAddress() : socket.getInetAddress());
    }
    
    @Override
    public InputStream getInputStream() 
    throws IOException 
    {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() 
    throws IOException 
    {
        return outputStream;
    }
    
    /**
     * Decrypts only inside available(), and the read methods never touch the source. Callers must
     * call available() before reading. read(byte[],int,int) returns 0 rather than -1 when nothing
     * is buffered, and read() returns -1.
     */
    class DecryptingInputStream extends InputStream {
        
        /** The SSL buffers. */
        private byte[] encryptedBuffer = new byte[32*1024];
        /**
         * The pushback stream from connect, so bytes unread after the handshake are decrypted
         * first.
         */
        private final InputStream source;
        
        /** The plain-text buffer. */
        private byte[] plainBuffer;
        /**
         * Unread plaintext lies in plainBuffer from plainPos for plainCount bytes.
         */
        private int plainPos;
        private int plainCount;

        /** The position and count of the encrypted bytes. */
        private int encryptedPos = 0;
        private int encryptedCount = 0;
        
        public DecryptingInputStream(InputStream in, byte[] buffer) {
            
            
            this.source = in;
            this.plainBuffer = buffer;
            
            this.plainPos = 0;
            this.plainCount = 0;
            

            
        }
        
        /* (non-Javadoc)
         * @see java.io.InputStream#available()
         */
        @Override
        public int available() throws IOException {
            
            // The pushback stream's count includes bytes pushed back after the handshake.
            int total = source.available();
            
            if(total > 0) {
            
                int destPos = this.encryptedPos+this.encryptedCount;
            
                // Reads only into the free tail of encryptedBuffer; if the tail is full, no bytes
                // are read on this call.
                this.encryptedCount += this.source.read( this.encryptedBuffer, destPos, Math.min( total, this.encryptedBuffer.length - destPos ));
            
            
                while ( this.encryptedCount > 0 )
                {
                    
                    // Decrypted bytes are placed right after the unread plaintext, which moves
                    // back to the front only when fully read.
                    final SSLEngineResult result = SslSocket.this.engine.unwrap( 
                            ByteBuffer.wrap( this.encryptedBuffer, this.encryptedPos, this.encryptedCount        ), 
                            ByteBuffer.wrap( this.plainBuffer,this.plainPos+this.plainCount, this.plainBuffer.length-(this.plainPos+this.plainCount))
                    );
                    final int delta = result.bytesConsumed();
                    // Zero bytes consumed means a partial record or no room left for plaintext, so
                    // the rest waits for the next call.
                    if ( delta == 0 ) break;
    
                    this.encryptedPos += delta;
                    this.encryptedCount -= delta;
    
                    this.plainCount += result.bytesProduced();
                    
                    if( SslSocket.this.listener != null )
                        SslSocket.this.listener.addReadTotal(delta);
                }
    
                // If we have consumed everything, reset to position 0.
                if(this.encryptedCount == 0) {
                    this.encryptedPos = 0;
                }
                else {
                    // Move the remaining bytes to the front when they do not overlap and the position is past the middle.
                    if(this.encryptedCount < this.encryptedPos && this.encryptedPos > this.encryptedBuffer.length/2) {
                        
                        System.arraycopy( this.encryptedBuffer, this.encryptedPos, this.encryptedBuffer, 0, this.encryptedCount);
                        this.encryptedPos = 0;
                    }
                }
            
            }
            
            // Returns buffered plaintext rather than the source's count, so the result can be
            // nonzero even when nothing new arrived.
            return(this.plainCount);
        }

        /* (non-Javadoc)
         * @see java.io.InputStream#read()
         */
        @Override
        public int read() 
        throws IOException 
        {

            if(this.plainCount == 0) return(-1);
            int buffer = this.plainBuffer[this.plainPos] & 0xff;
            // Emptying the buffer moves the position back to 0 so the next unwrap has the whole
            // array.
            if(this.plainCount == 1) {
                this.plainPos = 0;
                this.plainCount = 0;
            } else {
                this.plainPos++;
                this.plainCount--;
            }
            
            return(buffer);
        }
        
        @Override
        public int read(byte[] buf, int off, int len)
        throws IOException
        {
            int read = 0;
            if(this.plainCount != 0) {
                
                // Copies at most what is buffered and never reads the source, so it returns 0 when
                // the buffer is empty.
                read = Math.min(this.plainCount, len);
                int buffCount = this.plainCount-read;
                
                System.arraycopy(this.plainBuffer, this.plainPos, buf, off, read);
                
                if(buffCount == 0){
                    this.plainPos = 0;
                    this.plainCount = 0;
                } else {
                    this.plainPos += read;
                    this.plainCount = buffCount;
                }
            
            }
            
            return(read);
        }
        
    }
    
    /**
     * Collects plaintext in write and encrypts it only in flush, so nothing reaches the target
     * until flush is called.
     */
    class EncryptingOutputStream extends OutputStream {

        /** The SSL buffers. */
    private byte[] encryptedBuffer = new byte[32*1024];
    private final OutputStream target;
        
        /**
         * Reused for write(int) to avoid allocating an array per byte.
         */
        private byte[] singleByte = new byte[1];
        
        /** The plain-text buffer. */
        private byte[] plainBuffer;
        private int plainPos;
        private int plainCount;

        public EncryptingOutputStream(OutputStream out, byte[] buffer) {
            
            this.target = out;
            this.plainBuffer = buffer;
            
            this.plainPos = 0;
            this.plainCount = 0;
            
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#flush()
         */
        
        @Override
        public void flush() throws IOException {
            
            if ( this.plainCount > 0 )
            {
                final ByteBuffer encryptedBuffer = ByteBuffer.wrap( this.encryptedBuffer );

                for(;;) {
                    
                    if(this.plainCount <= 0) {
                        break;
                    }
                    
                    // each record is written from the start of the buffer
                    encryptedBuffer.clear();
                    
                    // Each wrap call produces at most one record, so the loop sends one record per
                    // pass from the start of encryptedBuffer.
                    final SSLEngineResult result = SslSocket.this.engine.wrap( 
                            ByteBuffer.wrap( this.plainBuffer, this.plainPos, this.plainCount), 
                            encryptedBuffer
                    );
                    
                    final int plainBytes = result.bytesConsumed();

                    if ( plainBytes == 0 ) {
                        // Stops when the engine consumes nothing; the remaining plaintext stays
                        // buffered for the next flush.
                        break;
                    }

                    final int encryptedBytes = result.bytesProduced();

                    this.target.write( this.encryptedBuffer, 0, encryptedBytes );
                    this.target.flush();
                    this.plainPos += plainBytes;
                    this.plainCount -= plainBytes;
                    
                    if( SslSocket.this.listener != null )
                        SslSocket.this.listener.addWriteTotal(encryptedBytes);
                    
                    
                }
                
                // Resets the position once everything is sent, so later writes start at the front.
                if(this.plainCount == 0) {
                    this.plainPos = 0;
                }

            }

            
            // Flushes the target even when nothing was buffered.
            this.target.flush();
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(int)
         */
        
        @Override
        public void write(int b) 
        throws IOException 
        {
            this.singleByte[0] = (byte)b;
            this.write(this.singleByte, 0, 1);
        }
        
        @Override
        public void write(byte[] buf, int off, int len) 
        throws IOException 
        {
            
            // Grows to twice the needed size: for example, 100000 buffered plus 40000 new in a
            // 131072 array gives 140000, so a new 280000 array gets the old data at its front.
            if((this.plainCount+len) >= this.plainBuffer.length) {
                byte[] temp = new byte[(this.plainCount+len)*2];
                System.arraycopy(this.plainBuffer, this.plainPos,temp,0, this.plainCount);
                this.plainBuffer = temp;
                this.plainPos = 0;
            } else if((this.plainPos+this.plainCount+len) >= this.plainBuffer.length) {
                // When the total fits but the tail lacks room, the buffered bytes move to the
                // front of the array instead.
                System.arraycopy(this.plainBuffer, this.plainPos,this.plainBuffer,0, this.plainCount);
                this.plainPos = 0;
            }
            
            System.arraycopy(buf, off, this.plainBuffer, this.plainPos+this.plainCount, len);
            this.plainCount += len;

        }
        
    }
    
}
