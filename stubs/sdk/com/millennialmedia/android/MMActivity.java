// Stand-in for the Millennial Media SDK's com.millennialmedia.android.MMActivity (plain stand-in:
// no network, no fill).
package com.millennialmedia.android;

import android.app.Activity;

/**
 * The activity Millennial opens for full-screen ads; apps declare it in their manifest.
 */
public class MMActivity extends Activity {
}
