/*
 * Listener for the outcome of an ad request. It covers success, failure with a wrapped error, and
 * a click, and each callback carries the affected ad.
 */
package com.nordetix.adlayout.ad.listener;

import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.WrappedError;

/**
 * <b>Project:</b> AdLayout<br>
 * <b>Description:</b> 广告请求接口
 *  
 */
public interface AdRequestCallback {
	public void onReceiveAd(Ad ad);
	public void onFailToReceiveAd(Ad ad, WrappedError error);
	public void onAdClick(Ad ad);
}
