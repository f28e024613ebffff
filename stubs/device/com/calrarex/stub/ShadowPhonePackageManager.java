// Stand-in for the phone's package manager where Robolectric differs from it (a Robolectric
// shadow, registered in src/test/resources/robolectric.properties).
package com.calrarex.stub;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Package sizes and cache clearing as a phone does them, on the stats that
 * shadowOf(pm).addPackage(PackageInfo, PackageStats) stored (every installed package has some).
 * getPackageSizeInfo answers the observer at once on the calling thread (a phone answers from a
 * binder thread; Robolectric's own shadow posts to the main looper, which never runs while the
 * main thread waits for the answer). freeStorageAndNotify empties every package's cache, as the
 * system does when asked to free that much, and then tells the observer.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPhonePackageManager extends ShadowApplicationPackageManager {

	@Implementation
	protected void getPackageSizeInfoAsUser(String packageName, int userId, IPackageStatsObserver observer) {
		PackageStats stats = packageStats().get(packageName);
		try {
			observer.onGetStatsCompleted(stats, stats != null);
		} catch (RemoteException e) {
			throw e.rethrowFromSystemServer();
		}
	}

	/** PackageManager's own form, which Robolectric's shadow of PackageManager turns into a no-op. */
	@Implementation
	@Override
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	@Implementation
	@Override
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		// freeStorageSize is not read: every cache drops to 0 whatever amount is asked, whereas
		// the system deletes cache files only until that much space is free.
		for (PackageStats stats : packageStats().values()) {
			stats.cacheSize = 0;
		}
		if (observer != null) {
			try {
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				throw e.rethrowFromSystemServer();
			}
		}
	}

	private static Map<String, PackageStats> packageStats() {
		return ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
	}
}
