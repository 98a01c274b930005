package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.utils.OOOOO_I_am_a_Logger;

public class BaseBean {

	@Override
	public String toString() {
		// Every subclass inherits this, so printing any bean goes through getObjectString.
		return OOOOO_I_am_a_Logger.getObjectString(this);
	}

}
