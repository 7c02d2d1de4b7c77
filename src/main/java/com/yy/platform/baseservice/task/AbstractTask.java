/*
 * Base for the request tasks here: it sets the uri from a numeric constant and holds a sequence
 * id, the parsed options, one of two callback kinds and, later, the decoded response. A subclass's
 * marshall pushes its own request and then calls marshall here, which adds the seqId and options
 * before the final encode. A subclass's unmarshall fills response after the base decode.
 */
package com.yy.platform.baseservice.task;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.IRPCChannel;
import com.yy.platform.baseservice.marshal.MarshalObject;
import com.yy.platform.baseservice.marshal.UriUtil;

public abstract class AbstractTask<T extends MarshalObject> extends MarshalObject {
	protected int seqId;
	protected Handler handler;
	protected IRPCChannel.RPCCallbackWithTrace<T> traceCallback;
	protected IRPCChannel.RPCCallback<T> callback;
	protected TaskOptions.TaskOption options;
	protected T response;
	
	public AbstractTask(long uri, int seqId, IRPCChannel.RPCCallback<T> callback, Bundle opts, Handler handler) {
		setUri(UriUtil.toUri(uri));
		this.seqId = seqId;
		this.options = new TaskOptions.TaskOption(opts);
		this.callback = callback;
		this.handler = handler;
	}
	
	public AbstractTask(long uri, int seqId, IRPCChannel.RPCCallbackWithTrace<T> callback, Bundle opts, Handler handler) {
		setUri(UriUtil.toUri(uri));
		this.seqId = seqId;
		this.options = new TaskOptions.TaskOption(opts);
		this.traceCallback = callback;
		this.handler = handler;
	}
	
	public byte[] marshall() {
        pushInt(seqId);
        // marshallResult takes the result of the options push, replacing any value a subclass
        // stored before calling in.
        marshallResult = pushMarshallable(options);

        return super.marshall();
    }
	
	public void unmarshall(byte[] buffer) {
		super.unmarshall(buffer);
	}
	
	public abstract void onResponseSuccess(int seqId, int ts);
	
	public abstract void onResponseFail(int seqId, int resCode);
}
