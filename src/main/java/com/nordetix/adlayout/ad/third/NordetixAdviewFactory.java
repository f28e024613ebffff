/*
 * Builds the layout's own banner, popup and icon views, all using the first ADLAYOUT key, an
 * optional label and a debug logging switch. One shared NordetixAdviewListener receives the
 * results of every view. A received ad becomes notifyShowView, and a failure is mapped by parse to
 * an ErrorCode for notifyBadView. NordetixAd wraps each view and tears it down by detaching the
 * listener and calling destory on the matching view type.
 */
package com.nordetix.adlayout.ad.third;

import android.content.Context;

import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;
import com.nordetix.adview.NordetixBannerView;
import com.nordetix.adview.NordetixError;
import com.nordetix.adview.NordetixIconView;
import com.nordetix.adview.NordetixPopupView;
import com.nordetix.adview.callback.NordetixAdviewListener;

public class NordetixAdviewFactory extends BaseAdFactory {

	static final String TAG = "NordetixAdviewFactory";

	/**
	 * Stays empty unless objs supplies it, and is passed to every view constructor.
	 */
	private String label = "";
	private boolean debug = false;

	public NordetixAdviewFactory(Context ctx, AdType adType, Object[] objs) {
		super(ctx, adType);

		// objs[0] must be the label String and objs[1] the debug Boolean; if a cast fails, any
		// value assigned before it is kept and the rest keep their defaults.
		if (objs != null && objs.length > 1) {
			try {
				this.label = (String) objs[0];
				this.debug = (Boolean) objs[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Ad generateBannerAd() {
		NordetixBannerView bannerView = new NordetixBannerView(this.getContext(), getKey(), listener, this.label);
		// Turns on the view's own logging when debug is true.
		bannerView.setIsLogger(debug);
		return new NordetixAd(bannerView, adType);
	}

	@Override
	protected Ad generatePopupAd() {
		NordetixPopupView popupView = new NordetixPopupView(this.getContext(), getKey(), listener, this.label);
		popupView.setIsLogger(debug);
		return new NordetixAd(popupView, adType);
	}

	@Override
	protected Ad generateIconAd() {
		NordetixIconView iconView = new NordetixIconView(this.getContext(), getKey(), listener, this.label);
		iconView.setIsLogger(debug);
		return new NordetixAd(iconView, adType);
	}

	private String getKey() {
		try {
			// The first ADLAYOUT key is used for all three ad kinds. A missing entry is rethrown
			// as NordetixException.
			return SdkEnum.ADLAYOUT.getKeys()[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get Adlayout key Error!", e);
			throw new NordetixException(e);
		}
	}

	class NordetixAd extends Ad {

		public NordetixAd(Object view, AdType adType) {
			super(view, SdkEnum.ADLAYOUT.getSdkCode(), adType);
		}

		@Override
		protected void showBannerAd() {
			super.showBannerAd();
		}

		@Override
		protected void showPopupAd() {
			super.showPopupAd();
		}

		/**
		 * These teardowns skip the base implementation, and each casts view to the type its
		 * generate method created, so the ad type must match the view that was built.
		 */
		@Override
		protected void destroyBannerAd() {
			NordetixBannerView v = (NordetixBannerView) view;
			v.setNordetixListener(null);
			v.destory();
			Logger.d(TAG, "destroyBannerAd", null);
		}

		@Override
		protected void destroyIconAd() {
			((NordetixIconView) view).setNordetixListener(null);
			((NordetixIconView) view).destory();
			Logger.d(TAG, "destroyIconAd", null);
		}

		@Override
		protected void destroyPopupAd() {
			Logger.d(TAG, "destroyPopupAd", null);
			((NordetixPopupView) view).setNordetixListener(null);
			((NordetixPopupView) view).destory();
		}
	}

	/**
	 * A field initializer, so the listener exists before any generate method passes it to a view;
	 * all three view kinds share it.
	 */
	NordetixAdviewListener listener = new NordetixAdviewListener() {

		@Override
		public void onViewReceiveAd() {
			Logger.d(TAG, "onViewReceiveAd", null);
			notifyShowView();
		}

		@Override
		public void onFailedToReceiveAd(NordetixError errorCode) {
			Logger.d(TAG, "onFailedToReceiveAd", null);
			notifyBadView(parse(errorCode));
		}

		@Override
		public void onDisplay() {
			Logger.d(TAG, "DisplayAd", null);
		}

		@Override
		public void onClicked() {
			Logger.d(TAG, "onClicked", null);
		}

		// Maps the ad view's error onto the layout's error codes
		private ErrorCode parse(NordetixError error) {
			ErrorCode result;
			// A null error maps to AD_UNKONWN_ERROR; for example, SESSION_INVALIB becomes
			// SERVER_SESSION_EXPIRES, and both list and image failures become AD_NETWORK_ERROR.
			if (error == null) {
				result = ErrorCode.AD_UNKONWN_ERROR;
			} else
				switch (error) {
					case SESSION_INVALIB:
						result = ErrorCode.SERVER_SESSION_EXPIRES;
						break;
					case RCAD_LIST_FAILED:
					case RC_IMAGHE_FALILED:
						result = ErrorCode.AD_NETWORK_ERROR;
						break;
					// Placing default among the cases does not change matching: NO_FILL and
					// SERVER_NOT_CONNECT still reach their own labels, and only unlisted constants
					// fall to AD_INTERNAL_ERROR.
					default:
						result = ErrorCode.AD_INTERNAL_ERROR;
						break;
					case NO_FILL:
						result = ErrorCode.AD_NO_FILL;
						break;
					case SERVER_NOT_CONNECT:
						result = ErrorCode.SERVER_CONNECT_ERROR;
						break;
				}
			return result;
		}
	};

}
