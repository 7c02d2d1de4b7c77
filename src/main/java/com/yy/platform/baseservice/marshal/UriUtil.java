package com.yy.platform.baseservice.marshal;

public class UriUtil {

	/**
	 * The int URI that MarshalObject.setUri takes for a task's URI.
	 */
	public static int toUri(long uri) {
		// Only the low 32 bits are kept; larger values wrap.
		return (int) uri;
	}
}
