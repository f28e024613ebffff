// Stand-in for the phone's SDK sandbox check (a Robolectric shadow, registered in
// src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * No intent is for an SDK sandbox activity here. The real check needs the system context that
 * Robolectric lacks, and ActivityThread.startActivityNow calls it when a tab starts its activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// context and intent are not read; the answer is fixed.
		return false;
	}
}
