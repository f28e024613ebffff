/*
 * Shows the app's cleaning settings on a preference screen and keeps each item's title, summary
 * and enabled state in line with its saved value. onCreate reads the current values through
 * PreferenceUtil and the shared preferences, fills in the labels, and then registers this activity
 * as the listener. Later changes come through onPreferenceChange, which also starts or stops
 * AutoCleanService. The clean time is picked in a TimePickerDialog, and the timepicker callback
 * saves it.
 */
package com.calrarex.optimizemaster;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TimePicker;

import com.calrarex.optimizemaster.utils.PreferenceUtil;

import java.util.Calendar;

/**
 * Serves as the change listener for the value preferences and the click listener for the clean
 * time item.
 */
public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener {
	private ListPreference choicemodelPreference;
	private SharedPreferences sharedpreferences;
	/**
	 * This single editor is reused for every clean time commit in onTimeSet.
	 */
	private SharedPreferences.Editor editor;
	private PreferenceUtil preferenceutil;
	private CheckBoxPreference showsystemPreference;
	private CheckBoxPreference autocleanPreference;
	private Preference cleantimePreference;
	private ListPreference cleanfrequencyPreference;
	/**
	 * Starts at the current time, not at the saved clean_time, so the first picker opens at "now"
	 * until the user sets a time.
	 */
	private Calendar cleantimeCalendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource, so that the preferences from the XML read
		// and write the same "optimizer_settings" file that editor and sharedpreferences use.
		getPreferenceManager().setSharedPreferencesName("optimizer_settings");
		editor = getSharedPreferences("optimizer_settings",
				Context.MODE_PRIVATE).edit();
		sharedpreferences = getSharedPreferences("optimizer_settings",
				Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.preference_setting);
		showsystemPreference = (CheckBoxPreference) findPreference("show_system_process");
		choicemodelPreference = (ListPreference) findPreference("choice_model");
		autocleanPreference = (CheckBoxPreference) findPreference("auto_clean");
		cleanfrequencyPreference = (ListPreference) findPreference("clean_frequency");
		cleantimePreference = findPreference("clean_time");
		preferenceutil = new PreferenceUtil(SettingActivity.this);
		if (preferenceutil.getshowsystem()) {
			showsystemPreference.setChecked(true);
			showsystemPreference.setTitle(R.string.show_system_process);
			showsystemPreference.setSummary(R.string.show_system_process_summary);
		} else {
			showsystemPreference.setChecked(false);
			showsystemPreference.setTitle(R.string.unshow_system_process);
			showsystemPreference.setSummary(R.string.unshow_system_process_summary);
		}
		// If the model matches neither value, the title, summary and selection keep their XML
		// defaults.
		if (preferenceutil.getmodel().equals("normal")) {
			choicemodelPreference.setTitle(R.string.normal_model);
			choicemodelPreference.setSummary(R.string.normal_model_summery);
			choicemodelPreference.setValueIndex(0);
		} else if (preferenceutil.getmodel().equals("happy")) {
			choicemodelPreference.setTitle(R.string.happy_model);
			choicemodelPreference.setSummary(R.string.happy_model_summery);
			choicemodelPreference.setValueIndex(1);
		}
		if(preferenceutil.getautoclean()){
			autocleanPreference.setChecked(true);
			cleanfrequencyPreference.setEnabled(true);
			cleantimePreference.setEnabled(true);
		}else{
			autocleanPreference.setChecked(false);
			cleanfrequencyPreference.setEnabled(false);
			cleantimePreference.setEnabled(false);
		}
		// The stored frequency is a 1-based position in the list entries, so it must be from 1 to
		// the number of entries: "2" shows frequencyarray[1], the second entry.
		String entryvalue = preferenceutil.getcleanfrequency();
		int i = Integer.parseInt(entryvalue);
		CharSequence[] frequencyarray = cleanfrequencyPreference.getEntries();
		cleanfrequencyPreference.setSummary(frequencyarray[i-1]);
		
		cleantimeCalendar = Calendar.getInstance();
		// "9:00" is shown until a time has been picked and saved.
		String cleantime = sharedpreferences.getString("clean_time", "9:00");
		cleantimePreference.setSummary(cleantime);
		
		// The clean time item holds no value of its own, so it gets a click listener while the
		// others get change listeners.
		showsystemPreference.setOnPreferenceChangeListener(this);
		choicemodelPreference.setOnPreferenceChangeListener(this);
		autocleanPreference.setOnPreferenceChangeListener(this);
		cleanfrequencyPreference.setOnPreferenceChangeListener(this);
		cleantimePreference.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key.equals("show_system_process")) {
			// A checkbox passes its new state as a Boolean.
			if ((Boolean) newValue == true) {
				showsystemPreference.setTitle(R.string.show_system_process);
				showsystemPreference.setSummary(R.string.show_system_process_summary);
			} else {
				showsystemPreference.setTitle(R.string.unshow_system_process);
				showsystemPreference.setSummary(R.string.unshow_system_process_summary);
			}
		}else if (key.equals("choice_model")) {
			// Here "preference" is the changed Preference parameter.
			if (newValue.equals("normal")) {
				preference.setTitle(R.string.normal_model);
				preference.setSummary(R.string.normal_model_summery);
			}else if (newValue.equals("happy")) {
				preference.setTitle(R.string.happy_model);
				preference.setSummary(R.string.happy_model_summery);
			}
		}else if (key.equals("auto_clean")) {
			// Turning auto clean on enables its frequency and time items and starts the service.
			// Turning it off disables them and stops the service.
			if ((Boolean) newValue == true) {
				autocleanPreference.setChecked(true);
				cleanfrequencyPreference.setEnabled(true);
				cleantimePreference.setEnabled(true);
				Intent autocleanintent = new Intent(SettingActivity.this, AutoCleanService.class);
				startService(autocleanintent);
			} else {
				autocleanPreference.setChecked(false);
				cleanfrequencyPreference.setEnabled(false);
				cleantimePreference.setEnabled(false);
				Intent autocleanintent = new Intent(SettingActivity.this, AutoCleanService.class);
				stopService(autocleanintent);
			}
		}else if (key.equals("clean_frequency")) {
			// Uses the same 1-based mapping as onCreate, with the new value as a String.
			int i = Integer.parseInt((String)newValue);
			CharSequence[] frequencyarray = cleanfrequencyPreference.getEntries();
			cleanfrequencyPreference.setSummary(frequencyarray[i-1]);
		}
		// Returning false would reject the change and leave the stored value as it was.
		return true;
	}

	/**
	 * These lifecycle overrides add nothing beyond the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("clean_time")){
			// Opens a 24-hour picker at the hour and minute held in cleantimeCalendar.
			new TimePickerDialog(SettingActivity.this,
					timepicker, cleantimeCalendar.get(Calendar.HOUR_OF_DAY),
					cleantimeCalendar.get(Calendar.MINUTE), true).show();
		}
		return true;
	}
	/**
	 * Reads cleantimeCalendar only when a time is set, so it can be created before onCreate runs.
	 */
	TimePickerDialog.OnTimeSetListener timepicker = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Keeping the calendar updated makes the next picker open at the time just chosen.
			cleantimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cleantimeCalendar.set(Calendar.MINUTE, minute);
			String auto_clean_time = "";
			// pad single-digit minutes so the time reads as H:MM
			if (cleantimeCalendar.get(Calendar.MINUTE) < 10) {
				// The hour is not padded, so 7:05 becomes "7:05" and 14:30 becomes "14:30".
				auto_clean_time = cleantimeCalendar
						.get(Calendar.HOUR_OF_DAY)
						+ ":0"
						+ cleantimeCalendar.get(Calendar.MINUTE);
			} else {
				auto_clean_time = cleantimeCalendar
						.get(Calendar.HOUR_OF_DAY)
						+ ":" + cleantimeCalendar.get(Calendar.MINUTE);
			}
			cleantimePreference.setSummary(auto_clean_time);
			// Stored by hand because the clean_time item is not saved by the framework. commit
			// writes synchronously.
			editor.putString("clean_time", auto_clean_time);
			editor.commit();
		}
	};
}
