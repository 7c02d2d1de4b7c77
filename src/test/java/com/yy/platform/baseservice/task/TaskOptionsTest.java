/*
 * Checks how a Bundle of options is written after an unbind request. There are four maps, each
 * holding one entry or none here, in the order flag, timeout, strings, retry list, and nothing
 * follows them. Timeouts and retry intervals under 1000 are expected to go out as 1000.
 */
package com.yy.platform.baseservice.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskOptionsTest {

	@Test
	public void shortTimeoutAndRetryIntervalsAreRaisedTo1000() {
		Bundle opts = new Bundle();
		opts.putLong(TaskOptions.OPT_TIMOUTTS, 500);
		opts.putIntegerArrayList(TaskOptions.OPT_RETRYSTRATEGY, new ArrayList<Integer>(Arrays.asList(200, 3000)));
		opts.putBoolean(TaskOptions.OPT_NEVERBIND, true);
		// 500 becomes 1000 and the 200 interval becomes 1000, while 3000 stays; the true flag goes
		// out as byte 1.
		assertEquals(Arrays.asList((byte) 1, 1000L, 0, 1000, 3000), sentOptions(opts));
	}

	@Test
	public void longTimeoutStaysAndTheRetryEntryIsSentWithoutAList() {
		Bundle opts = new Bundle();
		opts.putLong(TaskOptions.OPT_TIMOUTTS, 5000);
		opts.putBoolean(TaskOptions.OPT_NEVERBIND, false);
		// With no retry list in the Bundle, the retry entry still goes out, with an interval count
		// of 0.
		assertEquals(Arrays.asList((byte) 0, 5000L, 0), sentOptions(opts));
	}

	/** neverbind, timeout, the count of string options, then the retry intervals. */
	private static List<Object> sentOptions(Bundle opts) {
		UnBindTask task = new UnBindTask(2, new UnBindTask.RequestParam("svc", 1),
				new Calls<UnBindTask.ResponseParam>(), opts, new Handler(Looper.getMainLooper()));
		ByteBuffer body = Wire.body(task.marshall(), 12);
		Wire.readString(body);
		body.getLong();
		// The task id 2 follows the request's name and long.
		assertEquals(2, body.getInt());

		List<Object> sent = new ArrayList<Object>();
		assertEquals(1, body.getInt());
		assertEquals(TaskOptions.OPT_NEVERBIND, Wire.readString(body));
		sent.add(body.get());
		assertEquals(1, body.getInt());
		assertEquals(TaskOptions.OPT_TIMOUTTS, Wire.readString(body));
		sent.add(body.getLong());
		// No string option is set, so this map's count is 0.
		sent.add(body.getInt());
		assertEquals(1, body.getInt());
		assertEquals(TaskOptions.OPT_RETRYSTRATEGY, Wire.readString(body));
		for ( int count = body.getInt(); count > 0; count-- ) {
			sent.add(body.getInt());
		}
		assertFalse(body.hasRemaining());
		return sent;
	}
}
