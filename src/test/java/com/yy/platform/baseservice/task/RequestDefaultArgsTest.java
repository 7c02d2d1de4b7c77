/*
 * Checks which of two maps the default-args task fills for each ArgsSet value. It reads the int
 * the task sends, both maps, then the task id 9 and empty options, all under URI 1.
 */
package com.yy.platform.baseservice.task;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestDefaultArgsTest {

	@Test
	public void argsSetPicksTheMapThatIsFilled() {
		Map<String, String> args = Collections.singletonMap("k", "v");
		Map<String, String> none = Collections.emptyMap();
		// ARG1 puts the args in the first map and ARG2 in the second, and the int sent is 1 and 2
		// respectively.
		assertEquals(Arrays.asList(1, args, none), sent(RequestDefaultArgs.ArgsSet.ARG1, args));
		assertEquals(Arrays.asList(2, none, args), sent(RequestDefaultArgs.ArgsSet.ARG2, args));
		// For ARG3 the test expects the int 4 and both maps empty, so the given args are not sent
		// at all.
		assertEquals(Arrays.asList(4, none, none), sent(RequestDefaultArgs.ArgsSet.ARG3, args));
	}

	private static List<Object> sent(int arg, Map<String, String> args) {
		RequestDefaultArgs task = new RequestDefaultArgs(9, new Calls<RequestDefaultArgs.ResponseParam>(), null,
				new Handler(Looper.getMainLooper()), arg, args);
		ByteBuffer body = Wire.body(task.marshall(), 1);
		List<Object> fields = Arrays.asList(body.getInt(), Wire.readMap(body), Wire.readMap(body));
		Wire.assertSeqIdAndNoOptions(body, 9);
		return fields;
	}
}
