/*
 * Creates MobFox banner ads. generateBannerAd builds an AdView against the MobFox request endpoint
 * with the first configured key, attaches a MobfoxListener and wraps the view in a MobfoxAd. The
 * listener reports a loaded ad through notifyShowView and a missing ad as AD_NO_FILL. MobfoxAd's
 * teardown detaches the listener and releases the view.
 */
package com.nordetix.adlayout.ad.third;

import android.content.Context;

import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

public class MobfoxFactory extends BaseAdFactory {
	static final String TAG = "MobfoxFactory";
	boolean debug = false;

	public MobfoxFactory(Context ctx, AdType adType, Object[] objs) {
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
		Logger.d(TAG, "MobfoxFactory generateBannerAd ", null);

		// getKey is evaluated before the constructor runs, so a missing key throws
		// NordetixException and no AdView is created.
		AdView adView = new AdView(getContext(), "http://my.mobfox.com/request.php", getKey(), true, true);
		adView.setAdListener(new MobfoxListener());
		return new MobfoxAd(adView, AdType.BANNER);
	}

	private String getKey() {
		try {
			// The MobFox key is the first configured key. A missing entry is rethrown as
			// NordetixException.
			return SdkEnum.MOBFOX.getKeys()[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get MOBFOX key Error!", e);
			throw new NordetixException(e);
		}
	}

	class MobfoxAd extends Ad {

		public MobfoxAd(Object view, AdType adType) {
			super(view, SdkEnum.MOBFOX.getSdkCode(), adType);
		}

		/**
		 * Base teardown runs before the listener is cleared and the view released.
		 */
		@Override
		protected void destroyBannerAd() {
			Logger.d(TAG, "MobfoxFactory generateBannerAd ", null);
			super.destroyBannerAd();
			((AdView) view).setAdListener(null);
			((AdView) view).release();
		}
	}

	/**
	 * Only adLoadSucceeded and noAdFound reach the factory; clicks, closes and shows are only
	 * logged.
	 */
	class MobfoxListener implements AdListener {

		@Override
		public void adClicked() {
			Logger.i(TAG, "MobfoxListener adClicked", null);
		}

		@Override
		public void adClosed(com.adsdk.sdk.Ad ad, boolean completed) {
			Logger.i(TAG, "MobfoxListener adClosed", null);
		}

		@Override
		public void adLoadSucceeded(com.adsdk.sdk.Ad ad) {
			Logger.i(TAG, "MobfoxListener adLoadSucceeded", null);
			notifyShowView();
		}

		@Override
		public void adShown(com.adsdk.sdk.Ad ad, boolean succeeded) {
			Logger.i(TAG, "MobfoxListener adShown", null);
		}

		@Override
		public void noAdFound() {
			Logger.i(TAG, "MobfoxListener noAdFound", null);
			notifyBadView(ErrorCode.AD_NO_FILL);
		}

	}

}
