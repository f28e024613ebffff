// Stand-in for the Millennial Media SDK's com.millennialmedia.android.BasicMMAdListener (plain
// stand-in: no network, no fill).
package com.millennialmedia.android;

/**
 * An MMAdListener doing nothing, to override only the callbacks wanted.
 */
public class BasicMMAdListener implements MMAdView.MMAdListener {

	@Override
	public void MMAdReturned(MMAdView adview) {
	}

	@Override
	public void MMAdFailed(MMAdView adview) {
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView adview) {
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView adview) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView adview) {
	}

	@Override
	public void MMAdCachingCompleted(MMAdView adview, boolean success) {
	}
}
