/*
 * Robolectric tests for the process list. open seeds three apps, protects Bank through the
 * database, runs them with the app's own package and sets 300 MB free before starting the screen.
 * The first test covers listing, row contents, check toggling, the one-key kill and refresh. The
 * second drives the long-press menu for details, protect toggling and a single kill, and the third
 * calls ProcessUtil directly to see which processes each settings combination lists.
 */
package com.calrarex.optimizemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrarex.optimizemaster.bean.BasicProcessBean;
import com.calrarex.optimizemaster.bean.ProcessBean;
import com.calrarex.optimizemaster.utils.ImportantProcessUtil;
import com.calrarex.optimizemaster.utils.ProcessUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The process manager list, its kill and long-press menu, and who gets listed. */
@RunWith(RobolectricTestRunner.class)
public class ProcessManagerTest extends OptimizerTestBase {

	/**
	 * open sets both fields, so every test must call open before using row, bean or names.
	 */
	private ProcessManagerActivity screen;
	private ListView list;

	private void open() {
		install("com.example.game", "Game", 0, false);
		install("com.example.news", "News", 0, false);
		install("com.example.bank", "Bank", 0, false);
		protect("com.example.bank");
		run("com.example.game", "com.example.news", "com.example.bank", app.getPackageName());
		// 300L << 20 = 314572800 bytes, which the screen shows as 300.00MB.
		setAvailMem(300L << 20);
		screen = start(ProcessManagerActivity.class);
		idle();
		list = screen.findViewById(R.id.listinfo);
	}

	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private ProcessBean bean(int i) {
		return (ProcessBean) list.getAdapter().getItem(i);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(bean(i).getProcessname());
		return names;
	}

	@Test
	public void listsSelectsAndKillsCheckedUnprotectedProcesses() throws Exception {
		open();
		// The app's own package is left out, and the order follows the run list.
		assertEquals(Arrays.asList("com.example.game", "com.example.news", "com.example.bank"), names());
		assertEquals("300.00MB", ((TextView) screen.findViewById(R.id.memoryvalue)).getText().toString());
		View game = row(0);
		assertEquals("Game", ((TextView) game.findViewById(R.id.applicationname)).getText().toString());
		// The first process runs as this JVM, so its /proc figures are real.
		String info = ((TextView) game.findViewById(R.id.processinfo)).getText().toString();
		// Game holds this JVM's pid, so CPU and memory come from real /proc data and its memory
		// cannot be 0.00MB.
		assertTrue(info, info.matches("CPU: \\d+\\.\\d+% +Memory: \\d+\\.\\d\\dMB") && !info.endsWith(" 0.00MB"));
		// Rows start checked.
		assertTrue(((CheckBox) game.findViewById(R.id.check)).isChecked());
		// An unprotected row has no lock background, and Bank's row (2) shows pretectlock.
		assertNull(game.findViewById(R.id.protect).getBackground());
		assertEquals(R.drawable.pretectlock,
				shadowOf(((ImageView) row(2).findViewById(R.id.protect)).getBackground()).getCreatedFromResId());
		// The icon arrives from AsyncImageLoader's thread.
		waitFor(() -> ((ImageView) row(0).findViewById(R.id.icon)).getDrawable() instanceof ColorDrawable);

		CheckBox all = screen.findViewById(R.id.selectall);
		// Select all unchecks and then checks every row.
		all.setChecked(false);
		assertFalse(bean(0).getIschecked() || bean(1).getIschecked() || bean(2).getIschecked());
		all.setChecked(true);
		assertTrue(bean(0).getIschecked() && bean(1).getIschecked() && bean(2).getIschecked());
		// Each tap on a row flips its check, so three taps leave News unchecked.
		list.performItemClick(row(1), 1, 1);
		assertFalse(bean(1).getIschecked());
		list.performItemClick(row(1), 1, 1);
		assertTrue(bean(1).getIschecked());
		list.performItemClick(row(1), 1, 1);

		// Game is checked, Bank is checked but protected, News is unchecked: only Game ends, and
		// its memory (this JVM's) is freed.
		screen.findViewById(R.id.onekey).performClick();
		// The toast reports one killed process and more than 0 MB freed.
		assertTrue(freedMb(ShadowToast.getTextOfLatestToast(), 1) > 0);
		// The kill also removes Game from the shadow process list.
		assertEquals(Arrays.asList("com.example.news", "com.example.bank", app.getPackageName()), running());
		assertEquals(Arrays.asList("com.example.news", "com.example.bank"), names());
		// After a kill, select all shows unchecked.
		assertFalse(((CheckBox) screen.findViewById(R.id.selectall)).isChecked());

		// Refresh rebuilds the list from the processes running now.
		run("com.example.game", "com.example.news");
		screen.findViewById(R.id.refersh).performClick();
		assertEquals(Arrays.asList("com.example.game", "com.example.news"), names());
	}

