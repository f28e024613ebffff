/*
 * Turns the list response into a ResultBean with one ViewBean per list entry, read through the
 * JsonParam keys. Any parse failure anywhere yields null rather than a partial result.
 */
package com.nordetix.adview.util;

import com.nordetix.adview.bean.ResultBean;
import com.nordetix.adview.bean.ViewBean;
import com.nordetix.adview.constants.JsonParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器返回的广告列表 Json
 */
public class DecodeUtil {

	/**
	 * @param json 服务器返回内容
	 * @return ResultBean，内容不是合法 Json 或没有 status 时返回 null
	 */
	public static ResultBean getResultBean(String json) {
		ResultBean resultBean = null;
		try {
			JSONObject object = new JSONObject(json);
			resultBean = new ResultBean();
			// status is the only required key: getInt throws when it is missing or not numeric,
			// and that ends in the null return.
			resultBean.setStatus(object.getInt(JsonParam.status));
			// Missing numeric keys become 0 through optInt. A response without runtime therefore
			// gives runtime 0, and the banner then schedules no refresh.
			resultBean.setRunTime(object.optInt(JsonParam.runTime));
			// The explicit null fallback keeps an absent string key null.
			resultBean.setMessage(object.optString(JsonParam.resultMessage, null));
			resultBean.setIsIdle(object.optInt(JsonParam.isIdle));

			List<ViewBean> list = new ArrayList<ViewBean>();
			// A missing list still produces an empty list, never null.
			JSONArray array = object.optJSONArray(JsonParam.list);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// A list entry that is not an object makes getJSONObject throw, which discards
					// the whole result.
					JSONObject item = array.getJSONObject(i);
					ViewBean viewBean = new ViewBean();
					viewBean.setAdinfo_id(item.optString(JsonParam.adinfo_id, null));
					viewBean.setAd_id(item.optString(JsonParam.ad_id, null));
					viewBean.setText(item.optString(JsonParam.text, null));
					viewBean.setLink_url(item.optString(JsonParam.link_url, null));
					viewBean.setAdType(item.optInt(JsonParam.adType));
					viewBean.setIcon_url(item.optString(JsonParam.icon_url, null));
					viewBean.setIcon_url1(item.optString(JsonParam.icon_url1, null));
					list.add(viewBean);
				}
			}
			resultBean.setList(list);
		} catch (Exception e) {
			e.printStackTrace();
			resultBean = null;
		}
		return resultBean;
	}
}
