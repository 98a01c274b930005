/*
 * Callback the thread pool calls when a task finishes, with its id.
 */
package com.valnetec.yunpian.app.dynamic.http.threadpool;

/**
 * 线程池中任务执行结束后，线程池会回调该接口，通知外界任务执行结束。
 */
public interface INotificationListener {
	public void onFinishTask(TaskThread task, int taskId);
}
