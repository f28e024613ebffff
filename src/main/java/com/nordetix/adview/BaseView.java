/*
 * Shared base of the self-hosted ad views. It fetches the ad list through NordetixAdManager, hands
 * out cached beans one at a time, starts image downloads and the refresh timer, sends display,
 * click and failure counts, and records clicked apps in AdViewDB. Every result comes back as a
 * message on myHandler. Once destory sets the handler to null, initView and getAd do nothing.
 */
package com.nordetix.adview;

import android.content.Context;
import android.widget.RelativeLayout;

import com.nordetix.adlayout.ad.base.RefreshedSessionManager;
import com.nordetix.adlayout.ad.config.GlobalConfiguration;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.constants.APIUrl;
import com.nordetix.adview.bean.ResultBean;
import com.nordetix.adview.bean.ViewBean;
import com.nordetix.adview.callback.NordetixAdviewListener;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.db.AdViewDB;
import com.nordetix.adview.manager.NordetixAdManager;
import com.nordetix.adview.manager.NordetixHandler;
import com.nordetix.adview.util.Utils;

/**
 * Base of the banner (adType 1), popup (2) and icon (3) views. The subclass creates myHandler in
 * its init*View override; the constructor then requests the ad list, whose results come back to
 * that handler.
 */
public class BaseView extends RelativeLayout {

	protected Context context;
	protected NordetixAdviewListener listener;
	protected NordetixHandler myHandler;
	protected ResultBean resultBean;
	protected ViewBean viewBean;
	// 广告刷新时间，单位毫秒
	protected long displayRunTime;
	// 没有广告时已重新请求列表的次数
	protected int getListTime;
	protected float mScale;
	protected int iconSide;

	private String key;
	private String label;
	private int adType;

	public BaseView(Context context, String key, NordetixAdviewListener listener, int adType, String label) {
		super(context);
		this.context = context;
		this.key = key;
		this.listener = listener;
		this.adType = adType;
		this.label = label;
		// The hook runs inside this constructor, before any subclass field initializers. A
		// subclass must set myHandler in it, or initView below returns without sending a request.
		switch (adType) {
		case 1:
			initBannerView();
			break;
		case 2:
			initPopupView();
			break;
		case 3:
			initIconView();
			break;
		default:
			break;
		}
		initView();
	}

	public void initBannerView() {
	}

	public void initPopupView() {
	}

	public void initIconView() {
	}

	/**
	 * 请求广告列表，结果通过 myHandler 返回；已销毁时不再请求
	 */
	public void initView() {
		if (myHandler == null) {
			return;
		}
		NordetixAdManager adManager = NordetixAdManager.getInstance(context);
		try {
			// If the session cannot be read, the failure is only logged, and the list is requested
			// with whatever session id the manager already holds.
			adManager.setSessionId(RefreshedSessionManager.getInstance(context).getSessionResult().getSessionID());
		} catch (Exception e) {
			Logger.e(Constant.AdlayoutTag, "自主广告 获取session失败", e);
		}
		// 已点击过的广告 adinfo_id，服务器不再返回
		String adinfo_ids = new AdViewDB(context).queryAdinfoIds(myHandler, Constant.saveAdOutTime, adType);
		adManager.getList(adType, myHandler, adinfo_ids);
	}

	/**
	 * 从缓存的列表中取出下一条广告，列表用完时返回 null
	 */
	public ViewBean getBean() {
		return NordetixAdManager.getInstance(context).getBean(adType);
	}

	/**
	 * 下载广告图片：index 0 为 icon_url，1 为 icon_url1；并在 displayRunTime 后发送刷新消息 0。
	 * bean 为空（列表已用完）时重新请求列表。
	 */
	public void getAd(ViewBean bean, int index) {
		if (myHandler == null) {
			return;
		}
		// An exhausted list triggers a fresh list request instead of a download; the subclass's
		// list-success handling then calls getAd again with the first new bean.
		if (bean == null) {
			initView();
			return;
		}
		viewBean = bean;
		int msgWhat;
		// The message code tells the handler what arrived. For banners it follows the bean's own
		// ad type, for icons it follows index, and popups always use one code.
		switch (adType) {
		case 1:
			msgWhat = bean.getAdType() == Constant.BannerIcon ? Constant.handlerGetBannerIconPic
					: Constant.handlerGetBannerPic;
			break;
		case 2:
			msgWhat = Constant.handlerGetPopupPic;
			break;
		default:
			msgWhat = index == 0 ? Constant.handlerGetIconPic : Constant.handlerGetIconPopPic;
			break;
		}
		String url = index == 0 ? bean.getIcon_url() : bean.getIcon_url1();
		NordetixAdManager.getInstance(context).loadDrawable(context, url, myHandler, msgWhat);
		// Any pending refresh is dropped first, so each ad restarts the timer and at most one
		// refresh stays queued. With displayRunTime 30000, the next ad is fetched 30 s after this
		// call. With 0, no refresh is scheduled and the ad stays.
		myHandler.removeMessages(Constant.handlerRefreshBanner);
		if (displayRunTime > 0) {
			myHandler.sendEmptyMessageDelayed(Constant.handlerRefreshBanner, displayRunTime);
		}
	}

	public void sentCountDispaly() {
		sentCount(APIUrl.countShowAddress, 0);
	}

	public void sentCountOnclicked() {
		sentCount(APIUrl.countOnClickedAddress, 0);
	}

	public void sentCountFailed() {
		sentCount(APIUrl.REQUEST_STATICS_URL, 1);
	}

	/**
	 * retCode is 0 for display and click counts and 1 for failures. viewBean is the bean from the
	 * latest getAd call, and is null before the first ad.
	 */
	private void sentCount(String address, int retCode) {
		NordetixAdManager adManager = NordetixAdManager.getInstance(context);
		adManager.sendCount(myHandler, address, adManager.getSessionId(), viewBean,
				GlobalConfiguration.AdConfig.sdkKey, label, key, retCode, null, System.currentTimeMillis(), adType,
				displayRunTime);
	}

	/**
	 * 记录被点击广告的应用包名，排重期内不再显示该应用的广告
	 */
	public void clickToInsertDB() {
		// viewBean must already be set by getAd; onClick checks this before calling.
		String packageName = Utils.getPackageFormList(viewBean.getLink_url());
		if (packageName != null) {
			new AdViewDB(context).isInsertAppPack(myHandler, packageName, packageName, adType, Utils.getTime(),
					viewBean);
		}
	}

	public void setIsLogger(boolean isLogger) {
		if (myHandler != null) {
			myHandler.setLogger(isLogger);
		}
	}

	public void setNordetixListener(NordetixAdviewListener listener) {
		this.listener = listener;
	}

	/**
	 * 停止刷新并丢弃未处理的消息；之后 initView 与 getAd 不再执行
	 */
	public void destory() {
		if (myHandler != null) {
			// Clearing with a null token removes the queued refresh and any list or image results
			// still waiting for this handler.
			myHandler.removeCallbacksAndMessages(null);
			myHandler = null;
		}
	}
}
