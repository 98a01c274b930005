package com.valnetec.yunpian.app.say_say.recent_contact.control;

import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;

import java.util.List;

/**
 * Receives the merged result of one startWorker pass.
 */
public interface LoadListener {
	/**
	 * @Title: loadFinish
	 * @param msgVector
	 * @return void [返回类型]
	 * @Description: 加载完成回调接口
	 */
	public void loadFinish(List<BaseModel> msgVector);
}
