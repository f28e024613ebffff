/*
 * Wraps android.util.Log behind a single instance with a fixed tag and filters by a global level.
 * For text messages it adds a prefix with the caller's thread name, source file and line. Each
 * logging method checks logFlag, then logLevel, then finds the calling frame through
 * getFunctionName.
 */
package com.calrarex.optimizemaster.utils;

import android.util.Log;

/**
 * log信息
 * 
 * 
 */
public class Logger {

	private static Logger logger = new Logger();
	private static boolean logFlag = true;// 是否输出调试信息
	/**
	 * A message prints only when logLevel is at or below its level. With WARN, only w and e print,
	 * while i, d and v are dropped; with VERBOSE, all five print.
	 */
	public static int logLevel = android.util.Log.WARN;// 默认的调试级别是Warn
	private static final String tag = "SystemOptimize";

	// 私有构造方法
	private Logger() {
	}

	/**
	 * 取得console实例
	 */
	public static Logger getLogger() {
		return logger;
	}

	private String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		// Walks the current stack and skips native frames, Thread frames such as getStackTrace,
		// and this class's own frames, so the first frame left is the code that called the logger.
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(getClass().getName())) {
				continue;
			}
			// Produces text such as "[ main: Foo.java:42 ]".
			return "[ " + Thread.currentThread().getName() + ": "
					+ st.getFileName() + ":" + st.getLineNumber() + " ]";
		}

		return null;
	}

	/**
	 * INFO级别信息
	 * 
	 * @param msg
	 *            要输出的字符串
	 */
	public void i(Object msg) {
		if (logFlag) {
			if (logLevel <= android.util.Log.INFO) {
				String name = getFunctionName();
				if (name != null) {
					android.util.Log
							.i(tag, name + " - " + msg);
				} else {
					android.util.Log.i(tag, msg.toString());
				}
			}
		}
	}

	/**
	 * VERBOSE 级别的信息
	 * 
	 * @param msg
	 *            要输出的字符串
	 */
	public void v(Object msg) {
		if (logFlag) {
			if (logLevel <= android.util.Log.VERBOSE) {
				String name = getFunctionName();
				if (name != null) {
					android.util.Log.v(tag, name + " - "
							+ msg);
				} else {
					android.util.Log.v(tag, msg.toString());
				}
			}
		}
	}

	/**
	 * WARNING级别的信息
	 * 
	 * @param msg
	 *            要输出的字符串
	 */
	public void w(Object msg) {
		if (logFlag) {
			if (logLevel <= android.util.Log.WARN) {
				String name = getFunctionName();
				if (name != null) {
					android.util.Log.w(tag, name + " - "
							+ msg);
				} else {
					android.util.Log.w(tag, msg.toString());
				}
			}
		}
	}

	/**
	 * ERROR级别的信息
	 * 
	 * @param msg
	 *            要输出的字符串
	 */
	public void e(Object msg) {
		if (logFlag) {
			if (logLevel <= android.util.Log.ERROR) {
				String name = getFunctionName();
				if (name != null) {
					android.util.Log.e(tag, name + " - "
							+ msg);
				} else {
					android.util.Log.e(tag, msg.toString());
				}
			}
		}
	}

	/**
	 * ERROR级别的信息
	 * 
	 * @param msg
	 *            要输出的异常
	 */
	public void e(Exception msg) {
		if (logFlag) {
			if (logLevel <= android.util.Log.ERROR) {
				// Passing the exception as the third argument makes Log add its stack trace, and
				// no caller prefix is added here.
				android.util.Log.e(tag, "error", msg);
			}
		}
	}

	/**
	 * DEBUG调试信息
	 * 
	 * @param msg
	 *            要输出的字符串
	 */
	public void d(Object msg) {
		if (logFlag) {
			if (logLevel <= android.util.Log.DEBUG) {
				String name = getFunctionName();
				if (name != null) {
					android.util.Log.d(tag, name + " - "
							+ msg);
				} else {
					android.util.Log.d(tag, msg.toString());
				}
			}
		}
	}

}
