/*
 * One method through which an implementer supplies an XXService instance.
 */
package com.valnetec.yunpian.app.xmpp;

import com.valnetec.yunpian.app.xmpp.service.XXService;

public interface FragmentCallBack {
	public XXService getService();
}
