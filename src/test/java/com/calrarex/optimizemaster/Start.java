/*
 * Launches the app the way the home screen does: it resolves the MAIN/LAUNCHER activity in the
 * app's own package, grants the permissions the app requests and builds that activity with the ad
 * server running. It then alternates real sleeps with main looper idles, so the results of worker
 * threads get posted and drawn. Finally it prints the visible texts depth-first and renders the
 * decor view to a PNG.
 */
package com.calrarex.optimizemaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetix.stub.AdServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host the way Android launches it: the activity that the manifest's
 * MAIN/LAUNCHER intent resolves to, with the ad server stand-in on loopback. Lets the main looper
 * and the app's threads run a few seconds, prints the texts the screen shows and writes
 * target/screenshot.png. Run with: mvn -q test -Dtest=Start (plain mvn test skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// A file path from the adserver.data property replaces the default data.
		String data = System.getProperty("adserver.data");
		AdServerStub server = data == null ? AdServerStub.startDefault() : AdServerStub.start(new File(data));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// The first match is launched; with no launcher activity this throws.
		String name = found.get(0).activityInfo.name;
		System.out.println("Launching " + name);
		// The installer grants the permissions the manifest asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
				.getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
						PackageManager.GET_PERMISSIONS).requestedPermissions);
		// setClassName makes the launch intent explicit to the resolved class. setup runs create,
		// start and resume and makes the window visible.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		// 30 rounds of 200 ms give the app's threads about 6 s of real time, with the main looper
		// drained after each round.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen texts:");
		printTexts(root);
		// A root that was never laid out has zero size, and Bitmap.createBitmap rejects zero, so
		// 480×800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Native graphics mode makes this draw real pixels into the bitmap.
		root.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("user.dir"), "target/screenshot.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out + "; ad server posts: " + server.posts("").size());
	}

	/**
	 * Skips an invisible or gone view together with its whole subtree. It prints non-empty
	 * TextView texts, buttons included as TextView subclasses, and recurses into children in
	 * order.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
