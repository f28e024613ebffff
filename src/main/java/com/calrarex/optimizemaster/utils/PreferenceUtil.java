/*
 * Reads the optimizer settings from the app-private SharedPreferences file "optimizer_settings",
 * opening it again in each getter. A getter returns its fixed default when the key is absent:
 * false for showing system processes, "normal" for the model, true for auto clean and "2" for the
 * clean frequency.
 */
package com.calrarex.optimizemaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	
	private Context context;
	public PreferenceUtil(Context cont) {
		context = cont;
	}
	public boolean getshowsystem() {
		SharedPreferences preference = context.getSharedPreferences("optimizer_settings",	Context.MODE_PRIVATE);
		return preference.getBoolean("show_system_process", false);
	}
	
	//获取应用清理模式
	public String getmodel() {
		SharedPreferences preference = context.getSharedPreferences("optimizer_settings",	Context.MODE_PRIVATE);
		return preference.getString("choice_model", "normal");
	}
	public boolean getautoclean() {
		SharedPreferences preference = context.getSharedPreferences("optimizer_settings",	Context.MODE_PRIVATE);
		return preference.getBoolean("auto_clean", true);
	}
	//获取清理频率
	public String getcleanfrequency() {
		SharedPreferences preference = context.getSharedPreferences("optimizer_settings",	Context.MODE_PRIVATE);
		// The frequency is stored and returned as a string, so a caller has to parse it before
		// using it as a number.
		return preference.getString("clean_frequency", String.valueOf(2));
	}
}
