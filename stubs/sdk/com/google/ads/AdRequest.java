// Stand-in for the AdMob SDK's com.google.ads.AdRequest (plain stand-in: no network, no fill).
package com.google.ads;

/**
 * An ad request; carries nothing in the stand-in.
 */
public class AdRequest {

	/** Why a request got no ad. */
	public enum ErrorCode {
		/**
		 * Fewer codes than AdMob's, which also has INVALID_REQUEST and INTERNAL_ERROR.
		 */
		NO_FILL,
		NETWORK_ERROR
	}
}
