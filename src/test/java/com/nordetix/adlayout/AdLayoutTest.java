/*
 * Tests AdLayout, the session manager, the sdk failure counters and factory timeouts against
 * AdServerStub, checking what was reported by reading the statistics posts the server received.
 * setUp grants the network permissions and clears the default server's posts. startOwnServer swaps
 * server for a new instance with other data, and tearDown stops that instance after exit and
 * SdkEnum.destroy have reset the shared session and counters. Posts are matched by path, task
 * plmId and plmKey through find. waitFor pumps the main looper with short real sleeps because
 * requests and statistics go out on other threads. A test's own server must be started before the
 * activity or manager that should use it.
 */
package com.nordetix.adlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calrarex.optimizemaster.R;
import com.calrarex.optimizemaster.SystemOptimizeActivity;
import com.nordetix.adlayout.ad.AdLayout;
import com.nordetix.adlayout.ad.base.BaseAdFactory;
import com.nordetix.adlayout.ad.base.RefreshedSessionManager;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.ErrorCode;
import com.nordetix.adlayout.ad.bean.NordetixException;
import com.nordetix.adlayout.ad.bean.SessionResult;
import com.nordetix.adlayout.ad.bean.SessionResult.SessionStatus;
import com.nordetix.adlayout.ad.bean.WrappedError;
import com.nordetix.adlayout.ad.listener.AdRequestCallback;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;
import com.nordetix.adview.AdDialog;
import com.nordetix.adview.NordetixBannerView;
import com.nordetix.adview.NordetixIconView;
import com.nordetix.stub.AdServerStub;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad library's controllers against the ad server stand-in: stubs/server/adserver.json (banner
 * task ADMOB skipping to ADLAYOUT, popup and icon ADLAYOUT) unless a test starts its own data.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {

	/**
	 * The server whose posts find and requestsOf read; startOwnServer replaces it.
	 */
	private AdServerStub server;
	/**
	 * Set only by startOwnServer and stopped in tearDown; the default server is left running.
	 */
	private AdServerStub ownServer;

	@Before
	public void setUp() throws Exception {
		// granted at install on a phone (AdMobFactory checks them)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		server = AdServerStub.startDefault();
		// Earlier tests' posts are dropped, so find sees this test's statistics. Late ones can
		// still arrive, and requestsOf filters those by time.
		server.clearPosts();
	}

	@After
	public void tearDown() {
		// as MainActivity.onDestroy does; the failure counters are process-wide
		AdLayout.exit();
		SdkEnum.destroy();
		if (ownServer != null) {
			ownServer.stop();
		}
	}

	/** Banner from systemoptimize.xml shown, impression counted, rotated, click counted. */
	@Test
	public void bannerFromLayoutIsShownRotatedAndCounted() throws Exception {
		// host ADMOB, so the ADLAYOUT banner's impressions and clicks are posted by StaticsManager
		startOwnServer("adserver-rules.json");
		ActivityController<SystemOptimizeActivity> controller = Robolectric.buildActivity(SystemOptimizeActivity.class)
				.setup().windowFocusChanged(true);
		AdLayout layout = controller.get().findViewById(R.id.adlayout);
		assertTrue(waitFor(() -> bannerShown(layout)));
		// Task 11 comes from adserver-rules.json. A retCode of 0 marks a filled request; the
		// failure checks below expect non-zero codes.
		assertTrue(waitFor(() -> find("/log/PlatformRequest.do", 11, "ADLAYOUT") != null
				&& find("/log/ShowPolymerize.do", 11, "ADLAYOUT") != null));
		assertEquals(0, find("/log/PlatformRequest.do", 11, "ADLAYOUT").getInt("retCode"));

		// after task 11's showTime (1 s) task 12 runs: ADMOB fails, no skip sdk, the default ADLAYOUT
		// fills, and that jump is reported
		NordetixBannerView first = (NordetixBannerView) layout.getChildAt(0);
		// Advances the looper past task 11's 1 s show time, with 100 ms to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// A different child instance shows the banner was replaced, not just redrawn.
		assertTrue(waitFor(() -> bannerShown(layout) && layout.getChildAt(0) != first));
		assertTrue(waitFor(() -> find("/log/PlatformRequest.do", 12, "ADLAYOUT") != null
				&& find("/log/PlatformRequest.do", 12, "ADMOB") != null));
		assertTrue(find("/log/PlatformRequest.do", 12, "ADMOB").getInt("retCode") != 0);
		assertTrue(waitFor(() -> find("/log/FailJumpPolymerize.do", 12, "ADMOB") != null));
		assertEquals("ADLAYOUT", find("/log/FailJumpPolymerize.do", 12, "ADMOB").getString("skip_plm_id"));

		// a frame lays the new banner out, then a tap on it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Without a layout pass the banner has no height, and the tap at (5, 5) would fall outside
		// it.
		assertTrue(layout.getChildAt(0).getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a tap.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(waitFor(() -> find("/log/ClickPolymerize.do", 12, "ADLAYOUT") != null));
	}

	/** SystemOptimizeActivity's popup shows its AdDialog; back closes it. */
	@Test
	public void popupIsShownAndClosedByBack() throws Exception {
		Activity activity = Robolectric.buildActivity(SystemOptimizeActivity.class).setup().get();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The back press closes the dialog synchronously.
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());

		// AdLayout.onBackClick closes a popup built in code the same way, once
		AdLayout popup = new AdLayout(activity, AdType.POPUP, "back test", false);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
		// Returns true when it closed a showing popup, and false on the second call since nothing
		// is left showing.
		assertTrue(popup.onBackClick());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(popup.onBackClick());
	}

	/** An icon AdLayout shows NordetixIconView, its request counted as filled; a tap opens its AdDialog. */
	@Test
	public void iconIsShownAndOpensItsDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdLayout icon = new AdLayout(activity, AdType.ICON, "icon test", false);
		// The icon layout comes from no XML; setContentView puts it on screen so isShown can hold.
		activity.setContentView(icon);
		assertTrue(waitFor(() -> icon.getChildCount() == 1 && icon.getChildAt(0) instanceof NordetixIconView
				&& ((ViewGroup) icon.getChildAt(0)).getChildCount() > 0));
		assertTrue(icon.getChildAt(0).isShown());
		assertTrue(waitFor(() -> find("/log/PlatformRequest.do", 3, "ADLAYOUT") != null));
		assertEquals(0, find("/log/PlatformRequest.do", 3, "ADLAYOUT").getInt("retCode"));
		// A filled icon request leaves ADLAYOUT's icon failure count at 0.
		assertEquals(0, SdkEnum.ADLAYOUT.getFailedTimes(AdType.ICON));
		// The click opens the dialog at once, so no waiting is needed before the checks.
		icon.getChildAt(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The banner's ADMOB fails (stand-in: no fill), its failure is counted and the
	 * controller jumps to the skip sdk ADLAYOUT; request and jump statistics reach the stats server
	 * with the session, the app key and the layout's label.
	 */
	@Test
	public void failingSdkFailsOverWithJumpCounted() throws Exception {
		Activity activity = Robolectric.buildActivity(SystemOptimizeActivity.class).setup().get();
		AdLayout layout = activity.findViewById(R.id.adlayout);
		assertTrue(waitFor(() -> bannerShown(layout)));
		// One failed request counts one ADMOB banner failure.
		assertEquals(1, SdkEnum.ADMOB.getFailedTimes(AdType.BANNER));
		assertTrue(waitFor(() -> find("/log/FailJumpPolymerize.do", 1, "ADMOB") != null
				&& find("/log/PlatformRequest.do", 1, "ADLAYOUT") != null));
		JSONObject failed = find("/log/PlatformRequest.do", 1, "ADMOB");
		// Error codes are reported as ordinal plus one, which leaves 0 for success; the error text
		// names the code.
		assertEquals(ErrorCode.AD_NO_FILL.ordinal() + 1, failed.getInt("retCode"));
		assertTrue(failed.getString("errorText").contains("AD_NO_FILL"));
		JSONObject jump = find("/log/FailJumpPolymerize.do", 1, "ADMOB");
		assertEquals("ADLAYOUT", jump.getString("skip_plm_id"));
		assertEquals(0, jump.getInt("retCode"));
		// All three posts must carry the session the manager currently holds.
		String session = RefreshedSessionManager.getInstance().getSessionResult().getSessionID();
		for (JSONObject post : new JSONObject[] { failed, jump, find("/log/PlatformRequest.do", 1, "ADLAYOUT") }) {
			assertEquals(session, post.getString("sessionId"));
			assertEquals("YOUR_APP_KEY", post.getString("sdkCode"));
			assertEquals("system", post.getString("label"));
			assertEquals(AdType.BANNER.getCode(), post.getInt("adType"));
		}
	}

	/** Destroying the screen destroys its ads and stops rotation; exit() drops the session. */
	@Test
	public void destroyAdOnExitAndExitDropsSession() throws Exception {
		// The start time lets requestsOf ignore requests from earlier tests.
		long started = System.currentTimeMillis();
		ActivityController<SystemOptimizeActivity> controller = Robolectric.buildActivity(SystemOptimizeActivity.class)
				.setup().windowFocusChanged(true);
		AdLayout layout = controller.get().findViewById(R.id.adlayout);
		assertTrue(waitFor(() -> bannerShown(layout) && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		NordetixBannerView banner = (NordetixBannerView) layout.getChildAt(0);
		String session = RefreshedSessionManager.getInstance().getSessionResult().getSessionID();
		// Destroying closes the popup and empties the banner view.
		controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, banner.getChildCount());
		Thread.sleep(500); // statistics already on their way land first
		int requests = requestsOf(started);
		// 31 s of looper time runs any rotation still scheduled, and the 300 ms sleep lets a
		// request it started reach the server, so an unchanged count shows none was made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Thread.sleep(300);
		assertEquals(requests, requestsOf(started));

		// exit drops the session, so the next getSessionResult creates a new id.
		AdLayout.exit();
		assertNotEquals(session, RefreshedSessionManager.getInstance().getSessionResult().getSessionID());
	}

	/** Requests this test's ads made: an earlier test's request that times out late is left out. */
	private int requestsOf(long since) throws Exception {
		// Counts requests stamped at or after since; a body that fails to parse throws out of the
		// test.
		int n = 0;
		for (String body : server.posts("/log/PlatformRequest.do")) {
			if (new JSONObject(body).getLong("requestTime") >= since) {
				n++;
			}
		}
		return n;
	}

	/** Rules: a session is kept while NORMAL, renewed when PENDING_EXPIRED or EXPIRED; errors carry their codes. */
	@Test
	public void sessionStatusAndRenewal() throws Exception {
		RefreshedSessionManager manager = RefreshedSessionManager.getInstance(RuntimeEnvironment.getApplication());
		SessionResult session = manager.getSessionResult();
		assertEquals(SessionStatus.NORMAL, session.getSessionStatus());
		// While NORMAL, fetching again returns the same object.
		assertSame(session, manager.getSessionResult());
		// Created 4000 s ago, the session is PENDING_EXPIRED; created 7300 s ago, it is EXPIRED.
		// In both cases the next getSessionResult returns a new id.
		session.setCreatedTime(System.currentTimeMillis() - 4000 * 1000L);
		assertEquals(SessionStatus.PENDING_EXPIRED, session.getSessionStatus());
		SessionResult renewed = manager.getSessionResult();
		assertNotEquals(session.getSessionID(), renewed.getSessionID());
		renewed.setCreatedTime(System.currentTimeMillis() - 7300 * 1000L);
		assertEquals(SessionStatus.EXPIRED, renewed.getSessionStatus());
		assertNotEquals(renewed.getSessionID(), manager.getSessionResult().getSessionID());

		// another server does not know the session: refused once, then a new session is created
		startOwnServer("adserver-rules.json");
		assertError(ErrorCode.SERVER_SESSION_EXPIRES, () -> manager.getConfiguredSdkListWrapper());
		// The call after the refusal succeeds, so the manager replaces the refused session on its
		// own.
		assertEquals(1, manager.getConfiguredSdkListWrapper().getHostSdkCode());

		// With the proxy port set to 1 and the manager destroyed, the next fetch fails with
		// SERVER_NETWORK_ERROR instead of returning a session.
		System.setProperty("http.proxyPort", "1");
		manager.destroy();
		assertError(ErrorCode.SERVER_NETWORK_ERROR, () -> manager.getSessionResult());
	}

	/** Rules: each type has its default sdk; a type without one or without tasks is refused. */
	@Test
	public void defaultSdkPerType() throws Exception {
		startOwnServer("adserver-rules.json");
		RefreshedSessionManager manager = RefreshedSessionManager.getInstance(RuntimeEnvironment.getApplication());
		// In adserver-rules.json the banner's default sdk code is 3 and the popup's default is
		// ADLAYOUT; the icon has no default, and fullscreen has no configuration at all.
		assertEquals(3, manager.getSdkListWrapper(AdType.BANNER).getDefSdkCode());
		assertEquals("ADLAYOUT", manager.getSdkListWrapper(AdType.POPUP).getDefSdkString());
		assertError(ErrorCode.NO_DEFAULT_ERROR, () -> manager.getSdkListWrapper(AdType.ICON));
		assertError(ErrorCode.CONFIG_ERROR, () -> manager.getSdkListWrapper(AdType.FULLSCREEN));
	}

	/** Rules: an sdk at its maximum failure count is skipped; the controller goes straight to the skip sdk. */
	@Test
	public void sdkAtMaximumFailuresIsSkipped() throws Exception {
		// Raises the ADMOB banner failure count to its maximum before the activity requests a
		// banner.
		while (SdkEnum.ADMOB.getFailedTimes(AdType.BANNER) < SdkEnum.ADMOB.getMaxFaildCount()) {
			SdkEnum.ADMOB.countFailedTimes(AdType.BANNER);
		}
		Activity activity = Robolectric.buildActivity(SystemOptimizeActivity.class).setup().get();
		AdLayout layout = activity.findViewById(R.id.adlayout);
		assertTrue(waitFor(() -> bannerShown(layout) && find("/log/FailJumpPolymerize.do", 1, "ADMOB") != null));
		// After the run the count is 8 and no ADMOB request post exists, yet the jump to ADLAYOUT
		// is reported: the skip happens without asking ADMOB.
		assertEquals(8, SdkEnum.ADMOB.getFailedTimes(AdType.BANNER));
		assertEquals(null, find("/log/PlatformRequest.do", 1, "ADMOB"));
	}

	/** Rules: the factory's request settles once; the timeout (4 s banner) loses to an earlier result and wins over a later one. */
	@Test
	public void factoryTimeoutSettlesOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// late collects the callbacks of the factory left to time out; answered collects those of
		// the factory that answers at once.
		List<String> late = new ArrayList<String>(), answered = new ArrayList<String>();
		TestFactory timedOut = new TestFactory(activity, late), early = new TestFactory(activity, answered);
		timedOut.generateAd();
		early.generateAd();
		// early answers before its timeout, so its receive wins.
		early.answer();
		// Waits up to 60 × 100 ms = 6 s of real time for the 4 s banner timeout to report to late.
		for (int i = 0; i < 60 && late.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Answering after the timeout adds nothing: late keeps its single failure.
		timedOut.answer();
		// Leaves 600 ms for any stray callback to arrive before the lists are checked.
		Thread.sleep(600);
		assertEquals(List.of("fail AD_TIMEOUT"), late);
		assertEquals(List.of("receive"), answered);
	}

	/** A banner factory whose sdk answers only when told to. */
	private static class TestFactory extends BaseAdFactory {
		/**
		 * Each instance records the callbacks it gets as text in the list passed in; generateAd
		 * makes the request and answer supplies the sdk's result.
		 */
		TestFactory(Activity activity, final List<String> calls) {
			super(activity, AdType.BANNER);
			setAdListerner(new AdRequestCallback() {
				public void onReceiveAd(Ad ad) {
					calls.add("receive");
				}

				public void onFailToReceiveAd(Ad ad, WrappedError error) {
					calls.add("fail " + error.getErrorCode());
				}

				public void onAdClick(Ad ad) {
				}
			});
		}

		@Override
		protected Ad generateBannerAd() {
			return new Ad(null, 1, AdType.BANNER);
		}

		void answer() {
			// Reports success and then failure. The lists show that only the first report counts,
			// so early gets one receive and no fail.
			notifyShowView();
			notifyBadView(ErrorCode.AD_NO_FILL);
		}
	}

	/**
	 * Copies the shared images and the named classpath resource into a fresh temporary directory.
	 * It then points both server and ownServer at a server started on that data, so find reads the
	 * new server.
	 */
	private void startOwnServer(String name) throws Exception {
		File dir = Files.createTempDirectory("adserver").toFile(), images = new File(dir, "images");
		images.mkdir();
		for (File image : new File("stubs/server/images").listFiles()) {
			Files.copy(image.toPath(), new File(images, image.getName()).toPath());
		}
		File data = new File(dir, "adserver.json");
		Files.copy(getClass().getResourceAsStream(name), data.toPath());
		ownServer = AdServerStub.start(data);
		server = ownServer;
	}

	/**
	 * Shown means exactly one child, a banner view, that already holds content of its own.
	 */
	private static boolean bannerShown(AdLayout layout) {
		return layout.getChildCount() == 1 && layout.getChildAt(0) instanceof NordetixBannerView
				&& ((ViewGroup) layout.getChildAt(0)).getChildCount() > 0;
	}

	/** The first statistics post under path for task plmId whose plmKey is sdk, or null. */
	private JSONObject find(String path, int plmId, String sdk) {
		// Posts are scanned in the order the server returns them; a body that is not JSON fails
		// the test as an AssertionError.
		try {
			for (String body : server.posts(path)) {
				JSONObject json = new JSONObject(body);
				if (json.optInt("plmId") == plmId && sdk.equals(json.optString("plmKey"))) {
					return json;
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper while the app's threads work, for at most about 10 s. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// About 200 rounds of an idle and a 50 ms sleep, near 10 s in all. Returns false instead
		// of failing, so callers assert the result.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private static void assertError(ErrorCode code, Runnable call) {
		try {
			call.run();
			// fail throws AssertionError, which the NordetixException catch does not take, so a
			// call that returns normally fails the test.
			fail("expected " + code);
		} catch (NordetixException e) {
			assertEquals(code, e.getErrorCode());
		}
	}
}
