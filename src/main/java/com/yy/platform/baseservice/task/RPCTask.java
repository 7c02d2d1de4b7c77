/*
 * Carries a general call (URI 10) naming a server, a function, a protocol type and request data,
 * plus a context, two header maps and a trace id, and decodes a reply with result code, message,
 * names, data, headers and trace id. Each constructor sets only one of callback and traceCallback.
 * The posted handlers check callback first, so a plain callback takes precedence, and the trace
 * variant also receives the trace id read from the response.
 */
package com.yy.platform.baseservice.task;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.IRPCChannel;
import com.yy.platform.baseservice.marshal.MarshalObject;

import java.nio.ByteBuffer;
import java.util.Map;

public class RPCTask extends AbstractTask<RPCTask.ResponseParam> {
	
	public static final long URI = 10;
	private RequestParam request;
	
	public RPCTask(int seqId, RequestParam request, IRPCChannel.RPCCallback<ResponseParam> callback, 
			      Bundle opts, Handler handler) {
		super(URI, seqId, callback, opts, handler);
		
		this.request = request;
	}

	public RPCTask(int seqId, RequestParam request, IRPCChannel.RPCCallbackWithTrace<ResponseParam> traceCallback, 
			Bundle opts, Handler handler) {
		super(URI, seqId, traceCallback, opts, handler);
		
		this.request = request;
	}
	
	public byte[] marshall() {
		// marshallResult records the request push, though AbstractTask.marshall then overwrites it
		// with the result of the options push.
		marshallResult = pushMarshallable(request);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buffer) {
		super.unmarshall(buffer);
		response = (ResponseParam) popMarshallable(ResponseParam.class);
	}
	
	@Override
	public void onResponseSuccess(final int seqId, final int ts) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The plain callback wins if both are set; the trace callback is also given
				// response.mTraceId.
				if ( callback != null ) {
					callback.onSuccess(seqId, response);
				} else if ( traceCallback != null ) {
					traceCallback.onSuccess(seqId, response.mTraceId, response);
				}
			}
		});
	}

	@Override
	public void onResponseFail(final int seqId, final int resCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				if ( callback != null ) {
					callback.onFail(seqId, resCode, (response != null) ? response.mResCode : 0,
					new Exception((response != null) ? response.mResMsg : null));
				} else if ( traceCallback != null ) {
					// The trace id comes from the response, not from the request; it is null, the code
					// 0 and the message null when no response was decoded (a timeout or disconnect).
					traceCallback.onFail(seqId, (response != null) ? response.mTraceId : null, resCode,
							(response != null) ? response.mResCode : 0,
							new Exception((response != null) ? response.mResMsg : null));
				}
				
			}
		});
	}

	public static class ResponseParam extends MarshalObject {

		public int mResCode;
		public String mResMsg;

		public String mServerName;
		public String mFuncName;
		public String mProtoType;
		public byte[] mResponseData;
		public String mBusinessContext;
		public Map<String, String> mServerHeaders;
		public String mTraceId;
		
		@Override
		public void unmarshall(ByteBuffer payload) {
			super.unmarshall(payload);

			// Pops follow the reply's field order; mResponseData alone uses popBytes32, matching
			// pushBytes32 on the request side.
			mBusinessContext = popString16("UTF-8");
			mResCode = popInt();
			mResMsg = popString16("UTF-8");
			mServerName = popString16("UTF-8");
			mFuncName = popString16("UTF-8");
			mProtoType = popString16("UTF-8");
			mResponseData = popBytes32();
			mServerHeaders = popMap(String.class, String.class);
			mTraceId = popString16("UTF-8");
		}
	}

	public static class RequestParam extends MarshalObject {
		/**
		 * Every string field starts as "" and is kept non-null because marshall calls getBytes()
		 * on each.
		 */
		private String serverName = "";
		private String funcName = "";
		private String protoType = "";
		private byte[] requestData = "".getBytes();
		private String businessContext = "";
		private Map<String, String> serverHeaders;
		private Map<String, String> clientHeaders;
		private String traceId = "";

		/**
		 * serverName, businessContext and traceId keep their "" defaults, and both header maps
		 * stay null.
		 */
		public RequestParam(String funcName,
				String protoType, byte[] requestData) {

			if (funcName == null) {
				this.funcName = "";
			} else {
				this.funcName = funcName;
			}

			if (protoType == null) {
				this.protoType = "";
			} else {
				this.protoType = protoType;
			}
			this.requestData = requestData;
		}

		public RequestParam(String serverName, String funcName,
				String protoType, byte[] requestData,
				String businessContext,
				Map<String, String> serverHeaders,
				Map<String, String> clientHeaders,
				String traceId
				) {

			this.serverName = ((serverName != null) ? serverName : "");
			this.funcName = ((funcName != null) ? funcName : "");
			this.protoType = ((protoType != null) ? protoType : "");
			this.requestData = requestData;
			this.businessContext = ((businessContext != null) ? businessContext
					: "");
			this.serverHeaders = serverHeaders;
			this.clientHeaders = clientHeaders;
			this.traceId = ((traceId != null) ? traceId : "");

		}

		/**
		 * Null or empty input is ignored, and an id already set wins: built with "" and then
		 * setTraceId("abc") gives "abc", and a later setTraceId("xyz") keeps "abc".
		 */
		public void setTraceId(String traceId) {
			if ( traceId == null || traceId.isEmpty() ) {
				return;
			}
			
			if ( this.traceId == null || this.traceId.isEmpty() ) {
				this.traceId = traceId;
			}
		}
		
		@Override
		public void marshall(ByteBuffer out) {
			super.marshall(out);

			// Strings are encoded by getBytes() in the default charset, while the reply's strings
			// are decoded as UTF-8.
			pushBytes(serverName.getBytes());
			pushBytes(funcName.getBytes());
			pushBytes(protoType.getBytes());
			pushBytes32(requestData);
			pushBytes(businessContext.getBytes());
			pushMap(serverHeaders, String.class);
			pushMap(clientHeaders, String.class);
			pushBytes(traceId.getBytes());
		}

	}
}
