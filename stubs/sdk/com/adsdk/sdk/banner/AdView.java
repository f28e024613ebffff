// Stand-in for the MobFox SDK's com.adsdk.sdk.banner.AdView (plain stand-in: no network, no fill).
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.adsdk.sdk.AdListener;

/**
 * A MobFox banner view; it requests an ad from requestURL when created. There is no ad network
 * here, so the listener gets noAdFound, posted on the main looper (a listener set right after
 * creation still gets it); after release nothing is reported.
 */
public class AdView extends RelativeLayout {

	private AdListener adListener;
	private boolean released;

	/**
	 * requestURL, publisherId, includeLocation and animation are not read, and no request leaves
	 * the device.
	 */
	public AdView(Context context, String requestURL, String publisherId, boolean includeLocation, boolean animation) {
		super(context);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!released && adListener != null) adListener.noAdFound();
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void release() {
		released = true;
	}
}
