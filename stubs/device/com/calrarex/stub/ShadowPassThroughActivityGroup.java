// Stand-in for the phone's ActivityGroup behaviour (a Robolectric shadow, registered in
// src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Lets the real ActivityGroup run, so its LocalActivityManager starts the tab activities as on a
 * phone.
 */
@Implements(ActivityGroup.class)
public class ShadowPassThroughActivityGroup extends ShadowActivity {
}
