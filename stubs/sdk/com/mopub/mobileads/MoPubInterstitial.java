// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial (plain stand-in: no network,
// no fill).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A MoPub full-screen ad. There is no ad network here, so load reports OnInterstitialFailed,
 * posted on the main looper; show has nothing to show.
 */
public class MoPubInterstitial {

	private MoPubInterstitialListener listener;

	/**
	 * Both arguments are ignored here, while the MoPub SDK requests its ads for the ad unit id.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setListener(MoPubInterstitialListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.OnInterstitialFailed();
		});
	}

	public void show() {
	}

	/** Releases the ad: a load still pending reports nothing. */
	public void destroy() {
		listener = null;
	}

	/** Callbacks of a MoPubInterstitial, called on the main thread. */
	public interface MoPubInterstitialListener {

		void OnInterstitialLoaded();

		void OnInterstitialFailed();
	}
}
