/*
 * Stand-in for the com.android.http Volley wrapper, written from the app's callers: holds the app-
 * wide Volley request queue; each init replaces it with a new one for the given context.
 */
package com.android.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
	private static final RequestManager sInstance = new RequestManager();

	private RequestQueue mRequestQueue;

	public static RequestManager getInstance() {
		return sInstance;
	}

	public synchronized void init(Context context) {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public synchronized RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
