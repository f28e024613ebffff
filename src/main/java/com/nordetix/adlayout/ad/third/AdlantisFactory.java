/*
 * Builds Adlantis banner ads for BaseAdFactory. generateBannerAd creates an AdlantisView with the
 * first ADLANTIS key, registers the factory itself as its request listener, and sizes it to full
 * width by 50 dp. The SDK's receive and failure callbacks become notifyShowView and notifyBadView.
 * The listener is removed again on a failure and when the banner is destroyed.
 */
package com.nordetix.adlayout.ad.third;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

import jp.adlantis.android.AdRequestListener;
import jp.adlantis.android.AdRequestNotifier;
import jp.adlantis.android.AdlantisView;

public class AdlantisFactory extends BaseAdFactory implements AdRequestListener {
	static final String TAG = "AdlantisAdapter";
	private boolean debug;

	/**
	 * Constructor 
	 * @param ctx
	 * @param adType
	 * @param params
	 */
	public AdlantisFactory(Context ctx, AdType adType, Object[] params) {
		super(ctx, adType);
	}

	/**
	 * Get publish id
	 * @return
	 */
	private String getPubisherId() {
		try {
			String[] publishIds = SdkEnum.ADLANTIS.getKeys();
			// Only the first key is used; a missing or empty key array is rethrown as
			// NordetixException.
			String key = publishIds[0];
			if (debug) Logger.i(TAG, "ADLANTIS key:" + key, null);
			return key;
		} catch (Exception e) {
			Logger.d(TAG, "Get ADLANTIS Error!", e);
			throw new NordetixException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.nordetix.adlayout.ad.base.BaseAdFactory#generateBannerAd()
	 */
	@Override
	protected Ad generateBannerAd() {
		AdlantisView adlantisView = new AdlantisView(getContext());
		adlantisView.setPublisherID(getPubisherId());
		// The factory itself is the listener, so every view it creates reports into the same
		// callbacks below.
		adlantisView.addRequestListener(this);
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels with rounding: at density 1.5, 50 * 1.5 + 0.5 = 75.5, truncated
		// to 75 px; at density 2.0 the height is 100 px.
		int height = (int) ((50 * scale) + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		adlantisView.setLayoutParams(params);
		return new AdlantisAd(adlantisView, this.adType);
	}

	@Override
	public void onTouchAd(AdRequestNotifier adRequestNotifier) {
		Log.d("AdRequestListener", "onTouchAd");
	}

	/* (non-Javadoc)
	 * @see jp.adlantis.android.AdRequestListener#onReceiveAd(jp.adlantis.android.AdRequestNotifier)
	 */
	@Override
	public void onReceiveAd(AdRequestNotifier notifier) {
		Log.d("AdRequestListener", "onReceiveAd");
		// The notifier is not inspected, so a receive from any registered view triggers
		// notifyShowView.
		notifyShowView();
	}

	/* (non-Javadoc)
	 * @see jp.adlantis.android.AdRequestListener#onFailedToReceiveAd(jp.adlantis.android.AdRequestNotifier)
	 */
	@Override
	public void onFailedToReceiveAd(AdRequestNotifier notifier) {
		Log.d("AdRequestListener", "onFailedToReceiveAd");
		// The SDK callback gives no reason, so every failure is reported as AD_UNKONWN_ERROR.
		notifyBadView(ErrorCode.AD_UNKONWN_ERROR);

		try {
			// Unregisters from the current ad's view. If there is no current ad, or its view is
			// not an AdlantisView, the exception is printed and ignored.
			Ad currAd = getCurrentAd();
			AdlantisView v = (AdlantisView) currAd.getView();
			v.removeRequestListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class AdlantisAd extends Ad {

		public AdlantisAd(Object view, AdType adType) {
			super(view, SdkEnum.ADLANTIS.getSdkCode(), adType);
		}

		@Override
		protected void showBannerAd() {
			Logger.i(TAG, "[showBannerAd] AdlantisAd show banner Ad", null);
		}

		@Override
		protected void destroyBannerAd() {
			super.destroyBannerAd();
			AdlantisView view = (AdlantisView) this.view;
			// Removing the factory as listener keeps a destroyed view from calling notifyShowView
			// or notifyBadView.
			view.removeRequestListener(AdlantisFactory.this);
			Logger.i(TAG, "[destroyBannerAd] AdlantisAd destroy banner Ad", null);
		}
	}
}
