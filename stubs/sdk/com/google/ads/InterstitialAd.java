// Stand-in for the AdMob SDK's com.google.ads.InterstitialAd (plain stand-in: no network, no fill).
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * An AdMob full-screen ad. loadAd finds no ad network here, so it reports NO_FILL to the
 * listener, posted on the main looper; show has nothing to show.
 */
public class InterstitialAd implements Ad {

	private AdListener adListener;

	/**
	 * activity and adUnitId are not read, and show never opens AdActivity.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		});
	}

	public void show() {
	}

	@Override
	public boolean isReady() {
		return false;
	}
}
