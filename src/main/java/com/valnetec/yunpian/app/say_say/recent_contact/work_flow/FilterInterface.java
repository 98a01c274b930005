package com.valnetec.yunpian.app.say_say.recent_contact.work_flow;

import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;

/**
 * Return true when the model meets the filter.
 */
public interface FilterInterface {
	/**
	 * @Title: filter
	 * @return boolean [返回类型]
	 * @Description: 验证数据是否满足过滤要求
	 */
	public boolean filter(BaseModel model);
}
