// Stand-in for the Nexage SDK's com.nexage.android.NexageInterstitialListener (plain stand-in: no
// network, no fill).
package com.nexage.android;

/**
 * Callbacks of a NexageInterstitial, called on the main thread.
 */
public interface NexageInterstitialListener {

	void onInterstitialReceived(NexageInterstitial interstitial);

	void onInterstitialFailedToReceive(NexageInterstitial interstitial);

	void onInterstitialDisplay(NexageInterstitial interstitial);

	void onInterstitialDismiss(NexageInterstitial interstitial);
}
