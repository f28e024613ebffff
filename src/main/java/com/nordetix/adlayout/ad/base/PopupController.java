/*
 * Keeps one flag, showing. showAd sets it and onBackClick clears it while destroying the shown ad.
 * Because the flag is cleared, a second back press returns false and does not destroy again.
 */
package com.nordetix.adlayout.ad.base;

import com.nordetix.adlayout.ad.AdLayout;
import com.nordetix.adlayout.ad.bean.AdWrapper;
import com.nordetix.adlayout.constants.AdType;

/**
 * 插屏（POPUP）与全屏（FULLSCREEN）广告控制器。广告自行弹出（自有平台为 AdDialog），不放入容器。
 */
public class PopupController extends AdController {

	private final AdType adType;
	private boolean showing = false;

	public PopupController(AdLayout adLayout, AdType adType) {
		super(adLayout);
		this.adType = adType;
	}

	@Override
	protected void showAd() {
		super.showAd();
		showing = true;
	}

	/**
	 * 关闭正在展示的插屏广告
	 * 
	 * @return true if a showing ad was closed
	 */
	@Override
	public boolean onBackClick() {
		AdWrapper wrapper = getReceivedAd();
		if (showing && wrapper != null) {
			showing = false;
			// receivedAd itself stays set in the controller. Only the showing flag prevents a
			// repeat destroy here.
			wrapper.destroyAd();
			return true;
		}
		return false;
	}

	@Override
	protected AdType getAdType() {
		return adType;
	}
}
