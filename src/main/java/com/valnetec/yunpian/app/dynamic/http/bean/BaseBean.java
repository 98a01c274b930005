/*
 * Shared base class whose toString hands the whole object to LongLog.getObjectString, so every
 * subclass prints through that call.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.log.LongLog;

public class BaseBean {

	@Override
	public String toString() {
		return LongLog.getObjectString(this);
	}

}
