/*
 * Gives the push receiver a doAction hook that is handed each intent action string.
 */
package com.valnetec.yunpian.app.Jpush;

public class ActionProc {

    public void doAction(String action) {
    }
}
