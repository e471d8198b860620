/*
 * A request whose body a BodyWriter produces on demand; ProtocolLayer queues and writes this form,
 * and getBody runs the writer into memory.
 */
package rtp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public final class WritableRequest extends Descriptor
{
    /**
     * A null writer means an empty body. ProtocolLayer sizes the body for Content-Length through
     * ByteUtil.sizeOf on this writer, separately from getBody.
     */
    public BodyWriter               writer = null;

    public WritableRequest(RtspMethod method, String uri)
    {
        super(method, uri);
    }

    public WritableRequest(RtspMethod method, String uri, String protocol, Map<RtspHeader, String> headers)
    {
        super(method, uri, protocol, headers);
    }

    public WritableRequest(Descriptor descriptor, BodyWriter writer)
    {
        super(descriptor.method, descriptor.uri, descriptor.version, descriptor.headers);

        this.writer = writer;
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public byte[] getBody()
    {
        // Each call runs the writer again into a new buffer. An IOException is rethrown as an
        // IllegalStateException, so no partial body is returned.
        byte[] data = null;

        if (this.writer == null)
            data = RtspUtil.EMPTY_BYTES;
        else
        {
            // Starts at 16384 bytes and grows as the writer needs.
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream(4096 * 4);

            try
            {
                this.writer.writeTo(buffer);
            }
            catch (IOException thrown)
            {
                throw new IllegalStateException(thrown);
            }

            data = buffer.toByteArray();
        }

        return data;
    }
}
