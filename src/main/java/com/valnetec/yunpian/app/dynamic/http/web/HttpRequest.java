/*
 * Carries the headers and optional body of one outgoing request; HttpConnectionHelper copies every
 * header onto the OkHttp request and reads the entity only for POST.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class HttpRequest {

	protected List<Header> mHeaders;
	protected HttpEntity mEntity;

	/**
	 * 添加Header，根据两个参数的名称及值创建一个Header添加到请求中
	 * @param name Header的名称
	 * @param value Header的值
	 */
	public void addHeader(String name, String value){
		// The list is created on the first add, so getHeaders returns null for a request with no
		// headers.
		if(mHeaders==null){
			mHeaders = new LinkedList<Header>();
		}
		
		mHeaders.add(new BasicHeader(name, value));
	}
	
	/**
	 * 获取请求中可用的所有Header
	 */
	public List<Header> getHeaders() {
		return mHeaders;
	}

	/**
	 * 设置Entity做为请求体设置到Http请求中
	 * @param entity 可用的自定义Entity标准接口，分为二进制或字符串两种数据
	 */
	public void setEntity(HttpEntity entity) {
		this.mEntity = entity;
	}
	/**
	 * 获取http请求实体
	 */
	public HttpEntity getEntity(){
		return mEntity;
	}
}
