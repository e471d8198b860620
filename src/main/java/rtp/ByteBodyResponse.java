/*
 * The response counterpart of ByteBodyRequest: a TextDescriptor keeping status and headers, with a
 * ByteArray body that getBody copies into a new array.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.util.Map;

public final class ByteBodyResponse extends TextDescriptor
{
    public ByteArray                    body = null;

    public ByteBodyResponse(StatusCode code, Map<RtspHeader, String> headers)
    {
        super(code, headers);
    }

    public ByteBodyResponse(TextDescriptor descriptor)
    {
        super(descriptor.status, descriptor.headers);
    }

    public ByteBodyResponse(TextDescriptor descriptor, ByteArray body)
    {
        super(descriptor.status, descriptor.headers);

        this.body = body;
    }

    /////////////////////////////////////////////////////////////////////////

    @Override
    public byte[] getBody()
    {
        byte[] data = null;

        if (this.body == null)
            data = RtspUtil.EMPTY_BYTES;
        else
        {
            // The range array[offset, offset + length) is copied and a null body gives
            // RtspUtil.EMPTY_BYTES. ProtocolLayer builds this type when a received response
            // declares a non-zero body length.
            data = new byte[this.body.length];

            System.arraycopy(this.body.array, this.body.offset, data, 0, data.length);
        }

        return data;
    }
}
