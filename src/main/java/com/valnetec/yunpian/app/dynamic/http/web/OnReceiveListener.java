package com.valnetec.yunpian.app.dynamic.http.web;

/**
 * Typed result callback. A failure reports an ErrorEnum instead of an exception.
 */
public interface OnReceiveListener<T> {
	/**
	 * 请求接口成功接收
	 * 
	 * @param t
	 *            结果对象
	 */
	public void onSucceed(T t);

	/**
	 * 请求接口失败
	 * 
	 * @param error
	 *            错误信息
	 */
	public void onError(ErrorEnum error);
}
