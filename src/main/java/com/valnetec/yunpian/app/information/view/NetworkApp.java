/*
 * Application subclass that initializes the shared RequestManager and builds a Volley ImageLoader
 * over that request queue and imageCacheMap. Both onCreate and the private constructor do this
 * setup. getInstance lazily builds its own object through the constructor, because onCreate never
 * assigns mNetworkApp.
 */
package com.valnetec.yunpian.app.information.view;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.http.RequestManager;
import com.android.volley.toolbox.ImageLoader;

public class NetworkApp extends Application{
	private static final String TAG = NetworkApp.class.getName();
	private static  NetworkApp mNetworkApp = null;


	private ImageLoader sImageLoader = null;
	private final NetworkImageCache imageCacheMap = new NetworkImageCache();

	private NetworkApp(Context context){
		RequestManager.getInstance().init(context);
		sImageLoader = new ImageLoader(RequestManager.getInstance().getRequestQueue(),
				imageCacheMap);
	}

	/**
	 * Only the first call's context is used; later calls return the cached object whatever context
	 * they pass.
	 */
	public static NetworkApp getInstance(Context context){
		if(mNetworkApp==null){
			mNetworkApp = new NetworkApp(context);
		}
		return mNetworkApp;
	}

	public ImageLoader getImageLoader() {
		Log.d(TAG,"getImageLoader:"+sImageLoader);
		return sImageLoader;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		RequestManager.getInstance().init(this);
		sImageLoader = new ImageLoader(RequestManager.getInstance().getRequestQueue(),
				imageCacheMap);
		Log.d(TAG,"onCreate:"+sImageLoader);
	}
	
}
