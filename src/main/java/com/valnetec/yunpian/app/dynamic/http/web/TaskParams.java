/*
 * Plain holder for one request's context, listener, action, parameters and flags; error starts as
 * UNKNOWN.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import android.content.Context;

import java.util.HashMap;

public class TaskParams<T> {
	Context context;
	OnReceiveListener<T> listener;
	ErrorEnum error = ErrorEnum.UNKNOWN;

	int action;
	T t;
	HashMap<String, Object> nameValueMap;
	
	byte encryptMethod;
	Object[] tags;
	
	boolean isRetry;
	int[] picLength;
	byte[] picByte;
}
