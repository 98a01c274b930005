/*
 * Holds a single count, num, tagged with the JSON key num.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class MagicBeanBalanceBean extends BaseBean {

	@JsonColunm(name = "num")
	public int num;

}
