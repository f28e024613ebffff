/*
 * Sets up a Nexage banner view and a Nexage interstitial. The banner is configured with refresh
 * interval 0 and a black background and given a listener whose callbacks are all empty. The
 * interstitial is kept in a field, and its listener calls display() on that field once an ad is
 * received.
 */
package com.nordetix.adlayout.ad.third;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.nexage.android.NexageAdView;
import com.nexage.android.NexageAdViewListener;
import com.nexage.android.NexageInterstitial;
import com.nexage.android.NexageInterstitialListener;
import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.constants.AdType;

public class NexageFactory extends BaseAdFactory {

	private static String TAG = "NexageFactory";
	boolean debug = false;

	/**
	 * Kept as a field because the receive callback reads it to call display(); each
	 * generatePopupAd call replaces it.
	 */
	private NexageInterstitial interstitial = null;

	public NexageFactory(Context ctx, AdType adType, Object[] objs) {
		super(ctx, adType);

		// debug is set from objs[0] only when objs has at least two entries; a non-Boolean value
		// is caught and printed, leaving debug false.
		if (objs != null && objs.length > 1) {
			try {
				this.debug = (Boolean) objs[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Ad generateBannerAd() {

		NexageAdView adView = new NexageAdView("footer", getContext());
		adView.setRefreshInterval(0);
		adView.setBackgroundColor(Color.BLACK);
		adView.setListener(new NexageAdViewListener() {
			@Override
			public void onReceiveAd(NexageAdView view) {

			}

			@Override
			public void onPresentScreen(NexageAdView view) {

			}

			@Override
			public void onHide(NexageAdView view) {

			}

			@Override
			public void onFailedToReceiveAd(NexageAdView view) {

			}

			@Override
			public void onDismissScreen(NexageAdView view) {

			}
		});

		return null;
	}

	@Override
	public Ad generatePopupAd() {
		// The context must be an Activity or the cast throws. The callback uses the field rather
		// than its received argument, so it displays whichever interstitial the field holds when
		// it runs.
		interstitial = new NexageInterstitial("static_int", ((Activity)getContext()), new NexageInterstitialListener() {

			@Override
			public void onInterstitialReceived(NexageInterstitial received) {
				interstitial.display();
			}

			@Override
			public void onInterstitialFailedToReceive(NexageInterstitial failed) {

			}

			@Override
			public void onInterstitialDisplay(NexageInterstitial displayed) {

			}

			@Override
			public void onInterstitialDismiss(NexageInterstitial dismissed) {

			}

		});
		return null;
	}

}
