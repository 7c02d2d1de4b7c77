package com.yy.platform.baseservice.marshal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every task, request and response. Pushes append little-endian fields to a buffer that
 * grows as they need it, and pops read them back in the same order. A packet is the 32-bit length
 * of the whole packet, the 32-bit URI, then all that was pushed.
 */
public class MarshalObject {
	private static final int HEADER_SIZE = 8;

	protected boolean marshallResult;
	private int uri;
	private ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);

	protected void setUri(int uri) {
		this.uri = uri;
	}

	public byte[] marshall() {
		// The length counts the header too: an int, a 5-byte blob and "ab" give 8 + 4 + (4 + 1) +
		// (2 + 2) = 21.
		ByteBuffer packet = ByteBuffer.allocate(HEADER_SIZE + buffer.position()).order(ByteOrder.LITTLE_ENDIAN);
		packet.putInt(packet.capacity());
		packet.putInt(uri);
		// Copies only bytes 0 to position, so the body must start at the backing array's offset 0.
		packet.put(buffer.array(), 0, buffer.position());
		return packet.array();
	}

	/**
	 * Skips the packet's length and URI, so the pops that follow read its body.
	 */
	public void unmarshall(byte[] packet) {
		buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		// The length and URI are skipped unchecked; the first pop reads byte 8.
		buffer.position(HEADER_SIZE);
	}

	/**
	 * Subclasses call this first; their pushes then continue in out.
	 */
	public void marshall(ByteBuffer out) {
		// Later pushes may swap out for a larger copy, so the caller must take this object's
		// buffer back afterwards.
		buffer = out;
	}

	/**
	 * Subclasses call this first; their pops then continue in payload.
	 */
	public void unmarshall(ByteBuffer payload) {
		buffer = payload;
	}

	protected boolean pushMarshallable(MarshalObject obj) {
		if ( obj == null ) {
			return false;
		}
		obj.marshall(buffer);
		// The object may have grown the buffer.
		buffer = obj.buffer;
		return true;
	}

	protected MarshalObject popMarshallable(Class<? extends MarshalObject> clazz) {
		MarshalObject obj;
		try {
			// clazz needs an accessible no-argument constructor; any reflection failure surfaces
			// as IllegalArgumentException.
			obj = clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		// The nested object pops from this same buffer, so this object's next pop starts where the
		// nested one stopped.
		obj.unmarshall(buffer);
		return obj;
	}

	protected void pushByte(byte value) {
		grow(1);
		buffer.put(value);
	}

	protected void pushInt(int value) {
		grow(4);
		buffer.putInt(value);
	}

	protected void pushInt64(long value) {
		grow(8);
		buffer.putLong(value);
	}

	/**
	 * An unsigned 16-bit length, then the bytes.
	 */
	protected void pushBytes(byte[] bytes) {
		grow(2 + bytes.length);
		buffer.putShort((short) bytes.length);
		buffer.put(bytes);
	}

	/**
	 * A 32-bit length, then the bytes.
	 */
	protected void pushBytes32(byte[] bytes) {
		grow(4 + bytes.length);
		buffer.putInt(bytes.length);
		buffer.put(bytes);
	}

	/**
	 * A 32-bit count, then each element; null is written as count 0.
	 */
	protected <T> void pushCollection(Collection<T> collection, Class<T> clazz) {
		pushInt(collection == null ? 0 : collection.size());
		if ( collection != null ) {
			for ( T element : collection ) {
				push(element, clazz);
			}
		}
	}

	/**
	 * A 32-bit count, then each key as UTF-8 bytes and its value; null is written as count 0.
	 */
	protected <T> void pushMap(Map<String, T> map, Class<T> clazz) {
		pushInt(map == null ? 0 : map.size());
		if ( map != null ) {
			for ( Map.Entry<String, T> entry : map.entrySet() ) {
				push(entry.getKey(), String.class);
				push(entry.getValue(), clazz);
			}
		}
	}

	/**
	 * Only these element types can be pushed; any other class throws IllegalArgumentException.
	 */
	private void push(Object value, Class<?> clazz) {
		if ( clazz == Byte.class ) {
			pushByte((Byte) value);
		} else if ( clazz == Integer.class ) {
			pushInt((Integer) value);
		} else if ( clazz == Long.class ) {
			pushInt64((Long) value);
		} else if ( clazz == String.class ) {
			pushBytes(((String) value).getBytes(StandardCharsets.UTF_8));
		} else if ( MarshalObject.class.isAssignableFrom(clazz) ) {
			pushMarshallable((MarshalObject) value);
		} else {
			throw new IllegalArgumentException("cannot marshall " + clazz);
		}
	}

	protected int popInt() {
		return buffer.getInt();
	}

	protected String popString16(String charset) {
		// The mask reads the prefix unsigned: a 40000-byte string is stored as the short -25536
		// and read back as 40000.
		byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
		buffer.get(bytes);
		return new String(bytes, Charset.forName(charset));
	}

	protected byte[] popBytes32() {
		byte[] bytes = new byte[buffer.getInt()];
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * Mirrors pushMap for String keys and values.
	 */
	protected <K, V> Map<K, V> popMap(Class<K> keyClass, Class<V> valueClass) {
		int count = popInt();
		Map<K, V> map = new HashMap<K, V>();
		for ( int i = 0; i < count; i++ ) {
			// Keys and values are both read as 16-bit-prefixed UTF-8, so any class other than
			// String or a supertype makes the cast throw ClassCastException.
			map.put(keyClass.cast(popString16("UTF-8")), valueClass.cast(popString16("UTF-8")));
		}
		return map;
	}

	/**
	 * Makes room for size more bytes, copying what was pushed into a larger buffer if needed.
	 */
	private void grow(int size) {
		if ( buffer.remaining() < size ) {
			// Doubling spares a copy on most pushes; the max covers one push larger than that.
			// With 4 bytes pushed into 64, a 5004-byte push allocates max(128, 5008) = 5008.
			ByteBuffer larger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + size))
					.order(ByteOrder.LITTLE_ENDIAN);
			// flip limits the copy to what was pushed; larger keeps its position after it.
			buffer.flip();
			larger.put(buffer);
			buffer = larger;
		}
	}
}
