/*
 * Reports ad statistics to a remote logging server. Each count method builds a JSON payload from a
 * StaticsBean, the shared session id and the global SDK key, then postData hands it to a thread
 * pool for an HTTP POST. One instance is kept, and every getInstance call re-reads the session id,
 * so later payloads carry the session from the most recent call. Impression and click reports are
 * dropped when the bean's plmKey names the host SDK; request and jump reports are posted without
 * that check. JSON and I/O errors are printed, not thrown.
 */
package com.nordetix.adlayout.ad.statics;

import android.content.Context;

import com.nordetix.adlayout.ad.base.RefreshedSessionManager;
import com.nordetix.adlayout.ad.bean.SessionResult;
import com.nordetix.adlayout.ad.config.GlobalConfiguration;
import com.nordetix.adlayout.ad.util.HttpRequest;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.ad.util.ThreadPoolHelper;
import com.nordetix.adlayout.ad.util.URLConnectionRequest;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticsManager {
	private static final String TAG = "StaticsManager";
	private static StaticsManager instance = null;
	/**
	 * Sent as sessionId in every payload. It stays "default" until a session lookup succeeds, and
	 * keeps its previous value whenever a later lookup throws.
	 */
	private String session = "default";

	private StaticsManager(Context context) {}

	private void init(Context context) {
		try {
			// Any exception is caught, including the NullPointerException from a null
			// SessionResult, so getInstance does not fail when no session exists yet.
			SessionResult result = RefreshedSessionManager.getInstance(context).getSessionResult();
			session = result.getSessionID();
		} catch (Exception e) {
			Logger.e(TAG, "Session is null!", null);
		}
	}

	/**
	 * Synchronized lazy singleton. The constructor ignores the context, and init runs on every
	 * call, not only the first, to refresh the session id.
	 */
	public static synchronized StaticsManager getInstance(Context context) {
		if (instance == null) instance = new StaticsManager(context);
		instance.init(context);
		return instance;
	}

	/**
	 * Asynchronous: the caller returns before the POST is made, and an IOException is only
	 * printed, so callers never learn whether delivery worked. Each post builds a fresh
	 * RequestConfig with RETRY_COUNT set to 2.
	 */
	private void postData(final String url, final String data) {
		ThreadPoolHelper.getInstance().submit(new Runnable() {
			public void run() {
				try {
					HttpRequest.RequestConfig config = new HttpRequest.RequestConfig();
					config.RETRY_COUNT = 2;
					URLConnectionRequest ucRequest = new URLConnectionRequest(config);
					ucRequest.postRequest(url, data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts whatever plmKey is set. errorText is sent only when non-null, and runtime only when it
	 * is zero or more, so a negative runtime leaves the field out. A JSONException skips the
	 * remaining puts, but the partial object is still posted.
	 */
	public void countRequest(StaticsBean bean) {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionId", session);
			json.put("plmId", bean.taskId);
			json.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			json.put("label", bean.label);
			json.put("plmKey", bean.plmKey);
			json.put("retCode", bean.retCode);
			if (bean.errorText != null) {
				json.put("errorText", bean.errorText);
			}
			json.put("requestTime", bean.requestTime);
			// adType is required: only JSONException is caught, so a null adType throws
			// NullPointerException out of this method.
			json.put("adType", bean.adType.getCode());
			if (bean.runtime >= 0) {
				json.put("runtime", bean.runtime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://ad.statshost.example/AdlayoutBossWeb/log/PlatformRequest.do";
		postData(url, json.toString());
	}

	/**
	 * Builds the same payload as countRequest, but posts only when plmKey differs, ignoring case,
	 * from the host SDK's enum name. A null plmKey never matches that name, so it is posted.
	 */
	public void countImpression(StaticsBean bean) {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionId", session);
			json.put("plmId", bean.taskId);
			json.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			json.put("label", bean.label);
			json.put("plmKey", bean.plmKey);
			json.put("retCode", bean.retCode);
			if (bean.errorText != null) {
				json.put("errorText", bean.errorText);
			}
			json.put("requestTime", bean.requestTime);
			json.put("adType", bean.adType.getCode());
			if (bean.runtime >= 0) {
				json.put("runtime", bean.runtime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String sdkName = bean.getPlmKey();
			// The surrounding catch covers anything thrown here, including from getHostSdk, so
			// such a failure silently drops the report.
			if (!SdkEnum.getHostSdk().name().equalsIgnoreCase(sdkName)) {
				String url = "http://ad.statshost.example/AdlayoutBossWeb/log/ShowPolymerize.do";
				postData(url, json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * retCode is always sent as 0 and errorText is never sent, whatever the bean holds. The same
	 * host-SDK filter as in countImpression applies.
	 */
	public void countClick(StaticsBean bean) {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionId", session);
			json.put("plmId", bean.taskId);
			json.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			json.put("label", bean.label);
			json.put("plmKey", bean.plmKey);
			json.put("retCode", 0);
			json.put("requestTime", bean.requestTime);
			json.put("adType", bean.adType.getCode());
			if (bean.runtime >= 0) {
				json.put("runtime", bean.runtime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String sdkName = bean.getPlmKey();
			if (!SdkEnum.getHostSdk().name().equalsIgnoreCase(sdkName)) {
				String url = "http://ad.statshost.example/AdlayoutBossWeb/log/ClickPolymerize.do";
				postData(url, json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records a fall-through from one SDK to another. plmKey carries the bean's previousSdk and
	 * skip_plm_id carries the bean's own plmKey. The runtimes swap names: the bean's runtime goes
	 * out as runtime2 and previousSdkRuntime as runtime. nextSdk and nextSdkRuntime are not sent,
	 * and the report is posted without a host-SDK check.
	 */
	public void countJump(StaticsBeanExt bean) {
		JSONObject json = new JSONObject();
		try {
			json.put("sessionId", session);
			json.put("plmId", bean.taskId);
			json.put("sdkCode", GlobalConfiguration.AdConfig.sdkKey);
			json.put("label", bean.label);
			json.put("plmKey", bean.previousSdk);
			json.put("skip_plm_id", bean.plmKey);
			json.put("retCode", bean.retCode);
			if (bean.errorText != null) {
				json.put("errorText", bean.errorText);
			}
			json.put("requestTime", bean.requestTime);
			json.put("adType", bean.adType.getCode());
			if (bean.runtime >= 0) {
				json.put("runtime2", bean.runtime);
			}
			if (bean.previousSdkRuntime >= 0) {
				json.put("runtime", bean.previousSdkRuntime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "失败跳转统计 " + json, null);
		String url = "http://ad.statshost.example/AdlayoutBossWeb/log/FailJumpPolymerize.do";
		postData(url, json.toString());
	}

	/**
	 * Fields are package-private, so code in this package can write them directly as well as
	 * through the setters. Unset primitives default to 0, and a runtime of 0 is sent; only a
	 * negative runtime is left out.
	 */
	public static class StaticsBean {
		AdType adType; // 广告位类型对应接口字段adType
		int retCode; // 返回值对应接口字段retCode
		int taskId; // 轮播ID对应接口字段plmId
		long requestTime; // 请求时间对应接口字段requestTime
		String plmKey;
		String errorText;
		String label;
		long runtime;

		public int getTaskId() {
			return taskId;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getPlmKey() {
			return plmKey;
		}

		public void setPlmKey(String plmKey) {
			this.plmKey = plmKey;
		}

		public int getRetCode() {
			return retCode;
		}

		public void setRetCode(int retCode) {
			this.retCode = retCode;
		}

		public String getErrorText() {
			return errorText;
		}

		public void setErrorText(String errorText) {
			this.errorText = errorText;
		}

		public long getRequestTime() {
			return requestTime;
		}

		public void setRequestTime(long requestTime) {
			this.requestTime = requestTime;
		}

		public AdType getAdType() {
			return adType;
		}

		public void setAdType(AdType adType) {
			this.adType = adType;
		}

		public long getRuntime() {
			return runtime;
		}

		public void setRuntime(long runtime) {
			this.runtime = runtime;
		}
	}

	/**
	 * previousSdkRuntime also defaults to 0, which countJump sends; set it negative to leave
	 * runtime out of the jump payload.
	 */
	public static class StaticsBeanExt extends StaticsBean {
		String previousSdk;
		String nextSdk;
		long previousSdkRuntime;
		long nextSdkRuntime;

		public String getPreviousSdk() {
			return previousSdk;
		}

		public void setPreviousSdk(String previousSdk) {
			this.previousSdk = previousSdk;
		}

		public String getNextSdk() {
			return nextSdk;
		}

		public void setNextSdk(String nextSdk) {
			this.nextSdk = nextSdk;
		}

		public long getPreviousSdkRuntime() {
			return previousSdkRuntime;
		}

		public void setPreviousSdkRuntime(long previousSdkRuntime) {
			this.previousSdkRuntime = previousSdkRuntime;
		}

		public long getNextSdkRuntime() {
			return nextSdkRuntime;
		}

		public void setNextSdkRuntime(long nextSdkRuntime) {
			this.nextSdkRuntime = nextSdkRuntime;
		}
	}
}
