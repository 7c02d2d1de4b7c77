/*
 * Sends a broadcast group request (URI 13) naming a group, a list of user group types and an
 * operation byte, and decodes a reply of context, result code and error message. As in the other
 * tasks, the request is pushed before the base seqId and options, and results reach the callback
 * through the handler.
 */
package com.yy.platform.baseservice.task;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.IRPCChannel;
import com.yy.platform.baseservice.marshal.MarshalObject;
import com.yy.platform.baseservice.utils.UserGroupType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BroadSubOrUnSubTask extends AbstractTask<BroadSubOrUnSubTask.ResponseParam> {

    public static final long URI = 13;
    private RequestParam request;
    public BroadSubOrUnSubTask(int seqId, RequestParam request,
                         IRPCChannel.RPCCallback<ResponseParam> callback, Bundle opts, Handler handler) {
        super(URI, seqId, callback, opts, handler);

        this.request = request;
    }

    @Override
    public byte[] marshall() {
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
                // Runs on the handler's thread with the response that unmarshall stored.
                callback.onSuccess(seqId, response);
            }
        });
    }

    @Override
    public void onResponseFail(final int seqId, final int resCode) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a decoded response the inner code is 0 and the exception message null;
                // otherwise the message comes from mErrMsg.
                callback.onFail(seqId, resCode, (response != null) ? response.mResCode : 0,
                        new Exception((response != null) ? response.mErrMsg : null));
            }
        });
    }

    public static class RequestParam extends MarshalObject {

        private ArrayList<UserGroupType> groupTypes;
        private String groupName;
        private byte opType;

        public RequestParam(String groupName, ArrayList<UserGroupType> groupTypes, byte opType) {

            this.groupName = groupName;
            this.groupTypes = groupTypes;
            this.opType = opType;
        }

        public void marshall(ByteBuffer out) {
            super.marshall(out);

            // groupName is encoded by getBytes() in the default charset, then the group types go
            // as a UserGroupType collection, then the op byte; the reader must follow this order.
            pushBytes(groupName.getBytes());
            pushCollection(groupTypes, UserGroupType.class);
            pushByte(opType);
        }

    }

    public static class ResponseParam extends MarshalObject {

        public int mResCode;
        public String mErrMsg;
        public String mContext;

        public ResponseParam() {

        }

        @Override
        public void unmarshall(ByteBuffer payload) {

            super.unmarshall(payload);


            // Reads context, code, then message in the order the reply carries them; reordering
            // these pops would misread every later field.
            mContext = popString16("UTF-8");
            mResCode = popInt();
            mErrMsg = popString16("UTF-8");
        }
    }
}
