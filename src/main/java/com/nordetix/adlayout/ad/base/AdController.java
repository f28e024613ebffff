/*
 * start fetches the session and configuration on the pool, configures SdkEnum and hands the task
 * list to the main thread. From there nextTask, requestAd, failed or jump, and received form a
 * loop that runs only on the main handler. requestingAd, requestingSdk and sdkRequestAt describe
 * the single request in flight. Each callback is matched to it by comparing ads, which drops stale
 * answers. received starts the playTimeout that leads back to nextTask. destroyAd stops the loop
 * by setting destroyed and clearing the handler.
 */
package com.nordetix.adlayout.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nordetix.adlayout.ad.AdLayout;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.AdWrapper;
import com.nordetix.adlayout.ad.bean.AdWrapper.AdState;
import com.nordetix.adlayout.ad.bean.ConfiguredSdkListWrapper;
import com.nordetix.adlayout.ad.bean.ConfiguredSdkListWrapper.ConfiguredSdk;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.bean.SdkBean;
import com.nordetix.adlayout.ad.bean.SdkListWrapper;
import com.nordetix.adlayout.ad.bean.WrappedError;
import com.nordetix.adlayout.ad.config.GlobalConfiguration;
import com.nordetix.adlayout.ad.listener.AdRequestCallback;
import com.nordetix.adlayout.ad.statics.StaticsManager;
import com.nordetix.adlayout.ad.statics.StaticsManager.StaticsBean;
import com.nordetix.adlayout.ad.statics.StaticsManager.StaticsBeanExt;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.ad.util.ThreadPoolHelper;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告控制器：获取会话与平台配置后按轮播任务请求各sdk广告并展示，播放时间到后轮播下一个任务；
 * 请求失败（含超时）时记录sdk失败次数，跳转到任务的跳转sdk（JUMP）或该类型的默认sdk（DEFAULT），并统计。
 * 网络在线程池中执行，广告的创建与展示都在主线程。
 */
public abstract class AdController implements AdRequestCallback {

	static final String TAG = "AdController";
	/**
	 * Selects which StaticsManager counter report calls. JUMP must come with a StaticsBeanExt,
	 * because report casts the bean for it.
	 */
	private static final int REQUEST = 0, IMPRESSION = 1, CLICK = 2, JUMP = 3;

	protected AdLayout adLayout;
	protected boolean debug;
	protected String label;

	private final Context appContext;
	/**
	 * Every callback and timer goes through this main-looper handler, so the fields below are only
	 * touched on the main thread. destroyAd's removeCallbacksAndMessages(null) drops queued
	 * callbacks and the pending playTimeout together.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ConfiguredSdkListWrapper configuredSdks;
	private List<SdkBean> tasks;
	/**
	 * Starts at -1 so the first nextTask computes (-1 + 1) % n = 0 and takes the first task.
	 */
	private int taskIndex = -1;
	/** 请求中的广告及其sdk、请求时间 */
	private AdWrapper requestingAd;
	private SdkEnum requestingSdk;
	private long sdkRequestAt;
	/** 正在展示的广告 */
	private AdWrapper receivedAd;
	/** 已创建但未展示的广告（请求中或失败），展示新广告或销毁时一并销毁 */
	private final List<AdWrapper> pendingAds = new ArrayList<AdWrapper>();
	/**
	 * windowActive starts false. Until notifyWindowActive(true) is called, an expired play time
	 * only sets pendingNext.
	 */
	private boolean windowActive, pendingNext, destroyed;

	/** 播放时间到：窗口激活时轮播下一个任务，否则等窗口激活 */
	private final Runnable playTimeout = new Runnable() {
		@Override
		public void run() {
			if (windowActive) {
				nextTask();
			} else {
				pendingNext = true;
			}
		}
	};

