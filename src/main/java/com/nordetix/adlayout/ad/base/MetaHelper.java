/*
 * Static helpers that read display metrics and the application's manifest meta-data. getAppKey
 * also stores the key it reads in GlobalConfiguration.
 */
package com.nordetix.adlayout.ad.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.nordetix.adlayout.ad.config.GlobalConfiguration;
import com.nordetix.adlayout.ad.util.Logger;

/**
 * 读取应用配置信息：屏幕尺寸，manifest中meta-data配置的应用key
 */
public class MetaHelper {

	/**
	 * manifest 中 application 下的 meta-data 名称
	 */
	public static final String APP_KEY = "NORDETIX_APP_KEY";

	/**
	 * @return {width, height} in pixels
	 */
	public static int[] getScreensize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The pixels follow the current orientation, so width and height swap after a rotation.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 读取应用key并存入 GlobalConfiguration.AdConfig.sdkKey（统计以 sdkCode 上报）
	 * 
	 * @return the key, or null when the meta-data is missing
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares none. Numeric meta-data comes back as
			// a number and toString turns it into its decimal text.
			Object key = info.metaData == null ? null : info.metaData.get(APP_KEY);
			// Overwritten on every successful read, with null when the entry is missing. If the
			// lookup fails, the previous value is kept and returned.
			GlobalConfiguration.AdConfig.sdkKey = key == null ? null : key.toString();
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("MetaHelper", "Read " + APP_KEY + " failed", e);
		}
		return GlobalConfiguration.AdConfig.sdkKey;
	}
}
