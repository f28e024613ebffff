// Stand-in for the Nordetix ad server and statistics server (adserver.example, ad.adserver.example,
// ad.statshost.example, img.adserver.example): a small HTTP server on loopback answering the wire
// format of the ad library (sessions, platform configuration, own-ad lists, ad images,
// statistics) from a JSON data file of its own. The app's http URLs reach it through the JVM's
// http.proxyHost / http.proxyPort, which start() sets; it matches on the URL path only.
package com.nordetix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Data file (JSON): {"expireTime": seconds a session lasts,
 * "platform": {"hostSdk", "defaultSdk", "sdks", "tasks"} (the getPlatform.do answer),
 * "ads": {"banner"|"popup"|"icon": {"runtime", "isIdle", "list": [ads]}}}. Images are the files in
 * the folder "images" beside the data file, served by their name (the last segment of the path).
 */
public class AdServerStub {

	public static final File DEFAULT_DATA = new File("stubs/server/adserver.json");

	private static AdServerStub defaultServer;

	private final HttpServer server;
	private final JSONObject data;
	private final File images;
	/** Session id to the time it expires (ms). */
	private final Map<String, Long> sessions = new ConcurrentHashMap<String, Long>();
	/** Each statistics post: {path, body}. */
	private final List<String[]> posts = new ArrayList<String[]>();

	private AdServerStub(File dataFile) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("Bad data file " + dataFile, e);
		}
		images = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts a server on 127.0.0.1 (ephemeral port) answering from dataFile, and points the JVM's
	 * HTTP proxy at it (http.proxyHost, http.proxyPort; http.nonProxyHosts cleared).
	 */
	public static AdServerStub start(File dataFile) throws IOException {
		AdServerStub stub = new AdServerStub(dataFile);
		stub.useAsProxy();
		return stub;
	}

	/** Starts the server with stubs/server/adserver.json once; later calls return it and point the proxy at it again. */
	public static synchronized AdServerStub startDefault() throws IOException {
		if (defaultServer == null) defaultServer = new AdServerStub(DEFAULT_DATA);
		defaultServer.useAsProxy();
		return defaultServer;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Bodies of the statistics posts so far whose path ends with pathSuffix ("" for all), oldest first. */
	public List<String> posts(String pathSuffix) {
		List<String> bodies = new ArrayList<String>();
		synchronized (posts) {
			for (String[] p : posts) if (p[0].endsWith(pathSuffix)) bodies.add(p[1]);
		}
		return bodies;
	}

	/** Forgets the statistics posts recorded so far. */
	public void clearPosts() {
		synchronized (posts) {
			posts.clear();
		}
	}

	/** Stops the server; the proxy settings are cleared if they point at it. */
	public void stop() {
		server.stop(0);
		synchronized (AdServerStub.class) {
			if (defaultServer == this) defaultServer = null;
		}
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.clearProperty("http.nonProxyHosts");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// Through a proxy the request line holds an absolute URI; getPath() is the path alone.
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				File image = new File(images, path.substring(path.lastIndexOf('/') + 1));
				if (image.isFile()) send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(image.toPath()));
				else send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			JSONObject answer = answer(path, body);
			if (answer == null) send(exchange, 404, "text/plain", new byte[0]);
			else send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	/** The JSON answer for a path, or null for an unknown path. */
	private JSONObject answer(String path, String body) throws Exception {
		if (path.contains("/log/")) {
			synchronized (posts) {
				posts.add(new String[] { path, body });
			}
			return new JSONObject().put("status", 0);
		}
		JSONObject request;
		try {
			request = new JSONObject(body);
		} catch (org.json.JSONException e) {
			return error(2, "bad_request");
		}
		if (path.endsWith("/user/createUserSession.do")) {
			if (request.optString("appKey").isEmpty()) return error(2, "appKey_missing");
			long expireTime = data.optLong("expireTime", 7200);
			String sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, System.currentTimeMillis() + expireTime * 1000);
			return new JSONObject().put("status", 0).put("sessionId", sessionId).put("expireTime", expireTime);
		}
		String list = path.endsWith("/advertising/getAdvertsingsBanner.do") ? "banner"
				: path.endsWith("/advertising/getAdvertsingsPopup.do") ? "popup"
				: path.endsWith("/advertising/getAdvertsingsIcon.do") ? "icon" : null;
		if (list == null && !path.endsWith("/platform/getPlatform.do")) return null;
		Long expires = sessions.get(request.optString("sessionId"));
		if (expires == null || expires < System.currentTimeMillis()) return error(1, "sessionId_invalid");
		if (list == null) return new JSONObject(data.getJSONObject("platform").toString()).put("status", 0);
		JSONObject ads = data.getJSONObject("ads").optJSONObject(list);
		JSONObject answer = new JSONObject(ads == null ? "{\"list\":[]}" : ads.toString());
		return answer.put("status", 0).put("message", "ok").put("runtime", answer.optInt("runtime", 30))
				.put("isIdle", answer.optInt("isIdle", 0));
	}

	private static JSONObject error(int status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		}
		exchange.close();
	}
}
