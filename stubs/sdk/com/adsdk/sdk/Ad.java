// Stand-in for the MobFox SDK's com.adsdk.sdk.Ad (plain stand-in: no network, no fill).
package com.adsdk.sdk;

/**
 * A loaded MobFox ad as its listener sees it; the stand-in never loads one.
 */
public class Ad {
}
