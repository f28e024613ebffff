// Stand-in for the phone's TabHost.TabSpec behaviour (a Robolectric shadow, registered in
// src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets the real TabSpec run, so its content intent becomes the tab's activity as on a phone.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowPassThroughTabSpec {
}
