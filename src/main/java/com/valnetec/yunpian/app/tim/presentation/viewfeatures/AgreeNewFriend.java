/*
 * View contract with one hook for moving on to a profile screen.
 */
package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

public interface AgreeNewFriend extends MvpView {
    void jumpIntoProfileActicity();
}
