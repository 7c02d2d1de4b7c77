/*
 * Writes one group as two little-endian 64-bit fields, type then id, into the buffer of the object
 * that pushes it, so each group takes 16 bytes.
 */
package com.yy.platform.baseservice.utils;

import com.yy.platform.baseservice.marshal.MarshalObject;

import java.nio.ByteBuffer;

/**
 * One broadcast group: its type and its id.
 */
public class UserGroupType extends MarshalObject {
	private long groupType;
	private long groupId;

	public UserGroupType(long groupType, long groupId) {
		this.groupType = groupType;
		this.groupId = groupId;
	}

	@Override
	public void marshall(ByteBuffer out) {
		super.marshall(out);
		pushInt64(groupType);
		pushInt64(groupId);
	}
}
