/*
 * Banner variant of AdController bound to an AdLayout. After the base showAd runs, it replaces all
 * of the layout's children with the received ad's view. preShowAd adds a view ahead of display:
 * when the layout already holds more than one child, the view is added at full size and the first
 * child is brought to the front; otherwise it is added at full width with zero height.
 */
package com.nordetix.adlayout.ad.base;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.nordetix.adlayout.ad.AdLayout;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.constants.AdType;

public class BannerController extends AdController {

	static String TAG = "BannerController";
	boolean debuggable = true;

	public BannerController(AdLayout adLayout) {
		super(adLayout);
	}

	@Override
	protected void showAd() {
		super.showAd();
		addView();
	}

	@Override
	protected void preShowAd(View view) {
		if (adLayout != null) {
			if (adLayout.getChildCount() > 1) {
				adLayout.addView(view, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				adLayout.bringChildToFront(adLayout.getChildAt(0));
			} else {
				adLayout.addView(view, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 0));
			}

		}
	}

	/**
	 * Expects getReceivedAd() and its Ad to be non-null and the ad's view to be an Android View.
	 * Clearing the layout first leaves only the new view in it.
	 */
	private void addView() {
		Ad ad = getReceivedAd().getAd();
		View v = (View) ad.getView();
		if (adLayout != null) {
			if (adLayout.getChildCount() > 0) {
				adLayout.removeAllViews();
			}
			adLayout.addView(v);
		}
	}

	/**
	 * With no children, the view is added directly. Otherwise a fade from full to 0.4 alpha over
	 * 300 ms is set on the layout; when it ends, the children are swapped for the new view and a
	 * fade from 0.3 to full alpha over 300 ms starts.
	 */
	private void addViewWithAnimation() {
		Ad ad = getReceivedAd().getAd();
		final View v = (View) ad.getView();
		if (adLayout != null) {
			if (adLayout.getChildCount() == 0) {
				if (adLayout.getChildCount() > 0) {
					adLayout.removeAllViews();
				}
				adLayout.addView(v);
			} else {
				final AlphaAnimation in = new AlphaAnimation(0.3f, 1.0f);
				in.setDuration(300);
				AlphaAnimation out = new AlphaAnimation(1.0f, 0.4f);
				out.setDuration(300);
				out.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (adLayout.getChildCount() > 0) {
							adLayout.removeAllViews();
						}
						adLayout.addView(v);
						adLayout.startAnimation(in);
					}
				});
				adLayout.setAnimation(out);
			}
		}
	}

	@Override
	protected AdType getAdType() {
		return AdType.BANNER;
	}
}
