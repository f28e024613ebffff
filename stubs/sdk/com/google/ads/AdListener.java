// Stand-in for the AdMob SDK's com.google.ads.AdListener (plain stand-in: no network, no fill).
package com.google.ads;

/**
 * Callbacks of an AdMob AdView or InterstitialAd, called on the main thread.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
