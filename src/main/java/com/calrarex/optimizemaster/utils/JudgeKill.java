package com.calrarex.optimizemaster.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class JudgeKill {
	private static PackageManager pm;
	private static final String PERMISSIONSYSTEM = "android.permission.BIND_DEVICE_ADMIN";// 系统权限
	private static final String PERMISSIONWIDGET = "android.permission.BIND_APPWIDGET";// 小部件权限

	/**
	 * 
	 * 根据进程集合以及其他逻辑，判断该进程是否符合清理条件
	 * 
	 */
	public static boolean iskill(String processname, Context c) {
		// Starts as killable. Any failure below, such as a name that matches no installed package
		// or whitelist lists not yet built, keeps the process.
		boolean flag = true;
		pm = c.getApplicationContext().getPackageManager();

		try {
			// The process name is looked up as a package name.
			String temp=pm.getApplicationInfo(processname, 512).packageName;
			// 0 is PackageManager.PERMISSION_GRANTED.
			if (pm.checkPermission(PERMISSIONSYSTEM, temp) == 0
					|| pm.checkPermission(PERMISSIONWIDGET, temp) == 0|| ImportPreference.isImportant(processname)
					|| ImportantProcessUtil.listappwidgetvalue
							.contains(processname)) {
				flag = false;
			}

		}

		catch (Exception e) {
			System.out.println("i have trouble when judgekill");
			e.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
}
