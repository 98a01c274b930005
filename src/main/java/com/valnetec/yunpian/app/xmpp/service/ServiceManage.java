/*
 * Keeps a single lazily made instance that binds to XXService and caches the binder's service in
 * mService. Binding is asynchronous, so mService stays null until onServiceConnected runs, and a
 * getService call that starts a bind returns null. The instance registers itself as the service's
 * connection status callback, which only logs. serviceLogout and rmRoster act at once when the
 * service is bound. Otherwise they start a bind and retry once after 500 ms, and do nothing if it
 * is still unbound then.
 */
package com.valnetec.yunpian.app.xmpp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.xmpp.util.L;

/**
 * 管理xmpp服务功能
 *
 */
public class ServiceManage implements IConnectionStatusCallback {
   
	private static String TAG = ServiceManage.class.getName();
    /**
     * Made on the first getInstance call. Making it also starts a bind.
     */
    private static ServiceManage mServiceManage;
    private XXService mService;//xmpp主服务，连接管理等
	
	/**
	 * Binds at once through the application's base context.
	 */
	public ServiceManage(){
		Context context = YunPianApplication.getApplication().getBaseContext();
		getService(context);
	}
	
	/**
	 * 获取唯一管理实例
	 * @return
	 */
    public static ServiceManage getInstance() {
        if (mServiceManage == null) {
            mServiceManage = new ServiceManage();
        }
        return mServiceManage;
    }
    
    /**
     * 判断服务是否运行
     * @param context
     * @return
     */
    public boolean isServiceRunning(Context context){
    	return XXService.isWorked(context);
    }
    
    /**
     * 获取xmpp服务
     * @param context
     * @param withJID
     * @return
     */
	public XXService getService(Context context, String withJID) {
		// Returns whatever is cached, which may still be null right after the bind starts.
		if (mService == null) {
			bindXMPPService(context, withJID);
		}
		return mService;
	}
	
	/**
	 * 获取xmpp服务
	 * @param context
	 * @return
	 */
	public XXService getService(Context context) {
		if (mService == null) {
			bindXMPPService(context);
		}
		return mService;
	}
	
	/**
	 * 绑定服务
	 * @param context
	 */
    private void bindXMPPService(Context context) {
    	Intent mServiceIntent = new Intent(context, XXService.class);//实例化XXservice
    	context.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);//绑定服务
    }
    
    /**
     * 绑定服务
     * @param context
     * @param withJabberID
     */
    private void bindXMPPService(Context context, String withJabberID) {
		Intent mServiceIntent = new Intent(context, XXService.class);
		// The JID string is parsed as a URI and set as the intent data, so the service's onBind
		// receives it.
		Uri chatURI = Uri.parse(withJabberID);//解析发起聊天uri
		mServiceIntent.setData(chatURI);
		context.bindService(mServiceIntent, mServiceConnection,Context.BIND_AUTO_CREATE);
	}
    
    /**
     * 解绑定服务
     * @param context
     */
    public void unbindXmppService(Context context){
   	 	// Unbinding when nothing is bound throws IllegalArgumentException, which is caught and
   	 	// logged.
   	 	try{
   	 		context.unbindService(mServiceConnection);
   		}catch (IllegalArgumentException e) {
   			L.e(getClass(),"Service wasn't bound!");
   		}
    }
    
    /**
     * 服务连接监听
     */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast needs the service to run in the same process and return an XXBinder.
			mService = ((XXService.XXBinder) service).getService();
			// 注册连接状态监听
			mService.registerConnectionStatusCallback(ServiceManage.this); 
			if(!mService.isAuthenticated()){
			}
			Log.d(TAG, "onServiceConnected mService " + mService);
		}
		public void onServiceDisconnected(ComponentName className) {
			// Clearing mService makes the next getService call bind again.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	
	/**
	 * 连接发生改变的回调
     * @param connectedState 状态code
     * @param reason 原因
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		Log.d(TAG, "connectionStatusChanged: "+connectedState+"; reason:"+reason);
	}

	/**
	 * xmpp服务注销
	 */
	public void serviceLogout(){
		Log.d(TAG, "mService: "+mService);
		if(mService != null){
			// Calls the service's onDestroy directly on the cached instance.
			mService.onDestroy();
		}else{
			Context context = YunPianApplication.getApplication().getBaseContext();
			getService(context);
			// new Handler() uses the calling thread's Looper, so these methods must run on a
			// thread that has one.
			Handler handler = new Handler();  
			handler.postDelayed(new Runnable() {  
				  
		            @Override  
		            public void run() {  
		            	if(mService != null){
		        			mService.onDestroy();
		        			Log.d(TAG, "serviceLogout:");
		        		}  
		            }  
		        }, 500);
		}
	}
	
	/**
	 * Same bind-and-retry pattern as serviceLogout. rosterJID is final so the delayed Runnable can
	 * use it.
	 */
	public void rmRoster(final String rosterJID){
		Log.d(TAG, "rmRoster: "+mService);
		if(mService != null){
			mService.removeRosterItem(rosterJID);
		}else{
			Context context = YunPianApplication.getApplication().getBaseContext();
			getService(context);
			Handler handler = new Handler();  
			handler.postDelayed(new Runnable() {  
				  
		            @Override  
		            public void run() {  
		            	if(mService != null){
		        			mService.removeRosterItem(rosterJID);
		        		}  
		            }  
		        }, 500);
		}
	}
	
	public void setService(XXService xxService) {
		// A service that is already set and authenticated is kept; otherwise the given one
		// replaces it.
		if (this.mService == null || !(this.mService.isAuthenticated())) {
			this.mService = xxService;
		}
	}
}
