package com.valnetec.yunpian.app.activity.cardexchange.fsm;

// receives the result of an fsm action.
public interface IDoFsmRslt {
    /**
     * True when an action went through, false when it was refused.
     */
    void doFsmState(boolean rslt);
}
