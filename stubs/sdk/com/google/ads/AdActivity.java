// Stand-in for the AdMob SDK's com.google.ads.AdActivity (plain stand-in: no network, no fill).
package com.google.ads;

import android.app.Activity;

/**
 * The activity AdMob opens for a clicked ad; apps declare it in their manifest.
 */
public class AdActivity extends Activity {
}
