// Stand-in for the Adlantis SDK's jp.adlantis.android.AdlantisView (plain stand-in: no network,
// no fill).
package jp.adlantis.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An Adlantis banner view; it requests an ad once given its publisher id. There is no ad network
 * here, so each listener gets onFailedToReceiveAd, posted on the main looper (listeners added
 * right after setPublisherID still get it).
 */
public class AdlantisView extends RelativeLayout implements AdRequestNotifier {

	private final List<AdRequestListener> listeners = new ArrayList<AdRequestListener>();

	public AdlantisView(Context context) {
		super(context);
	}

	/**
	 * The publisher id itself goes unused here, unlike in the Adlantis SDK's ad request.
	 */
	public void setPublisherID(String publisherID) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (AdRequestListener l : new ArrayList<AdRequestListener>(listeners)) l.onFailedToReceiveAd(this);
		});
	}

	public void addRequestListener(AdRequestListener listener) {
		listeners.add(listener);
	}

	public void removeRequestListener(AdRequestListener listener) {
		listeners.remove(listener);
	}
}
