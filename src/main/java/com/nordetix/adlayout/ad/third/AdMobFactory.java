/*
 * Adapts the Google AdMob SDK to BaseAdFactory. It builds a banner AdView or an InterstitialAd
 * with the matching key from SdkEnum.ADMOB, starts loading at once, and wraps the result in an
 * AdMobAd. An AdMobListener turns the SDK's load result into notifyShowView, or notifyBadView with
 * a mapped ErrorCode. Construction checks the manifest and throws NordetixException if the
 * required activity or permissions are absent. An optional first constructor parameter sets the
 * debug flag.
 */
package com.nordetix.adlayout.ad.third;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.ads.AdActivity;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

import java.util.List;

public class AdMobFactory extends BaseAdFactory {
	boolean debug = false;
	String TAG = AdMobFactory.class.getSimpleName();
	
	/**
	 * Constructor 
	 * @param ctx
	 * @param adType
	 * @param params
	 */
	public AdMobFactory(Context ctx, AdType adType, Object[] params) {
		super(ctx, adType);
		if (params != null && params.length > 0) {
			try {
				// A null or non-Boolean params[0] throws during the cast or unboxing; the
				// exception is caught and debug stays false.
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs in the constructor, so a manifest without AdActivity or the two permissions fails
		// at creation with NordetixException.
		checkPermission();
	}

	/**
	 * Check permission
	 */
	private void checkPermission() {
		// When checkContext() is false the whole check is skipped and nothing is thrown.
		if (checkContext()) {
			Context ctx = getContext();
			PackageManager pm = ctx.getPackageManager();

			Intent mainIntent = new Intent(ctx, AdActivity.class);
			// Resolves an explicit Intent for AdActivity; an empty result means the activity is
			// not declared in the manifest.
			List<ResolveInfo> returnList = pm.queryIntentActivities(mainIntent, 0);

			if (returnList.size() <= 0)
				throw new NordetixException("You must declare 'com.google.ads.AdActivity' in manifest.xml file when integrate Admob!");
			
			int internetCheck = ctx.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
			int networkStateCheck = ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
			
			// INTERNET and ACCESS_NETWORK_STATE must both be granted; either one denied fails the
			// check.
			boolean pass = (internetCheck == PackageManager.PERMISSION_GRANTED) && 
								(networkStateCheck == PackageManager.PERMISSION_GRANTED);
			
			if (!pass) 
				throw new NordetixException("You must provide permission.INTERNET and permission.ACCESS_NETWORK_STATE when integrate Admob!");
		}
	}

	/* (non-Javadoc)
	 * @see com.nordetix.adlayout.ad.base.BaseAdFactory#generateBannerAd()
	 */
	@Override
	public Ad generateBannerAd() {
		Logger.d(this.getClass().getSimpleName(), "AdMobFactory generateBannerAd ", null);
		// The context is cast to Activity, so a non-Activity context throws ClassCastException
		// here. Loading starts before the Ad is returned, and the result arrives later through
		// AdMobListener.
		AdView admobAdView = new AdView((Activity)this.getContext(), AdSize.BANNER, getKey(AdType.BANNER));
		AdRequest adRequest = new AdRequest();
		admobAdView.setAdListener(new AdMobListener());
		admobAdView.loadAd(adRequest);
		return new AdMobAd(admobAdView, this.adType);
	}

	/* (non-Javadoc)
	 * @see com.nordetix.adlayout.ad.base.BaseAdFactory#generatePopupAd()
	 */
	@Override
	public Ad generatePopupAd() {
		// The FULLSCREEN lookup selects keys[1]. The interstitial is only displayed later, when
		// showPopupAd calls show().
		InterstitialAd interAd = new InterstitialAd((Activity) this.getContext(), getKey(AdType.FULLSCREEN));
		interAd.setAdListener(new AdMobListener());
		AdRequest adRequest = new AdRequest();
		interAd.loadAd(adRequest);
		return new AdMobAd(interAd, this.adType);
	}

	/**
	 * Get admob's key
	 * @param adType
	 * @return
	 */
	private String getKey(AdType adType) {
		// keys[0] is the banner key and keys[1] the popup/fullscreen key; any other type returns
		// null. A short or missing key array is rethrown as NordetixException.
		try {
			String key = null;
			String[] keys = SdkEnum.ADMOB.getKeys();
			if (adType == AdType.BANNER)
				key = keys[0];
			else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) 
				key = keys[1];
			
			return key;
			
		} catch (Exception e) {
			Logger.e(TAG, "Get Admob key Error!", e);
			throw new NordetixException(e);
		}
	}

	/**
	 * The view's runtime type depends on which generate method made it: AdView for banners and
	 * InterstitialAd for popups. The casts in show and destroy rely on that pairing matching
	 * adType.
	 */
	class AdMobAd extends Ad {

		/**
		 * Constructor 
		 * @param view
		 * @param adType
		 */
		public AdMobAd(Object view, AdType adType) {
			super(view, SdkEnum.ADMOB.getSdkCode(), adType);
		}

		@Override
		protected void showBannerAd() {
			// Nothing is done here besides logging, because the AdView already started loading
			// when it was generated.
			Logger.i(AdMobFactory.this.TAG, "[showBannerAd] AdMobAd show banner Ad", null);
		}

		@Override
		protected void showPopupAd() {
			Logger.i(AdMobFactory.this.TAG, "[showPopupAd] AdMobAd show popup Ad", null);
			((InterstitialAd) view).show();
		}

		@Override
		protected void destroyBannerAd() {
			// Clearing the SDK listener after the base cleanup stops this ad's later callbacks
			// from reaching the factory.
			super.destroyBannerAd();
			((AdView) view).setAdListener(null);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
			((InterstitialAd) view).setAdListener(null);
		}
	}

	/**
	 * Reports to the enclosing factory, so callbacks from every ad this factory creates arrive at
	 * the same notifyShowView and notifyBadView.
	 */
	class AdMobListener implements AdListener {

		/**
		 * Get standard ErrorCode form ErrorCode of AdMob
		 * @param errorCode
		 * @return
		 */
		private ErrorCode parseErrorCode(AdRequest.ErrorCode errorCode) {
			ErrorCode result;
			// NO_FILL and NETWORK_ERROR map one to one; every other SDK code becomes
			// AD_INTERNAL_ERROR.
			switch (errorCode) {
			case NO_FILL:
				result = ErrorCode.AD_NO_FILL;
				break;
			case NETWORK_ERROR:
				result = ErrorCode.AD_NETWORK_ERROR;
				break;
			default:
				result = ErrorCode.AD_INTERNAL_ERROR;
				break;
			}
			return result;
		}

		@Override
		public void onDismissScreen(com.google.ads.Ad ad) {
			Logger.d(TAG, "onDismissScreen ", null);
		}

		@Override
		public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode errorCode) {
			Logger.e(TAG, "onFailedToReceiveAd ErrorCode:" + errorCode, null);
			AdMobFactory.this.notifyBadView(parseErrorCode(errorCode));
		}

		@Override
		public void onLeaveApplication(com.google.ads.Ad ad) {
			Logger.d(TAG, "onLeaveApplication ", null);
		}

		@Override
		public void onPresentScreen(com.google.ads.Ad ad) {
			Logger.d(TAG, "onPresentScreen ", null);
		}

		@Override
		public void onReceiveAd(com.google.ads.Ad ad) {
			Logger.d(TAG, "onReceiveAd ", null);
			// A receive callback whose ad is not ready counts as no fill rather than success.
			if (ad.isReady()) AdMobFactory.this.notifyShowView();
			else AdMobFactory.this.notifyBadView(ErrorCode.AD_NO_FILL);
		}
	}
}
