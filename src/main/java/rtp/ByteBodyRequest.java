/*
 * A Descriptor request that carries its body as a ByteArray range. The constructors take method,
 * uri, version and headers from an existing Descriptor, or pass them straight to Descriptor, and
 * getBody copies the range out.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.util.Map;

public final class ByteBodyRequest extends Descriptor
{
    public ByteArray                    body = null;

    public ByteBodyRequest(RtspMethod method, String uri)
    {
        super(method, uri);
    }

    public ByteBodyRequest(RtspMethod method, String uri, String protocol, Map<RtspHeader, String> headers)
    {
        super(method, uri, protocol, headers);
    }

    public ByteBodyRequest(Descriptor descriptor)
    {
        super(descriptor.method, descriptor.uri, descriptor.version, descriptor.headers);
    }

    public ByteBodyRequest(Descriptor descriptor, ByteArray body)
    {
        super(descriptor.method, descriptor.uri, descriptor.version, descriptor.headers);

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
            // Copies body.length bytes starting at body.offset into a new array, so the result
            // shares no storage with body.array. A null body yields RtspUtil.EMPTY_BYTES.
            data = new byte[this.body.length];

            System.arraycopy(this.body.array, this.body.offset, data, 0, data.length);
        }

        return data;
    }
}
