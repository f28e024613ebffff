/*
 * Robolectric tests that drive the banner, icon and popup views and NordetixAdManager against
 * AdServerStub servers. They check the log posts the library sends (ShowHost, ClickHost,
 * PlatformRequest), the errors the listener collects, and what the views show. Each test starts
 * and ends with cleared NordetixAdManager and RefreshedSessionManager state and a fresh server
 * built from DATA. The library works on its own threads and hands results to the main looper,
 * which Robolectric keeps paused, so waitFor idles that looper until a condition holds. idleFor
 * moves the paused clock past the refresh times, and later post counts build on earlier ones
 * within a test.
 */
package com.nordetix.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.adlayout.ad.base.AbsAdFactory;
import com.nordetix.adlayout.ad.base.AdFactoryHelper;
import com.nordetix.adlayout.ad.base.RefreshedSessionManager;
import com.nordetix.adlayout.ad.bean.Ad;
import com.nordetix.adlayout.ad.bean.WrappedError;
import com.nordetix.adlayout.ad.listener.AdRequestCallback;
import com.nordetix.adlayout.constants.AdType;
import com.nordetix.adlayout.constants.SdkEnum;
import com.nordetix.adview.bean.ViewBean;
import com.nordetix.adview.callback.NordetixAdviewListener;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.manager.NordetixAdManager;
import com.nordetix.adview.manager.NordetixHandler;
import com.nordetix.adview.util.DecodeUtil;
import com.nordetix.adview.util.Utils;
import com.nordetix.stub.AdServerStub;

import java.io.File;
import java.lang.ref.Reference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The platform's own ads, against the ad server stand-in with this test's data file: banner
 * list of two apps (a picture ad and an icon ad), a popup whose image is missing, an empty icon list.
 */
@RunWith(RobolectricTestRunner.class)
public class NordetixAdviewTest {

	/**
	 * A relative path, resolved against the working directory, so the tests must run from the
	 * module root.
	 */
	private static final File DATA = new File("src/test/resources/com/nordetix/adview/adserver.json");

	private AdServerStub server;
	/**
	 * Null unless a test starts one. JUnit 4 makes a new instance per test method, so it never
	 * carries over, and tearDown stops it only when set.
	 */
	private AdServerStub otherServer;
	private Activity activity;
	/**
	 * Failures in the order the listener got them. Tests compare the whole list, so one extra
	 * report fails them.
	 */
	private final List<NordetixError> errors = new ArrayList<NordetixError>();
	/**
	 * Only failures are recorded; the other callbacks are ignored.
	 */
	private final NordetixAdviewListener listener = new NordetixAdviewListener() {
		public void onViewReceiveAd() {}
		public void onFailedToReceiveAd(NordetixError errorCode) { errors.add(errorCode); }
		public void onClicked() {}
		public void onDisplay() {}
	};

	@Before
	public void setUp() throws Exception {
		// Both managers are reached statically, so state an earlier test left behind (cached
		// lists, sessions) is dropped before this one starts.
		NordetixAdManager.destory();
		RefreshedSessionManager.getInstance().destroy();
		server = AdServerStub.start(DATA);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		NordetixAdManager.destory();
		RefreshedSessionManager.getInstance().destroy();
		if (otherServer != null) otherServer.stop();
		server.stop();
	}

