/*
 * Icons come from PackageManager. loadDrawable first checks the soft-reference map under its own
 * lock and returns a hit at once. On a miss it starts a new thread for that call. The thread
 * fetches the icon, stores it in the map and posts the callback through a Handler bound to the
 * caller's thread.
 */
package com.calrarex.optimizemaster;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads app icons by package name off the UI thread and keeps them in a soft cache.
 */
public class AsyncImageLoader {

	/**
	 * The garbage collector may clear soft references when memory runs low. The entry then counts
	 * as a miss and is fetched again. Two misses for the same package start two threads, and the
	 * later put wins.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private PackageManager pm;

	public AsyncImageLoader(Context context) {
		pm = context.getPackageManager();
	}

	/**
	 * Returns the cached icon, or null after starting a load whose result reaches the callback on
	 * the calling (UI) thread.
	 */
	public Drawable loadDrawable(final String packageName, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(packageName);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		// new Handler() binds to the calling thread's Looper, so loadDrawable must be called from
		// a thread that has one, such as the UI thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				Drawable drawable;
				try {
					drawable = pm.getApplicationIcon(packageName);
				} catch (PackageManager.NameNotFoundException e) {
					// An unknown package still gets an icon, so the callback always receives a
					// non-null drawable.
					drawable = pm.getDefaultActivityIcon();
				}
				synchronized (imageCache) {
					imageCache.put(packageName, new SoftReference<Drawable>(drawable));
				}
				final Drawable loaded = drawable;
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(loaded, packageName);
					}
				});
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String packageName);
	}
}
