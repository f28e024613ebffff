// Stand-in for the phone's activity manager where Robolectric differs from it (a Robolectric
// shadow, registered in src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * killBackgroundProcesses ends the package's running processes, as a phone does: those named after
 * it or holding it in their package list leave what getRunningAppProcesses returns (the list that
 * shadowOf(am).setProcesses set), and their resident memory (VmRSS of /proc/<pid>/status) is added
 * to the available memory that shadowOf(am).setMemoryInfo set. The calling app's own package is in
 * the foreground and keeps running.
 */
@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {

	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		List<RunningAppProcessInfo> running = getRunningAppProcesses();
		if (running == null || packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return;
		}
		List<RunningAppProcessInfo> left = new ArrayList<RunningAppProcessInfo>();
		long freedKb = 0;
		for (RunningAppProcessInfo process : running) {
			// Every process of the package is removed, whatever its importance. On a phone only
			// background processes are killed, and foreground or visible ones keep running.
			boolean ofPackage = packageName.equals(process.processName)
					|| (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName));
			if (!ofPackage) left.add(process);
			else freedKb += residentKb(process.pid);
		}
		setProcesses(left);
		MemoryInfo memory = new MemoryInfo();
		getMemoryInfo(memory);
		memory.availMem += freedKb << 10;
		setMemoryInfo(memory);
	}

	/** VmRSS of /proc/<pid>/status in KB; 0 where the file or the line is missing. */
	private static long residentKb(int pid) {
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/status"))) {
				if (line.startsWith("VmRSS:")) return Long.parseLong(line.replaceAll("\\D", ""));
			}
		} catch (IOException | RuntimeException e) {
			// no such process
		}
		return 0;
	}
}
