/*
 * Holds the status code, headers and raw body of one reply, which HttpConnectionHelper fills, and
 * offers JSON conversion of the body. Subclasses override parse, which the helper calls after
 * storing the body of a 200 reply.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.dynamic.http.web.exception.UnParseableResponseDataException;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpResponse {

	protected List<Header> mHeaders;//响应实体的Header集合
	protected byte[] mBytesEntity;//响应实体不解析的二进制实体对象
	protected int mStatusCode;//响应结果状态码
	
	/**
	 * 对响应实体进行解析时调用，需要实现解析接口并复写该方法
	 */
	public void parse() throws UnParseableResponseDataException {
	}

	/**
	 * Headers are appended, so a repeated name keeps every value; the list is created on first
	 * use.
	 */
	public void addHeader(String name, String value){
		if(mHeaders==null){
			mHeaders = new LinkedList<Header>();
		}
		
		mHeaders.add(new BasicHeader(name, value));
	}
	
	/**
	 * 设置响应Header
	 */
	public void setHeaders(List<Header> headers) {
		this.mHeaders = headers;
	}

	/**
	 * 获取响应Header数据
	 */
	public List<Header> getHeaders() {
		return mHeaders;
	}

	/**
	 * 设置响应实体类，请配合自定义Response对象使用
	 */
	public void setBytesEntity(byte[] entity) {
		this.mBytesEntity = entity;
	}

	/**
	 * 获取响应实体类，请配合自定义Response对象使用
	 */
	public byte[] getBytesEntity() {
		return mBytesEntity;
	}
	
	/**
	 * 获取响应状态码
	 */
	public int getStatusCode() {
		return mStatusCode;
	}

	/**
	 * 设置响应状态码
	 */
	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	public String getJson() {
		// Decodes with the platform default charset, and returns null when no body was stored, as
		// for non-200 replies.
		return mBytesEntity == null ? null : new String(mBytesEntity);
	}
	
	public <T> T toModel(Class<T> claz) throws Exception {
		// Both conversions hand the decoded text to JsonUtil; toModelList takes a Type so that
		// generic list types can be described.
		return JsonUtil.fromJson(getJson(), claz);
	}
	
	public <T> T toModelList(Type claz) throws Exception {
		return JsonUtil.fromJson(getJson(), claz);
	}
}
