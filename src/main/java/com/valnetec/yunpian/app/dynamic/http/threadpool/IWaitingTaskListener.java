package com.valnetec.yunpian.app.dynamic.http.threadpool;

/**
 * 线程池回调等待队列中的等待任务的接口。
 */
public interface IWaitingTaskListener {
	/**
	 * 当等待队列中的等待任务被线程池开启的时候被调用。
	 * 
	 * @param task
	 *            被开启的等待任务。
	 */
	public void onWaitingTaskStartedByThreadPool(TaskThread task);
}
