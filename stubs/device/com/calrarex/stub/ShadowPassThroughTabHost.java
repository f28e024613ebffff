// Stand-in for the phone's TabHost behaviour (a Robolectric shadow, registered in
// src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run, so a tab's intent starts its activity as on a phone (Robolectric's
 * own shadow only records the intent).
 */
@Implements(TabHost.class)
public class ShadowPassThroughTabHost extends ShadowViewGroup {
}
