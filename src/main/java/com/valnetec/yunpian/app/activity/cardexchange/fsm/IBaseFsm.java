/*
 * Reads the FSM state number and edits or decorates the intro text.
 */
package com.valnetec.yunpian.app.activity.cardexchange.fsm;

public interface IBaseFsm {

    int fsmState();

    /* modify intro content */
    void modifyContent(String content);

    String getShowContent(String content);
}
