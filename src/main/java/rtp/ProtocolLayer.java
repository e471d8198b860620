/*
 * Implements an RTSP channel on top of an rtp.Channel transport. Callers queue requests, responses
 * and interleaved frames from any thread. The inner TransportHandler, which open registers as the
 * transport's listener, drains those queues in onOutput and writes them. In onInput it reads bytes
 * into a reusable buffer, splits them into frames and text messages, and hands them to the current
 * listener. Each written request is held until a response with a matching CSeq arrives, so
 * onExchange receives the pair.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.ProtocolLayerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
    An RTSP channel that writes queued requests, responses and interleaved frames
    to a transport and dispatches what it reads from the transport to a listener.
*/
public final class ProtocolLayer implements RtspChannel
{
    /**
     * Used whenever no listener is set, so dispatch code never checks for null; setListener(null)
     * and onClose both fall back to it.
     */
    private static final RtspChannel.Listener   DEFAULT_LISTENER = new RtspChannel.NoOpListener();

    /**
     * Set only by open. getStats and getLayerInfo dereference it, so they must not run
     * before open.
     */
    private rtp.Channel             transport = null;
    /**
     * The one handler that owns the outgoing queues and parses incoming bytes; it is created in
     * the constructor and registered with the transport in open.
     */
    private TransportHandler        buffer = null;
    private RtspChannel.Listener    listener = DEFAULT_LISTENER;
    /**
     * CSeq source; getAndIncrement hands out initialSequence first, then counts up by one.
     */
    private AtomicInteger           nextId = null;
    /**
     * Counts only the requests and responses that readChunk dispatches; interleaved frames are not
     * counted.
     */
    private int                     receivedCount = 0;
    /**
     * Counted when a request or response is queued, not when it is written; frames are not
     * counted.
     */
    private int                     sentCount = 0;

    public ProtocolLayer(byte[] buffer)
    {
        this(buffer, 1);
    }

    public ProtocolLayer(byte[] buffer, int initialSequence)
    {
        // This array becomes the first read buffer, so its length bounds the largest frame, or
        // message header plus body, that can be parsed.
        this.buffer = new TransportHandler(buffer);
        this.nextId = new AtomicInteger(initialSequence);
    }

    @Override
    public ProtocolLayerInfo getLayerInfo()
    {
        // Chooses which figures fill the first and last argument pairs. With no writes yet, both
        // pairs are the read and write totals. With writes but a zero read total, both pairs are
        // the counts. Otherwise the counts go first and the totals last. Example: writeCount 0,
        // readTotal 900, writeTotal 0 gives (900, 0, received, sent, 900, 0).
        final ProtocolInfo info = this.getStats();

        ProtocolLayerInfo dto;

        if (info.getWriteCount() == 0)
            dto = new ProtocolLayerInfo
                (info.getReadTotal(), info.getWriteTotal(), this.receivedCount, this.sentCount, info.getReadTotal(), info.getWriteTotal());
        else if (info.getReadTotal() == 0)
            dto = new ProtocolLayerInfo
                (info.getReadCount(), info.getWriteCount(), this.receivedCount, this.sentCount, info.getReadCount(), info.getWriteCount());
        else
            dto = new ProtocolLayerInfo
            (info.getReadCount(), info.getWriteCount(), this.receivedCount, this.sentCount, info.getReadTotal(), info.getWriteTotal());

        return dto;
    }

    @Override
    public ProtocolInfo getStats()
    {
        return this.transport.getStats();
    }

    @Override
    public void open(rtp.Channel channel) throws IOException
    {
        this.transport = channel;
        // The handler is registered before startMonitoring, so it is in place once the transport
        // begins reporting.
        this.transport.setListener(this.buffer);

        this.transport.startMonitoring();
    }

    @Override
    public void setListener(RtspChannel.Listener listener)
    {
        this.listener = (listener == null) ? DEFAULT_LISTENER : listener;
    }

    //mark: - Message Encoder

    @Override
    public void sendFrame(ChannelData data)
    {
        // Not synchronized on the layer; queueMessage serializes on the frame queue's own lock.
        this.buffer.queueMessage(data);
    }

