// Stand-in for the Adlantis SDK's jp.adlantis.android.AdRequestListener (plain stand-in: no
// network, no fill).
package jp.adlantis.android;

/**
 * Callbacks of an Adlantis ad request, called on the main thread.
 */
public interface AdRequestListener {

	void onReceiveAd(AdRequestNotifier notifier);

	void onFailedToReceiveAd(AdRequestNotifier notifier);

	void onTouchAd(AdRequestNotifier notifier);
}
