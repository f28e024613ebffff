/*
 * Starts AutoCleanService on each broadcast when the auto_clean preference in optimizer_settings
 * is true; a missing value counts as true.
 */
package com.calrarex.optimizemaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootCleanReceiver extends BroadcastReceiver {
	
	private SharedPreferences sharedPreference;

	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPreference = context.getSharedPreferences("optimizer_settings", Context.MODE_PRIVATE);
		if(sharedPreference.getBoolean("auto_clean", true)){
			Intent it = new Intent(context, AutoCleanService.class);
			context.startService(it);
		}
	}

}