    @Override
    public synchronized void sendRequest(Descriptor descriptor, BodyWriter body)
    {
        // CSeq goes into the caller's descriptor headers before the WritableRequest is built from
        // them. Because the method is synchronized, concurrent senders queue their requests in
        // CSeq order.
        descriptor.headers
            .put(RtspHeader.CSEQ, "" + this.nextId.getAndIncrement());

        this.buffer.queueRequest(new WritableRequest(descriptor, body));

        ++this.sentCount;
    }

    @Override
    public synchronized void sendResponse(TextDescriptor descriptor, BodyWriter body)
    {
        // No CSeq is added to responses; their headers go out as given, apart from Content-Length
        // added at write time.
        this.buffer.queueResponse(new WritableResponse(descriptor, body));

        ++this.sentCount;
    }

    @Override
    public void close(String reason)
    {
        // Needs open to have run first, since transport stays null until then.
        this.transport.close(reason);
    }

    @Override
    public void setReadBuffer(byte[] arrayBuffer)
    {
        // readChunk picks up the new buffer only after every buffered byte has been consumed, so
        // the switch never drops unparsed data.
        this.buffer.setPendingBuffer(arrayBuffer);
    }

    ///////////////////////////////////////////////////////////////////////////

    final class TransportHandler implements rtp.Channel.ChannelListener
    {
        /**
         * Unparsed input is always the range readBuffer[readOffset, readOffset + bufferedLength).
         */
        private byte[]                      readBuffer = null;
        /**
         * A replacement read buffer that waits until bufferedLength reaches zero.
         */
        private byte[]                      pendingBuffer = null;
        private int                         readOffset = 0;
        private int                         bufferedLength = 0;
        /**
         * Outgoing queues that queue* fills on caller threads and drain* empties in onOutput; each
         * list is locked on itself.
         */
        private List<WritableRequest>   pendingRequests = new ArrayList<WritableRequest>(4);
        private List<WritableResponse>  pendingResponses = new ArrayList<WritableResponse>(4);
        private List<ChannelData>       pendingMessages = new ArrayList<ChannelData>(64);
        /**
         * Requests already written and still awaiting a response, in write order. Only
         * writeRequests adds entries and only matchRequest removes them, with no lock.
         */
        private List<PendingRequest>    sentRequests = new ArrayList<PendingRequest>(8);

        ///////////////////////////////////////////////////////////////////////

        public TransportHandler(byte[] arrayBuffer)
        {
            super();

            this.readBuffer = arrayBuffer;
        }

        /////////////////////////////////////////////////////////////////////////

        private Descriptor matchRequest(TextDescriptor response)
        {
            // Looks up the pending request a response answers. Both sides take their key through
            // getCSeqOrMinusOne. A key of 0 takes the oldest pending request. A key with no
            // match returns null and leaves the list unchanged. A negative key matches only when
            // exactly one request is pending.
            WritableRequest request = null;

            final int id = RtspUtil.getCSeqOrMinusOne(response.headers);

            if (id >= 0)
            {
                PendingRequest pair = null;

                // Example: with pending keys 5 and 7, a response carrying CSeq 7 removes and
                // returns the second entry and leaves 5 waiting.
                for (PendingRequest p : this.sentRequests)
                {
                    if ((id == 0) || (id == p.key))
                    {
                        pair = p;
                        break;
                    }
                }

                if (pair == null)
                    return null;
                else
                {
                    // After removal, a later response with the same CSeq finds no request and gets
                    // null, unless another pending request shares that key.
                    this.sentRequests.remove(pair);

                    request = pair.request;
                }
            }
            else if (this.sentRequests.size() == 1)
            {
                final PendingRequest pair = this.sentRequests.get(0);

                this.sentRequests.clear();

                request = pair.request;
            }

            return request;
        }

        private final void readFully(InputStream in, int nAvailableIn)
        {
            // Keeps calling readChunk until the stream reports nothing available. readChunk can
            // return early with bytes still in the stream, and this loop picks them up. An
            // IOException from available ends the loop as if the stream were empty.
            var remaining = nAvailableIn;

            while (remaining > 0)
            {
                this.readChunk(in, remaining);

                try
                {
                    remaining = in.available();
                }
                catch (IOException e)
                {
                    remaining = 0;
                }
            }
        }

