/*
 * Checks the wire layout MarshalObject produces for a packet holding an int, a nested object and a
 * string. It also checks that a nested object which grows the shared buffer still round-trips.
 * Packet writes and reads its fields in the same order through one buffer, and Blob continues in
 * that buffer.
 */
package com.yy.platform.baseservice.marshal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MarshalObjectTest {

	/** A nested object: a 32-bit-prefixed blob. */
	public static class Blob extends MarshalObject {
		byte[] data;

		@Override
		public void marshall(ByteBuffer out) {
			super.marshall(out);
			pushBytes32(data);
		}

		@Override
		public void unmarshall(ByteBuffer payload) {
			super.unmarshall(payload);
			data = popBytes32();
		}
	}

	/** A packet: an int, a nested blob, then a 16-bit-prefixed string. */
	static class Packet extends MarshalObject {
		int head;
		Blob blob;
		String tail;

		byte[] write() {
			setUri(UriUtil.toUri(99));
			pushInt(head);
			pushMarshallable(blob);
			pushBytes(tail.getBytes());
			return marshall();
		}

		void read(byte[] packet) {
			unmarshall(packet);
			head = popInt();
			blob = (Blob) popMarshallable(Blob.class);
			tail = popString16("UTF-8");
		}
	}

	@Test
	public void lengthPrefixesAre16And32Bits() {
		Packet packet = new Packet();
		packet.blob = new Blob();
		packet.blob.data = new byte[] {5};
		packet.tail = "ab";
		ByteBuffer wire = ByteBuffer.wrap(packet.write()).order(ByteOrder.LITTLE_ENDIAN);

		// 21 is 8 header bytes, 4 for head (left at 0), 4 + 1 for the blob's length and byte, and
		// 2 + 2 for the string's length and "ab".
		assertEquals(Arrays.asList(21, 99, 0, 1, (byte) 5, (short) 2, (byte) 'a', (byte) 'b'),
				Arrays.asList(wire.getInt(), wire.getInt(), wire.getInt(), wire.getInt(), wire.get(),
						wire.getShort(), wire.get(), wire.get()));
	}

	@Test
	public void nestedObjectThatOutgrowsTheBufferComesOutWhole() {
		Packet sent = new Packet();
		sent.head = 7;
		sent.blob = new Blob();
		// 5000 bytes overflow the 64-byte starting buffer inside Blob.marshall, so this checks
		// that pushMarshallable takes over the grown buffer.
		sent.blob.data = new byte[5000];
		Arrays.fill(sent.blob.data, (byte) 3);
		// 40000 fits an unsigned 16-bit length but not a signed one, so the read works only
		// because popString16 masks the short with 0xFFFF.
		char[] tail = new char[40000];
		Arrays.fill(tail, 'x');
		sent.tail = new String(tail);

		Packet received = new Packet();
		received.read(sent.write());
		assertEquals(7, received.head);
		assertArrayEquals(sent.blob.data, received.blob.data);
		assertEquals(sent.tail, received.tail);
	}
}
