/*
 * Checks the system screen's storage, RAM and CPU gauges against values fed into Robolectric's
 * StatFs and the base class's memory settings. It also checks the low-memory notification from the
 * periodic refresh, and the one-key optimize screen's kill, clean and close sequence. Tests wait
 * with waitFor because the screens compute their figures on their own threads. The optimize test
 * needs installed packages, a protected package and a running list set up before its activity
 * starts.
 */
package com.calrarex.optimizemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.TextView;

import com.calrarex.optimizemaster.view.ProgressView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The system screen's gauges and the one-key optimize screen. */
@RunWith(RobolectricTestRunner.class)
public class SystemOptimizeTest extends OptimizerTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The share of its width that a ProgressView fills. */
	private static float fill(android.app.Activity a, int id) throws ReflectiveOperationException {
		Field f = ProgressView.class.getDeclaredField("ramAngle");
		f.setAccessible(true);
		return f.getFloat(a.findViewById(id));
	}

	@Test
	public void systemScreenShowsGaugesRefreshesAndWarnsOnLowMemory() throws Exception {
		long ramKb = ramKb();
		// Arguments are block count, free blocks and available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 600);
		// half the RAM free
		setAvailMem(ramKb << 9);
		run("com.example.game");
		SystemOptimizeActivity a = start(SystemOptimizeActivity.class);
		waitFor(() -> text(a, R.id.tv_rom).length() > 0 && text(a, R.id.tv_sd).length() > 0);
		// ROM: 1000 blocks of 4096 bytes, 250 free; SD: 600 of 1000 free.
		assertEquals(str(R.string.total) + "3.91MB", text(a, R.id.tv_rom_totle));
		assertEquals(str(R.string.avail) + "0.98MB", text(a, R.id.tv_rom));
		// Available memory is half the total in kB, divided by 1024 into MB and shown with two
		// decimals.
		assertEquals(str(R.string.avail) + String.format("%.2f", (ramKb >> 1) / 1024f) + "MB", text(a, R.id.tv_ram));
		assertEquals(str(R.string.total) + String.format("%.2f", ramKb / 1024f) + "MB", text(a, R.id.tv_ram_totle));
		assertEquals(str(R.string.hasused) + "40.00%", text(a, R.id.tv_sd));
		// CPU use varies from run to run, so only its format is checked.
		assertTrue(text(a, R.id.tv_cpu).matches(str(R.string.hasused) + "\\d+\\.\\d\\d%"));
		// The RAM and ROM bars: the same texts, and the used share of their width.
		assertEquals(text(a, R.id.tv_rom_totle), text(a, R.id.romtotal));
		assertEquals(text(a, R.id.tv_rom), text(a, R.id.romavail));
		assertEquals(text(a, R.id.tv_ram_totle), text(a, R.id.ramtotal));
		assertEquals(text(a, R.id.tv_ram), text(a, R.id.ramavail));
		// ROM use is 750 of 1000 blocks, 0.75. RAM, half used, is checked with a looser tolerance.
		assertEquals(0.75f, fill(a, R.id.romview), 1e-6f);
		assertEquals(0.5f, fill(a, R.id.ramview), 1e-4f);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// At half free, no low-memory notification exists.
		assertNull(shadowOf(nm).getNotification(R.drawable.process_press));

		// A twentieth free, under a fifth: the 3 s refresh posts the notification, which opens the
		// main screen.
		setAvailMem((ramKb << 10) / 20);
		waitFor(() -> shadowOf(nm).getNotification(R.drawable.process_press) != null);
		Notification n = shadowOf(nm).getNotification(R.drawable.process_press);
		assertNotNull(n);
		// The static flag records that the notification was posted.
		assertTrue(SystemOptimizeActivity.notify_Flag);
		assertEquals(str(R.string.low_memory), shadowOf(n).getContentText());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Back above a fifth free, a later refresh removes the notification.
		setAvailMem(ramKb << 9);
		waitFor(() -> shadowOf(nm).getNotification(R.drawable.process_press) == null);

		a.findViewById(R.id.btn_optimize).performClick();
		// The button starts the optimize screen instead of optimizing on this one.
		assertEquals(OptimizeProgressActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Left and opened again within a 3 s refresh: one pair of refresh threads runs on. */
	@Test
	public void returningWithinARefreshKeepsOnePairOfThreads() throws Exception {
		// Threads alive before the test are excluded, so only threads this activity starts are
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		run("com.example.game");
		ActivityController<SystemOptimizeActivity> controller = Robolectric.buildActivity(SystemOptimizeActivity.class).setup();
		controller.pause().resume();
		// After the pause and resume, the count must reach exactly 2: one CPUSDThread and one
		// RefreshThread.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
				&& (t instanceof SystemOptimizeActivity.CPUSDThread || t instanceof SystemOptimizeActivity.RefreshThread))
				.count() == 2);
		controller.pause().stop().destroy();
	}

	@Test
	public void oneKeyOptimizeKillsCleansRecordsAndCloses() throws Exception {
		long start = System.currentTimeMillis();
		PackageStats game = install("com.example.game", "Game", 3000, false);
		PackageStats news = install("com.example.news", "News", 5000, false);
		install("com.example.bank", "Bank", 0, false);
		// bank is protected and has no cache, so it stays running.
		protect("com.example.bank");
		run("com.example.game", "com.example.news", "com.example.bank", app.getPackageName());
		OptimizeProgressActivity a = start(OptimizeProgressActivity.class);
		// The expected total is 3000 + 5000 = 8000 bytes, formatted as the screen does.
		String cleaned = str(R.string.totalclearcache, Formatter.formatFileSize(app, 8000));
		waitFor(() -> text(a, R.id.showcache).equals(cleaned));
		// game runs as this JVM: its resident memory is freed
		assertTrue(freedMb(text(a, R.id.showprocess), 2) > 0);
		// Only the protected package and the app itself remain running.
		assertEquals(Arrays.asList("com.example.bank", app.getPackageName()), running());
		assertEquals(0, game.cacheSize + news.cacheSize);
		// One record for the whole run, holding the 8000-byte total.
		assertEquals(Arrays.asList(8000L), records());
		waitFor(a::isFinishing);
		// The screen stays at least 5 s of real time before it finishes itself.
		assertTrue(System.currentTimeMillis() - start >= 5000);
	}
}