        private void writeMessages(OutputStream out, ChannelData[] messages) throws IOException
        {
            // A null array means the frame queue was empty; nothing is written and the stream is
            // not flushed.
            if (messages != null)
            {
                for (ChannelData message : messages)
                    RtspUtil.writeInterleaved(out, message);

                out.flush();
            }
        }

        private void writeRequests
            (OutputStream out, WritableRequest[] requests, WritableResponse[] responses) throws IOException
        {
            if (requests != null)
            {
                for (WritableRequest request : requests)
                {
                    // Content-Length is set only for a positive size, so a request without a body
                    // goes out without that header.
                    final int size = ByteUtil.sizeOf(request.writer);

                    if (size > 0)
                        request.headers.put(RtspHeader.CONTENT_LENGTH, "" + size);

                    RtspUtil.writeRequest(out, request);

                    // Recorded only after writing, so PendingRequest reads the CSeq that
                    // sendRequest stamped. If writeRequest throws, this request is not recorded.
                    this.sentRequests.add(new PendingRequest(request));
                }
            }

            if (responses != null)
            {
                for (WritableResponse response : responses)
                {
                    // The same Content-Length rule as for requests applies. Responses are not
                    // recorded, since nothing answers them.
                    final int size = ByteUtil.sizeOf(response.writer);

                    if (size > 0)
                        response.headers.put(RtspHeader.CONTENT_LENGTH, "" + size);

                    RtspUtil.writeResponse(out, response);
                }
            }
        }

        private WritableRequest[] drainRequests()
        {
            // The snapshot and the clear happen under the queue's lock, so an item queued
            // concurrently lands in this snapshot or in the next pass and is not lost between
            // them. An empty queue returns null.
            synchronized (this.pendingRequests)
            {
                if (this.pendingRequests.isEmpty())
                    return null;

                try
                {
                    return this.pendingRequests.toArray(new WritableRequest[this.pendingRequests.size()]);
                }
                finally
                {
                    this.pendingRequests.clear();
                }
            }
        }

