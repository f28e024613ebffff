/*
 * Builds the request bodies posted to the server: sendJson for the list request with the session
 * and clicked ids, and countJson for statistics events. Both print a JSONException instead of
 * throwing it and return whatever keys were already put.
 */
package com.nordetix.adview.util;

import com.nordetix.adview.bean.ViewBean;
import com.nordetix.adview.constants.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装上传给服务器的 Json
 */
public class JsonUtil {

	/**
	 * 广告列表请求参数
	 * 
	 * @param sessionId 用户会话标识
	 * @param adinfo_ids 已点击过的广告 adinfo_id，用|分割
	 * @return JSONObject
	 */
	public static JSONObject sendJson(String sessionId, String adinfo_ids) {
		JSONObject json = new JSONObject();
		try {
			// In org.json, putting a null value removes the key, so a null session or adinfo_ids
			// is left out of the body.
			json.put(Constant.sentSession, sessionId);
			json.put(Constant.sentAdinfo_ids, adinfo_ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 统计请求参数，viewBean 为空时不上传 adinfoId 和 adId，errorText 为空时不上传
	 */
	public static JSONObject countJson(String sessionId, ViewBean viewBean, String countSdkCode, String label,
			String countPlmKey, int retCode, String errorText, long requestTime, int adType, long runTime) {
		JSONObject json = new JSONObject();
		try {
			json.put(Constant.sentSession, sessionId);
			if (viewBean != null) {
				json.put(Constant.countAdinfoId, viewBean.getAdinfo_id());
				json.put(Constant.countAdId, viewBean.getAd_id());
			}
			json.put(Constant.countSdkCode, countSdkCode);
			json.put(Constant.countLabel, label);
			json.put(Constant.countPlmKey, countPlmKey);
			// BaseView sends 0 here for display and click counts and 1 for failure counts.
			json.put(Constant.countRetCode, retCode);
			if (errorText != null) {
				json.put(Constant.countErrorText, errorText);
			}
			// requestTime is the caller's System.currentTimeMillis. runTime is the view's
			// displayRunTime in milliseconds, so a server runtime of 30 arrives as 30000.
			json.put(Constant.countRequestTime, requestTime);
			json.put(Constant.countAdType, adType);
			json.put(Constant.countRuntime, runTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