	@Test
	public void longPressShowsDetailsProtectsUnprotectsAndKills() {
		open();
		// The phone's settings app shows app details under its own class name.
		ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.AppDetailsScreen");
		// The settings activity is registered with a matching filter so the details intent
		// resolves while checkActivities rejects unresolvable ones.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
		IntentFilter filter = new IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("package");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
		shadowOf(app).checkActivities(true);
		// The menu's second item toggles between addprotect and consoleprotect with the row's
		// state.
		AlertDialog menu = longPress(0);
		assertEquals(Arrays.asList(str(R.string.longclick_details), str(R.string.addprotect), str(R.string.longclick_kill)),
				items(menu));
		shadowOf(menu).clickOnItem(0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.example.game", details.getDataString());

		shadowOf(longPress(0)).clickOnItem(1);
		assertTrue(bean(0).getProtect());
		menu = longPress(0);
		assertEquals(str(R.string.consoleprotect), items(menu).get(1));
		shadowOf(menu).clickOnItem(1);
		assertFalse(bean(0).getProtect());

		// The third item kills only the pressed process.
		shadowOf(longPress(0)).clickOnItem(2);
		assertTrue(freedMb(ShadowToast.getTextOfLatestToast(), 1) > 0);
		assertEquals(Arrays.asList("com.example.news", "com.example.bank"), names());
	}

	private AlertDialog longPress(int i) {
		// The listener is called directly with row i as both position and id, and the dialog it
		// opened is returned.
		list.getOnItemLongClickListener().onItemLongClick(list, row(i), i, i);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (CharSequence c : shadowOf(dialog).getItems()) items.add(c.toString());
		return items;
	}

	@Test
	public void listLeavesOutOwnSystemKeptAndForOptimizeProtectedProcesses() {
		install("com.example.game", "Game", 0, false);
		install("com.example.widget", "Widget", 0, false, "android.permission.BIND_APPWIDGET");
		install("com.example.admin", "Admin", 0, false, "android.permission.BIND_DEVICE_ADMIN");
		install("com.android.systemui", "System UI", 0, true);
		install("com.example.bank", "Bank", 0, false);
		protect("com.example.bank");
		run("com.example.game", "com.example.widget", "com.example.admin", "com.android.systemui", "com.example.bank",
				app.getPackageName(), "android.process.acore");
		// initprocess runs before ProcessUtil is built and queried.
		ImportantProcessUtil.initprocess(app);
		ProcessUtil util = new ProcessUtil(app);
		// Normal model, system hidden: JudgeKill keeps the widget and device admin apps.
		assertEquals(Arrays.asList("com.example.game", "com.example.bank"), names(util.getbasicprocess()));
		// getallbasicprocess also drops the protected Bank, leaving only Game.
		assertEquals(Arrays.asList("com.example.game"), names(util.getallbasicprocess()));
		app.getSharedPreferences("optimizer_settings", 0).edit().putBoolean("show_system_process", true).commit();
		// A core system process stays kept in the normal model even when system ones show, as does
		// one whose name is no package.
		assertEquals(Arrays.asList("com.example.game", "com.example.bank"), names(util.getbasicprocess()));
		// The happy model lists every process but the app's own while system processes are shown.
		app.getSharedPreferences("optimizer_settings", 0).edit().putString("choice_model", "happy").commit();
		assertEquals(Arrays.asList("com.example.game", "com.example.widget", "com.example.admin", "com.android.systemui",
				"com.example.bank", "android.process.acore"), names(util.getbasicprocess()));
		// With system processes hidden again, System UI and android.process.acore drop out even in
		// the happy model.
		app.getSharedPreferences("optimizer_settings", 0).edit().putBoolean("show_system_process", false).commit();
		assertEquals(Arrays.asList("com.example.game", "com.example.widget", "com.example.admin", "com.example.bank"),
				names(util.getbasicprocess()));
	}

	private static List<String> names(List<BasicProcessBean> beans) {
		List<String> names = new ArrayList<String>();
		for (BasicProcessBean b : beans) names.add(b.getProcessname());
		return names;
	}
}
