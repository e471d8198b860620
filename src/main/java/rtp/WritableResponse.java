/*
 * The response counterpart of WritableRequest: status and headers from a TextDescriptor, plus a
 * BodyWriter that getBody runs into memory.
 */
package rtp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class WritableResponse extends TextDescriptor
{
    /**
     * Null means no body, in which case getBody returns RtspUtil.EMPTY_BYTES.
     */
    public BodyWriter   writer = null;

    /////////////////////////////////////////////////////////////////

    public WritableResponse(StatusCode code)
    {
        super(code);
    }

    public WritableResponse(TextDescriptor response, BodyWriter writer)
    {
        super(response.status, response.headers);

        this.writer = writer;
    }

    /////////////////////////////////////////////////////////////////////////////

    @Override
    public byte[] getBody()
    {
        // The writer runs again on every call. On IOException, an IllegalStateException is
        // thrown.
        byte[] bytes = RtspUtil.EMPTY_BYTES;

        if (this.writer != null)
        {
            // Starts at 16384 bytes, as in WritableRequest, and grows as the writer needs.
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream(4096 * 4);

            try
            {
                this.writer.writeTo(buffer);
            }
            catch (IOException thrown)
            {
                throw new IllegalStateException(thrown);
            }

            bytes = buffer.toByteArray();
        }

        return bytes;
    }
}
