/*
 * Provides a synchronized init hook that does nothing with the given Context.
 */
package com.valnetec.yunpian.app.dynamic.http.providers;

import android.content.Context;

/**
 * 初始化<br/>
 * <br/>
 * 
 */
public class InitProvider extends BaseProvider {

	public synchronized void init(final Context context) {
	}
}
