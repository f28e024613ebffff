// Stand-in for the Nexage SDK's com.nexage.android.NexageInterstitial (plain stand-in: no network,
// no fill).
package com.nexage.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A Nexage full-screen ad for an ad position; it requests an ad when created. There is no ad
 * network here, so the listener gets onInterstitialFailedToReceive, posted on the main looper;
 * display has nothing to show.
 */
public class NexageInterstitial {

	/**
	 * The position and activity go unused here, unlike in the Nexage SDK's request.
	 */
	public NexageInterstitial(String position, Activity activity, final NexageInterstitialListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onInterstitialFailedToReceive(this);
		});
	}

	public void display() {
	}
}
