/*
 * Sends HTTP GET and POST requests through OkHttp, either blocking on the caller's thread or in a
 * background task that retries. Every public get, post, getAsync and postAsync overload ends in
 * executeRequest or executeRequestAsync. Both first check for a connected network and then call
 * doExecuteRequest. The single shared instance holds the server URL, timeout, retry count and
 * default response class, so each setter affects every later call by any caller. doExecuteRequest
 * copies the status code and headers into the response object, and stores the body and calls parse
 * only for status 200.
 */
package com.valnetec.yunpian.app.dynamic.http.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnetec.yunpian.app.dynamic.http.async.PlusAsyncTask;
import com.valnetec.yunpian.app.dynamic.http.log.LongLog;
import com.valnetec.yunpian.app.dynamic.http.web.exception.HttpException;
import com.valnetec.yunpian.app.dynamic.http.web.exception.NetworkDisconnectedExecption;
import com.valnetec.yunpian.app.dynamic.http.web.exception.UnParseableResponseDataException;
import com.valnetec.yunpian.app.util.LogUtil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpConnectionHelper {
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static HttpConnectionHelper mHttpConnectionHelper;
	
	/**
	 * Number of attempts the async path makes before reporting an error; the constructor and
	 * setMaxConnectCount keep it at 3 or more.
	 */
	private int mConnectCount;
	/**
	 * Passed unchanged to YYHttpClient.newInstance for each request; it is 0 until setTimeOut is
	 * called.
	 */
	private int mTimeOut;
	/**
	 * Target for the overloads that take no url; it starts empty, so set it before using those
	 * overloads.
	 */
	private String mServerUrl="";
	
	private Class<? extends HttpRequest>  mRequestClass;//请求对象类
	/**
	 * Default response type that doExecuteRequest uses when a call passes no response class.
	 */
	private Class<? extends HttpResponse> mResponseClass;//响应对象类
	
	/**
	 * 设置用来使用的请求或响应类对象
	 * @param requestClass 请求类对象
	 * @param responseClass 响应类对象
	 */
	public void setClass(Class<? extends HttpRequest> requestClass,
			Class<? extends HttpResponse> responseClass){
		
		this.mRequestClass = requestClass;
		this.mResponseClass = responseClass;
	}
	
	private HttpConnectionHelper(){
		mConnectCount = 3;
	}
	
	/**
	 * Synchronized so that concurrent first calls still create just one instance.
	 */
	public static synchronized HttpConnectionHelper getInstance(){
		if(mHttpConnectionHelper==null){
			mHttpConnectionHelper=new HttpConnectionHelper();
		}
		
		return mHttpConnectionHelper;
	}
	
	/**
	 * 设置出错的情况下的重试次数，默认且最少为3
	 */
	public void setMaxConnectCount(int maxConnectCount){
		// Clamps the value to at least 3: for example, 1 becomes 3 while 5 stays 5.
		mConnectCount = maxConnectCount<3 ? 3 : maxConnectCount;
	}
	
	public void setServerUrl(String url){
		mServerUrl = url;
	}
	
	/**
	 * 设置timeOut
	 */
	public void setTimeOut(int timeOut){
		mTimeOut=timeOut;
	}
	
	/**
	 * 执行一条GET请求，不需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public HttpResponse get(Context context, HttpRequest httpRequest) throws NetworkDisconnectedExecption,
	UnParseableResponseDataException,IOException {
		return get(context, httpRequest, null);
	}
	
	/**
	 * 执行一条GET请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public HttpResponse get(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass)
	throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException {
		// Overloads without a url fall back to mServerUrl as it stands at call time.
		return get(context, mServerUrl, httpRequest, responseClass);
	}
	
	/**
	 * 执行一条GET请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public HttpResponse get(Context context, String url, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass)
	throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException {
		return executeRequest(context, url, httpRequest, "GET", responseClass);
	}
	
	/**
	 * 执行异步GET请求，不需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public void getAsync(Context context, HttpRequest httpRequest, IHttpReceiveListener listener){
		getAsync(context, httpRequest, null, listener);
	}
	
	/**
	 * 执行异步GET请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public void getAsync(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass, IHttpReceiveListener listener){
		getAsync(context, mServerUrl, httpRequest, responseClass, listener);
	}
	
	/**
	 * 执行异步GET请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public void getAsync(Context context, String url, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass, IHttpReceiveListener listener){
		executeRequestAsync(context, url, httpRequest, "GET", responseClass, listener);
	}
	
	/**
	 * 执行POST请求，不需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public HttpResponse post(Context context, HttpRequest httpRequest) throws NetworkDisconnectedExecption,
	UnParseableResponseDataException,IOException {
		return post(context, httpRequest, null);
	}
	
	/**
	 * 执行POST请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public HttpResponse post(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass)
	throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException {
		return post(context, mServerUrl, httpRequest, responseClass);
	}
	
	/**
	 * 执行POST请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public HttpResponse post(Context context, String url, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass)
	throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException {
		return executeRequest(context, url, httpRequest, "POST", responseClass);
	}
	
	/**
	 * 执行异步POST请求，不需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public void postAsync(Context context, HttpRequest httpRequest, IHttpReceiveListener listener) {
		postAsync(context, httpRequest, null, listener);
	}
	
	/**
	 * 执行异步POST请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public void postAsync(Context context, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass,
			IHttpReceiveListener listener) {
		
		postAsync(context, mServerUrl, httpRequest, responseClass, listener);
	}
	
	/**
	 * 执行异步POST请求，需设置自定义解析类，将使用和Http串一致的对象属性
	 */
	public void postAsync(Context context, String url, HttpRequest httpRequest, Class<? extends HttpResponse> responseClass,
			IHttpReceiveListener listener) {
		
		executeRequestAsync(context, url, httpRequest, "POST", responseClass, listener);
	}

	/**
	 * @param methodName 请求端的http方法，通常可以是POST，GET
	 * @param responseClass 自定义解析类，可以在其中实现自定义的解析方式
	 */
	public HttpResponse executeRequest(Context context, String url,
			HttpRequest httpRequest, String methodName, Class<? extends HttpResponse> responseClass) throws NetworkDisconnectedExecption, UnParseableResponseDataException,IOException {
		// A missing connected network, or a null context, fails here before any request is built;
		// this blocking path makes a single attempt and never retries.
		if(getNetworkStatus(context) == null){
			throw new NetworkDisconnectedExecption("Network Disconnected!");
		}

		// No progress listener is passed, so the IHttpResponseListener callbacks never fire on
		// this path.
		return doExecuteRequest(url, httpRequest, methodName, null, responseClass);
	}
	
	/**
	 * @param methodName 请求端的http方法，通常可以是POST，GET
	 * @param responseClass 自定义解析类，可以在其中实现自定义的解析方式
	 */
	public void executeRequestAsync(Context context, String url,
			HttpRequest httpRequest, String methodName, Class<? extends HttpResponse> responseClass, IHttpReceiveListener listener){
		
		if(getNetworkStatus(context) == null){
			// When a listener is given, it learns of the missing network directly on the calling
			// thread, and no task is started.
			if(listener!=null) listener.onError(new NetworkDisconnectedExecption("Network Disconnected!"));
		}else{
			// The task retries up to mConnectCount times and reports the outcome through
			// onProgressUpdate.
			new HttpRequsetTask().execute(
					null,
					url,
					httpRequest,
					listener,
					methodName,
					responseClass);
		}
	}

	/**
	 * Builds and runs one request synchronously and fills a fresh response object. Exceptions from
	 * OkHttp, from reading the body or from parse reach the caller, which lets the async task
	 * count a failed attempt.
	 */
	private HttpResponse doExecuteRequest(String url, HttpRequest httpRequest, String methodName, 
			IHttpResponseListener listener, Class<? extends HttpResponse> responseClass) throws IOException,
	UnParseableResponseDataException{
		HttpResponse resultResponse = null;
		
		try {
			// A per-call class takes precedence over the one from setClass. With neither, a plain
			// HttpResponse is used; its parse does nothing, so callers get only raw bytes and
			// headers. newInstance needs an accessible no-argument constructor.
			if(responseClass!=null){
				resultResponse=responseClass.newInstance();
			}else if(mResponseClass!=null){
				resultResponse=mResponseClass.newInstance();
			}else{
				LongLog.w("HttpConnectionHelper", "responseClass is null");
				
				resultResponse=new HttpResponse();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		LogUtil.d("doExecuteRequest" + url);
		try {
			Request.Builder builder = null;
			// Method names are compared exactly, so they must be the upper-case strings "POST" or
			// "GET".
			if ("POST".equals(methodName)) {
				final HttpEntity entity = httpRequest.getEntity();
				if (entity != null) {
					// The whole entity is read into memory and the body gets no media type, so any
					// Content-Type must come from the request's own headers.
					RequestBody body =RequestBody.create(null, EntityUtils.toByteArray(entity));
					
					builder = new Request.Builder().url(url).post(body);
				}else{
					builder = new Request.Builder().url(url);
				}
			}else if("GET".equals(methodName)){
				builder = new Request.Builder().url(url);
			}
			
			// A new client is obtained for every request, using the shared timeout.
			OkHttpClient client = YYHttpClient.newInstance(mTimeOut);
			
			// Request headers are optional; getHeaders stays null until addHeader is first called.
			if(httpRequest.getHeaders()!=null){
				for(Header header : httpRequest.getHeaders()){
					builder.addHeader(header.getName(), header.getValue());
				}
			}
			
			Request request = builder.build();
			
			// execute blocks until the reply arrives or an IOException is thrown.
			Response res = client.newCall(request).execute();
			if(res!=null && listener!=null){
				listener.onReceiveResponseSucceed();//响应成功
			}
			
			// The status code and all headers are copied for every reply, so non-200 responses
			// still carry them.
			final int statusCode = res.code();
			
			resultResponse.setStatusCode(statusCode);
			
			Headers headers = res.headers();
			int size = headers.size();
			// Iterating by index keeps repeated header names as separate entries, in their
			// original order.
			for(int i = 0; i < size; i++){
				String name = headers.name(i);
				String value = headers.value(i);
				resultResponse.addHeader(name, value);
			}
			
			// Only a 200 reply stores the body and runs parse; any other code, including other 2xx
			// codes, leaves the body null.
			if (statusCode == 200) {
				ResponseBody resBody = res.body();
				// bytes() reads the full body into memory and closes it.
				resultResponse.setBytesEntity(resBody.bytes());
				resultResponse.parse();
				
				if(listener!=null) listener.onParseResponseSucceed();//解析成功
			}else{
				// The unread body is closed so the connection is released.
				res.body().close();
				LongLog.e("HttpConnectionHelper", "server error: statusCode=" + statusCode);
			}
		} catch (Throwable e) {
			throw e;
		}

		return resultResponse;
	}
	
	/**
	 * Returns the first connected network among all those known, or null when none is connected or
	 * the context is null; callers only test for null.
	 */
	private NetworkInfo getNetworkStatus(Context context) {
		if (context != null) {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			for (NetworkInfo netWorkInfo : conMan.getAllNetworkInfo()) {
				if (netWorkInfo.isConnected()) {
					return netWorkInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Background worker for executeRequestAsync: doInBackground makes the attempts and
	 * onProgressUpdate hands the result to the listener.
	 */
	private class HttpRequsetTask extends PlusAsyncTask{
		private static final int STATE_SUCCEED = 1;
		/**
		 * Equals 2. Each published result is tagged with one of these two states, and
		 * onProgressUpdate reads the fifth value only for STATE_ERROR.
		 */
		private static final int STATE_ERROR = STATE_SUCCEED+1;
		
		@Override
		public Object doInBackground(Object... params) {
			// Arguments are read by position as url, request, listener, method name and response
			// class.
			String url = (String) params[0];
			HttpRequest httpRequest = (HttpRequest) params[1];
			IHttpReceiveListener listener = (IHttpReceiveListener) params[2];
			String methodName = (String) params[3];
			Class<? extends HttpResponse> responseClass = (Class<? extends HttpResponse>) params[4];
			
			int tryCount = 0;
			// Only an exception causes another attempt; any reply, whatever its status, ends the
			// loop at the break below. With mConnectCount at 3 and three failures, attempts run
			// with tryCount 0, 1 and 2, and the error is published after the third.
			while(tryCount < mConnectCount){
				try{
					HttpResponse response = doExecuteRequest(url, httpRequest, methodName, null, responseClass);
					
					// A non-200 reply is reported as an HttpException carrying the code and is not
					// retried.
					if(response.getStatusCode()==200){
						publishProgress(STATE_SUCCEED, httpRequest, response, listener);
					}else{
						publishProgress(STATE_ERROR, httpRequest, null, listener, new HttpException(HttpException.ERROR_SERVER_STATUS_CODE, "server status code error, code=" + response.getStatusCode()));
					}
					break;
				}catch(Exception ex){
					tryCount++;
					// Earlier failures are dropped silently; only the last exception reaches the
					// listener.
					if(tryCount==mConnectCount){
						LongLog.w("HttpConnectionHelper", "HttpConnection Retry Error:" + ex.getClass().getSimpleName());
						
						publishProgress(STATE_ERROR, httpRequest, null, listener, ex);
					}
				}
			}
			
			return null;
		}
		
		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			
			// Values follow the order passed to publishProgress: state, request, response,
			// listener and, for errors only, the exception.
			int state = (Integer) values[0];
			HttpRequest httpRequest = (HttpRequest) values[1];
			HttpResponse response = (HttpResponse) values[2];
			IHttpReceiveListener listener = (IHttpReceiveListener) values[3];
			Exception exception = null;
			
			if(STATE_ERROR==state){
				exception = (Exception) values[4];
			}
			if(listener!=null){
				// A response is published only with STATE_SUCCEED, so a non-null response means
				// success.
				if(response!=null){
					listener.onReceive(httpRequest, response);
				}else if(exception!=null){
					listener.onError(exception);
				}else{
					// Fallback for when an error carries no exception.
					listener.onError(new HttpException(HttpException.ERROR_UNKOWN, "http error"));
				}
			}
		}
		
	}
}