	/** Runs the main looper while the ad library's threads work, until done holds (at most 5 s). */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// done is checked before anything else, so a condition that already holds returns at once.
		// The timeout uses wall-clock time, not Robolectric's paused SystemClock, so it is a real
		// 5 s. The 20 ms sleep lets the library's threads progress between idles.
		for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs only main-looper tasks that are already due; it never moves the clock.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void bannerThroughFactoryShowsRefreshesCountsAndSkipsClickedApp() throws Exception {
		// These are set on an enum constant, so they stay set for the rest of the JVM, across
		// tests.
		SdkEnum.ADLAYOUT.setSdkCode(3);
		SdkEnum.ADLAYOUT.setKeys(new String[] { "adlayout-key" });
		final List<Ad> received = new ArrayList<Ad>();
		AbsAdFactory factory = AdFactoryHelper.getFactory(activity, SdkEnum.ADLAYOUT, AdType.BANNER, "label", false);
		factory.setAdListerner(new AdRequestCallback() {
			public void onReceiveAd(Ad ad) { received.add(ad); }
			public void onFailToReceiveAd(Ad ad, WrappedError error) { fail(String.valueOf(error)); }
			public void onAdClick(Ad ad) {}
		});
		// The test expects the factory's ad view to be a NordetixBannerView; the cast fails
		// otherwise.
		final NordetixBannerView banner = (NordetixBannerView) factory.generateAd().getView();
		RelativeLayout adLayout = new RelativeLayout(activity);
		activity.setContentView(adLayout);
		// placed with no height while loading, as BannerController.preShowAd does
		adLayout.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
		// Both the factory callback and the show log must have arrived before the height and the
		// ad id are checked.
		waitFor(() -> received.size() == 1 && server.posts("/log/ShowHost.do").size() == 1);
		// The view was added with height 0, so a positive height means it resized itself once the
		// ad loaded.
		assertTrue(banner.getLayoutParams().height > 0);
		assertEquals("1", banner.viewBean.getAdinfo_id());
		assertNotNull(((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap());
		assertTrue(server.posts("/log/ShowHost.do").get(0).contains("\"adinfoId\":\"1\""));

		// the list is cached: another view is served the same list, and takes its second ad
		NordetixBannerView second = new NordetixBannerView(activity, "adlayout-key", null, "label");
		// Lets the second view's main-looper work run before its list is compared.
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame means the very same object, not an equal copy.
		assertSame(banner.resultBean, second.resultBean);
		// its display is counted too if its image came already
		int shows = second.getChildCount() > 0 ? 2 : 1;
		second.destory();

		banner.performClick();
		assertEquals("market://details?id=com.example.clicked&referrer=ad",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// The click log is sent off the main thread, so it is awaited rather than read at once.
		waitFor(() -> server.posts("/log/ClickHost.do").size() == 1);
		assertTrue(server.posts("/log/ClickHost.do").get(0).contains("\"adinfoId\":\"1\""));

		// after the run time (20 s) the used-up list is fetched again, without the clicked app
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertEquals("1", banner.viewBean.getAdinfo_id());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> server.posts("/log/ShowHost.do").size() == shows + 1);
		assertEquals("2", banner.viewBean.getAdinfo_id());
		// Posts are zero-based, so index shows is the post made by the refresh.
		assertTrue(server.posts("/log/ShowHost.do").get(shows).contains("\"adinfoId\":\"2\""));
		assertEquals("Other App", ((TextView) banner.getChildAt(1)).getText().toString());

		// the factory asked for another ad reports that one too
		NordetixBannerView next = (NordetixBannerView) factory.generateAd().getView();
		waitFor(() -> received.size() == 2);
		next.destory();
	}

	@Test
	public void listStatusesReachTheListener() throws Exception {
		// no fill: the empty list is asked for four more times, then NO_FILL; each try counts a failure
		NordetixIconView icon = new NordetixIconView(activity, "adlayout-key", listener, "label");
		// Five requests failed, yet the listener hears a single NO_FILL, after the last try.
		waitFor(() -> server.posts("/log/PlatformRequest.do").size() == 5);
		assertEquals(Arrays.asList(NordetixError.NO_FILL), errors);

		// status 2 (other error), as the manager hands it to the view
		errors.clear();
		// Puts the message straight on the view's handler with a bean parsed from JSON, without
		// the network. The test expects one more request (6 in all) and RC_ERROR.
		icon.myHandler.obtainMessage(Constant.sessionOtherError, DecodeUtil.getResultBean("{\"status\":2,\"message\":\"busy\"}")).sendToTarget();
		waitFor(() -> server.posts("/log/PlatformRequest.do").size() == 6);
		assertEquals(Arrays.asList(NordetixError.RC_ERROR), errors);

		// a server that does not know the session answers status 1
		errors.clear();
		// Started from the same DATA. The waits below expect the new banner's request to reach
		// this server.
		otherServer = AdServerStub.start(DATA);
		NordetixBannerView banner = new NordetixBannerView(activity, "adlayout-key", listener, "label");
		waitFor(() -> otherServer.posts("/log/PlatformRequest.do").size() == 1);
		assertEquals(Arrays.asList(NordetixError.SESSION_INVALIB), errors);
		// its handler holds it weakly: kept until here, as its AdLayout keeps it
		Reference.reachabilityFence(banner);
	}

	@Test
	public void missingImageIsTriedThreeTimesThenFails() throws Exception {
		long start = SystemClock.uptimeMillis();
		NordetixPopupView popup = new NordetixPopupView(activity, "adlayout-key", listener, "label");
		waitFor(() -> server.posts("/log/PlatformRequest.do").size() == 1);
		assertEquals(Arrays.asList(NordetixError.RC_IMAGHE_FALILED), errors);
		// three tries, followed by waits of 1, 2 and 3 s (the paused clock advances by them)
		assertEquals(6000, SystemClock.uptimeMillis() - start);
		Reference.reachabilityFence(popup);
	}

	/** Each popup refresh takes the old dialog's place; an image that comes after destory shows none. */
	@Test
	public void popupReplacesItsDialogAndShowsNoneOnceDestroyed() throws Exception {
		// Built from DEFAULT_DATA rather than DATA; the test expects this server's popup to yield
		// a shown dialog.
		otherServer = AdServerStub.start(AdServerStub.DEFAULT_DATA);
		NordetixPopupView popup = new NordetixPopupView(activity, "adlayout-key", listener, "label");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog first = ShadowDialog.getLatestDialog();
		// after the run time (30 s) the next popup
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The second dialog must be a new object, not the first shown again.
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());

		// the screen is left while an image is still loading; it comes to the handler afterwards
		NordetixHandler handler = popup.myHandler;
		popup.destory();
		assertFalse(second.isShowing());
		// A 1×1 bitmap sent as if the popup image had loaded late.
		handler.obtainMessage(Constant.handlerGetPopupPic, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
				.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// No newer dialog was created, and the old one stays hidden.
		assertSame(second, ShadowDialog.getLatestDialog());
		assertFalse(second.isShowing());
	}

	/** An icon refreshed after its run time shows the new image in place of the old one. */
	@Test
	public void iconRefreshReplacesItsImage() throws Exception {
		otherServer = AdServerStub.start(AdServerStub.DEFAULT_DATA);
		NordetixIconView icon = new NordetixIconView(activity, "adlayout-key", listener, "label");
		// The first show post marks the first icon image as displayed.
		waitFor(() -> otherServer.posts("/log/ShowHost.do").size() == 1);
		assertEquals(1, icon.getChildCount());
		// after the run time (30 s)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> otherServer.posts("/log/ShowHost.do").size() == 2);
		// Still one child after the refresh: the new image replaces the old one rather than being
		// added beside it.
		assertEquals(1, icon.getChildCount());
	}

	/** The clicked-app table checked for three 80-ad lists at once, as the pool's threads do. */
	@Test
	public void listsCheckedAtOnceShareTheClickedAppTable() throws Exception {
		StringBuilder ads = new StringBuilder();
		// Ids 0 to 79, each with its own package. Every entry but the first gets a leading comma,
		// so i = 0 adds none.
		for (int i = 0; i < 80; i++) {
			ads.append(i == 0 ? "" : ",").append("{\"adinfo_id\":\"" + i + "\",\"link_url\":\"market://details?id=com.example.app" + i + "\"}");
		}
		String json = "{\"status\":0,\"isIdle\":0,\"list\":[" + ads + "]}";
		NordetixAdManager manager = NordetixAdManager.getInstance(activity);
		NordetixHandler handler = new NordetixHandler();
		// Three threads, so the three calls, one per ad type 1 to 3, run at the same time.
		ExecutorService pool = Executors.newFixedThreadPool(3);
		List<Future<List<ViewBean>>> lists = new ArrayList<Future<List<ViewBean>>>();
		for (int type = 1; type <= 3; type++) {
			// The lambda needs an effectively final copy of the loop variable.
			final int adType = type;
			lists.add(pool.submit(() -> manager.getViewBeanList(handler, DecodeUtil.getResultBean(json), adType)));
		}
		for (Future<List<ViewBean>> list : lists) {
			// get() rethrows a task's exception wrapped in ExecutionException, so a failure in any
			// thread fails the test. All 80 ads must come back in each list.
			assertEquals(80, list.get().size());
		}
		pool.shutdown();
	}

	@Test
	public void marketLinkPackageAndTimeDifference() {
		assertEquals("com.a.b", Utils.getPackageFormList("market://details?id=com.a.b"));
		// The referrer after id is cut off.
		assertEquals("com.a.b", Utils.getPackageFormList("market://details?id=com.a.b&referrer=x"));
		// The id is found even when it is not the first parameter of a web store link.
		assertEquals("com.a.b", Utils.getPackageFormList("https://play.google.com/store/apps/details?hl=en&id=com.a.b"));
		// A link that is not a store link gives null.
		assertNull(Utils.getPackageFormList("http://example.com/page"));
		// A fixed instant keeps the result independent of the current time.
		Date now = new Date(1700000000000L);
		// Both times are whole seconds, so a format without milliseconds still yields exactly
		// 90000 ms.
		assertEquals(90000, Utils.subTime(now, Utils.getStringTime(new Date(now.getTime() - 90000))));
	}
}
