package com.yy.platform.baseservice;

/**
 * The callbacks that a caller hands to a task; the caller implements them.
 */
public interface IRPCChannel {

	interface RPCCallback<T> {
		void onSuccess(int reqId, T response);

		/**
		 * sdkResCode is the library's code; srvResCode is the reply's code, 0 when no reply was
		 * read.
		 */
		void onFail(int reqId, int sdkResCode, int srvResCode, Exception e);
	}

	interface RPCCallbackWithTrace<T> {
		void onSuccess(int reqId, String traceId, T response);

		/**
		 * traceId is null until a reply has been read, then it is the reply's trace id.
		 */
		void onFail(int reqId, String traceId, int sdkResCode, int srvResCode, Exception e);
	}
}
