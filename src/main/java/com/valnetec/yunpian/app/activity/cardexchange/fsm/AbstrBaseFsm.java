/*
 * Declares the role FSM operations: handling incoming request and response messages, applying the
 * user's agree or reject, and reporting whether the FSM is active or alive. It leaves IBaseFsm's
 * methods to the subclasses as well.
 */
package com.valnetec.yunpian.app.activity.cardexchange.fsm;

public abstract class AbstrBaseFsm implements IBaseFsm {

    public abstract void rcvReqMsg(int fromUserId);

    public abstract void rcvRespMsg(int fromUserId, int rslt);

    public abstract void doAgree();

    public abstract void doReject();

    public abstract boolean isInOperState();

    public abstract boolean isAlive();
}
