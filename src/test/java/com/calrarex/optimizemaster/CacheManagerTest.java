/*
 * Robolectric tests for the cache screen and the clean history, driven through the base class's
 * fake packages and database. The first test runs a full scan and list, opens the details links,
 * does a one-key clean and a rescan, and jumps to the history. The second checks that overlapping
 * rescans leave no duplicate rows and that destroying the screen closes a showing progress dialog.
 * The third seeds history rows through autoSaveData and checks their order, formatting and the
 * confirmed clear.
 */
package com.calrarex.optimizemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.optimizemaster.bean.CleanDataBean;
import com.calrarex.optimizemaster.utils.CacheList;
import com.calrarex.optimizemaster.utils.CacheManagerUtil;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cache manager and the clean history. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest extends OptimizerTestBase {

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void scansListsCleansRecordsAndRescans() throws Exception {
		PackageStats game = install("com.example.game", "Game", 3000, false);
		// News has no cache, so it is scanned but not listed: that leaves two rows and a total of
		// 3000 + 2000000 = 2003000 bytes.
		install("com.example.news", "News", 0, false);
		PackageStats maps = install("com.example.maps", "Maps", 2000000, false);
		CacheManagerActivity screen = start(CacheManagerActivity.class);
		View onekey = screen.findViewById(R.id.one_key);
		// The test waits until the one-key button is enabled and takes that as the background scan
		// having finished.
		waitFor(onekey::isEnabled);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog counts every installed application, listed or not, and ends full and
		// hidden.
		assertEquals(app.getPackageManager().getInstalledApplications(0).size(), progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(str(R.string.console), progress.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(str(R.string.tv_havecache, 2, Formatter.formatFileSize(app, 2003000)), text(screen.findViewById(R.id.have_cache)));
		ListView list = screen.findViewById(R.id.cache_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is Maps, so Game is row 0.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Maps", text(row.findViewById(R.id.app_name)));
		assertEquals(str(R.string.cache_size, Formatter.formatFileSize(app, 2000000)), text(row.findViewById(R.id.app_cache_size)));

		// A tap opens the system app-details page for the tapped row's package.
		list.performItemClick(row, 1, 1);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.maps", details.getDataString());
		// A long press at position 0 goes the same way, for Game.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		assertEquals("package:com.example.game", shadowOf(app).getNextStartedActivity().getDataString());
		// A second sum from the same util is the same total.
		CacheManagerUtil util = new CacheManagerUtil();
		// The first result is discarded, and the second call must give the same 2003000, not a
		// running sum of 4006000.
		util.gettotalcachesize(app);
		assertEquals(2003000, util.gettotalcachesize(app));

		onekey.performClick();
		TextView total = screen.findViewById(R.id.no_cache);
		waitFor(() -> total.getVisibility() == View.VISIBLE && total.getText().length() > 0);
		assertEquals(str(R.string.totalclearcache, Formatter.formatFileSize(app, 2003000)), text(total));
		// After cleaning, the header reads the clearend text followed by the elapsed seconds with
		// a decimal point.
		assertTrue(text(screen.findViewById(R.id.have_cache)).matches(str(R.string.clearend) + "\\d+\\.\\d+ s"));
		// Cleaning zeroes the shadow PackageStats and stores one history row holding the freed
		// total.
		assertEquals(0, game.cacheSize + maps.cacheSize);
		assertEquals(Arrays.asList(2003000L), records());

		screen.findViewById(R.id.re_fresh).performClick();
		waitFor(() -> text(screen.findViewById(R.id.have_cache)).equals(str(R.string.tv_nocache)));
		assertEquals(0, list.getAdapter().getCount());
		// With nothing left to clean, the list is empty and one-key stays disabled.
		assertFalse(onekey.isEnabled());

		screen.findViewById(R.id.clean_data).performClick();
		assertEquals(CleanDataActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A scan still running when another starts adds nothing more; leaving the screen closes a scan's dialog. */
	@Test
	public void laterScanReplacesEarlierAndLeavingClosesTheDialog() throws Exception {
		install("com.example.game", "Game", 3000, false);
		install("com.example.maps", "Maps", 2000000, false);
		ActivityController<CacheManagerActivity> controller = Robolectric.buildActivity(CacheManagerActivity.class).setup();
		CacheManagerActivity screen = controller.get();
		// refreshed twice before the first rescan's rows reach the list
		screen.findViewById(R.id.re_fresh).performClick();
		screen.findViewById(R.id.re_fresh).performClick();
		waitFor(() -> CacheList.getInstance().size() >= 2);
		// This gives any late rows from the first rescan time to land before the size is checked a
		// second time.
		Thread.sleep(300);
		idle();
		assertEquals(2, CacheList.getInstance().size());

		screen.findViewById(R.id.re_fresh).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The loop steps the main looper one task at a time until the third scan's dialog shows,
		// for at most about 500 × 10 ms = 5 s.
		for (int i = 0; i < 500 && !progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(progress.isShowing());
		// Destroying the screen while the dialog is up must dismiss the dialog.
		controller.pause().stop().destroy();
		assertFalse(progress.isShowing());
	}

	@Test
	public void historyShowsNewestFirstAndClearsAfterConfirmation() {
		// Of three saves, the zero-byte one is expected to leave no row, so two rows remain.
		CacheManagerUtil.autoSaveData(app, 1000);
		CacheManagerUtil.autoSaveData(app, 5000000);
		CacheManagerUtil.autoSaveData(app, 0);
		CleanDataActivity history = start(CleanDataActivity.class);
		ListView list = history.findViewById(R.id.lv_cleanData);
		assertEquals(2, list.getAdapter().getCount());
		// Adapter item 0 is the newest save (5000000), followed by 1000.
		assertEquals(Formatter.formatFileSize(app, 5000000), ((CleanDataBean) list.getAdapter().getItem(0)).getCleansize());
		assertEquals(Formatter.formatFileSize(app, 1000), ((CleanDataBean) list.getAdapter().getItem(1)).getCleansize());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(str(R.string.totalclean) + " " + Formatter.formatFileSize(app, 5000000), text(row.findViewById(R.id.tv_cleansize)));
		// The date is shown as year/month/day hour:minute.
		assertTrue(text(row.findViewById(R.id.tv_cleandata)).matches("\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d\\d"));

		View clear = history.findViewById(R.id.btn_cleanData);
		assertTrue(clear.isEnabled());
		clear.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel keeps both rows.
		assertEquals(2, records().size());
		clear.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the clear empties the table and the list, disables the button and shows a
		// toast.
		idle();
		assertEquals(Collections.emptyList(), records());
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(clear.isEnabled());
		assertEquals(str(R.string.datacleaned), ShadowToast.getTextOfLatestToast());

		history.findViewById(R.id.btn_back).performClick();
		assertTrue(history.isFinishing());
	}
}
