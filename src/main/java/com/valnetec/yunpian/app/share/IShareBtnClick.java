/*
 * Callback that share dialogs use to report which button was tapped.
 */
package com.valnetec.yunpian.app.share;

import android.view.View;

public interface IShareBtnClick {

    public void onShareBtnClick(View v, Object... obj);

}
