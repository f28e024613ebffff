// Stand-in for the Nexage SDK's com.nexage.android.NexageAdView (plain stand-in: no network, no
// fill).
package com.nexage.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * A Nexage banner view for an ad position; it requests an ad when created. There is no ad network
 * here, so the listener gets onFailedToReceiveAd, posted on the main looper (a listener set right
 * after creation still gets it).
 */
public class NexageAdView extends LinearLayout {

	private NexageAdViewListener listener;

	/**
	 * The position goes unused here, unlike in the Nexage SDK's ad request.
	 */
	public NexageAdView(String position, Context context) {
		super(context);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onFailedToReceiveAd(this);
		});
	}

	/** Seconds between refreshes; 0 turns refreshing off (nothing refreshes here). */
	public void setRefreshInterval(int seconds) {
	}

	public void setListener(NexageAdViewListener listener) {
		this.listener = listener;
	}
}
