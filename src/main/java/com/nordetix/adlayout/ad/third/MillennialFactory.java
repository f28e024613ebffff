/*
 * Builds Millennial Media banner and full-screen ads for the layout. The constructor checks that
 * the host app's manifest declares MMActivity and fails fast if it doesn't. Each generate method
 * creates an MMAdView with the key chosen by getKey, attaches a listener and starts a request,
 * then wraps the view in an MMAd for showing and teardown. The SDK's listener callbacks report the
 * outcome back to the factory through notifyShowView or notifyBadView.
 */
package com.nordetix.adlayout.ad.third;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.view.View;

import com.millennialmedia.android.BasicMMAdListener;
import com.millennialmedia.android.MMActivity;
import com.millennialmedia.android.MMAdView;
import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

import java.util.List;

public class MillennialFactory extends BaseAdFactory {

	boolean debug = false;
	String TAG = "MillennialFactory";

	public MillennialFactory(Context ctx, AdType adType, Object[] objs) {
		super(ctx, adType);

		// The debug flag is read from objs[0] only when objs has at least two entries; a
		// non-Boolean value throws ClassCastException, which is printed and leaves debug false.
		if (objs != null && objs.length > 1) {
			try {
				this.debug = (Boolean) objs[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs after super so getContext is usable; because it can throw NordetixException,
		// constructing the factory fails when the manifest lacks MMActivity.
		checkPermission();
	}

	/**
	 * Resolves an explicit intent to MMActivity through the PackageManager; an empty result means
	 * the activity is not declared. Nothing is checked when checkContext returns false.
	 */
	private void checkPermission() {
		if (checkContext()) {
			Context context = getContext();
			final PackageManager pm = context.getPackageManager();

			Intent mainIntent = new Intent(context, MMActivity.class);
			List<ResolveInfo> returnList = pm.queryIntentActivities(mainIntent, 0);
			if (!(returnList.size() > 0)) {
				throw new NordetixException(
						"You must declare 'com.millennialmedia.android.MMActivity' in manifest.xml file when integrate " +
								"Millennial!");
			}
		}

	}

	@Override
	public Ad generateBannerAd() {
		Logger.d(getClass().getSimpleName(), "MillennialFactory generateBannerAd ", null);

		MMAdView mmAdview = new MMAdView(getContext(), getKey(AdType.BANNER), "MMBannerAdBottom", -1);

		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		// Caps the banner height at 60 dp: with density 1.5, h is 90 pixels, used as the AT_MOST
		// bound while the width is left unspecified.
		int h = (int) (60 * density);
		mmAdview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
				.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));

		mmAdview.setId(0x711E41A1);
		mmAdview.setListener(new MMListener());
		// The listener is attached before callForAd so MMListener receives the result of this
		// request.
		mmAdview.callForAd();
		return new MMAd(mmAdview, adType);
	}

	@Override
	public Ad generatePopupAd() {
		Logger.d(getClass().getSimpleName(), "MillennialFactory generatePopupAd ", null);
		MMAdView adView = new MMAdView(getContext(), getKey(AdType.FULLSCREEN), "MMFullScreenAdLaunch",
				true, null);
		adView.setId(0x711E41A1);
		// Only fetches the ad here; MMFullScreenListener displays it once caching completes.
		adView.fetch();
		adView.setListener(new MMFullScreenListener());
		return new MMAd(adView, adType);
	}

	/**
	 * keys[0] is the banner key and keys[1] serves both POPUP and FULLSCREEN. Other types return
	 * null. A missing entry is wrapped in NordetixException.
	 */
	private String getKey(AdType adType) {
		try {
			String key = null;
			String[] keys = SdkEnum.MMEDIA.getKeys();
			if (adType == AdType.BANNER) {
				key = keys[0];
			} else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
				key = keys[1];
			}
			return key;
		} catch (Exception e) {
			Logger.e(TAG, "Get MILLENNIAL key Error!", e);
			throw new NordetixException(e);
		}
	}

	/**
	 * Wraps an MMAdView under the MMEDIA sdk code; only banner teardown adds work beyond the base
	 * class, and showing adds only logging.
	 */
	class MMAd extends Ad {
		public MMAd(Object view, AdType adType) {
			super(view, SdkEnum.MMEDIA.getSdkCode(), adType);
		}

		@Override
		protected void showBannerAd() {
			super.showBannerAd();
		}

		@Override
		protected void showPopupAd() {
			super.showPopupAd();
			Logger.i(TAG, "showPopupAd MMA display", null);
		}

		@Override
		protected void destroyBannerAd() {
			// The base teardown runs first, then the listener is cleared so the view no longer
			// calls back into this factory.
			super.destroyBannerAd();
			((MMAdView) view).setListener(null);
		}
	}

	/**
	 * Banner callbacks: only a returned ad or a failure reaches the factory, and the click,
	 * overlay and caching events are only logged.
	 */
	class MMListener implements MMAdView.MMAdListener {
		@Override
		public void MMAdReturned(MMAdView adView) {
			Logger.d(TAG, "MMAdReturned " + adView.getId(), null);
			notifyShowView();
		}

		@Override
		public void MMAdFailed(MMAdView adView) {
			Logger.e(TAG, "MMAdFailed " + adView.getId(), null);
			notifyBadView(ErrorCode.AD_NO_FILL);
		}

		@Override
		public void MMAdClickedToOverlay(MMAdView adView) {
			Logger.d(TAG, "MMAdClickedToOverlay ", null);
		}

		@Override
		public void MMAdOverlayLaunched(MMAdView adView) {
			Logger.d(TAG, "MMAdOverlayLaunched ", null);
		}

		@Override
		public void MMAdRequestIsCaching(MMAdView adView) {
			Logger.d(TAG, "MMAdRequestIsCaching ", null);
		}

		@Override
		public void MMAdCachingCompleted(MMAdView adView, boolean success) {
			Logger.d(TAG, "MMAdCachingCompleted ", null);
		}
	}

	/**
	 * Full-screen callbacks, where caching completion decides whether the ad is shown.
	 */
	class MMFullScreenListener extends BasicMMAdListener {

		@Override
		public void MMAdCachingCompleted(MMAdView adview, boolean success) {
			Logger.d(TAG, "MMAdCachingCompleted ", null);
			// Successful caching leads to display(); show is reported only if display returns
			// true, while a failed display and failed caching both report AD_NO_FILL.
			if (success) {
				if (adview.display()) {
					notifyShowView();
					return;
				}

				notifyBadView(ErrorCode.AD_NO_FILL);
				return;
			}
			notifyBadView(ErrorCode.AD_NO_FILL);
		}

		@Override
		public void MMAdReturned(MMAdView adView) {
			Logger.d(TAG, "MMAdReturned ", null);
			notifyShowView();
		}

		@Override
		public void MMAdFailed(MMAdView adView) {
			Logger.e(TAG, "MMAdFailed ", null);
			notifyBadView(ErrorCode.AD_NO_FILL);
		}
	}
}
