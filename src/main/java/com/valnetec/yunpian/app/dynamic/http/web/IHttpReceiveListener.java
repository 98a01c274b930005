package com.valnetec.yunpian.app.dynamic.http.web;

/**
 * Async callback. Exactly one of onReceive or onError is called for each completed task.
 */
public interface IHttpReceiveListener {
	/**
	 * 请求失败时通知
	 */
	public void onError(Exception e);
	
	/**
	 * @param request 发出的请求，如果请求类型是自定义的，那么这里返回的也是自定义请求对象
	 * @param response 接收到的响应，如果响应类型是自定义的，那么这里返回的也是自定义响应对象
	 */
	public void onReceive(HttpRequest request, HttpResponse response);
}
