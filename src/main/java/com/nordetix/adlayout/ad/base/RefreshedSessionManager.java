/*
 * A process-wide singleton. Every public method is synchronized, so controllers on pool threads
 * create the session and load the configuration one at a time. The configuration is cached
 * together with the id of the session it was fetched for. A renewed session has a new id, which
 * forces a reload. All network work goes through post, which turns IO failures into
 * NordetixException.
 */
package com.nordetix.adlayout.ad.base;

import android.content.Context;

import com.nordetix.adlayout.ad.bean.ConfiguredSdkListWrapper;
import com.nordetix.adlayout.ad.bean.ConfiguredSdkListWrapper.ConfiguredSdk;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.bean.SdkBean;
import com.nordetix.adlayout.ad.bean.SdkListWrapper;
import com.nordetix.adlayout.ad.bean.SessionResult;
import com.nordetix.adlayout.ad.bean.SessionResult.SessionStatus;
import com.nordetix.adlayout.ad.util.HttpRequest;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adlayout.ad.util.URLConnectionRequest;
import com.nordetix.adlayout.constants.APIUrl;
import com.nordetix.adlayout.constants.AdType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话管理：创建并按过期状态续期会话，获取该会话的平台配置（轮播任务、已配置sdk、主sdk与各类型默认sdk）。
 * 所有方法都会访问网络，不能在主线程调用。
 */
public class RefreshedSessionManager {

	private static final String TAG = "RefreshedSessionManager";
	private static RefreshedSessionManager instance = null;

	private Context context;
	private SessionResult sessionResult;
	/** 配置所属的会话 */
	private String configSessionId;
	private ConfiguredSdkListWrapper configuredSdks;
	private Map<AdType, SdkListWrapper> sdkLists;

	private RefreshedSessionManager() {
	}

	public static RefreshedSessionManager getInstance() {
		return getInstance(null);
	}

