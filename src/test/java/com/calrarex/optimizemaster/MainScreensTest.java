/*
 * Robolectric tests for the main tab host and the screens around it. Launch must cancel a pending
 * notification and start AutoCleanService unless the setting turns it off. The tests also cover
 * tab switching with button styling, the options menu and feedback mail, two-press back on every
 * screen, the tool list, ProDialog, the dial view's 3 s redraw and the full-screen ad without
 * fill. Several steps are repeated with checkActivities on to show that a missing target app
 * crashes nothing.
 */
package com.calrarex.optimizemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calrarex.optimizemaster.utils.SystemOptimizeUtil;
import com.calrarex.optimizemaster.view.ProDialog;
import com.calrarex.optimizemaster.view.SystemOptimizeView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The tab host, its menu, two-press exit, the tool list, pro dialog, dial view, full-screen ad. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends OptimizerTestBase {

	private MainActivity launch() throws Exception {
		// plenty of free memory, so the system tab posts no low-memory notification
		setAvailMem(ramKb() << 10);
		// A MAIN plus LAUNCHER intent makes the activity see a start from the home screen.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainActivity.class);
		return start(MainActivity.class, launcher);
	}

	/**
	 * This pops the next recorded activity start, or gives null when none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * It drains the started-services queue, so a later call sees only services started since. It
	 * returns true as soon as AutoCleanService appears.
	 */
	private boolean startedAutoClean() {
		Intent it;
		while ((it = shadowOf(app).getNextStartedService()) != null) {
			if (it.getComponent().getClassName().equals(AutoCleanService.class.getName())) return true;
		}
		return false;
	}

	@Test
	public void launchShowsTabsSwitchesThemAndStartsAutoClean() throws Exception {
		// This posts a notification with id R.drawable.process_press and sets the static flag, so
		// launch can be seen cancelling it and clearing the flag.
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		new SystemOptimizeUtil().showNotification(app, nm, new Intent(app, MainActivity.class), "t", "t", "t",
				R.drawable.process_press, R.drawable.icon);
		SystemOptimizeActivity.notificationManager = nm;
		SystemOptimizeActivity.notify_Flag = true;
		run("com.example.game");
		MainActivity main = launch();
		assertNull(shadowOf(nm).getNotification(R.drawable.process_press));
		assertFalse(SystemOptimizeActivity.notify_Flag);
		assertTrue(startedAutoClean());

		TabHost tabs = main.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SystemOptimizeActivity);
		// Each row holds the button id, the title id, the pressed icon and the normal icon. Tool
		// never becomes the selected tab, so its pressed icon is 0.
		int[][] buttons = { { R.id.process, R.id.process_title, R.drawable.process_press, R.drawable.process_normal },
				{ R.id.cache, R.id.cache_title, R.drawable.cache_press, R.drawable.cache_normal },
				{ R.id.system, R.id.system_title, R.drawable.system_press, R.drawable.system_normal },
				{ R.id.tool, R.id.tool_title, 0, R.drawable.tool_normal } };
		Class<?>[] screens = { ProcessManagerActivity.class, CacheManagerActivity.class, SystemOptimizeActivity.class };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i][0]).performClick();
			idle();
			// Process maps to tab2, cache to tab3 and system to tab1: for i = 0, 1, 2 the expected
			// tags are tab2, tab3 and tab1.
			assertEquals("tab" + (i == 2 ? 1 : i + 2), tabs.getCurrentTabTag());
			assertEquals(screens[i], main.getLocalActivityManager().getCurrentActivity().getClass());
			for (int[] b : buttons) {
				ImageButton button = main.findViewById(b[0]);
				// The selected button shows its pressed icon, the tab_on background (-1 means no
				// background) and a blue title, while the others show their normal icon, no
				// background and a white title.
				assertEquals(b == buttons[i] ? b[2] : b[3], shadowOf(button.getDrawable()).getCreatedFromResId());
				assertEquals(b == buttons[i] ? R.drawable.tab_on : -1,
						button.getBackground() == null ? -1 : shadowOf(button.getBackground()).getCreatedFromResId());
				assertEquals(b == buttons[i] ? Color.parseColor("#07a3d6") : Color.WHITE,
						((TextView) main.findViewById(b[1])).getCurrentTextColor());
			}
		}
		// Tool switches no tab; it opens a market publisher search.
		main.findViewById(R.id.tool).performClick();
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:\"Example+Publisher\"", market.getDataString());

		// Turned off in the settings, auto clean is not started.
		app.getSharedPreferences("optimizer_settings", 0).edit().putBoolean("auto_clean", false).commit();
		// This relaunch follows the auto_clean=false write, so no AutoCleanService start may
		// appear.
		launch();
		assertFalse(startedAutoClean());
	}

	@Test
	public void optionsMenuOpensSettingsMarketAndFeedbackMail() throws Exception {
		MainActivity main = launch();
		main.openOptionsMenu();
		// The menu has four items: settings, more, score and feedback.
		assertEquals(4, shadowOf((Activity) main).getOptionsMenu().size());
		shadowOf((Activity) main).clickMenuItem(R.id.set);
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf((Activity) main).clickMenuItem(R.id.more);
		assertEquals("market://search?q=pub:\"Example+Publisher\"", nextStarted().getDataString());
		shadowOf((Activity) main).clickMenuItem(R.id.score);
		assertEquals("market://details?id=com.calrarex.optimizemaster", nextStarted().getDataString());

		shadowOf((Activity) main).clickMenuItem(R.id.feedback);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.feedback_info), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		// The mail body is the model, SDK and release joined by underscores, then a newline and
		// the declaration text.
		assertEquals(Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n" + str(R.string.feedback_declaration),
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// A phone with no market or mail app: nothing opens, and the app stays up.
		shadowOf(app).checkActivities(true);
		// With checkActivities on, starting an unresolvable intent throws
		// ActivityNotFoundException, so these clicks pass only if the app catches it, and nothing
		// is recorded as started.
		shadowOf((Activity) main).clickMenuItem(R.id.score);
		shadowOf((Activity) main).clickMenuItem(R.id.feedback);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(nextStarted());
	}

	@Test
	public void backTwiceExitsMainAndEachTabScreen() throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// tab 0 tests MainActivity itself, and tabs 1 to 3 select TabHost index tab-1 and press
		// back on that child activity.
		for (int tab = 0; tab <= 3; tab++) {
			MainActivity main = launch();
			Activity screen = main;
			if (tab > 0) {
				main.getTabHost().setCurrentTab(tab - 1);
				idle();
				screen = main.getLocalActivityManager().getCurrentActivity();
			}
			// Resetting the toasts makes the latest toast come from this press.
			ShadowToast.reset();
			// The first back returns false, shows touchagain and leaves the screen running, and
			// the second back finishes it.
			assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals(str(R.string.touchagain), ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void toolScreenOpensWithItsEmptyList() {
		ToolActivity tool = start(ToolActivity.class);
		assertEquals(0, ((ListView) tool.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void proDialogOkOpensMarketCancelCloses() {
		Activity host = start(ToolActivity.class);
		new ProDialog(host).showDialog();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(str(R.string.app_name) + "(" + str(R.string.noads) + ")", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		// OK dismisses the dialog and opens the market page of the pro package.
		assertEquals("market://details?id=cn.androidlord.systemoptimize.pro", shadowOf(host).getNextStartedActivity().getDataString());

		new ProDialog(host).showDialog();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel dismisses the dialog and starts nothing.
		assertNull(shadowOf(host).getNextStartedActivity());

		// No market app: OK still closes the dialog.
		shadowOf(app).checkActivities(true);
		new ProDialog(host).showDialog();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dialViewDrawsAndRedrawsEveryThreeSeconds() throws Exception {
		// With storage removed, the SD dial starts without the green fill.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity host = start(ToolActivity.class);
		// An array lets the anonymous subclass count invalidate calls.
		int[] refreshes = { 0 };
		SystemOptimizeView view = new SystemOptimizeView(host, Robolectric.buildAttributeSet().build()) {
			@Override
			public void invalidate() {
				refreshes[0]++;
				super.invalidate();
			}
		};
		((ViewGroup) host.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(480, 800));
		// The SD dial's pie centre: the circle bitmap (120 px) sits at 5/8 of the width, 1/32 down.
		int x = 480 / 2 + 480 / 8 + 50, y = 800 / 32 + 50;
		int green = Color.parseColor("#66bd0b");
		// x = 240 + 60 + 50 = 350 and y = 25 + 50 = 75, and that pixel is not green while the card
		// is absent.
		assertNotEquals(green, draw(view).getPixel(x, y));

		// A full SD card shows only at the next 3 s refresh.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 blocks with 0 free and 0 available describe a full card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// At 2.5 s the old drawing remains.
		assertNotEquals(green, draw(view).getPixel(x, y));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// After 600 ms more (3.1 s in all) the refresh has run and the pie is green.
		assertEquals(green, draw(view).getPixel(x, y));

		// More draws before the refresh still give one refresh every 3 s.
		draw(view);
		draw(view);
		Thread.sleep(300);
		// Two extra draws must not add refreshes: over 3.1 s exactly one invalidate is counted.
		refreshes[0] = 0;
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(1, refreshes[0]);
	}

	private static Bitmap draw(SystemOptimizeView view) {
		// The raw 480 and 800 act as MeasureSpecs in UNSPECIFIED mode, and layout then fixes the
		// 480×800 bounds drawn into a fresh bitmap.
		view.measure(480, 800);
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void fullScreenAdIsFetchedAndNotShownWithoutFill() throws Exception {
		MainActivity main = launch();
		// The ad is requested from the stub server, and with no fill nothing starts and the main
		// screen stays open.
		main.showMMa();
		idle();
		assertFalse(main.isFinishing());
		assertNull(nextStarted());
	}
}
