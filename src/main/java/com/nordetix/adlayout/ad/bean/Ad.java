/*
 * Holds one loaded ad with its sdk code and ad type, and routes show, stop-refreshing and destroy
 * requests to per-type hooks that subclasses override. Each public entry point switches on adType
 * and calls one protected hook; POPUP and FULLSCREEN share the popup hooks, and the base hooks
 * only log. Callers set dead and notifyingTimes, except that destroyAd sets dead itself.
 */
package com.nordetix.adlayout.ad.bean;

import android.view.View;

import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;

public class Ad  {
	static final String TAG = "Ad";
	/**
	 * Typed as Object so ad handles that are not Views can be stored; both setView overloads write
	 * here.
	 */
	protected Object view;
	public boolean isDead() {
		return dead;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}


	protected int sdkCode;
	protected AdType adType;
	private boolean dead;
	private int notifyingTimes;
	
	public Ad(Object view, int sdkCode, AdType adType) {
		super();
		this.view = view;
		this.sdkCode = sdkCode;
		this.adType = adType;
	}

	public Object getView() {
		return view;
	}

	/**
	 * A View argument selects this overload over setView(Object), and both store the same field.
	 */
	public void setView(View view) {
		this.view = view;
	}

	public int getSdkCode() {
		return sdkCode;
	}

	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public void setView(Object view) {
		this.view = view;
	}

	public int getNotifyingTimes() {
		return notifyingTimes;
	}

	public void setNotifyingTimes(int notifyingTimes) {
		this.notifyingTimes = notifyingTimes;
	}

	@Override
	public String toString() {
		return "Ad [notifyingTimes=" + notifyingTimes 
				+ ", view="
				+ view + ", sdkCode=" + sdkCode + ", adType=" + adType + "]";
	}

 	
	/**
	 * adType must be set, because switching on a null enum throws NullPointerException. A type
	 * with no case does nothing.
	 */
	public void showAd() {
		switch (adType) {
		case BANNER:
			showBannerAd();
			break;
		case POPUP:
		case FULLSCREEN:
			showPopupAd();
			break;
		case ICON:
			showIconAd();
			break;
		default:
			break;
		}
	}

	/**
	 * Final, so subclasses change behaviour only through the per-type stopRefreshing hooks.
	 */
	public final void stopRefreshing() {
		Logger.i(TAG, "stopRefreshing", null);
		switch (adType) {
		case BANNER:
			stopRefreshingBannerAd();
			break;
		case POPUP:
		case FULLSCREEN:
			stopRefreshingPopupAd();
			break;
		case ICON:
			stopRefreshingIconAd();
			break;
		default:
			break;
		}
	}
	
	public final void destroyAd() {
		// Set before the hook runs, so a subclass's destroy hook already sees isDead() as true.
		dead = true;
		switch (adType) {
		case BANNER:
			destroyBannerAd();
			break;
		case POPUP:
		case FULLSCREEN:
			destroyPopupAd();
			break;
		case ICON:
			destroyIconAd();
			break;
		default:
			break;
		}
	}


	protected void showBannerAd() {
		Logger.i(TAG, "show banner Ad", null);
	}

	protected void showPopupAd() {
		Logger.i(TAG, "show popup Ad", null);
	}

	protected void showIconAd() {
		Logger.i(TAG, "show icon Ad", null);
	}
	
	protected void destroyBannerAd() {
		Logger.i(TAG, "destroy banner Ad", null);
		
	}

	protected void destroyPopupAd() {
		Logger.i(TAG, "destroy popup Ad", null);
	}

	protected void destroyIconAd() {
		Logger.i(TAG, "destroy icon Ad", null);
	}

	protected void stopRefreshingBannerAd() {
		Logger.i(TAG, "stopRefreshingBannerAd", null);
	}

	protected void stopRefreshingPopupAd() {
		Logger.i(TAG, "stopRefreshingPopupAd", null);
	}

	protected void stopRefreshingIconAd() {
		Logger.i(TAG, "stopRefreshingIconAd", null);
	}
	
	
}
