/*
 * Checks that an RPC task writes its request under URI 10, followed by its task id and empty
 * options. It also checks how the task answers the plain and the traced callback before and after
 * a reply is unmarshalled. One reply packet and one Calls object serve all the tests. The plain
 * and traced fields are that same object seen through each callback interface, and the interface
 * given to the task picks the form it calls.
 */
package com.yy.platform.baseservice.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.yy.platform.baseservice.IRPCChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RPCTaskTest {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Calls<RPCTask.ResponseParam> calls = new Calls<RPCTask.ResponseParam>();
	private final IRPCChannel.RPCCallback<RPCTask.ResponseParam> plain = calls;
	private final IRPCChannel.RPCCallbackWithTrace<RPCTask.ResponseParam> traced = calls;

	/**
	 * Fields in ResponseParam's pop order: business context, code 404, message, server, function,
	 * proto type, 32-bit-prefixed data, server headers and trace id.
	 */
	private final byte[] reply = new Wire(RPCTask.URI).string("biz").int32(404).string("not found")
			.string("server").string("func").string("pb").bytes32(new byte[] {7, 8})
			.map(Collections.singletonMap("sh", "sv")).string("trace-srv").marshall();

	@Test
	public void callMarshallsRequestAndAnswersThePlainCallback() {
		RPCTask.RequestParam request = new RPCTask.RequestParam("server", "func", "pb", new byte[] {1, 2, 3},
				"biz", Collections.singletonMap("h", "v"), null, "trace-1");
		RPCTask task = new RPCTask(5, request, plain, null, handler);

		ByteBuffer body = Wire.body(task.marshall(), 10);
		// The second map goes out empty because the request was given null for it.
		assertEquals(Arrays.asList("server", "func", "pb", "[1, 2, 3]", "biz", Collections.singletonMap("h", "v"),
				Collections.emptyMap(), "trace-1"), requestFields(body));
		Wire.assertSeqIdAndNoOptions(body, 5);

		// Before any reply, the failure carries server code 0 and a null message.
		task.onResponseFail(5, 1);
		shadowOf(Looper.getMainLooper()).idle();
		task.unmarshall(reply);
		task.onResponseSuccess(5, 0);
		task.onResponseFail(5, 2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("fail 5 1 0 null", "success 5", "fail 5 2 404 not found"), calls.lines);
		RPCTask.ResponseParam response = calls.response;
		assertEquals("biz", response.mBusinessContext);
		assertEquals("server", response.mServerName);
		assertEquals("func", response.mFuncName);
		assertEquals("pb", response.mProtoType);
		assertArrayEquals(new byte[] {7, 8}, response.mResponseData);
		assertEquals(Collections.singletonMap("sh", "sv"), response.mServerHeaders);
	}

	@Test
	public void traceCallbackGetsTheReplysTraceId() {
		RPCTask task = new RPCTask(6, new RPCTask.RequestParam("func", "pb", new byte[0]), traced, null, handler);
		task.onResponseFail(6, 1);
		shadowOf(Looper.getMainLooper()).idle();
		task.unmarshall(reply);
		task.onResponseSuccess(6, 0);
		task.onResponseFail(6, 2);
		shadowOf(Looper.getMainLooper()).idle();

		// The trace id is null before the reply and "trace-srv", taken from the reply, after it,
		// for both success and failure.
		assertEquals(Arrays.asList("fail 6 null 1 0 null", "success 6 trace-srv",
				"fail 6 trace-srv 2 404 not found"), calls.lines);
	}

	@Test
	public void requestSendsNullsAsEmptyAndKeepsTheFirstTraceId() {
		RPCTask.RequestParam unset = new RPCTask.RequestParam(null, null, new byte[0]);
		// Null and empty trace ids are passed over, so "first" is kept and the later "second" does
		// not replace it.
		unset.setTraceId(null);
		unset.setTraceId("");
		unset.setTraceId("first");
		unset.setTraceId("second");
		// Null names, a null business context and null maps all go out as empty strings and empty
		// maps.
		assertEquals(Arrays.asList("", "", "", "[]", "", Collections.emptyMap(), Collections.emptyMap(), "first"),
				requestFields(Wire.body(new RPCTask(1, unset, plain, null, handler).marshall(), 10)));

		RPCTask.RequestParam nulls = new RPCTask.RequestParam(null, null, null, new byte[0], null, null, null, "given");
		// A trace id given to the constructor counts as already set, so "other" is ignored.
		nulls.setTraceId("other");
		assertEquals(Arrays.asList("", "", "", "[]", "", Collections.emptyMap(), Collections.emptyMap(), "given"),
				requestFields(Wire.body(new RPCTask(2, nulls, plain, null, handler).marshall(), 10)));
	}

	/** The request's fields in wire order, the request data as Arrays.toString. */
	private static List<Object> requestFields(ByteBuffer body) {
		String server = Wire.readString(body);
		String func = Wire.readString(body);
		String proto = Wire.readString(body);
		// The request data has a 32-bit length, unlike the 16-bit lengths on the strings.
		byte[] data = new byte[body.getInt()];
		body.get(data);
		return Arrays.asList(server, func, proto, Arrays.toString(data), Wire.readString(body), Wire.readMap(body),
				Wire.readMap(body), Wire.readString(body));
	}
}
