/*
 * Static helpers for the ad code: they open a link in a viewing app, take the id parameter out of
 * a market link, and write and read back timestamps in one fixed pattern. getStringTime and
 * subTime share TIME_FORMAT, so a string stored by one is parsed by the other.
 */
package com.nordetix.adview.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adview.constants.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 自主广告工具类
 */
public class Utils {

	// 数据库中保存时间的格式，getStringTime 写入，subTime 读取
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 打开广告链接
	 * 
	 * @param url 广告链接
	 * @param context
	 */
	public static void enterPage(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.e(Constant.AdlayoutTag, "没有可以打开链接的应用: " + url, e);
		}
	}

	/**
	 * 从电子市场链接中取出包名，如 market://details?id=com.a.b&referrer=x 得到 com.a.b
	 * 
	 * @param url 广告链接
	 * @return 包名，链接中没有 id 参数时返回 null
	 */
	public static String getPackageFormList(String url) {
		if (url == null) {
			return null;
		}
		// It checks ?id= first and then &id=, so the id may be the first parameter or a later one.
		int index = url.indexOf("?id=");
		if (index == -1) {
			index = url.indexOf("&id=");
		}
		if (index == -1) {
			return null;
		}
		String packageName = url.substring(index + 4);
		int end = packageName.indexOf("&");
		if (end != -1) {
			packageName = packageName.substring(0, end);
		}
		return packageName;
	}

	/**
	 * 本应用包名
	 */
	public static String getPackage(Context context) {
		return context.getPackageName();
	}

	/**
	 * 当前时间
	 */
	public static Date getTime() {
		return new Date();
	}

	/**
	 * 时间转为保存格式的字符串
	 */
	public static String getStringTime(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
		// Locale.US keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * 两个时间的差
	 * 
	 * @param nowDate 当前时间
	 * @param time getStringTime 格式的时间
	 * @return nowDate - time，单位毫秒；time 无法解析时返回 Long.MAX_VALUE（视为早已过期）
	 */
	public static long subTime(Date nowDate, String time) {
		try {
			Date date = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
			// The result is positive when time lies in the past.
			return nowDate.getTime() - date.getTime();
		} catch (ParseException e) {
			Logger.e(Constant.AdlayoutTag, "时间格式错误: " + time, e);
			return Long.MAX_VALUE;
		}
	}
}
