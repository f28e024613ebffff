// Stand-in for the AdMob SDK's com.google.ads.AdSize (plain stand-in: no network, no fill).
package com.google.ads;

/**
 * Banner sizes; only the standard banner is used.
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize();

	/**
	 * Carries no width or height, unlike AdMob's AdSize, whose BANNER is 320×50.
	 */
	private AdSize() {
	}
}
