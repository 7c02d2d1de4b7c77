/*
 * Checks that a subscribe task under URI 13 writes the context, the group count, each group as
 * type and id longs, then the byte flag, the task id and empty options. It also checks that
 * failures carry the server code and message only once a reply has been unmarshalled.
 */
package com.yy.platform.baseservice.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.yy.platform.baseservice.utils.UserGroupType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BroadSubOrUnSubTaskTest {

	@Test
	public void subscribeMarshallsGroupsAndReportsTheReplysErrorMessage() {
		Calls<BroadSubOrUnSubTask.ResponseParam> calls = new Calls<BroadSubOrUnSubTask.ResponseParam>();
		ArrayList<UserGroupType> groups = new ArrayList<UserGroupType>(
				Arrays.asList(new UserGroupType(1, 2), new UserGroupType(3, 4)));
		BroadSubOrUnSubTask task = new BroadSubOrUnSubTask(8, new BroadSubOrUnSubTask.RequestParam("room", groups,
				(byte) 1), calls, null, new Handler(Looper.getMainLooper()));

		ByteBuffer body = Wire.body(task.marshall(), 13);
		assertEquals("room", Wire.readString(body));
		assertEquals(2, body.getInt());
		// Each UserGroupType pushes two longs, so groups (1, 2) and (3, 4) read back as four
		// values in that order.
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L),
				Arrays.asList(body.getLong(), body.getLong(), body.getLong(), body.getLong()));
		assertEquals(1, body.get());
		Wire.assertSeqIdAndNoOptions(body, 8);

		// Before any reply, the failure is expected to show server code 0 and a null message.
		task.onResponseFail(8, 2);
		shadowOf(Looper.getMainLooper()).idle();
		task.unmarshall(new Wire(BroadSubOrUnSubTask.URI).string("ctx").int32(403).string("denied").marshall());
		task.onResponseFail(8, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("fail 8 2 0 null", "fail 8 1 403 denied"), calls.lines);
	}
}
