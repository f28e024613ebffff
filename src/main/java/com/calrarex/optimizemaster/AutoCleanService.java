/*
 * A started service whose lifetime bounds when AutoCleanReceiver gets minute ticks: it registers
 * the receiver on create and unregisters it on destroy.
 */
package com.calrarex.optimizemaster;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps AutoCleanReceiver registered for the minute tick while it runs. TIME_TICK reaches only
 * receivers registered in code, so the receiver is not declared in the manifest.
 */
public class AutoCleanService extends Service {

	private AutoCleanReceiver autocleanreceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service runs only while it is started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		autocleanreceiver = new AutoCleanReceiver();
		registerReceiver(autocleanreceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onDestroy() {
		// Unregisters the instance made in onCreate. Both steps must stay paired, since
		// unregistering a receiver that was never registered throws.
		unregisterReceiver(autocleanreceiver);
		super.onDestroy();
	}
}
