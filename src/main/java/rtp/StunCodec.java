/*
 * Converts STUN messages to and from bytes. Writing goes writeMessage, then the header, then the
 * transaction id, then each attribute's type, and writeAttributeValue adds its length and value.
 * encodeMessage then patches the length field. Reading goes readMessage, then readTransactionId,
 * then readAttributes over a stream bounded by the header length, then readAttributeValue per
 * attribute. Each attribute read gets its own bounded stream, so a value decoder cannot run into
 * the next attribute.
 */
package rtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

public final class StunCodec {
	
	private final static int HEADER_SIZE = 20;

	private StunCodec() {
		// empty
	}

	/**
	 * The class bits sit at bit 8 (high) and bit 4 (low). For type 0x0101: bit 8 gives 1<<1, bit 4
	 * gives 0, so the class is 2, CLASS_SUCCESS.
	 */
	public static int extractClass(int stunType) {
		return (((stunType >> 8) & 1) << 1) + ((stunType >> 4) & 1);
	}
	
	public static int extractMethod(int stunType) {
		// Collects the method bits around the class bits: bits 9-13, 5-7 and 0-3. For 0x0101 these
		// are 0, 0 and 1, so the method is 1.
		return (((stunType >> 9) & 0x1f) << 7) + (((stunType >> 5) & 7) << 4) + (stunType & 0xf);
	}
	
	public static int encodeType(int clazz, int method) {
		// The inverse of the two extractors: encodeType(2, 1) gives 0x100 + 1 = 0x0101.
		return ((clazz & 1) << 4) + (((clazz >> 1) & 1) << 8) + (((method >> 7) & 0x1f) << 9) + (((method >> 4) & 7) << 5) + (method & 0xf);
	}
	
	public static int bufferSizeFor(StunMessage message) {
		// A header-only message needs exactly 20 bytes. Any attribute takes the full mtuLimit of
		// 548 bytes, since attribute sizes are not computed beforehand.
		return (message.attributes.length == 0) ? HEADER_SIZE : StunTransactions.mtuLimit;
	}
	
	public static int encodeMessage(byte[] array, int offset, StunMessage message) throws IOException {
		final ArrayOutputStream b = new ArrayOutputStream(array, offset);
		writeMessage(b, message);
		final int messageSize = b.size();
		// writeMessage wrote 0 as the length; it is overwritten here with the size minus the
		// 20-byte header. For example, one 4-byte changeRequest attribute gives 20+2+2+4 = 28
		// bytes and a length of 8.
		ByteUtil.putShort(array, offset + 2, (messageSize - HEADER_SIZE));
		return messageSize;
	}
	
	public static StunMessage readMessage(InputStream input) throws IOException {
		final int stunType	 = ByteUtil.readUnsignedShort(input);
		final int dataLength = ByteUtil.readUnsignedShort(input);
		final TransactionId  transactionId = readTransactionId(input);
		// A zero length gives null attributes, which the StunMessage constructor turns into an
		// empty array.
		final StunAttribute[] attributes   = (dataLength > 0) ? readAttributes(new LimitedInputStream(input, dataLength)) : null;
		return new StunMessage(extractClass(stunType), extractMethod(stunType), transactionId, attributes);
	}
	
