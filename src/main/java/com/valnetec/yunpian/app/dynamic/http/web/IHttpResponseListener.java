/*
 * Callbacks for two request stages: reply received, then body parsed.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

public interface IHttpResponseListener {
	/**
	 * 数据发送后收到响应通知此接口方法，此时状态码和Header已经解析成功
	 */
	public void onReceiveResponseSucceed();
	
	/**
	 * 响应实体解析成功时通知
	 */
	public void onParseResponseSucceed();
}
