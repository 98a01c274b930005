package com.valnetec.yunpian.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for background work. */
public class ThreadPoolUtil {

	private static final ExecutorService sPool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		sPool.execute(runnable);
	}
}
