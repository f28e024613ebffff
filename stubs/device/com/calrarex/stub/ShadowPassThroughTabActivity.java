// Stand-in for the phone's TabActivity behaviour (a Robolectric shadow, registered in
// src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Lets the real TabActivity run, so getTabHost() is the TabHost of its layout as on a phone
 * (Robolectric's own shadow returns a new detached one).
 */
@Implements(TabActivity.class)
public class ShadowPassThroughTabActivity extends ShadowActivity {
}
