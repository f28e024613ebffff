/*
 * Hosts one ad inside a RelativeLayout. The ad type, debug flag and label come either from XML
 * attributes read by parseParams or from the code constructor; checkAndSetParams validates them,
 * and startController then builds the matching controller and starts it. Window focus changes are
 * passed to the controller as active or inactive. A tap that goes down and stays within the first
 * child, widened by the touch slop, is reported as a click on ACTION_UP. Detaching from the window
 * calls destroyAd, which releases the controller, so back handling then returns false.
 */
package com.nordetix.adlayout.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.nordetix.adlayout.ad.base.AdController;
import com.nordetix.adlayout.ad.base.BannerController;
import com.nordetix.adlayout.ad.base.IconController;
import com.nordetix.adlayout.ad.base.MetaHelper;
import com.nordetix.adlayout.ad.base.PopupController;
import com.nordetix.adlayout.ad.base.RefreshedSessionManager;
import com.nordetix.adlayout.ad.config.GlobalConfiguration;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adview.manager.NordetixAdManager;

/**
 * 广告展示容器View， 控制容器内广告的展示类型
 */
public class AdLayout extends RelativeLayout {

	private final static String TAG = "AdLayout";
	private boolean isDebugMode;
	private AdType adType = null;
	/**
	 * Set true on ACTION_DOWN and cleared as soon as a move leaves the first child; an ACTION_UP
	 * while it is still true counts as a click.
	 */
	private boolean alwaysInSubView = false;
	private String label;
	/**
	 * Null until startController runs with a valid type, and null again after destroyAd; the
	 * lifecycle, touch and back handlers check it before use.
	 */
	private AdController adController;

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The screen size is used only for the debug log below.
		int[] screensize = MetaHelper.getScreensize(context);
		// Must run before checkAndSetParams, because it fills adType, isDebugMode and label.
		parseParams(attrs);
		if (isDebugMode) {
			Logger.i(TAG, "Screen Resolution:" + screensize[0] + "x"
					+ screensize[1], null);
		}
		if (checkAndSetParams()) {
			startController();
		}
	}

	/**
	 * 在代码中创建广告容器，插屏广告创建后即视为窗口激活
	 * 
	 * @param context
	 * @param type
	 *            广告类型
	 * @param label
	 *            广告单元的label
	 */
	public AdLayout(Context context, AdType type, String label,
			boolean isDebugMode) {
		super(context);
		this.adType = type;
		this.label = label;
		this.isDebugMode = isDebugMode;

		if (checkAndSetParams()) {
			startController();
			// Banner and icon layouts instead wait for onWindowFocusChanged to report focus.
			if (type == AdType.POPUP || type == AdType.FULLSCREEN) {
				adController.notifyWindowActive(true);
			}
		}
	}

	private boolean checkAndSetUser() {
		SharedPreferences sp = getContext().getSharedPreferences("check_user",
				Context.MODE_PRIVATE);
		boolean isNewUser = sp.getBoolean("new_user", true);
		if (isNewUser) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("new_user", false);
			edit.commit();
		}
		return isNewUser;
	}

	/**
	 * 通过此接口，自定义action bar(menu bar)响应back按键事件（同native插屏广告关闭）
	 * 该接口只针对插屏广告，如果你只配置放横幅广告可不调用此方法
	 * 
	 * @return false if this ad is not POPUP or FULLSCREEN
	 */
	public boolean onBackClick() {
		if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {

			if (adController == null) {
				// adController is released by destroyAd
				return false;
			}
			return adController.onBackClick();
		}
		return false;
	}

	/**
	 * Static and independent of any AdLayout instance. An exception from the first call skips the
	 * second, and both are swallowed.
	 */
	public static void exit() {
		try {
			RefreshedSessionManager.getInstance().destroy();
			NordetixAdManager.destory();
			Logger.d(TAG, "Application exit!", null);
		} catch (Exception e) {

		}
	}

	/**
	 * 销毁AdLayout，释放相关资源,若未调用此方法，视图从窗口移除时会自动调用。
	 */
	public void destroyAd() {
		// Nulling the controller makes repeat calls, such as the automatic one from
		// onDetachedFromWindow, do nothing beyond the debug log.
		if (adController != null) {
			adController.destroyAd();
			adController = null;
		}
		if (isDebugMode) {
			Logger.d(TAG, "Destroy Adlayout(" + this.hashCode() + ")", null);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (isDebugMode) {
			Logger.i(getClass().getSimpleName(), "onWindowFocusChanged,hasWindowFocus:" + hasWindowFocus, null);
		}
		if (adController != null) {
			adController.notifyWindowActive(hasWindowFocus);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onWindowVisibilityChanged,visibility:" + visibility, null);
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onAttachedToWindow", null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onDetachedFromWindow", null);
		}
		// Exceptions from teardown are swallowed so the detach itself still completes.
		try {
			this.destroyAd();
		} catch (Exception e) {

		}
	}

	/**
	 * Converts the point to the first child's local coordinates and widens its bounds by the touch
	 * slop on every side; returns false when there is no child. Example: the child sits at left 10
	 * and is 100 wide, and the slop is 8. x=115 becomes 105, which is below 108, so it is inside;
	 * x=119 becomes 109, so it is outside.
	 */
	private boolean pointInSubView(float x, float y) {

		boolean inView = false;
		View subView = getChildAt(0);
		if (subView != null) {
			int leftBound = subView.getLeft();
			int rightBound = subView.getRight();
			int bottomBound = subView.getBottom();
			int topBound = subView.getTop();
			// make this tap area be wider
			x = x - leftBound;
			y = y - topBound;
			final float slop = ViewConfiguration.get(getContext())
					.getScaledTouchSlop();
			if ((x >= -slop) && (y >= -slop)
					&& (x < ((rightBound - leftBound) + slop))
					&& (y < ((bottomBound - topBound) + slop))) {
				inView = true;
			}
		}

		return inView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isDebugMode) {
			Logger.i(TAG, "dispatchTouchEvent " + ev.getAction(), null);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Only observes the gesture; the return value comes from the superclass, so children keep
		// receiving the events.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			alwaysInSubView = true;
			break;
		case MotionEvent.ACTION_UP:
			if (alwaysInSubView && adController != null) {
				if (isDebugMode) {
					Logger.i(TAG, "Ad click ", null);
				}
				adController.notifyViewClick();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Once false, the flag stays false until the next ACTION_DOWN, so dragging out and
			// back in is not a click.
			alwaysInSubView = alwaysInSubView
					&& pointInSubView(ev.getX(), ev.getY());
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isDebugMode) {
			Logger.i(TAG, "onTouchEvent " + event.getAction(), null);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 内部方法，获取XML配置属性及属性解析
	 */
	private void parseParams(AttributeSet attrs) {
		String namespace = "http://nordetix.com/apk/res/android";
		String adTypeValue = attrs.getAttributeValue(namespace, "ad_type");
		AdType type = null;
		// A missing ad_type defaults to BANNER. Matching is case-insensitive against each type's
		// toString, and any other value leaves type null, which checkAndSetParams rejects.
		if (adTypeValue == null
				|| AdType.BANNER.toString().equalsIgnoreCase(adTypeValue)) {
			type = AdType.BANNER;
		} else if (AdType.POPUP.toString().equalsIgnoreCase(adTypeValue)) {
			type = AdType.POPUP;
		} else if (AdType.ICON.toString().equalsIgnoreCase(adTypeValue)) {
			type = AdType.ICON;
		} else if (AdType.FULLSCREEN.toString().equalsIgnoreCase(adTypeValue)) {
			type = AdType.FULLSCREEN;
		}
		this.adType = type;
		isDebugMode = attrs.getAttributeBooleanValue(namespace, "ad_debug",
				false);
		label = attrs.getAttributeValue(namespace, "label");
	}

	/**
	 * 内部方法，参数合法性检查
	 */
	private boolean checkAndSetParams() {
		if (isDebugMode) {
			Logger.d(TAG,
					GlobalConfiguration.LogConfig.DEFAULT_PREFIX + "广告位创建成功，解析布局信息", null);
		}
		if ((adType == null)
				|| (adType != AdType.BANNER && adType != AdType.POPUP
						&& adType != AdType.ICON && adType != AdType.FULLSCREEN)) {
			if (isDebugMode) {
				Logger.e(TAG,
						"The parameter 'ad_type' is null or illegal,exit.",
						null);
			}
			// Returning false means no controller is started, so the layout stays empty.
			return false;
		}
		if (label == null) {
			label = "Default_label";
		}
		// default background color is for banner
		if (adType == AdType.BANNER) {
			// Only banners get this default background; other types keep whatever is already set.
			this.setBackgroundColor(0xBF22202F);
		}

		return true;
	}

	private void startController() {
		// Popup and fullscreen share PopupController, which is told the type. Debug mode and label
		// are set before start so the controller has them when it begins.
		switch (adType) {
		case BANNER:
			adController = new BannerController(this);
			break;
		case POPUP:
		case FULLSCREEN:
			adController = new PopupController(this, adType);
			break;
		case ICON:
			adController = new IconController(this);
			break;

		default:
			return;
		}
		adController.setDebug(isDebugMode);
		adController.setLabel(label);
		adController.start();
	}
}
