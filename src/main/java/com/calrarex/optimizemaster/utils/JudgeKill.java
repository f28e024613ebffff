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
			String packageName=pm.getApplicationInfo(processname, PackageManager.GET_DISABLED_COMPONENTS).packageName;
			if (pm.checkPermission(PERMISSIONSYSTEM, packageName) == PackageManager.PERMISSION_GRANTED
					|| pm.checkPermission(PERMISSIONWIDGET, packageName) == PackageManager.PERMISSION_GRANTED|| ImportPreference.isImportant(processname)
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
