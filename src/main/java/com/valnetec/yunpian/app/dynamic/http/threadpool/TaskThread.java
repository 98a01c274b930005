package com.valnetec.yunpian.app.dynamic.http.threadpool;

/**
 * 线程池中执行异步任务（ITaskRunnable）的线程。
 */
public class TaskThread extends Thread {
}
