/*
 * Defines the contract for POSTing a string body and getting the reply as a string. Subclasses
 * read their retry and timeout settings through the protected config field.
 */
package com.nordetix.adlayout.ad.util;

import com.nordetix.adlayout.ad.config.GlobalConfiguration;

import java.io.IOException;

/**
 * HTTP请求基类，重试次数、间隔与超时取自 RequestConfig。
 */
public abstract class HttpRequest {

	protected RequestConfig config;

	public HttpRequest(RequestConfig config) {
		this.config = config;
	}

	/**
	 * 以POST提交data，返回应答内容
	 * 
	 * @throws IOException
	 *             when every try failed
	 */
	public abstract String postRequest(String url, String data) throws IOException;

	/**
	 * 请求参数，默认值取自 GlobalConfiguration.NetworkConfig。RETRY_COUNT 为首次请求之外的重试次数，
	 * 时间单位为毫秒。
	 */
	public static class RequestConfig {
		/**
		 * Each RequestConfig reads the global values when it is created, so later global changes
		 * do not alter it. With RETRY_COUNT 2, a request is tried at most three times.
		 */
		public int RETRY_COUNT = GlobalConfiguration.NetworkConfig.RETRY_COUNT;
		public int RETRY_DELAY = GlobalConfiguration.NetworkConfig.RETRY_DELAY;
		public int CONN_TIMEOUT = GlobalConfiguration.NetworkConfig.CONN_TIMEOUT;
		public int READ_TIMEOUT = GlobalConfiguration.NetworkConfig.READ_TIMEOUT;
	}
}