	public AdController(AdLayout adLayout) {
		this.adLayout = adLayout;
		// The pool tasks use the application context, so they never hold the activity behind
		// adLayout.
		this.appContext = adLayout.getContext().getApplicationContext();
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 在线程池中获取会话与配置并设置各sdk，再回到主线程请求第一个任务的广告。
	 * 失败时（NordetixException）广告位保持为空。
	 */
	public void start() {
		ThreadPoolHelper.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				try {
					RefreshedSessionManager manager = RefreshedSessionManager.getInstance(appContext);
					manager.getSessionResult();
					final ConfiguredSdkListWrapper configured = manager.getConfiguredSdkListWrapper();
					final SdkListWrapper sdkList = manager.getSdkListWrapper(getAdType());
					// Runs on the pool before the post, so SdkEnum holds codes and keys before any
					// factory uses them on the main thread.
					configureSdks(configured);
					if (debug) {
						Logger.d(TAG, getAdType() + " " + sdkList + "\n" + SdkEnum.describeAll(), null);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Assigned inside the posted runnable so these fields, like the rest
							// of the state, are only written on the main thread.
							configuredSdks = configured;
							tasks = sdkList.getSdklist();
							nextTask();
						}
					});
				} catch (NordetixException e) {
					Logger.e(TAG, getAdType() + " start failed: " + e.getErrorCode(), e);
				}
			}
		});
	}

	/**
	 * 按平台配置设置各sdk的code、key、主sdk与已配置标识
	 */
	private static void configureSdks(ConfiguredSdkListWrapper configured) {
		// The SdkEnum constants are shared by every controller, and several controllers may
		// configure them at once from pool threads.
		synchronized (SdkEnum.class) {
			for (ConfiguredSdk sdk : configured.getSdklist()) {
				SdkEnum sdkEnum = SdkEnum.getSdkEnum(sdk.getSdkString());
				if (sdkEnum != null) {
					sdkEnum.setSdkCode(sdk.getSdkCode());
					sdkEnum.setKeys(sdk.getSdkKeys());
					// Exactly the sdk whose code equals the host code is marked as host. Sdks
					// missing from the list keep whatever state they had before.
					sdkEnum.setHostSdk(sdk.getSdkCode() == configured.getHostSdkCode());
					sdkEnum.setConfigured(true);
				}
			}
		}
	}

	/**
	 * -1 is "none"; unconfigured SdkEnums also hold -1, so it must not be looked up.
	 */
	private static SdkEnum sdkOf(int sdkCode) {
		return sdkCode == -1 ? null : SdkEnum.getSdkEnum(sdkCode);
	}

	/**
	 * 轮播下一个任务
	 */
	private void nextTask() {
		// Cleared first so that a rotation already waiting for the window does not run a second
		// time.
		pendingNext = false;
		// tasks is null until start's post arrives, and destroyed is set by destroyAd. Either case
		// makes this call do nothing.
		if (destroyed || tasks == null) {
			return;
		}
		// getSdkListWrapper throws for an empty list, so size() is at least 1 here. With 3 tasks
		// the index cycles 0, 1, 2, 0.
		taskIndex = (taskIndex + 1) % tasks.size();
		SdkBean task = tasks.get(taskIndex);
		AdWrapper wrapper = new AdWrapper(null);
		wrapper.setTaskId(task.getTaskId());
		wrapper.setTaskName(task.getTaskName());
		wrapper.setSkipSdk(task.getSkipSdk());
		// A task without showTime is parsed as -1, so the type's default play time applies.
		wrapper.setPlayTime(task.getShowTime() > 0 ? task.getShowTime()
				: GlobalConfiguration.AdConfig.getDefaultPlayTime(getAdType()));
		requestAd(wrapper, sdkOf(task.getSdkCode()));
	}

	/**
	 * 通过sdk的工厂创建广告请求（主线程），结果由回调返回。失败次数已达上限的sdk不再请求，直接跳转。
	 */
	private void requestAd(AdWrapper wrapper, SdkEnum sdk) {
		// These are set before the skip check, so a skipped sdk still provides lastSdk and its
		// elapsed time to jump.
		requestingAd = wrapper;
		requestingSdk = sdk;
		sdkRequestAt = System.currentTimeMillis();
		// A null sdk (code -1) or one that has reached its failure limit is skipped without adding
		// a failure or a report.
		if (sdk == null || sdk.getFailedTimes(getAdType()) >= sdk.getMaxFaildCount()) {
			Logger.w(TAG, "Skip " + sdk + " for " + getAdType(), null);
			jump(wrapper, sdk);
			return;
		}
		Ad ad = null;
		try {
			Context ctx = adLayout.getContext();
			AbsAdFactory factory;
			if (sdk == SdkEnum.ADLAYOUT) {
				factory = AdFactoryHelper.getFactory(ctx, sdk, getAdType(), label, debug);
			} else if (sdk == SdkEnum.MOPUB) {
				// MopubFactory only has the (Context, AdType) constructor
				factory = AdFactoryHelper.getFactory(ctx, sdk, getAdType());
			} else {
				factory = AdFactoryHelper.getFactory(ctx, sdk, getAdType(), debug);
			}
			// The listener routes through the main handler. A callback fired inside generateAd
			// therefore runs after setAd below, and the ad comparison in received still matches.
			factory.setAdListerner(this);
			ad = factory.generateAd();
		} catch (Exception e) {
			Logger.e(TAG, "Request " + sdk + " failed", e);
		}
		// A thrown exception and a null result both end as AD_INTERNAL_ERROR.
		if (ad == null) {
			failed(wrapper, sdk, new WrappedError(ErrorCode.AD_INTERNAL_ERROR, sdk + " generated no ad."));
			return;
		}
		wrapper.setAd(ad);
		pendingAds.add(wrapper);
		// Only a view with no parent is passed on, so a subclass can attach it without a second
		// parent.
		if (ad.getView() instanceof View && ((View) ad.getView()).getParent() == null) {
			preShowAd((View) ad.getView());
		}
	}

	/**
	 * 请求失败：记录sdk失败次数，统计请求，然后跳转
	 */
	private void failed(AdWrapper wrapper, SdkEnum sdk, WrappedError error) {
		Logger.e(TAG, getAdType() + " request failed: " + error, null);
		// firstRequestTimeAt is carried across jumps, so this measures the whole chain from the
		// task's first request.
		wrapper.setReqConsumedTime(System.currentTimeMillis() - wrapper.getFirstRequestTimeAt());
		// The failure count is per ad type, and it feeds the skip check in requestAd for later
		// tasks.
		sdk.countFailedTimes(getAdType());
		report(REQUEST, bean(new StaticsBean(), wrapper, sdk, error));
		// A JUMP or DEFAULT request is also counted as a jump, together with the previous sdk.
		if (wrapper.getAdState() != AdState.NORMAL) {
			report(JUMP, bean(new StaticsBeanExt(), wrapper, sdk, error));
		}
		jump(wrapper, sdk);
	}

	/**
	 * NORMAL 跳转到任务的跳转sdk（JUMP），否则到该类型的默认sdk（DEFAULT）；默认sdk也失败时不再请求。
	 */
	private void jump(AdWrapper failed, SdkEnum sdk) {
		// For example: a NORMAL task fails on sdk A with skipSdk B, so B is requested as JUMP. If
		// B fails, the state is JUMP with no next sdk, so the default D is requested as DEFAULT.
		// If D also fails, nothing is left. When skipSdk is -1 or equals the failing sdk, the
		// chain goes straight to the default.
		AdState state = failed.getAdState();
		SdkEnum next = null;
		if (state == AdState.NORMAL) {
			next = sdkOf(failed.getSkipSdk());
			state = AdState.JUMP;
		}
		if ((next == null || next == sdk) && state != AdState.DEFAULT) {
			next = sdkOf(configuredSdks.getDefSdkCode(getAdType()));
			state = AdState.DEFAULT;
		}
		if (next == null || next == sdk) {
			Logger.e(TAG, "No sdk left for " + getAdType() + " task " + failed.getTaskId(), null);
			// No playTimeout is posted on this path, so rotation stops here and any ad already
			// showing stays.
			requestingAd = null;
			return;
		}
		AdWrapper wrapper = new AdWrapper(null);
		wrapper.setTaskId(failed.getTaskId());
		wrapper.setTaskName(failed.getTaskName());
		wrapper.setSkipSdk(failed.getSkipSdk());
		wrapper.setPlayTime(failed.getPlayTime());
		// Copied, not reset, so the request time and the statistics span every sdk the task tried.
		wrapper.setFirstRequestTimeAt(failed.getFirstRequestTimeAt());
		wrapper.setAdState(state);
		wrapper.setLastSdk(sdk == null ? -1 : sdk.getSdkCode());
		// sdkRequestAt still holds the failed sdk's start, because requestAd resets it only after
		// this line.
		wrapper.setLastSdkConsumedTime(System.currentTimeMillis() - sdkRequestAt);
		Logger.i(TAG, getAdType() + " jump " + sdk + " -> " + next + " " + state, null);
		requestAd(wrapper, next);
	}

	/**
	 * 收到广告（主线程）：展示，统计请求、展示（及跳转），播放时间后轮播
	 */
	private void received(Ad ad) {
		AdWrapper wrapper = requestingAd;
		// The ad comparison drops answers from an ad that a jump, a destroy or a newer request has
		// replaced.
		if (destroyed || wrapper == null || wrapper.getAd() != ad) {
			return;
		}
		SdkEnum sdk = requestingSdk;
		requestingAd = null;
		long now = System.currentTimeMillis();
		wrapper.setReqConsumedTime(now - wrapper.getFirstRequestTimeAt());
		wrapper.setShowTimeAt(now);
		AdWrapper old = receivedAd;
		// true only when nothing was showing before, which marks the first fill of the slot.
		wrapper.setFilled(old == null);
		receivedAd = wrapper;
		pendingAds.remove(wrapper);
		// The new ad is shown before the old one is destroyed, so the slot is never left empty in
		// between.
		showAd();
		if (old != null) {
			destroy(old);
		}
		// the failed requests' ads are replaced now
		for (AdWrapper failed : pendingAds) {
			destroy(failed);
		}
		pendingAds.clear();
		report(REQUEST, bean(new StaticsBean(), wrapper, sdk, null));
		report(IMPRESSION, bean(new StaticsBean(), wrapper, sdk, null));
		if (wrapper.getAdState() != AdState.NORMAL) {
			report(JUMP, bean(new StaticsBeanExt(), wrapper, sdk, null));
		}
		// playTime is in seconds. For example, 30 posts the timeout after 30000 ms.
		handler.postDelayed(playTimeout, wrapper.getPlayTime() * 1000L);
	}

	private StaticsBean bean(StaticsBean bean, AdWrapper wrapper, SdkEnum sdk, WrappedError error) {
		bean.setAdType(getAdType());
		bean.setTaskId(wrapper.getTaskId());
		bean.setLabel(label);
		// runtime below is measured from sdkRequestAt, so it covers only the latest sdk, not the
		// whole chain.
		bean.setPlmKey(sdk.name());
		// 0 成功，失败时为错误码序号+1
		bean.setRetCode(error == null ? 0 : error.getErrorCode().ordinal() + 1);
		bean.setErrorText(error == null ? null : error.getMessage());
		bean.setRequestTime(sdkRequestAt);
		bean.setRuntime(System.currentTimeMillis() - sdkRequestAt);
		if (bean instanceof StaticsBeanExt) {
			// A lastSdk of -1, as on a chain's first jump from a skipped null sdk, reports no
			// previous sdk.
			SdkEnum last = sdkOf(wrapper.getLastSdk());
			((StaticsBeanExt) bean).setPreviousSdk(last == null ? null : last.name());
			((StaticsBeanExt) bean).setPreviousSdkRuntime(wrapper.getLastSdkConsumedTime());
		}
		return bean;
	}

	/**
	 * 统计在线程池中发送（StaticsManager 会读取会话）
	 */
	private void report(final int kind, final StaticsBean bean) {
		// The bean is filled on the main thread before it is submitted. Only the network send runs
		// on the pool.
		ThreadPoolHelper.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				StaticsManager manager = StaticsManager.getInstance(appContext);
				switch (kind) {
				case REQUEST:
					manager.countRequest(bean);
					break;
				case IMPRESSION:
					manager.countImpression(bean);
					break;
				case CLICK:
					manager.countClick(bean);
					break;
				case JUMP:
					manager.countJump((StaticsBeanExt) bean);
					break;
				}
			}
		});
	}

	private static void destroy(AdWrapper wrapper) {
		// Ads that are already dead are skipped, so destroying the same wrapper twice does
		// nothing.
		if (wrapper.getAd() != null && !wrapper.getAd().isDead()) {
			wrapper.destroyAd();
		}
	}

	@Override
	public void onReceiveAd(final Ad ad) {
		// Callbacks can arrive on any thread. Posting them puts them in order with the main-thread
		// state.
		handler.post(new Runnable() {
			@Override
			public void run() {
				received(ad);
			}
		});
	}

	/**
	 * May come from the factory's timer thread (AD_TIMEOUT), so it is handled on the main thread.
	 */
	@Override
	public void onFailToReceiveAd(final Ad ad, final WrappedError error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdWrapper wrapper = requestingAd;
				if (!destroyed && wrapper != null && wrapper.getAd() == ad) {
					failed(wrapper, requestingSdk, error);
				}
			}
		});
	}

	@Override
	public void onAdClick(final Ad ad) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only a click on the ad currently showing is counted. Clicks from replaced ads
				// are ignored.
				if (receivedAd != null && receivedAd.getAd() == ad) {
					notifyViewClick();
				}
			}
		});
	}

	/**
	 * 展示中的广告被点击
	 */
	public void notifyViewClick() {
		AdWrapper wrapper = receivedAd;
		if (wrapper != null) {
			StaticsBean bean = new StaticsBean();
			bean.setAdType(getAdType());
			bean.setTaskId(wrapper.getTaskId());
			bean.setLabel(label);
			bean.setPlmKey(SdkEnum.getSdkEnum(wrapper.getAd().getSdkCode()).name());
			// The click is timed from when the ad was shown. For example, shown at t and clicked
			// at t+4000 gives a runtime of 4000 ms.
			bean.setRequestTime(wrapper.getShowTimeAt());
			bean.setRuntime(System.currentTimeMillis() - wrapper.getShowTimeAt());
			report(CLICK, bean);
		}
	}

	/**
	 * 窗口激活状态；播放时间已到而窗口未激活时，激活后轮播
	 */
	public void notifyWindowActive(boolean active) {
		windowActive = active;
		// Catches up on a rotation that was due while the window was inactive.
		if (active && pendingNext) {
			nextTask();
		}
	}

	/**
	 * 只有插屏广告响应back键
	 * 
	 * @return true if the back click closed an ad
	 */
	public boolean onBackClick() {
		return false;
	}

	/**
	 * 停止轮播，销毁请求中与展示中的广告
	 */
	public void destroyAd() {
		// Set first so that nextTask and the callback handlers ignore anything that is already
		// running. The handler is cleared on the next line.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		requestingAd = null;
		for (AdWrapper pending : pendingAds) {
			destroy(pending);
		}
		pendingAds.clear();
		if (receivedAd != null) {
			destroy(receivedAd);
			receivedAd = null;
		}
		// Cleared, so subclasses must check adLayout for null before touching it.
		adLayout = null;
	}

	/**
	 * 展示收到的广告
	 */
	protected void showAd() {
		// Subclasses override this and call super before they place or mark the view.
		if (receivedAd != null) {
			receivedAd.showAd();
		}
	}

	/**
	 * 请求时广告view尚未在容器中（部分sdk的view需在窗口中才能加载），展示前的处理
	 */
	protected void preShowAd(View view) {
	}

	public AdWrapper getReceivedAd() {
		return receivedAd;
	}

	protected abstract AdType getAdType();
}
