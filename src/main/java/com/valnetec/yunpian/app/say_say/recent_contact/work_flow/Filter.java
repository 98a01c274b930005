/*
 * Wraps an optional FilterInterface so callers can test a model without checking whether a filter
 * is present.
 */
package com.valnetec.yunpian.app.say_say.recent_contact.work_flow;

import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;

public class Filter {
	private FilterInterface mFilterListener;

	public Filter(FilterInterface filterInter) {
		this.mFilterListener = filterInter;
	}
	
	/**
	 * @Title: filter
	 * @return boolean [返回类型]
	 * @Description: 过滤用户
	 */
	public boolean filter(BaseModel model) {
		// With no filter set, every model passes.
		return mFilterListener == null ? true : mFilterListener.filter(model);
	}
}
