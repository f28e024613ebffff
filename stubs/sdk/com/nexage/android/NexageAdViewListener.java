// Stand-in for the Nexage SDK's com.nexage.android.NexageAdViewListener (plain stand-in: no
// network, no fill).
package com.nexage.android;

/**
 * Callbacks of a NexageAdView, called on the main thread.
 */
public interface NexageAdViewListener {

	void onReceiveAd(NexageAdView view);

	void onFailedToReceiveAd(NexageAdView view);

	void onPresentScreen(NexageAdView view);

	void onDismissScreen(NexageAdView view);

	void onHide(NexageAdView view);
}
