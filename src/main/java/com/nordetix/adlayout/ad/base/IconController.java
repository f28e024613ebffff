/*
 * Attaches the icon view at request time through preShowAd. On receipt it clears the layout and
 * adds the shown ad's view.
 */
package com.nordetix.adlayout.ad.base;

import android.view.View;

import com.nordetix.adlayout.ad.AdLayout;
import com.nordetix.adlayout.constants.AdType;

/**
 * 图标广告控制器：图标view请求时即放入容器，收到广告后替换容器内原有内容。
 */
public class IconController extends AdController {

	public IconController(AdLayout adLayout) {
		super(adLayout);
	}

	@Override
	protected void showAd() {
		super.showAd();
		View v = (View) getReceivedAd().getAd().getView();
		if (adLayout != null) {
			if (adLayout.getChildCount() > 0) {
				// This also detaches v when preShowAd already added it, so the addView below never
				// meets a view that has a parent.
				adLayout.removeAllViews();
			}
			adLayout.addView(v);
		}
	}

	/**
	 * The icon view is placed at request time; it stays invisible until its images are loaded.
	 */
	@Override
	protected void preShowAd(View view) {
		if (adLayout != null) {
			adLayout.addView(view);
		}
	}

	@Override
	protected AdType getAdType() {
		return AdType.ICON;
	}
}
