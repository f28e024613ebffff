/*
 * Shared setup for the Robolectric tests. Each test starts the ad server stub, and every screen
 * opened through start is recorded and destroyed after the test. Helpers feed the shadow package
 * and activity managers, read and write the app's SQLite tables directly, and pump the main
 * looper. waitFor alternates real sleeps with looper idling so background threads can post their
 * results.
 */
package com.calrarex.optimizemaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.calrarex.optimizemaster.db.DataBaseHelper;
import com.nordetix.stub.AdServerStub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * Inputs of the optimizer tests: installed apps with cache sizes, running processes, protected
 * names, and the ad server stand-in that the screens' AdLayouts talk to (on loopback).
 */
public abstract class OptimizerTestBase {

	protected Application app;
	/**
	 * These are the controllers of screens opened with start, all of which closeScreens tears down
	 * after each test.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUpDevice() throws Exception {
		AdServerStub.startDefault();
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts a screen; it is closed after the test, so its threads and ads stop. */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start and resume, and the idle then runs what
		// those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		idle();
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return start(screen, null);
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : screens) {
			// Teardown follows the lifecycle order of pause, then stop, then destroy.
			controller.pause().stop().destroy();
		}
	}

	/** Installs a package with the given label and cache size (bytes). */
	protected PackageStats install(String pkg, String label, long cache, boolean system, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// FLAG_INSTALLED is always set, and FLAG_SYSTEM only when system is true.
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
		info.requestedPermissions = permissions;
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cache;
		// Callers keep the returned stats and read cacheSize after a clean, as CacheManagerTest
		// does.
		shadowOf(app.getPackageManager()).addPackage(info, stats);
		// Every app gets a blue ColorDrawable icon, which ProcessManagerTest waits for.
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
		return stats;
	}

	/** Sets the running processes: the first gets this JVM's pid (real /proc figures), the others 1000 + index. */
	protected void run(String... names) {
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < names.length; i++) {
			// For names a, b, c the pids are this JVM's pid, then 1001 and 1002.
			list.add(new ActivityManager.RunningAppProcessInfo(names[i],
					i == 0 ? (int) ProcessHandle.current().pid() : 1000 + i, new String[] { names[i] }));
		}
		shadowOf(activityManager()).setProcesses(list);
	}

	protected List<String> running() {
		List<String> names = new ArrayList<String>();
		for (ActivityManager.RunningAppProcessInfo p : activityManager().getRunningAppProcesses()) {
			names.add(p.processName);
		}
		return names;
	}

	protected ActivityManager activityManager() {
		return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	protected void setAvailMem(long bytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// availMem is in bytes: 300L << 20 = 314572800 for 300 MB.
		info.availMem = bytes;
		shadowOf(activityManager()).setMemoryInfo(info);
	}

	/** The machine's RAM in KB, which the app reads from /proc/meminfo. */
	protected static long ramKb() throws IOException {
		// The MemTotal line's non-digits are stripped, so a line reading MemTotal: 8000000 kB
		// gives 8000000.
		return Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).stream()
				.filter(l -> l.startsWith("MemTotal:")).findFirst().get().replaceAll("\\D", ""));
	}

	protected SQLiteDatabase db() {
		// Each call builds a new helper on the same database name and version, so every call sees
		// the same tables.
		return new DataBaseHelper(app, DataBaseHelper.DB_NAME, null, DataBaseHelper.VERSION).getWritableDatabase();
	}

	protected void protect(String name) {
		ContentValues cv = new ContentValues();
		cv.put("protect", name);
		// The table and column names are spelled as the app's database has them.
		db().insert("table_pretect", null, cv);
	}

	/** The clean history sizes, oldest first. */
	protected List<Long> records() {
		List<Long> sizes = new ArrayList<Long>();
		// Ordering by _id gives the rows in insertion order.
		android.database.Cursor c = db().rawQuery("select cleansize from table_cleandata order by _id", null);
		while (c.moveToNext()) {
			sizes.add(c.getLong(0));
		}
		c.close();
		return sizes;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and the main looper run until done holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The loop runs 200 times at 50 ms, which caps the wait at 10 s.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// done is checked once more after the last idle, so a result posted in the final round
		// still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	protected String str(int id, Object... args) {
		return app.getString(id, args);
	}

	/** The MB that a sum_kill text for count killed processes says were freed. */
	protected double freedMb(String text, int count) {
		// The count is formatted in and the size slot gets @. Quoting the whole text and swapping
		// @ for \E(\d+\.\d\d)MB\Q leaves everything literal except one captured number with two
		// decimals followed by MB.
		Matcher m = Pattern.compile(Pattern.quote(str(R.string.sum_kill, count, "@")).replace("@", "\\E(\\d+\\.\\d\\d)MB\\Q"))
				.matcher(text);
		assertTrue(text, m.matches());
		return Double.parseDouble(m.group(1));
	}
}