        /**
            Reads the available bytes from the stream and dispatches every complete
            interleaved frame, request or response found in the read buffer.
        */
        private final void readChunk(InputStream in, int nAvailableIn)
        {
            var remaining = nAvailableIn;

            while (remaining > 0)
            {
                // Read from the input stream

                try
                {
                    // Switching buffers only when nothing is buffered means no unparsed bytes have
                    // to be carried over.
                    if ((this.bufferedLength == 0) && (this.pendingBuffer != null))
                    {
                        this.readBuffer = pendingBuffer;
                        this.readOffset = 0;
                        this.bufferedLength = 0;
                        this.pendingBuffer = null;
                    }

                    // When buffered data plus incoming bytes would reach the array end, the
                    // unparsed bytes move to the front; System.arraycopy handles the overlap.
                    // Example: length 1000, readOffset 900, bufferedLength 50 and remaining 100
                    // give 1050 ≥ 1000, so the 50 bytes move to index 0 and the read asks for
                    // min(950, 100) = 100 bytes.
                    if ((this.readOffset + this.bufferedLength + remaining) >= this.readBuffer.length)
                    {
                        System.arraycopy
                        (
                            this.readBuffer,
                            this.readOffset,
                            this.readBuffer,
                            0,
                            this.bufferedLength
                        );

                        this.readOffset = 0;
                    }

                    // Reads into the free space after the buffered data, never past the array end
                    // and never more than the caller reported available.
                    final int n = in.read
                    (
                        this.readBuffer,
                        this.readOffset + this.bufferedLength,
                        Math.min(this.readBuffer.length - (this.readOffset + this.bufferedLength), remaining)
                    );

                    this.bufferedLength += n;

                    remaining -= n;
                }
                catch (Exception e)
                {
                    // A read failure is reported and the rest of this chunk is abandoned; bytes
                    // already buffered stay for the next call.
                    ProtocolLayer.this.listener.onError("Failed to read bytes from the transport input stream", e);

                    return;
                }

                // Parses as many complete items as the buffer holds. Each pass either consumes an
                // item, skips one byte, or stops to wait for more input.
                while (this.bufferedLength > 4)
                {
                    byte firstByte = this.readBuffer[this.readOffset];

                    // 0x24 is '$', which starts an interleaved frame. The total size is the length
                    // read from the frame plus 4 header bytes, so a declared length of 1000 needs
                    // 1004 buffered bytes.
                    if (firstByte == 0x24)
                    {
                        final int nMessageLength = RtspUtil.readLength(this.readBuffer, this.readOffset) + 4;

                        // A negative length, or a total larger than the whole buffer, can never be
                        // completed here. That byte is treated as noise and skipped to
                        // resynchronize.
                        if ((nMessageLength < 4) || (nMessageLength > this.readBuffer.length))
                        {
                            ++this.readOffset;

                            --this.bufferedLength;
                        }
                        else if (this.bufferedLength >= nMessageLength)
                        {
                            final ChannelData message = RtspUtil.readInterleavedHeader(this.readBuffer, this.readOffset);

                            // The frame is read at readOffset before the offset moves past it.
                            ProtocolLayer.this.listener.onFrame(message);

                            this.readOffset += nMessageLength;
                            this.bufferedLength -= nMessageLength;
                        }
                        else
                            break;
                    }
                    else if (RtspUtil.isMethodStart(firstByte) && RtspUtil.startsWithPrefix(this.readBuffer, this.readOffset))
                    {
                            // The byte checks above decide that a text request or response begins
                            // here. forEachLine feeds the header lines to the parser and returns
                            // the offset where the body starts.
                            final RtspUtil.RequestParser parser = new RtspUtil.RequestParser();

                            final int newOffset = ByteUtils.forEachLine(this.readBuffer, this.readOffset, this.bufferedLength, parser);
                            final Object descriptor = parser.buildMessage();

                            // A null descriptor means the header is incomplete. Returning keeps
                            // the buffer as it is; readFully then reads any bytes the stream still
                            // has, and the header is parsed again. A header that fills the whole
                            // buffer can never complete, so one byte is skipped instead.
                            if ((descriptor == null) && (this.bufferedLength < this.readBuffer.length))
                                return;
                            else if (descriptor == null)
                            {
                                ++this.readOffset;

                                --this.bufferedLength;

                                continue;
                            }
                            else
                            {
                                // getContentLength reads the body length from Content-Length (0 without
                                // it). A negative value, or one that cannot fit in the buffer
                                // beside the header, is treated as garbage and skips one byte.
                                int bodyLength = parser.getContentLength();

                                // Example: with a 4096-byte buffer and a 200-byte header, any
                                // Content-Length above 3896 is rejected.
                                if ((bodyLength < 0) || (bodyLength > this.readBuffer.length - (newOffset - this.readOffset)))
                                {
                                    ++this.readOffset;

                                    --this.bufferedLength;

                                    continue;
                                }

                                //++ Handle the body if any

                                int remainingBufferedLength = (this.readOffset + this.bufferedLength) - (newOffset + bodyLength);

                                // remainingBufferedLength counts the buffered bytes past the body
                                // end. A negative value means the body has not fully arrived, and
                                // returning leaves the header unconsumed so it is parsed again
                                // later. Example: readOffset 0, bufferedLength 300, body at 200
                                // with length 150 gives 300 − 350 = −50, so parsing waits.
                                if ((bodyLength > 0) && (remainingBufferedLength < 0))
                                    return;
                                else
                                {
                                    // Header and body are consumed before dispatch; the body
                                    // ByteArray below is still built from readBuffer at newOffset.
                                    this.readOffset = newOffset + bodyLength;
                                    this.bufferedLength = remainingBufferedLength;
                                }

                                //-- Dispatch the message

                                ++ProtocolLayer.this.receivedCount;

                                if (parser.hasResponseFlag())
                                {
                                    TextDescriptor response = (TextDescriptor)descriptor;
                                    final RtspChannel.Listener target = ProtocolLayer.this.listener;
                                    // matchRequest runs for every response, with or without a
                                    // body; a null request is passed on when nothing matches.
                                    final Descriptor request = this.matchRequest(response);

                                    // Only a response with a non-empty body is wrapped, so a
                                    // response without a body reaches the listener as the parsed
                                    // TextDescriptor itself.
                                    if (bodyLength != 0)
                                        response = new ByteBodyResponse
                                            (response, new ByteArray(this.readBuffer, newOffset, bodyLength));

                                    target.onExchange(request, response);
                                }
                                else
                                {
                                    Descriptor request = (Descriptor)descriptor;
                                    final RtspChannel.Listener target = ProtocolLayer.this.listener;

                                    if (bodyLength != 0)
                                        request = new ByteBodyRequest
                                            (request, new ByteArray(this.readBuffer, newOffset, bodyLength));

                                    target.onRequest(request);
                                }
                            }
                        }
                        else
                        {
                            // Bytes that start neither a frame nor a message are dropped one at a
                            // time until a recognizable start is found.
                            ++this.readOffset;

                            --this.bufferedLength;
                        }
                }
            }
        }

