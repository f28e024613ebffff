// Stand-in for the Millennial Media SDK's com.millennialmedia.android.MMAdView (plain stand-in:
// no network, no fill).
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * A Millennial ad view: a banner (callForAd) or a full-screen ad (fetch, then display once cached).
 * There is no ad network here, so callForAd reports MMAdFailed and fetch reports
 * MMAdCachingCompleted(this, false), each posted on the main looper; the listener is read when the
 * callback runs, so one set right after the call still gets it.
 */
public class MMAdView extends FrameLayout {

	private MMAdListener listener;

	/** Banner view refreshing every refreshInterval seconds (-1: never). */
	public MMAdView(Context context, String apid, String adType, int refreshInterval) {
		// apid, adType and refreshInterval are not read and no timer runs. Unlike Millennial's
		// banner, nothing is requested again every refreshInterval seconds.
		super(context);
	}

	/** Full-screen view; metaValues may be null. */
	public MMAdView(Context context, String apid, String adType, boolean testMode, Map<String, String> metaValues) {
		// apid, adType, testMode and metaValues are not read; fetch fails the same way whatever
		// they hold.
		super(context);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	/** Requests a banner. */
	public void callForAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.MMAdFailed(this);
		});
	}

	/** Fetches and caches a full-screen ad. */
	public void fetch() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.MMAdCachingCompleted(this, false);
		});
	}

	/** Shows the cached full-screen ad; false when none is cached, as here always. */
	public boolean display() {
		return false;
	}

	/** Callbacks of an MMAdView, called on the main thread. */
	public interface MMAdListener {

		void MMAdReturned(MMAdView adview);

		void MMAdFailed(MMAdView adview);

		void MMAdClickedToOverlay(MMAdView adview);

		void MMAdOverlayLaunched(MMAdView adview);

		void MMAdRequestIsCaching(MMAdView adview);

		void MMAdCachingCompleted(MMAdView adview, boolean success);
	}
}
