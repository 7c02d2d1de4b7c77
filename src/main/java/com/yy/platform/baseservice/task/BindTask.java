/*
 * Builds a bind request (URI 11) from a session id, a payload and an optional context key, extras
 * and device type, and decodes the reply into a context, a result code, a message and server
 * headers. Both outcomes are posted to the handler, so the callback runs on that handler's thread
 * and reads whatever response unmarshall stored.
 */
package com.yy.platform.baseservice.task;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.IRPCChannel;
import com.yy.platform.baseservice.marshal.MarshalObject;

import java.nio.ByteBuffer;
import java.util.Map;

public class BindTask extends AbstractTask<BindTask.ResponseParam>{

	public static final long URI = 11;
	private RequestParam request;

	public BindTask(int seqId, RequestParam request,
			IRPCChannel.RPCCallback<ResponseParam> callback, Bundle opts, Handler handler) {
		super(URI, seqId, callback, opts, handler);
		this.request = request;
	}
	
	public byte[] marshall() {
		// The request is pushed first, before the base class adds seqId and options.
		pushMarshallable(request);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer) {
		super.unmarshall(buffer);
		// Left null if unmarshall is never called; the fail callback then reports code 0 and no message.
		response = (ResponseParam) popMarshallable(ResponseParam.class);
	}

	@Override
	public void onResponseSuccess(final int seqId, final int ts) {
		// Posting defers the callback to the handler's thread; response is read when the runnable
		// runs, not when this method is called.
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(seqId, response);
			}
		});
	}

	@Override
	public void onResponseFail(final int seqId, final int resCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// resCode comes from the caller, while mResCode and mResMsg come from the decoded
				// response, or are 0 and null when none was decoded (a timeout or network error).
				callback.onFail(seqId, resCode, (response != null) ? response.mResCode : 0,
						new Exception((response != null) ? response.mResMsg : null));
			}
		});
	}

	public static class RequestParam extends MarshalObject {
		private long sessionId;
		private byte[] payload;

		/**
		 * Neither of the first two constructors sets contextKey or extras, so they keep "" and
		 * null.
		 */
		public RequestParam(long sessionId, byte[] payload) {
			this.sessionId = sessionId;
			this.payload = payload;
			this.deviceType = 0;
		}

		public RequestParam(long sessionId, byte[] payload, int deviceType) {
			this.sessionId = sessionId;
			this.payload = payload;
			this.deviceType = deviceType;
		}

		/**
		 * Only the first nonzero value takes effect: setSeqId(5) on a fresh object stores 5, and a
		 * later setSeqId(9) leaves 5; a call with 0 changes nothing, since 0 is the unset value.
		 */
		public void setSeqId(long reqSeqId) {
			//已经设置了值的不允许再设置
			if ( requestSeqId == 0 ) {
				requestSeqId = reqSeqId;
			}
		}
		
		public void marshall(ByteBuffer out) {
			super.marshall(out);
			// Fields are pushed in this fixed order, which the receiver must read back in the same
			// order; contextKey is encoded by getBytes() in the default charset.
			pushBytes(contextKey.getBytes());
			pushInt64(sessionId);
			pushBytes(payload);
			pushInt64(requestSeqId);
			pushMap(extras, String.class);
			pushInt(deviceType);
		}

		public RequestParam(String contextKey, long sessionId, byte[] payload, long requestSeqId,
				Map<String, String> extras) {
			// A null key becomes "" because marshall calls getBytes() on it.
			if (contextKey == null) {
				contextKey = "";
			}
			
			this.contextKey = contextKey;
			this.sessionId = sessionId;
			this.payload = payload;
			this.requestSeqId = requestSeqId;
			this.extras = extras;
			this.deviceType = 0;
		}
		
		// default contextKey is ""
		private String contextKey = "";
		private long requestSeqId = 0;
		private Map<String, String> extras;
		private int deviceType;
	}

	public static class ResponseParam extends MarshalObject {

		public int mResCode;
		public String mResMsg;
		public String mContext;
		public Map<String, String> mServerHeaders;

		@Override
        public void unmarshall(ByteBuffer payload) {
			super.unmarshall(payload);
			
			mContext = popString16("UTF-8");
			mResCode = popInt();
			mResMsg = popString16("UTF-8");
			mServerHeaders = popMap(String.class, String.class);
		}
	}
}
