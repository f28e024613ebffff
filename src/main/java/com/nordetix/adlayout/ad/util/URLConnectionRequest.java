/*
 * Implements HttpRequest by sending the data as a UTF-8 JSON body over HttpURLConnection.
 * postRequest repeats the single-try post with RETRY_DELAY pauses between tries and rethrows the
 * last IOException once every try has failed.
 */
package com.nordetix.adlayout.ad.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基于 HttpURLConnection 的请求：以 JSON 提交，失败时按配置重试。
 */
public class URLConnectionRequest extends HttpRequest {

	private static final String TAG = "URLConnectionRequest";

	public URLConnectionRequest(RequestConfig config) {
		super(config);
	}

	@Override
	public String postRequest(String url, String data) throws IOException {
		IOException error = null;
		// The loop runs RETRY_COUNT + 1 times; with RETRY_COUNT 0 there is exactly one try and no
		// sleep.
		for (int i = 0; i <= config.RETRY_COUNT; i++) {
			if (i > 0) {
				try {
					Thread.sleep(config.RETRY_DELAY);
				} catch (InterruptedException e) {
					// An interrupt during the pause ends retrying at once, and the error from the
					// previous try is thrown below.
					break;
				}
			}
			try {
				return post(url, data);
			} catch (IOException e) {
				Logger.w(TAG, "post " + url + " failed(" + i + "): " + e, null);
				error = e;
			}
		}
		// error can only be null when RETRY_COUNT is negative and the loop never runs, because a
		// break only happens after a failed try.
		throw error != null ? error : new IOException("Request interrupted: " + url);
	}

	/**
	 * One try; any answer but HTTP 200 is an IOException.
	 */
	private String post(String url, String data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(config.CONN_TIMEOUT);
			conn.setReadTimeout(config.READ_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// A non-200 answer is turned into an IOException so the retry loop treats it like a
			// network failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs on success and on failure alike, after the whole body has been read
			// into memory.
			conn.disconnect();
		}
	}
}
