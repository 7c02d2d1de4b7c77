/*
 * Records each callback as one line, in call order, and keeps the last successful response. One
 * object can serve as either callback type, and the traced forms add the trace id after the
 * request id.
 */
package com.yy.platform.baseservice.task;

import com.yy.platform.baseservice.IRPCChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a caller's callback that writes down each call it receives, one line a call.
 */
class Calls<T> implements IRPCChannel.RPCCallback<T>, IRPCChannel.RPCCallbackWithTrace<T> {
	final List<String> lines = new ArrayList<String>();
	T response;

	@Override
	public void onSuccess(int reqId, T response) {
		this.response = response;
		lines.add("success " + reqId);
	}

	@Override
	public void onFail(int reqId, int sdkResCode, int srvResCode, Exception e) {
		// e must not be null, since its message is read; a null message prints as "null".
		lines.add("fail " + reqId + " " + sdkResCode + " " + srvResCode + " " + e.getMessage());
	}

	@Override
	public void onSuccess(int reqId, String traceId, T response) {
		this.response = response;
		lines.add("success " + reqId + " " + traceId);
	}

	@Override
	public void onFail(int reqId, String traceId, int sdkResCode, int srvResCode, Exception e) {
		lines.add("fail " + reqId + " " + traceId + " " + sdkResCode + " " + srvResCode + " " + e.getMessage());
	}
}
