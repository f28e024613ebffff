/*
 * Base for per-SDK ad factories. It holds the creating Context weakly, along with the ad type and
 * a listener, and turns the subclass's current Ad into listener callbacks. Each notify method
 * delivers a callback only when the context is a non-finishing Activity, a listener is set, and
 * the current ad exists and is not dead. The success and failure callbacks also increment the ad's
 * notifying count. Subclasses supply generateAd and getCurrentAd.
 */
package com.nordetix.adlayout.ad.base;

import android.app.Activity;
import android.content.Context;

import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.WrappedError;
import com.nordetix.adlayout.ad.listener.AdRequestCallback;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

import java.lang.ref.WeakReference;

public abstract class AbsAdFactory {

	/**
	 * Held weakly so that a pending request does not keep the Activity alive.
	 */
	protected final WeakReference<Context> ctxRef;

	/**
	 * Set through setAdListerner; while it is null, every notify method does nothing.
	 */
	AdRequestCallback adListener;
	protected AdType adType;

	public AbsAdFactory(Context ctx, AdType type) {

		this.ctxRef = new WeakReference<Context>(ctx);
		this.adType = type;
	}

	/**
	 * 检测创建广告Context是否依旧有效，通常用于异步回调时。
	 * 
	 * @return true if the context is an Activity that is not finishing
	 */
	protected boolean checkContext() {
		boolean valid = false;
		Context ctx = ctxRef.get();
		// An Application or Service context, or a collected one, yields false, so such factories
		// deliver no callbacks.
		if (ctx != null && ctx instanceof Activity
				&& !((Activity) ctx).isFinishing()) {
			valid = true;
		}
		return valid;
	}

	protected Context getContext() {

		return ctxRef.get();
	}

	/**
	 * 广告第一类回调 <br>
	 * 此方法完成一类回调的执行
	 */
	protected void notifyShowView() {
		Logger.i("AbsAdFactory", "notifyShowView adListener:" + adListener,
				null);
		if (checkContext() && adListener != null) {
			Ad ad = getCurrentAd();
			if (ad != null && !ad.isDead()) {
				ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
				adListener.onReceiveAd(ad);
			}
		}
	}

	/**
	 * 广告第二类回调<br>
	 * 此方法对应第二类回调的执行
	 * 
	 * @param error
	 */
	protected void notifyBadView(ErrorCode error) {
		Logger.i("AbsAdFactory", "notifyBadView adListener:" + adListener,
				null);

		if (checkContext() && adListener != null) {
			Ad ad = getCurrentAd();

			if (ad != null && !ad.isDead()) {
				ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);

				int sdkCode = ad.getSdkCode();

				SdkEnum sdkEnum = SdkEnum.getSdkEnum(sdkCode);

				// The message names the SDK resolved from the ad's sdk code together with the
				// error, and it is wrapped with the ErrorCode for the listener.
				String msg = String.format("%s receive ad error due to %s.",
						sdkEnum, error);

				WrappedError sdkError = new WrappedError(error, msg);

				adListener.onFailToReceiveAd(getCurrentAd(), sdkError);
			}

		}

	}

	/**
	 * 广告点击类回调
	 */
	protected void notifyAdClick() {
		if (checkContext() && adListener != null) {
			Ad ad = getCurrentAd();
			if (ad != null && !ad.isDead()) {
				adListener.onAdClick(ad);
			}
		}
	}

	/**
	 * 创建广告请求，填充广告参数并返回广告对象。
	 */
	public abstract Ad generateAd();

	/**
	 * 设置ad回调监听器
	 * 
	 * @param listener
	 *            the listener to set
	 */
	public void setAdListerner(AdRequestCallback listener) {
		this.adListener = listener;
	}

	/**
	 * 当前广告
	 */
	protected abstract Ad getCurrentAd();
}
