/*
 * Runs doInBackground on a shared cached thread pool for each execute call, then posts its result,
 * with the caller's taskId, to onPostExecute on the main thread. publishProgress likewise hands
 * its values to onProgressUpdate on the main thread. The taskId lets a subclass tell concurrent
 * runs of one instance apart.
 */
package com.valnetec.yunpian.app.dynamic.http.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与 AsyncTask 相似，但同一个实例可以反复、并发地 execute：每次 execute 各自在后台线程运行
 * doInBackground，结果和进度回到主线程。
 */
public abstract class PlusAsyncTask {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public abstract Object doInBackground(Object... params);

	public void onPostExecute(Object result, String taskId) {
	}

	public void onProgressUpdate(Object... values) {
	}

	public void publishProgress(final Object... values) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	public void execute(final String taskId, final Object... params) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// If doInBackground throws, no onPostExecute is posted for that taskId.
				final Object result = doInBackground(params);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result, taskId);
					}
				});
			}
		});
	}
}
