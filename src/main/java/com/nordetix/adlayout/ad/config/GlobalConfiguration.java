/*
 * Groups process-wide settings into nested static holder classes: ad identity and default play
 * times, logging switches, network retry and timeout values, and a refresh limit. Every field is
 * public, static and non-final, so any code can overwrite any of these values at runtime.
 */
package com.nordetix.adlayout.ad.config;

import android.util.Log;

import com.nordetix.adlayout.constants.AdType;

/**
 * Project AdLayout<br />
 * The class <code>GlobalConfiguration</code> Describe configuration
 *
 */
public class GlobalConfiguration {

    /**
     * Ad Configuration
     * 广告配置
     */
	public static class AdConfig {
		public static Integer appId = null;
		public static String sdkVersion = null;
		public static String sdkKey = null;
		public static int defBannerPlayTime = 60;
		public static int defIconPlayTime = Integer.MAX_VALUE - 10;
		public static int defPopupPlayTime = Integer.MAX_VALUE - 10;
		/**
		 * Only BANNER reads a field here (defBannerPlayTime, 60 by default). ICON, POPUP and every
		 * other type return the literal Integer.MAX_VALUE - 10, so changing defIconPlayTime or
		 * defPopupPlayTime has no effect on this result.
		 */
		public static int getDefaultPlayTime(AdType adType) {
			int ret = Integer.MAX_VALUE - 10;
			switch (adType) {
			case BANNER:
				ret = defBannerPlayTime;
				break;
			case ICON:
			case POPUP:
			default:
			    break;
			}
			return ret;
		}
	}
	
	/**
	 * Log Configuration
	 * 日志配置
	 */
	public static class LogConfig {
		public static String DEFAULT_TAG = "AdLayout";
		public static String DEFAULT_PREFIX = "[Platform-Management] ";
		public static boolean GOBAL_LOG_FLAG = true;
		public static int LOG_LEVEL = Log.VERBOSE;
		public static boolean LOG_WITH_POSTION = true;
	}
	
	/**
	 * Network Configuration
	 * 网络配置
	 */
	public static class NetworkConfig {
		public static int RETRY_COUNT = 0;
		public static int RETRY_DELAY = 200;
		public static int CONN_TIMEOUT = 10000;
		public static int READ_TIMEOUT = 20000;
	}

	public static class NordetixAdConfig {
		public static int refreshTimeLimit = 86400;
	}
}
