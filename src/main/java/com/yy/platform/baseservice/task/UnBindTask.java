/*
 * Sends an unbind request (URI 12) naming a service and a session id, and decodes a reply of
 * context, result code and message. The request is pushed before the base seqId and options, and
 * both outcomes reach the callback through the handler, on its thread.
 */
package com.yy.platform.baseservice.task;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.IRPCChannel;
import com.yy.platform.baseservice.marshal.MarshalObject;

import java.nio.ByteBuffer;

public class UnBindTask extends AbstractTask<UnBindTask.ResponseParam> {

    public static final long URI = 12;
    private RequestParam request;
    public UnBindTask(int seqId, RequestParam request,
                      IRPCChannel.RPCCallback<ResponseParam> callback, Bundle opts, Handler handler) {
        super(URI, seqId, callback, opts, handler);

        this.request = request;
    }

    @Override
    public byte[] marshall() {
        // Must come before super.marshall, which appends seqId and options after the request.
        pushMarshallable(request);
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
                // The response here is the one unmarshall stored, read at the time the runnable
                // runs.
                callback.onSuccess(seqId, response);
            }
        });
    }

    @Override
    public void onResponseFail(final int seqId, final int resCode) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the decoded response; without one (a timeout or network error) code 0 and no message.
                callback.onFail(seqId, resCode, (response != null) ? response.mResCode : 0,
                        new Exception((response != null) ? response.mResMsg : null));
            }
        });
    }

    public static class RequestParam extends MarshalObject {

        private long sessionId;
        private String serviceName;

        public RequestParam(String serviceName, long sessionId) {
            // A null name becomes "" because marshall calls getBytes() on it.
            this.serviceName = ((serviceName != null) ? serviceName : "");
            this.sessionId = sessionId;
        }

        public void marshall(ByteBuffer out) {
            super.marshall(out);

            // The name goes first, in the default charset, then the session id through pushInt64.
            pushBytes(serviceName.getBytes());
            pushInt64(sessionId);
        }

    }

    public static class ResponseParam extends MarshalObject {

        public int mResCode;
        public String mResMsg;
        public String mContext;

        public ResponseParam() {

        }

        @Override
        public void unmarshall(ByteBuffer payload) {

            super.unmarshall(payload);


            // Read in reply order: context, code, message; unlike BindTask's reply, no header map
            // follows.
            mContext = popString16("UTF-8");
            mResCode = popInt();
            mResMsg = popString16("UTF-8");
        }
    }
}
