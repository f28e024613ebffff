/*
 * Holds a fixed list of process names. Names are checked by exact, case-sensitive match, so a
 * process whose name adds a suffix to a listed package does not match that entry.
 */
package com.calrarex.optimizemaster.utils;

import java.util.Arrays;
import java.util.List;

/**
 * 清理时不能结束的系统核心进程
 */
public class ImportPreference {

	/**
	 * Arrays.asList gives a fixed-size list, so entries are changed only in this literal and never
	 * at run time.
	 */
	private static final List<String> IMPORTANT = Arrays.asList("system", "android",
			"com.android.phone", "com.android.systemui", "com.android.launcher",
			"com.android.launcher2", "com.android.launcher3", "com.google.android.launcher",
			"com.android.inputmethod.latin", "com.google.android.inputmethod.latin",
			"com.android.inputmethod.pinyin", "android.process.acore", "android.process.media",
			"com.android.providers.telephony", "com.android.bluetooth", "com.android.nfc",
			"com.android.alarmclock", "com.android.deskclock", "com.android.server.telecom");

	/**
	 * True for the phone, system UI, launcher, input method and the other core processes.
	 */
	public static boolean isImportant(String processName) {
		return IMPORTANT.contains(processName);
	}
}
