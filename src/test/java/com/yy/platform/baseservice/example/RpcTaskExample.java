/*
 * Builds an RPC task with a timeout and a retry list, marshals its request and prints the packet's
 * length and URI, then feeds it a reply packet and reports success. The callback runs only once
 * the main looper is drained. The reply's fields are pushed in the order RPCTask.ResponseParam
 * pops them, so a change to either order breaks the decode.
 */
package com.yy.platform.baseservice.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yy.platform.baseservice.IRPCChannel;
import com.yy.platform.baseservice.marshal.MarshalObject;
import com.yy.platform.baseservice.marshal.UriUtil;
import com.yy.platform.baseservice.task.RPCTask;
import com.yy.platform.baseservice.task.TaskOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * What a caller of the library does, and the server's part in one reply: an RPC call under URI 10.
 * Run it with: mvn -q test -Dtest=RpcTaskExample
 */
@RunWith(RobolectricTestRunner.class)
public class RpcTaskExample {

	/** The server's reply, its fields pushed in the order RPCTask.ResponseParam pops them. */
	static class Reply extends MarshalObject {
		/**
		 * setUri must come before marshall, which puts the total length and the URI ahead of
		 * everything pushed. Use a fresh Reply for each packet, since pushes accumulate in its
		 * buffer.
		 */
		byte[] packet(String businessContext, int resCode, String resMsg, byte[] responseData, String traceId) {
			setUri(UriUtil.toUri(RPCTask.URI));
			pushBytes(businessContext.getBytes(StandardCharsets.UTF_8));
			pushInt(resCode);
			pushBytes(resMsg.getBytes(StandardCharsets.UTF_8));
			pushBytes("echo".getBytes(StandardCharsets.UTF_8));
			pushBytes("hello".getBytes(StandardCharsets.UTF_8));
			pushBytes("text".getBytes(StandardCharsets.UTF_8));
			// The response data takes a 32-bit length, unlike the 16-bit lengths on the strings
			// around it.
			pushBytes32(responseData);
			pushMap(Collections.singletonMap("region", "local"), String.class);
			pushBytes(traceId.getBytes(StandardCharsets.UTF_8));
			return marshall();
		}
	}

	@Test
	public void rpcCall() {
		Bundle opts = new Bundle();
		opts.putLong(TaskOptions.OPT_TIMOUTTS, 3000);
		opts.putIntegerArrayList(TaskOptions.OPT_RETRYSTRATEGY, new ArrayList<Integer>(Arrays.asList(1000, 2000)));

		RPCTask.RequestParam request = new RPCTask.RequestParam("echo", "hello", "text",
				"hi".getBytes(StandardCharsets.UTF_8), "", null, null, "");
		IRPCChannel.RPCCallback<RPCTask.ResponseParam> callback = new IRPCChannel.RPCCallback<RPCTask.ResponseParam>() {
			@Override
			public void onSuccess(int reqId, RPCTask.ResponseParam response) {
				System.out.println("onSuccess reqId=" + reqId + " code=" + response.mResCode + " message="
						+ response.mResMsg + " data=" + new String(response.mResponseData, StandardCharsets.UTF_8)
						+ " traceId=" + response.mTraceId);
			}

			@Override
			public void onFail(int reqId, int sdkResCode, int srvResCode, Exception e) {
				System.out.println("onFail reqId=" + reqId + " sdk=" + sdkResCode + " srv=" + srvResCode + " "
						+ e.getMessage());
			}
		};
		RPCTask task = new RPCTask(1, request, callback, opts, new Handler(Looper.getMainLooper()));

		// The packet starts with its total byte count, the 8-byte header included, then the URI,
		// both little-endian, so these two reads print them in that order.
		ByteBuffer packet = ByteBuffer.wrap(task.marshall()).order(ByteOrder.LITTLE_ENDIAN);
		System.out.println("request packet: " + packet.getInt() + " bytes, URI " + packet.getInt());

		task.unmarshall(new Reply().packet("", 0, "ok", "hi to you".getBytes(StandardCharsets.UTF_8), "trace-42"));
		task.onResponseSuccess(1, 0);
		// Drains the main looper, which the task's Handler is bound to, so anything the task
		// posted to it, the callback included, runs before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
