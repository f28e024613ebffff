// Stand-in for the Adlantis SDK's jp.adlantis.android.AdRequestNotifier (plain stand-in: no
// network, no fill).
package jp.adlantis.android;

/**
 * What reports ad requests to AdRequestListeners (an AdlantisView).
 */
public interface AdRequestNotifier {
}