	public static StunMessage readMessage(DatagramPacket packet) throws IOException {
		return readMessage(new ArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
	}

	public static Object readAttributeValue(InputStream input, int type) throws IOException {
		try {
			switch (type) {
				case StunAttribute.mappedAddress:
				case StunAttribute.responseAddress:
				case StunAttribute.sourceAddress:
				case StunAttribute.changedAddress:
				case StunAttribute.reflectedFrom:
				case StunAttribute.responseOrigin:
				case StunAttribute.otherAddress:
				
					return readAddress(input);
			
				case StunAttribute.changeRequest:
				case StunAttribute.fingerprint:
				
					return ByteUtil.readInt(input);
				
				case StunAttribute.username:
				case StunAttribute.nonce:
				case StunAttribute.realm:
				case StunAttribute.serverName:
				
					// The bounded stream's remaining bytes are taken as the string length.
					return ByteUtil.readString(input, input.available());
			
				case StunAttribute.xorMappedAddress:
				
					return StunTransactions.xorWithMagicCookie(readAddress(input));
			
				case StunAttribute.messageIntegrity:
				
					final byte[] value = new byte[20];
					input.read(value);
					return value;
			
				case StunAttribute.unknownAttributes:
				
					final int size = input.available()/2;
					final int[] types = new int[size];
					for (int i = 0; i < types.length; i++) {
						types[i] = ByteUtil.readUnsignedShort(input);
					}
					return new UnknownAttributes(types);
			
				case StunAttribute.errorCode:
				
					input.skip(2);
					// After 2 reserved bytes, the low 3 bits of the next byte are the hundreds
					// digit and the following byte is the rest, so class 4 and number 1 give 401.
					final int status = (input.read() & 7) * 100 + input.read();
					final String reason = ByteUtil.readString(input, input.available());
					return new ErrorCode(status, reason);
								
				default:
					return null;
			}
		}
		finally {
			// Skips whatever the attribute's stream still reports available, including any
			// attribute type left undecoded.
			input.skip(input.available());
		}
	}

	public static void writeAttributeValue(OutputStream output, int type, Object value) throws IOException {
		switch (type) {
			case StunAttribute.mappedAddress:
			case StunAttribute.responseAddress:
			case StunAttribute.sourceAddress:
			case StunAttribute.changedAddress:
			case StunAttribute.reflectedFrom:
			case StunAttribute.responseOrigin:
			case StunAttribute.otherAddress:
			
				final TransportAddress t = (TransportAddress) value;
				// The value length is 1 reserved + 1 family + 2 port + the address: 8 for IPv4, 20
				// for IPv6.
				final int alen = (t.address.length == 4) ? 8 : 20;
				ByteUtil.writeShort(output, alen);
				writeAddress(output, t);
				break;
			
			case StunAttribute.changeRequest:
			case StunAttribute.fingerprint:
			
				final int a = ((Integer) value).intValue();
				ByteUtil.writeShort(output, 4);
				ByteUtil.writeInt(output, a);
				break;
			

			case StunAttribute.xorMappedAddress:
			
				final TransportAddress transportAddress = StunTransactions.xorWithMagicCookie((TransportAddress) value);
				final int length = (transportAddress.address.length == 4) ? 8 : 20;
				ByteUtil.writeShort(output, length);
				writeAddress(output, transportAddress);
				break;
			
			case StunAttribute.username:
			case StunAttribute.nonce:
			case StunAttribute.realm:
			case StunAttribute.serverName:
			
				// The length field holds the unpadded byte length and the value is padded with
				// zeros to a 4-byte boundary: 5 bytes are followed by 3 zero bytes.
				final String s = (String) value;
				final int l = ByteUtil.byteLength(s);
				ByteUtil.writeShort(output, l);
				ByteUtil.writeString(output, s);
				final int mod = l & 3;
				if (mod > 0) {
					for (int i = 0, padding = (4 - mod); i < padding; i++) {
						output.write(0);
					}
				}
				break;
			
			case StunAttribute.messageIntegrity:
			
				final byte[] bytes = (byte[]) value;
				ByteUtil.writeShort(output, 20);
				output.write(bytes);
				break;
			
			case StunAttribute.unknownAttributes:
			
				final int[] ints = ((UnknownAttributes) value).types;
				// Each type is a 2-byte short. An odd count gets one zero short of padding, which
				// the length field leaves out: 3 types give length 6 and 8 bytes written.
				ByteUtil.writeShort(output, ints.length*2);
				for (int i = 0; i < ints.length; i++) {
					ByteUtil.writeShort(output, ints[i]);
				}
				if ((ints.length & 1) != 0) {
					ByteUtil.writeShort(output, 0);
				}
				break;
			
			case StunAttribute.errorCode:
				break;
			
			default:
				System.out.println("ALARMAAA");
				// Types this switch does not know are written with a zero length and no value.
				ByteUtil.writeShort(output, 0);
				break;
		}
	}
	
	public static TransactionId readTransactionId(InputStream input) throws IOException {
		// Reads all 16 bytes after the length field, so the magic cookie ends up in the upper 32
		// bits of high.
		final long high = ByteUtil.readLong(input);
		final long low = ByteUtil.readLong(input);
		return new TransactionId(high, low);
	}

	public static void writeTransactionId(OutputStream output, TransactionId transactionId) throws IOException {
		// The upper 32 bits of high are never written; the cookie takes their place. An id
		// therefore survives a write and read unchanged only when those bits already hold the
		// cookie, as newTransactionIdFrom ensures.
		ByteUtil.writeInt(output, StunTransactions.magicCookie);
		// low 32 bits of high
		ByteUtil.writeInt(output, (int) (0xffffffffL & transactionId.high));
		// low 64 bits
		ByteUtil.writeInt(output, (int) (0xffffffffL & (transactionId.low >> 32)));
		ByteUtil.writeInt(output, (int) (0xffffffffL & transactionId.low));
	}
	
	public static StunAttribute[] readAttributes(InputStream input) throws IOException {
		final List<StunAttribute> attributes = new ArrayList<StunAttribute>();
		// A trailing fragment shorter than a 4-byte type/length header is left unread.
		while (input.available() >= 4) {
			final int attributeType  = ByteUtil.readUnsignedShort(input);
			final int attributeSize  = ByteUtil.readUnsignedShort(input);
			final Object value		 = readAttributeValue(new LimitedInputStream(input, attributeSize), attributeType);
			attributes.add(new StunAttribute(attributeType, value));
			// Values are padded to 4 bytes on the wire, so a 5-byte value is followed by 3 skipped
			// bytes.
			final int mod = attributeSize & 3;
			if (mod > 0) {
				input.skip(4 - mod);
			}
		}
		return attributes.toArray(new StunAttribute[attributes.size()]);
	}
	
	public static TransportAddress readAddress(InputStream input) throws IOException {
		input.skip(1); // reserved
		final int type = input.read();
		final int port = ByteUtil.readUnsignedShort(input);
		// Family 0x01 reads a 4-byte address; any other family reads 16 bytes.
		final byte[] address = new byte[(type == 0x01) ? 4 : 16];
			input.read(address);
		return new TransportAddress(address, port);
	}

	public static void writeAddress(OutputStream output, TransportAddress address) throws IOException {
		output.write(0); // reserved
		output.write((address.address.length == 4) ? 0x01 : 0x02);
		ByteUtil.writeShort(output, address.port);
		output.write(address.address);
	}

	public static void writeMessage(OutputStream output, StunMessage message) throws IOException {
		ByteUtil.writeShort(output, StunCodec.encodeType(message.messageClass, message.method));
		ByteUtil.writeShort(output, 0); // placeholder
		writeTransactionId(output, message.transactionId);
		if (message.attributes == null || message.attributes.length == 0) {
			return;
		}
		for (final StunAttribute attribute : message.attributes) {
			// Only the type is written here; writeAttributeValue writes the length and the value.
			ByteUtil.writeShort(output, attribute.type);
			writeAttributeValue(output, attribute.type, attribute.value);
		}
	}

}
