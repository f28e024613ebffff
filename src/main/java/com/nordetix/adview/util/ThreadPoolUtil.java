/*
 * Keeps one lazily created, three-thread pool behind a synchronized singleton. Shutdown clears the
 * singleton only when it is called on the current instance, so the next getInstance builds a fresh
 * pool.
 */
package com.nordetix.adview.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自主广告的后台线程池（网络请求、图片下载、统计）
 */
public class ThreadPoolUtil {

	private static ThreadPoolUtil instance = null;

	private ExecutorService pool;

	private ThreadPoolUtil() {
		pool = Executors.newFixedThreadPool(3);
	}

	/**
	 * 获取单一实例，shutdown 之后重新创建
	 */
	public synchronized static ThreadPoolUtil getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtil();
		}
		return instance;
	}

	public void submit(Runnable task) {
		pool.submit(task);
	}

	/**
	 * 关闭线程池，已提交的任务仍会执行完
	 */
	public void shutdown() {
		// This takes the class lock that getInstance uses, so no caller can be handed this
		// instance after it is cleared.
		synchronized (ThreadPoolUtil.class) {
			if (instance == this) {
				instance = null;
			}
		}
		pool.shutdown();
	}
}
