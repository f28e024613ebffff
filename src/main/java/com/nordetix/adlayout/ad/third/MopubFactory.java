/*
 * Serves MoPub interstitials as popup ads. generatePopupAd creates a MoPubInterstitial with the
 * first MOPUB key, attaches the shared listener field and starts loading. The returned MopubAd
 * shows the interstitial on demand and destroys it on teardown. The listener reports a finished
 * load through notifyShowView and a failure as AD_UNKONWN_ERROR.
 */
package com.nordetix.adlayout.ad.third;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubInterstitial;
import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

public class MopubFactory extends BaseAdFactory {

	String TAG = "MopubFactory";

	public MopubFactory(Context ctx, AdType adType) {
		super(ctx, adType);

	}

	/**
	 * A missing keys entry is logged and rethrown as NordetixException, which stops
	 * generatePopupAd before any interstitial exists.
	 */
	private String getKey() {
		try {
			return SdkEnum.MOPUB.getKeys()[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get MOBFOX key Error!", e);
			throw new NordetixException(e);
		}
	}

	/**
	 * One listener instance is shared by every interstitial this factory creates; its own TAG
	 * shadows the factory's field.
	 */
	MoPubInterstitial.MoPubInterstitialListener listener = new MoPubInterstitial.MoPubInterstitialListener() {

		String TAG = "MoPubInterstitial";

		@Override
		public void OnInterstitialLoaded() {
			Logger.i(TAG, "Mopub Interstitial OnInterstitialLoaded", null);
			notifyShowView();
		}

		@Override
		public void OnInterstitialFailed() {
			Logger.i(TAG, "Mopub OnInterstitialFailed", null);
			notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		}
	};

	@Override
	protected Ad generatePopupAd() {
		// The cast throws ClassCastException when the factory was built with a context that is not
		// an Activity.
		MoPubInterstitial interstitial = new MoPubInterstitial((Activity) getContext(), getKey());
		// The listener is set before load() so the load outcome reaches it.
		interstitial.setListener(listener);
		interstitial.load();
		return new MopubAd(interstitial, adType);
	}

	class MopubAd extends Ad {
		public MopubAd(Object view, AdType adType) {
			super(view, SdkEnum.MOPUB.getSdkCode(), adType);
		}

		/**
		 * After the base popup handling, show() presents the interstitial whose loading began in
		 * generatePopupAd.
		 */
		@Override
		protected void showPopupAd() {
			super.showPopupAd();
			MoPubInterstitial v = (MoPubInterstitial) view;
			v.show();
		}

		/**
		 * Clears the listener before destroy() and does not call the base destroyPopupAd.
		 */
		@Override
		protected void destroyPopupAd() {
			((MoPubInterstitial) view).setListener(null);
			((MoPubInterstitial) view).destroy();
		}

	}

}
