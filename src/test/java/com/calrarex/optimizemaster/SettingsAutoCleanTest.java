/*
 * Drives SettingActivity through its preference list and checks that each choice lands in the
 * optimizer_settings preferences that PreferenceUtil reads. It then exercises the auto clean
 * through AutoCleanService, boot broadcasts and direct AutoCleanReceiver ticks. Tests share two
 * fields: settings, which click needs set first, and stats, which cleans installs once per test
 * instance. Times come from Robolectric's clock through now and hm, so advancing that clock moves
 * both the stored clean time and the day of the year the receiver sees. Each test commits
 * preferences before starting the code that reads them.
 */
package com.calrarex.optimizemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageStats;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.format.Formatter;

import com.calrarex.optimizemaster.utils.PreferenceUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The settings screen and the timed auto clean, with AutoCleanReceiver's time and
 * frequency rules. AutoCleanReceiver runs instrumented so that it reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calrarex.optimizemaster.AutoCleanReceiver")
public class SettingsAutoCleanTest extends OptimizerTestBase {

	/**
	 * Mode 0 is private mode. The file name must match the one the app's settings use, since tests
	 * write here and read back what the screens and the receiver saved.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("optimizer_settings", 0);
	}

	private SettingActivity settings;

	/**
	 * Finds the preference by key in adapter order and clicks its row, so the preference reacts as
	 * if tapped. A key not on the screen fails the test with that key as the message. Needs
	 * settings set by start first.
	 */
	private Preference click(String key) {
		android.widget.ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference p = (Preference) list.getAdapter().getItem(i);
			if (p.getKey().equals(key)) {
				// Position and id are both the adapter index.
				list.performItemClick(null, i, i);
				return p;
			}
		}
		throw new AssertionError(key);
	}

	/** Picks a list preference's entry; the dialog then closes from a runnable posted on its decor view. */
	private static void choose(int index) {
		// The index is zero-based into the dialog's entries, so choose(1) picks the second entry.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.dismiss();
		idle();
	}

	private String startedService() {
		// Each call takes the next started service from the queue, so later calls see only starts
		// not yet read; null means none are left.
		Intent it = shadowOf(app).getNextStartedService();
		return it == null ? null : it.getComponent().getClassName();
	}

	@Test
	public void settingsStoreWhatProcessListAndAutoCleanRead() {
		settings = start(SettingActivity.class);
		idle();
		PreferenceUtil read = new PreferenceUtil(app);
		// The box starts unchecked, so one click turns showing system processes on.
		CheckBoxPreference system = (CheckBoxPreference) click("show_system_process");
		assertTrue(read.getshowsystem());
		assertEquals(str(R.string.show_system_process), system.getTitle().toString());
		assertEquals(str(R.string.show_system_process_summary), system.getSummary().toString());

		Preference model = click("choice_model");
		choose(1);
		assertEquals("happy", read.getmodel());
		assertEquals(str(R.string.happy_model), model.getTitle().toString());

		Preference frequency = settings.findPreference("clean_frequency");
		Preference time = settings.findPreference("clean_time");
		// auto_clean starts on: the first click turns it off, disables the frequency and time rows
		// and stops the service, and the second click undoes all three.
		click("auto_clean");
		assertFalse(read.getautoclean());
		assertFalse(frequency.isEnabled() || time.isEnabled());
		assertEquals(AutoCleanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		click("auto_clean");
		assertTrue(read.getautoclean() && frequency.isEnabled() && time.isEnabled());
		assertEquals(AutoCleanService.class.getName(), startedService());

		click("clean_frequency");
		// The fifth entry stores "5", which shows as one week.
		choose(4);
		assertEquals("5", read.getcleanfrequency());
		assertEquals(str(R.string.oneweek), frequency.getSummary().toString());

		click("clean_time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The hour is stored without padding and the minute with two digits, giving "7:05".
		picker.updateTime(7, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("7:05", prefs().getString("clean_time", null));
		assertEquals("7:05", time.getSummary().toString());
	}

	@Test
	public void settingsScreenShowsStoredChoices() {
		// commit writes synchronously, so the activity sees these values when it builds its
		// screen.
		prefs().edit().putBoolean("show_system_process", false).putString("choice_model", "normal").putBoolean("auto_clean", false)
				.putString("clean_frequency", "3").putString("clean_time", "21:30").commit();
		settings = start(SettingActivity.class);
		CheckBoxPreference system = (CheckBoxPreference) settings.findPreference("show_system_process");
		assertFalse(system.isChecked());
		assertEquals(str(R.string.unshow_system_process_summary), system.getSummary().toString());
		ListPreference model = (ListPreference) settings.findPreference("choice_model");
		assertEquals(str(R.string.normal_model), model.getTitle().toString());
		assertEquals(str(R.string.normal_model_summery), model.getSummary().toString());
		assertFalse(((CheckBoxPreference) settings.findPreference("auto_clean")).isChecked());
		assertFalse(settings.findPreference("clean_frequency").isEnabled());
		// "3" is shown as two days, and the receiver runs it on even days of the year, as the last
		// test checks.
		assertEquals(str(R.string.twodays), settings.findPreference("clean_frequency").getSummary().toString());
		assertEquals("21:30", settings.findPreference("clean_time").getSummary().toString());
	}

	/** H:MM of Robolectric's clock plus offset, as the settings store it. */
	private static String hm(long offsetMillis) {
		// Example: at 9:05, hm(0) is "9:05" and hm(60000) is "9:06"; at 23:59, hm(60000) wraps to
		// "0:00" of the next day.
		Calendar c = now();
		c.setTimeInMillis(c.getTimeInMillis() + offsetMillis);
		return c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
	}

	/**
	 * Uses Robolectric's clock instead of the real one, the same clock the instrumented receiver
	 * reads, in the default time zone.
	 */
	private static Calendar now() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ShadowSystem.currentTimeMillis());
		return c;
	}

	@Test
	public void autoCleanRunsAtTheSetMinuteAndBootStartsIt() {
		PackageStats game = install("com.example.game", "Game", 4000, false);
		// The set time is the current minute, so the first tick below matches it.
		prefs().edit().putString("clean_time", hm(0)).commit();
		// Only create is run. The tick below cleans while the service exists; after destroy, a
		// tick leaves the cache alone.
		ServiceController<AutoCleanService> service = Robolectric.buildService(AutoCleanService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(0, game.cacheSize);
		assertEquals(Arrays.asList(4000L), records());
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// The notification is looked up by the id R.drawable.cache_press.
		Notification n = shadowOf(nm).getNotification(R.drawable.cache_press);
		assertNotNull(n);
		assertEquals(str(R.string.autocleannotification, Formatter.formatFileSize(app, 4000)), shadowOf(n).getContentText());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CleanDataActivity.class.getName(), opens.getComponent().getClassName());
		// Opening the screen the notification points to removes the notification.
		start(CleanDataActivity.class, opens);
		assertNull(shadowOf(nm).getNotification(R.drawable.cache_press));

		service.destroy();
		game.cacheSize = 4000;
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals(4000, game.cacheSize);

		// auto_clean is unset here and the boot broadcast starts the service; once it is stored
		// false, boot starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(AutoCleanService.class.getName(), startedService());
		prefs().edit().putBoolean("auto_clean", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(startedService());
	}

	/**
	 * Installed once per test, since JUnit makes a new instance for each test; cleans refills its
	 * cache on every call.
	 */
	private PackageStats stats;

	/** Whether a minute tick with these settings cleans the caches. */
	private boolean cleans(String frequency, String time) {
		// Calls the receiver directly with a tick, so no service is needed. The 1000-byte cache is
		// refilled before each call, so an emptied cache means this tick cleaned.
		if (stats == null) stats = install("com.example.game", "Game", 0, false);
		stats.cacheSize = 1000;
		prefs().edit().putString("clean_frequency", frequency).putString("clean_time", time).commit();
		new AutoCleanReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		return stats.cacheSize == 0;
	}

	@Test
	public void twelveHourFrequencyAlsoRunsTwelveHoursLaterOthersOnlyAtTheSetMinute() {
		for (int i = 0; i < 2; i++) {
			assertTrue(cleans("2", hm(0)));
			// One minute either side of the set time never cleans.
			assertFalse(cleans("2", hm(60000)));
			assertFalse(cleans("2", hm(-60000)));
			assertFalse(cleans("2", hm(12 * 3600000L)));
			assertTrue(cleans("1", hm(0)));
			// "1" also cleans when the set time is twelve hours away, while "2" cleans only at the
			// exact minute.
			assertTrue(cleans("1", hm(12 * 3600000L)));
			assertFalse(cleans("1", hm(60000)));
			// The other half of the day, and a two-digit minute.
			ShadowSystemClock.advanceBy(Duration.ofMinutes(13 * 60 + 17));
		}
		// Each pass cleans three times ("2" at the minute, "1" at the minute and twelve hours
		// off), so two passes record 6 cleans; ticks that clean nothing record nothing.
		assertEquals(6, records().size());
	}

	@Test
	public void everyFewDaysFrequenciesRunOnDaysOfTheYearDividedBy2Or3Or7() {
		for (int i = 0; i < 8; i++) {
			// Day of the year from Robolectric's clock, advanced one day per pass over eight days.
			int day = now().get(Calendar.DAY_OF_YEAR);
			// Example: on day 14, "3" and "5" clean but "4" does not; on day 42, all three clean.
			assertEquals(day % 2 == 0, cleans("3", hm(0)));
			assertEquals(day % 3 == 0, cleans("4", hm(0)));
			assertEquals(day % 7 == 0, cleans("5", hm(0)));
			// Off the set minute, no frequency cleans, whatever the day.
			assertFalse(cleans("3", hm(60000)) || cleans("4", hm(60000)) || cleans("5", hm(60000)));
			ShadowSystemClock.advanceBy(Duration.ofDays(1));
		}
	}
}
