// Stand-in for the phone's activity manager where Robolectric differs from it (a Robolectric
// shadow, registered in src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;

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
 * shadowOf(am).setProcesses set). The calling app's own package is in the foreground and keeps
 * running.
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
		for (RunningAppProcessInfo process : running) {
			boolean ofPackage = packageName.equals(process.processName)
					|| (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName));
			if (!ofPackage) left.add(process);
		}
		setProcesses(left);
	}
}