	/**
	 * Each call that passes a context replaces the stored one with its application context.
	 * getInstance() without a context keeps whatever an earlier call stored.
	 */
	public static synchronized RefreshedSessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new RefreshedSessionManager();
		}
		if (context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * 返回当前会话；尚无会话或会话 EXPIRED / PENDING_EXPIRED 时重新创建。
	 */
	public synchronized SessionResult getSessionResult() {
		// A missing session is created, and so is an expired or soon-to-expire one. Otherwise the
		// same object is returned.
		if (sessionResult == null || sessionResult.getSessionStatus() == SessionStatus.EXPIRED
				|| sessionResult.getSessionStatus() == SessionStatus.PENDING_EXPIRED) {
			createSession();
		}
		return sessionResult;
	}

	/**
	 * 已配置的sdk列表，含主sdk与各类型默认sdk
	 */
	public synchronized ConfiguredSdkListWrapper getConfiguredSdkListWrapper() {
		loadConfiguration();
		return configuredSdks;
	}

	/**
	 * 某类型广告的轮播任务
	 * 
	 * @throws NordetixException
	 *             CONFIG_ERROR without tasks, NO_DEFAULT_ERROR without a default sdk for the type
	 */
	public synchronized SdkListWrapper getSdkListWrapper(AdType adType) {
		loadConfiguration();
		// These two checks guarantee callers a non-empty task list and a default sdk, which
		// AdController's index arithmetic and jump chain rely on.
		SdkListWrapper wrapper = sdkLists.get(adType);
		if (wrapper == null || wrapper.getSdklist().isEmpty()) {
			throw new NordetixException(ErrorCode.CONFIG_ERROR, "No task configured for " + adType);
		}
		if (configuredSdks.getDefSdk(adType) == null) {
			throw new NordetixException(ErrorCode.NO_DEFAULT_ERROR, "No default sdk configured for " + adType);
		}
		return wrapper;
	}

	/**
	 * 释放会话与配置
	 */
	public synchronized void destroy() {
		// The next call creates a new session and fetches the configuration again.
		sessionResult = null;
		configSessionId = null;
		configuredSdks = null;
		sdkLists = null;
	}

	private void createSession() {
		// Cleared first, so a failed creation leaves no old session behind and the next call tries
		// again.
		sessionResult = null;
		try {
			JSONObject request = new JSONObject();
			request.put("appKey", MetaHelper.getAppKey(context));
			JSONObject json = post(APIUrl.SESSION_URL, request);
			// A missing status or sessionId raises JSONException, which becomes SERVER_RESP_ERROR
			// below.
			if (json.getInt("status") != 0) {
				throw new NordetixException(ErrorCode.SERVER_RESP_ERROR, "Create session failed: "
						+ json.optString("message"));
			}
			SessionResult result = new SessionResult();
			result.setSessionID(json.getString("sessionId"));
			result.setExpireTime(json.getLong("expireTime"));
			// Stamped with the local clock when the answer arrives.
			result.setCreatedTime(System.currentTimeMillis());
			sessionResult = result;
			Logger.d(TAG, "createSession " + result, null);
		} catch (JSONException e) {
			throw new NordetixException(ErrorCode.SERVER_RESP_ERROR, "Bad session answer", e);
		}
	}

	/**
	 * 配置随会话获取，会话续期后重新获取
	 */
	private void loadConfiguration() {
		SessionResult session = getSessionResult();
		// The cached configuration is reused only while it belongs to the current session id.
		if (configuredSdks != null && session.getSessionID().equals(configSessionId)) {
			return;
		}
		try {
			JSONObject request = new JSONObject();
			request.put("sessionId", session.getSessionID());
			JSONObject json = post(APIUrl.SDKLIST_URL, request);
			int status = json.getInt("status");
			// Status 1 means the server rejects the session. It is dropped so the next call
			// creates a new one.
			if (status == 1) {
				sessionResult = null;
				throw new NordetixException(ErrorCode.SERVER_SESSION_EXPIRES, json.optString("message"));
			} else if (status != 0) {
				throw new NordetixException(ErrorCode.SERVER_RESP_ERROR, json.optString("message"));
			}
			ConfiguredSdkListWrapper configured = new ConfiguredSdkListWrapper();
			List<ConfiguredSdk> sdks = new ArrayList<ConfiguredSdk>();
			JSONArray sdkArray = json.getJSONArray("sdks");
			for (int i = 0; i < sdkArray.length(); i++) {
				JSONObject item = sdkArray.getJSONObject(i);
				ConfiguredSdk sdk = new ConfiguredSdk();
				sdk.setSdkCode(item.getInt("sdkCode"));
				sdk.setSdkString(item.getString("sdkString"));
				JSONArray keyArray = item.optJSONArray("sdkKeys");
				// A missing sdkKeys array becomes an empty array, never null.
				String[] keys = new String[keyArray == null ? 0 : keyArray.length()];
				for (int k = 0; k < keys.length; k++) {
					keys[k] = keyArray.getString(k);
				}
				sdk.setSdkKeys(keys);
				sdks.add(sdk);
			}
			configured.setSdklist(sdks);
			configured.setHostSdkCode(json.getInt("hostSdk"));
			// The host code must name an sdk from the list just parsed, otherwise the
			// configuration is rejected.
			if (configured.getHostSdk() == null) {
				throw new NordetixException(ErrorCode.CONFIG_ERROR, "Host sdk is not configured");
			}
			JSONObject defaults = json.getJSONObject("defaultSdk");
			// A missing default becomes -1, which AdController treats as none and for which
			// getSdkListWrapper throws NO_DEFAULT_ERROR.
			configured.setDefBannerSdkCode(defaults.optInt("banner", -1));
			configured.setDefPopupSdkCode(defaults.optInt("popup", -1));
			configured.setDefIconSdkCode(defaults.optInt("icon", -1));
			configured.setDefFullscreenSdkCode(defaults.optInt("fullscreen", -1));

			Map<AdType, SdkListWrapper> lists = new EnumMap<AdType, SdkListWrapper>(AdType.class);
			JSONObject tasks = json.getJSONObject("tasks");
			// Every type gets an entry, even without tasks. An empty list then makes
			// getSdkListWrapper throw CONFIG_ERROR instead of returning null.
			for (AdType type : new AdType[] { AdType.BANNER, AdType.POPUP, AdType.ICON, AdType.FULLSCREEN }) {
				SdkListWrapper wrapper = new SdkListWrapper();
				wrapper.setHostSdkCode(configured.getHostSdkCode());
				wrapper.setHostSdkString(configured.getHostSdk().getSdkString());
				wrapper.setDefSdkCode(configured.getDefSdkCode(type));
				ConfiguredSdk defSdk = configured.getDefSdk(type);
				wrapper.setDefSdkString(defSdk == null ? null : defSdk.getSdkString());
				List<SdkBean> beans = new ArrayList<SdkBean>();
				// The keys are the lower-case type names, so BANNER reads "banner". A missing
				// array leaves the type with no tasks.
				JSONArray taskArray = tasks.optJSONArray(type.name().toLowerCase());
				for (int i = 0; taskArray != null && i < taskArray.length(); i++) {
					JSONObject item = taskArray.getJSONObject(i);
					SdkBean bean = new SdkBean();
					bean.setTaskId(item.getInt("taskId"));
					bean.setTaskName(item.optString("taskName"));
					bean.setSdkCode(item.getInt("sdkCode"));
					// -1 means no skip sdk and no own show time. AdController then jumps straight
					// to the default and uses the default play time.
					bean.setSkipSdk(item.optInt("skipSdk", -1));
					bean.setShowTime(item.optInt("showTime", -1));
					// A task whose code is not among the listed sdks keeps a null sdkString and no
					// keys.
					ConfiguredSdk sdk = configured.getSdk(bean.getSdkCode());
					if (sdk != null) {
						bean.setSdkString(sdk.getSdkString());
						bean.setSdkKeys(sdk.getSdkKeys());
					}
					ConfiguredSdk skip = configured.getSdk(bean.getSkipSdk());
					bean.setSkipSdkString(skip == null ? null : skip.getSdkString());
					beans.add(bean);
				}
				wrapper.setSdklist(beans);
				lists.put(type, wrapper);
			}
			// Assigned only after the whole answer has parsed, so a JSONException partway through
			// leaves the previous configuration untouched.
			configuredSdks = configured;
			sdkLists = lists;
			configSessionId = session.getSessionID();
			Logger.d(TAG, "loadConfiguration " + configured, null);
		} catch (JSONException e) {
			throw new NordetixException(ErrorCode.SERVER_RESP_ERROR, "Bad platform answer", e);
		}
	}

	private JSONObject post(String url, JSONObject data) throws JSONException {
		try {
			// A new request object is built for each call, so concurrent posts share no connection
			// state.
			String answer = new URLConnectionRequest(new HttpRequest.RequestConfig()).postRequest(url,
					data.toString());
			return new JSONObject(answer);
		} catch (IOException e) {
			// Only IO failures are mapped here. A body that is not JSON throws JSONException,
			// which the callers map to SERVER_RESP_ERROR.
			throw new NordetixException(ErrorCode.SERVER_NETWORK_ERROR, "Request " + url + " failed", e);
		}
	}
}
