package com.valnetec.yunpian.app.say_say.recent_contact.control;

/**
 * Implemented by the screen; flows call it when their watched provider data changes.
 */
public interface DataListener {
	/**
	 * @Title: onChange
	 * @return void [返回类型]
	 * @Description: 当信息栏数据变动时, 及时刷新
	 */
	void onChange();
}
