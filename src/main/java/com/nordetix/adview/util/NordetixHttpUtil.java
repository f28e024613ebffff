/*
 * Performs the two blocking network calls of the self-hosted ads: a JSON POST that returns the
 * body text, and an image download decoded to a Bitmap. Each tries once with the global timeouts
 * and turns every failure, whether a non-200 status or an exception, into a null return. Logging
 * happens only when the handler's logger flag is on, and the connection is always disconnected.
 */
package com.nordetix.adview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordetix.adlayout.ad.config.GlobalConfiguration;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.manager.NordetixHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 自主广告的网络请求，在后台线程调用
 */
public class NordetixHttpUtil {

	/**
	 * 以 Json 格式 POST 请求
	 * 
	 * @param url 请求地址
	 * @param jsonObject 上传参数
	 * @param handler 用于判断是否打印日志
	 * @return 返回内容，失败返回 null
	 */
	public static String post(String url, JSONObject jsonObject, NordetixHandler handler) {
		// conn starts as null so the finally block can tell whether openConnection was reached.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(GlobalConfiguration.NetworkConfig.CONN_TIMEOUT);
			conn.setReadTimeout(GlobalConfiguration.NetworkConfig.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(jsonObject.toString().getBytes("UTF-8"));
			os.close();
			// A non-200 status returns null without reading the body, so callers cannot tell it
			// apart from a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (handler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, "请求失败 " + url + " 返回码:" + conn.getResponseCode(), null);
				}
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The body is collected in 1 KB chunks and decoded as UTF-8 only after the stream
			// ends, so multi-byte characters split across chunks stay intact.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			// handler must not be null, because both failure paths ask it whether to log.
			if (handler.getIsLogger()) {
				Logger.e(Constant.AdlayoutTag, "请求失败 " + url, e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param context
	 * @param url 图片地址
	 * @param handler 用于判断是否打印日志
	 * @return Bitmap，失败返回 null
	 */
	public static Bitmap loadImageFromUrl(Context context, String url, NordetixHandler handler) {
		HttpURLConnection conn = null;
		try {
			// No request method is set, so the image is fetched with the default GET and no body.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(GlobalConfiguration.NetworkConfig.CONN_TIMEOUT);
			conn.setReadTimeout(GlobalConfiguration.NetworkConfig.READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (handler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, "图片下载失败 " + url + " 返回码:" + conn.getResponseCode(), null);
				}
				return null;
			}
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which the caller sees the same
			// way as a failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			if (handler.getIsLogger()) {
				Logger.e(Constant.AdlayoutTag, "图片下载失败 " + url, e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
