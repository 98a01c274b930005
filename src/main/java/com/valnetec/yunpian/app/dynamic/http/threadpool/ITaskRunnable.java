/*
 * Contract for a blocking task: a start method returning an Object, a completion callback given
 * the TaskThread, and pause, continue and stop hooks.
 */
package com.valnetec.yunpian.app.dynamic.http.threadpool;

/**
 * 异步任务接口。所有异步任务的模板，【阻塞】
 */
public interface ITaskRunnable {

	public Object onStart(Object... params);

	public void onComplete(Object params, TaskThread task);

	public void onPause(String pause);

	public void onContinue(String continu);

	public void onStop(String stop);

}
