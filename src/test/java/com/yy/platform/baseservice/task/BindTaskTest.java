/*
 * Checks that a bind task writes its request under URI 11, followed by its task id and four empty
 * option maps. It also checks which reply fields reach later failures and successes. The request's
 * fourth field keeps the first value it gets, whether that comes from the constructor or from
 * setSeqId.
 */
package com.yy.platform.baseservice.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindTaskTest {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Calls<BindTask.ResponseParam> calls = new Calls<BindTask.ResponseParam>();

	@Test
	public void bindMarshallsRequestAndAnswersTheCallback() {
		BindTask.RequestParam request = new BindTask.RequestParam("ctx", 42, new byte[] {1, 2}, 5,
				Collections.singletonMap("k", "v"));
		request.setSeqId(6);
		// The 3 passed here, not the request's seqId, is the int that follows the request fields.
		BindTask task = new BindTask(3, request, calls, null, handler);

		ByteBuffer body = Wire.body(task.marshall(), 11);
		// The 5 from the constructor is still sent, because setSeqId(6) does not replace it.
		assertEquals(Arrays.asList("ctx", 42L, "[1, 2]", 5L, Collections.singletonMap("k", "v"), 0),
				requestFields(body));
		Wire.assertSeqIdAndNoOptions(body, 3);

		// A failure before any reply is expected to report server code 0 and an exception with a
		// null message.
		task.onResponseFail(3, 1);
		shadowOf(Looper.getMainLooper()).idle();
		task.unmarshall(new Wire(BindTask.URI).string("reply-ctx").int32(7).string("busy")
				.map(Collections.singletonMap("h", "v")).marshall());
		task.onResponseSuccess(3, 0);
		// Now that the reply is unmarshalled, the failure carries the reply's code 7 and message
		// "busy".
		task.onResponseFail(3, 2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("fail 3 1 0 null", "success 3", "fail 3 2 7 busy"), calls.lines);
		assertEquals("reply-ctx", calls.response.mContext);
		assertEquals(Collections.singletonMap("h", "v"), calls.response.mServerHeaders);
	}

	@Test
	public void setSeqIdSetsOnlyOnce() {
		BindTask.RequestParam request = new BindTask.RequestParam(42, new byte[0], 3);
		request.setSeqId(7);
		request.setSeqId(8);

		ByteBuffer body = Wire.body(new BindTask(1, request, calls, null, handler).marshall(), 11);
		assertEquals(Arrays.asList("", 42L, "[]", 7L, Collections.emptyMap(), 3), requestFields(body));
	}

	/** The request's fields in wire order, the payload as Arrays.toString. */
	private static List<Object> requestFields(ByteBuffer body) {
		String contextKey = Wire.readString(body);
		long sessionId = body.getLong();
		// The payload has a 16-bit length, masked so that it reads as unsigned.
		byte[] payload = new byte[body.getShort() & 0xFFFF];
		body.get(payload);
		return Arrays.asList(contextKey, sessionId, Arrays.toString(payload), body.getLong(), Wire.readMap(body),
				body.getInt());
	}
}
