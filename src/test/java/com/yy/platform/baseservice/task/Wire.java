package com.yy.platform.baseservice.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yy.platform.baseservice.marshal.MarshalObject;
import com.yy.platform.baseservice.marshal.UriUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: builds a reply packet field by field, as a server would, and reads a request packet
 * back with plain java.nio.
 */
class Wire extends MarshalObject {

	Wire(long uri) {
		// Only the low 32 bits of uri reach the header.
		setUri(UriUtil.toUri(uri));
	}

	Wire string(String value) {
		pushBytes(value.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	Wire int32(int value) {
		pushInt(value);
		return this;
	}

	Wire bytes32(byte[] value) {
		pushBytes32(value);
		return this;
	}

	Wire map(Map<String, String> value) {
		pushMap(value, String.class);
		return this;
	}

	/** The packet's body, once its length and URI are checked. */
	static ByteBuffer body(byte[] packet, long uri) {
		ByteBuffer body = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(packet.length, body.getInt());
		assertEquals(uri, body.getInt());
		return body;
	}

	static String readString(ByteBuffer body) {
		byte[] bytes = new byte[body.getShort() & 0xFFFF];
		body.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static Map<String, String> readMap(ByteBuffer body) {
		Map<String, String> map = new HashMap<String, String>();
		for ( int count = body.getInt(); count > 0; count-- ) {
			// The key is read before the value, since Java evaluates arguments left to right.
			map.put(readString(body), readString(body));
		}
		return map;
	}

	/** The seqId, then the four option maps that a null Bundle leaves empty, and nothing after. */
	static void assertSeqIdAndNoOptions(ByteBuffer body, int seqId) {
		assertEquals(seqId, body.getInt());
		// Four option maps, each a 32-bit count of 0 when the Bundle is null.
		for ( int map = 0; map < 4; map++ ) {
			assertEquals(0, body.getInt());
		}
		assertFalse(body.hasRemaining());
	}
}
