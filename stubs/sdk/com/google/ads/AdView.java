// Stand-in for the AdMob SDK's com.google.ads.AdView (plain stand-in: no network, no fill).
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * An AdMob banner view. loadAd finds no ad network here, so it reports NO_FILL to the listener,
 * posted on the main looper as AdMob calls back on the main thread.
 */
public class AdView extends RelativeLayout implements Ad {

	private AdListener adListener;

	/**
	 * adSize and adUnitId are not read, so the view never takes the banner's size.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		});
	}

	@Override
	public boolean isReady() {
		return false;
	}
}
