/*
 * Declares two callbacks: one for an ad being displayed and one for it being clicked.
 */
package com.nordetix.adlayout.ad.listener;

public interface AdDisplayCallback {
	public void onDisplayAd();
	public void onClickAd();
}
