/*
 * Sends a request (URI 1) holding an arg type and up to two string maps; which map receives args
 * depends on arg. There is no unmarshall override, so response is never filled, and both outcome
 * handlers do nothing.
 */
package com.yy.platform.baseservice.task;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.IRPCChannel;
import com.yy.platform.baseservice.marshal.MarshalObject;

import java.nio.ByteBuffer;
import java.util.Map;

public class RequestDefaultArgs extends AbstractTask<RequestDefaultArgs.ResponseParam>{

	public static final long URI = 1;
	private RequestParam request;
	
	public RequestDefaultArgs(int seqId, IRPCChannel.RPCCallback<ResponseParam> callback, Bundle opts, Handler handler, int arg, Map<String, String> args) {
		super(URI, seqId, callback, opts, handler);
		
		request = new RequestParam(arg);
		// arg is compared with ==, not as bit flags: 1 fills args1, 2 fills args2, and 4 or a
		// combination such as 3 fills neither, leaving argType the only field set.
		if ( arg == ArgsSet.ARG1 ) {
			request.args1 = args;
		} else if ( arg == ArgsSet.ARG2 ) {
			request.args2 = args;
		}
	}
	
	@Override
    public byte[] marshall() {
		pushMarshallable(request);
        return super.marshall();
    }
	
	@Override
	public void onResponseSuccess(int seqId, int ts) {
	}

	@Override
	public void onResponseFail(int seqId, int resCode) {
	}

	public static final class ArgsSet {
		public static final int ARG1 = 1; // 0x0001
		public static final int ARG2 = 1 << 1; // 0x0002
		public static final int ARG3 = 1 << 2; // 0x0004
	}

	protected static class RequestParam extends MarshalObject {

		protected RequestParam(int argType) {
			this.argType = argType;
		}

		private int argType;
		private Map<String, String> args1;
		private Map<String, String> args2;

		@Override
		public void marshall(ByteBuffer out) {
			super.marshall(out);
			// argType precedes both maps, and both maps are pushed whatever argType is.
			pushInt(argType);
			pushMap(args1, String.class);
			pushMap(args2, String.class);
		}

	}

	protected static class ResponseParam extends MarshalObject {

		public ResponseParam() {

		}

		@Override
        public void unmarshall(ByteBuffer payload)
		{
			super.unmarshall(payload);

		}
	}
}
