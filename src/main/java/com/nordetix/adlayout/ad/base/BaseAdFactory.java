/*
 * Adds a request timeout to AbsAdFactory. generateAd clears the settled flag, builds an ad through
 * the per-type hook, stores it as the current ad and starts a Timer. Whichever of success, failure
 * or timeout first takes the lock sets timerCancled and cancels the timer; later results are only
 * logged and dropped. When the timer fires, CountdownTimeoutTask reports AD_TIMEOUT through
 * notifyBadView, unless the factory is gone, the current ad is missing or dead, or the request has
 * already settled.
 */
package com.nordetix.adlayout.ad.base;

import android.content.Context;

import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseAdFactory extends AbsAdFactory {

	private Ad currentAd;
	private Timer requestTimer;
	/**
	 * Kept between requests and stays 0 for a type outside the four handled in countdownTimeout.
	 */
	private int timeoutPeriod = 0;
	/**
	 * True once the current request has settled; it is read and written under the instance lock,
	 * and volatile as well.
	 */
	private volatile boolean timerCancled = false;

	public BaseAdFactory(Context ctx, AdType adType) {
		super(ctx, adType);
	}

	/**
	 * 启动请求超时定时
	 */
	protected void countdownTimeout() {

		// Banner and icon wait 4000 ms, popup and fullscreen 6000 ms. Other types keep the previous
		// value, initially 0.
		if (adType == AdType.BANNER || adType == AdType.ICON) {
			timeoutPeriod = 4000;
		} else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
			timeoutPeriod = 6000;
		}
		Logger.e("BaseAdFactory", "开始定时:" + currentAd, null);
		requestTimer = new Timer();
		// Each call creates a new Timer and replaces requestTimer. The task holds the factory
		// weakly, so if the factory is collected the timeout does nothing.
		requestTimer.schedule(new CountdownTimeoutTask(this), timeoutPeriod);
	}

	protected synchronized void setTimerCancled(boolean timerCancled) {
		this.timerCancled = timerCancled;
	}

	/**
	 * Listener 执行ad success回调
	 */
	@Override
	protected void notifyShowView() {
		synchronized (this) {

			// Example: the timeout fires first, so notifyBadView sets the flag, nulls the timer
			// and delivers AD_TIMEOUT. A late success then finds the flag true and requestTimer
			// null, and only writes the info log.
			if (timerCancled) {
				if (requestTimer != null) {// 定时存在
					Logger.e(getClass().getSimpleName(), "收到广告， 但是超时!", null);
				} else {
					Logger.i(getClass().getSimpleName(), "收到广告", null);
				}
				return;
			} else {
				timerCancled = true;
				if (requestTimer != null) {
					requestTimer.cancel();
				}
				requestTimer = null;
			}
		}

		// The listener runs outside the lock, so callback code does not hold the factory's
		// monitor.
		super.notifyShowView();
	}

	/**
	 * Listener 执行 badAdView回调
	 * 
	 * @param errorCode
	 */
	@Override
	protected void notifyBadView(ErrorCode errorCode) {
		synchronized (this) {
			if (timerCancled) {
				if (requestTimer != null) {// 定时存在
					Logger.e(getClass().getSimpleName(), "收到广告失败， 但是超时!", null);
				} else {
					Logger.i(getClass().getSimpleName(), "收到广告", null);
				}
				return;
			} else {
				timerCancled = true;
				if (requestTimer != null) {
					requestTimer.cancel();
				}
				requestTimer = null;
			}
		}
		super.notifyBadView(errorCode);
	}

	protected synchronized boolean isTimerCancled() {
		return timerCancled;
	}

	protected void requestTimeout() {
		// Goes through notifyBadView so that the timeout competes for the same lock as real
		// results.
		notifyBadView(ErrorCode.AD_TIMEOUT);
		setTimerCancled(true);
	}

	protected void cancleTimer() {
		setTimerCancled(true);// should setter before canceling the timer
		requestTimer.cancel();
	}

	@Override
	public Ad generateAd() {

		// Returns without touching currentAd or starting a timer.
		if (!this.checkContext()) {
			Logger.e(getClass().getSimpleName(),
					"Context is null when generateAd!", null);
			return null;
		}

		Ad ad = null;
		// A new request is not settled yet, even if an earlier one on this factory was.
		setTimerCancled(false);

		switch (adType) {

		case BANNER:
			ad = generateBannerAd();
			break;
		case POPUP:
		case FULLSCREEN:
			ad = generatePopupAd();
			break;
		case ICON:
			ad = generateIconAd();
			break;

		default:
			break;
		}
		Logger.d(getClass().getSimpleName(), "generateAd adType:" + adType
				+ " ad " + ad,null);

		// Stored even when null. The timeout task then finds no ad and does nothing, and the
		// notify methods deliver nothing.
		this.setCurrentAd(ad);

		// 启动倒计时
		this.countdownTimeout();

		return ad;
	}

	@Override
	protected Ad getCurrentAd() {
		return this.currentAd;
	}

	protected Ad setCurrentAd(Ad ad) {
		return currentAd = ad;
	}

	/**
	 * These hooks return null here; subclasses override the ones for the types they serve.
	 */
	protected Ad generateBannerAd() {
		return null;
	}

	protected Ad generatePopupAd() {
		return null;
	}

	protected Ad generateIconAd() {
		return null;
	}

	private static class CountdownTimeoutTask extends TimerTask {

		private WeakReference<AbsAdFactory> hostRef;

		public CountdownTimeoutTask(AbsAdFactory host) {
			hostRef = new WeakReference<AbsAdFactory>(host);
		}

		@Override
		public void run() {

			AbsAdFactory factory = hostRef.get();
			Logger.e("BaseAdFactory", "定时时间到:" + factory,null);

			BaseAdFactory baseAdFactory = (BaseAdFactory) factory;

			if (factory != null) {

				Ad ad = factory.getCurrentAd();

				// A dead ad gets no timeout callback, and the flag is left unchanged.
				if (ad != null && !ad.isDead()) {
					if (!baseAdFactory.isTimerCancled()) {

						Logger.e(factory.getClass().getSimpleName(),
								"定时时间到，超时:" + baseAdFactory.currentAd,null);

						baseAdFactory.requestTimeout();
					} else {
						Logger.e(factory.getClass().getSimpleName(),
								"定时时间到,但是已取消定时:" + baseAdFactory.currentAd,null);
					}
				}
			}
		}
	}
}
