/*
 * getbasicprocess walks ActivityManager's running processes. It labels and classifies each one
 * through PackageManager, then filters by the preferences (show system, model) and by JudgeKill.
 * getallbasicprocess takes that list and removes every name that has a row in the protect table.
 * Both methods read settings and the database fresh on each call.
 */
package com.calrarex.optimizemaster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrarex.optimizemaster.bean.BasicProcessBean;
import com.calrarex.optimizemaster.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes the settings let the user see and end.
 */
public class ProcessUtil {

	private Context context;
	private PreferenceUtil preferenceutil;

	public ProcessUtil(Context c) {
		context = c;
		preferenceutil = new PreferenceUtil(c);
	}

	/**
	 * Running processes with pid, name and app label, leaving out this app, system apps unless
	 * "show system processes" is on, and in the normal model those JudgeKill keeps. A process
	 * whose name is no installed package is labelled with its name and counts as system.
	 */
	public List<BasicProcessBean> getbasicprocess() {
		List<BasicProcessBean> list = new ArrayList<BasicProcessBean>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
		// The platform may return null instead of an empty list, so an empty result is returned in
		// that case.
		if (running == null) {
			return list;
		}
		// Both preferences are read once, so a change made while the loop runs does not apply
		// until the next call.
		boolean showsystem = preferenceutil.getshowsystem();
		boolean normal = preferenceutil.getmodel().equals("normal");
		for (ActivityManager.RunningAppProcessInfo info : running) {
			String name = info.processName;
			if (name.equals(context.getPackageName())) {
				continue;
			}
			String label = name;
			// Starts as true so that a name with no installed package is treated as system and
			// stays hidden unless showsystem is on.
			boolean system = true;
			try {
				ApplicationInfo appinfo = pm.getApplicationInfo(name, 0);
				label = pm.getApplicationLabel(appinfo).toString();
				system = (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			} catch (PackageManager.NameNotFoundException e) {
			}
			// For example, a system app with showsystem off is skipped at once. In the normal
			// model, a user app is also skipped when JudgeKill.iskill returns false for it.
			if ((system && !showsystem) || (normal && !JudgeKill.iskill(name, context))) {
				continue;
			}
			BasicProcessBean bean = new BasicProcessBean();
			bean.setPid(info.pid);
			bean.setProcessname(name);
			bean.setApplicationname(label);
			list.add(bean);
		}
		return list;
	}

	/**
	 * The processes one-key optimize may end: getbasicprocess less those in table_pretect.
	 */
	public List<BasicProcessBean> getallbasicprocess() {
		List<BasicProcessBean> list = getbasicprocess();
		// A new helper and connection are opened on every call and closed in the finally block,
		// even when a query throws.
		DataBaseHelper dbHelper = new DataBaseHelper(context, DataBaseHelper.DB_NAME, null, DataBaseHelper.VERSION);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Walks backwards so that remove(i) only shifts entries already checked. For example,
			// removing index 3 of 5 leaves indices 0 to 2 unchanged for the next steps.
			for (int i = list.size() - 1; i >= 0; i--) {
				// The name is bound as a parameter, not pasted into the SQL, and any row with that
				// protect value removes the process.
				Cursor cursor = db.rawQuery("select * from " + dbHelper.TB_PRETECT + " where protect=?",
						new String[] { list.get(i).getProcessname() });
				if (cursor.getCount() > 0) {
					list.remove(i);
				}
				cursor.close();
			}
		} finally {
			dbHelper.close();
			db.close();
		}
		return list;
	}
}
