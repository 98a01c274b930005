package com.valnetec.yunpian.app.say_say.recent_contact.model;

import java.util.Comparator;

/**
 * Raw comparator: both arguments must be BaseModel, or the casts throw ClassCastException.
 */
public class ModelSort implements Comparator {
	/**
	 * @param o model
	 * @param t model
	 * @return 比较顺序号, 时间越新越靠前
	 * @throws ClassCastException
	 */
	@Override
	public int compare(Object o, Object t) {
		int rc = 0;
		BaseModel modelO = (BaseModel) o;
		BaseModel modelt = (BaseModel) t;
		// Newest first. Times 2000 and 1000 give -1, so the 2000 row sorts ahead; equal times give
		// 0.
		if (modelO.getTime() > modelt.getTime()) {
			rc = -1;
		} else if (modelO.getTime() < modelt.getTime()) {
			rc = 1;
		}
		return rc;
	}
}
