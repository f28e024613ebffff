/*
 * Lazily creates one shared helper whose fixed pool of four threads runs submitted tasks;
 * getInstance is synchronized so concurrent first calls still build only one pool.
 */
package com.nordetix.adlayout.ad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，网络请求与统计在此执行，不占用主线程。
 */
public class ThreadPoolHelper {

	private static ThreadPoolHelper instance = null;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private ThreadPoolHelper() {
	}

	public static synchronized ThreadPoolHelper getInstance() {
		if (instance == null) {
			instance = new ThreadPoolHelper();
		}
		return instance;
	}

	public void submit(Runnable task) {
		// When all four threads are busy, extra tasks wait in the pool's queue instead of starting
		// new threads.
		pool.execute(task);
	}
}
