/*
 * Checks that an unbind task under URI 12 writes the name and the 64-bit id, then the task id and
 * empty options. It also checks that a failure reports the server code and message only after a
 * reply has been unmarshalled.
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

@RunWith(RobolectricTestRunner.class)
public class UnBindTaskTest {

	@Test
	public void unbindMarshallsRequestAndReportsTheReplysFailure() {
		Calls<UnBindTask.ResponseParam> calls = new Calls<UnBindTask.ResponseParam>();
		UnBindTask task = new UnBindTask(4, new UnBindTask.RequestParam("svc", 42), calls, null,
				new Handler(Looper.getMainLooper()));

		ByteBuffer body = Wire.body(task.marshall(), 12);
		assertEquals("svc", Wire.readString(body));
		assertEquals(42, body.getLong());
		Wire.assertSeqIdAndNoOptions(body, 4);

		task.onResponseFail(4, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The reply carries a context, code 404 and a message, which the next failure reports.
		task.unmarshall(new Wire(UnBindTask.URI).string("ctx").int32(404).string("no such session").marshall());
		task.onResponseFail(4, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("fail 4 2 0 null", "fail 4 1 404 no such session"), calls.lines);
	}
}
