package com.nordetix.adview.callback;

import com.nordetix.adview.NordetixError;

/**
 * 广告View 回馈接口
 * 
 */
public interface NordetixAdviewListener {

	/**
	 * adView就绪回调
	 */
	public void onViewReceiveAd();

	/**
	 * Ad请求失败回调
	 */
	public void onFailedToReceiveAd(NordetixError errorCode);

	/**
	 * 广告点击回掉
	 */
	public void onClicked();

	/**
	 * 广告展示回调
	 */
	public void onDisplay();
}
