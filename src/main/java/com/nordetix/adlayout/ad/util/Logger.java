/*
 * Sends d, i, w and e calls through one log method. That method filters by the global switch and
 * minimum level, adds the prefix and optionally the caller's position, appends the stack trace of
 * tr, and writes through Log.println.
 */
package com.nordetix.adlayout.ad.util;

import android.util.Log;

import com.nordetix.adlayout.ad.config.GlobalConfiguration;

/**
 * 日志工具：按 GlobalConfiguration.LogConfig 的开关、级别和前缀输出到 android.util.Log。
 */
public class Logger {

	public static void d(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg, tr);
	}

	public static void i(String tag, String msg, Throwable tr) {
		log(Log.INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		log(Log.WARN, tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, tr);
	}

	/**
	 * Levels below LOG_LEVEL (android.util.Log priorities) and everything while GOBAL_LOG_FLAG is
	 * off are dropped. With LOG_WITH_POSTION the caller's file and line are appended.
	 */
	private static void log(int level, String tag, String msg, Throwable tr) {
		// For example, with LOG_LEVEL set to Log.INFO every d call is dropped, because DEBUG (3)
		// is lower than INFO (4).
		if (!GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG || level < GlobalConfiguration.LogConfig.LOG_LEVEL) {
			return;
		}
		StringBuilder sb = new StringBuilder(GlobalConfiguration.LogConfig.DEFAULT_PREFIX).append(msg);
		if (GlobalConfiguration.LogConfig.LOG_WITH_POSTION) {
			// Index 0 is log itself and 1 is the d/i/w/e wrapper, so 2 is the code that called the
			// wrapper; calling log any other way would report the wrong position.
			StackTraceElement caller = new Throwable().getStackTrace()[2];
			sb.append(" (").append(caller.getFileName()).append(':').append(caller.getLineNumber()).append(')');
		}
		if (tr != null) {
			sb.append('\n').append(Log.getStackTraceString(tr));
		}
		// The priority used for filtering is also the priority the line is written at.
		Log.println(level, tag == null ? GlobalConfiguration.LogConfig.DEFAULT_TAG : tag, sb.toString());
	}
}