        private WritableResponse[] drainResponses()
        {
            // Same snapshot-and-clear pattern as drainRequests.
            synchronized (this.pendingResponses)
            {
                if (this.pendingResponses.isEmpty())
                    return null;

                try
                {
                    return this.pendingResponses.toArray(new WritableResponse[this.pendingResponses.size()]);
                }
                finally
                {
                    this.pendingResponses.clear();
                }
            }
        }

        private ChannelData[] drainMessages()
        {
            // Same snapshot-and-clear pattern as drainRequests.
            synchronized (this.pendingMessages)
            {
                if (this.pendingMessages.isEmpty())
                    return null;

                try
                {
                    return this.pendingMessages.toArray(new ChannelData[this.pendingMessages.size()]);
                }
                finally
                {
                    this.pendingMessages.clear();
                }
            }
        }

        //mark: - rtp.Channel.ChannelListener

        @Override
        public void onStatus(long totalRead, int statusCode, String description)
        {
            // : Do nothing
        }

        @Override
        public void onReadCount(long count, long total)
        {
            ProtocolLayer.this.listener.onRangeRead(count, total);
        }

        @Override
        public void onInput(long total, InputStream in, int nAvailableIn)
        {
            // The running total is reported before parsing begins; then everything available is
            // read.
            ProtocolLayer.this.listener.onBytesRead(total);

            this.readFully(in, nAvailableIn);
        }

        @Override
        public void onOutput(long total, OutputStream out)
        {
            ProtocolLayer.this.listener.onTime(total);

            try
            {
                // Each pass writes all queued requests, then all queued responses, then all queued
                // frames. An exception at any step is reported through onError rather than thrown
                // to the transport.
                final WritableRequest[] requests = this.drainRequests();
                final WritableResponse[] responses = this.drainResponses();

                this.writeRequests(out, requests, responses);

                final ChannelData[] messages = this.drainMessages();

                this.writeMessages(out, messages);
            }
            catch (Exception e)
            {
                ProtocolLayer.this.listener.onError("Failed to write bytes to the transport output stream", e);
            }
        }

        @Override
        public void onWriteCount(long count, long total)
        {
            ProtocolLayer.this.listener.onRangeWritten(count, total);
        }

        public void queueMessage(ChannelData message)
        {
            synchronized (this.pendingMessages)
            {
                this.pendingMessages.add(message);
            }
        }

        public void queueRequest(WritableRequest request)
        {
            synchronized (this.pendingRequests)
            {
                this.pendingRequests.add(request);
            }
        }

        public void queueResponse(WritableResponse response)
        {
            synchronized (this.pendingResponses)
            {
                this.pendingResponses.add(response);
            }
        }

        @Override
        public void onClose(String message)
        {
            ProtocolLayer.this.listener.onClose(message);
            // Resetting to the no-op default after forwarding means later transport callbacks
            // reach no caller listener.
            ProtocolLayer.this.setListener(null);
        }

        @Override
        public void onConnected(InetAddress localAddress)
        {}

        public void setPendingBuffer(byte[] arrayBuffer)
        {
            // Takes effect in readChunk only once bufferedLength is zero.
            this.pendingBuffer = arrayBuffer;
        }

        //++ Classes ===================================================

        final class PendingRequest
        {
            public final WritableRequest    request;
            /**
             * Taken from the request headers with getCSeqOrMinusOne at write time, after CSeq
             * has been stamped. matchRequest compares it with the same helper applied to the
             * response.
             */
            public final int                key;

            public PendingRequest(WritableRequest request)
            {
                super();

                this.request = request;
                this.key = RtspUtil.getCSeqOrMinusOne(request.headers);
            }
        }
    }
}
