// Stand-in for the MobFox SDK's com.adsdk.sdk.AdListener (plain stand-in: no network, no fill).
package com.adsdk.sdk;

/**
 * Callbacks of a MobFox ad, called on the main thread.
 */
public interface AdListener {

	void adClicked();

	void adClosed(Ad ad, boolean completed);

	void adLoadSucceeded(Ad ad);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound();
}
