// Stand-in for the AdMob SDK's com.google.ads.Ad (plain stand-in: no network, no fill).
package com.google.ads;

/**
 * An AdMob ad (banner view or interstitial) as its listener sees it.
 */
public interface Ad {

	/** True once an ad has been received; the stand-in never receives one. */
	boolean isReady();
}
