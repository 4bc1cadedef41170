/*
 * Carries an int RPC state; a new instance has type INVALID and state 0, and each stays that way
 * until set separately.
 */
package com.jalvofen.ipc.event;

public class RPCStateMessageEvent {

    public enum EVENT_TYPE {
        INVALID,
        TYPE_RPC_STATE
    }

    private EVENT_TYPE mEventType = EVENT_TYPE.INVALID;

    private int mRPCState;

    public RPCStateMessageEvent() {

    }

    public int getRPCState() {
        return mRPCState;
    }

    public void setRPCState(int RPCState) {
        mRPCState = RPCState;
    }

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }
}
