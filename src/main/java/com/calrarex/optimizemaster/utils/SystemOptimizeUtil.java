/*
 * Reports storage totals through StatFs and posts notifications. The two size methods pick a mount
 * point and share getmemory. showNotification creates the channel it needs on newer platforms
 * before it builds and posts the notification.
 */
package com.calrarex.optimizemaster.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.calrarex.optimizemaster.R;

import java.io.File;

public class SystemOptimizeUtil {

	private static final String CHANNEL = "optimize";

	/**
	 * {total, available} bytes of the external storage; {0, 0} when it is not mounted.
	 */
	public long[] getSDCardMemory() {
		// Checked first, because StatFs on an unmounted path can fail.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new long[] { 0, 0 };
		}
		return getmemory(Environment.getExternalStorageDirectory());
	}

	/**
	 * {total, available} bytes of the data partition.
	 */
	public long[] getRomMemroy() {
		return getmemory(Environment.getDataDirectory());
	}

	private long[] getmemory(File path) {
		StatFs statfs = new StatFs(path.getPath());
		long blocksize = statfs.getBlockSize();
		// blocksize is a long, so each product is computed in long. For example, 1,000,000 blocks
		// × 4096 is 4,096,000,000, which would overflow an int.
		return new long[] { statfs.getBlockCount() * blocksize, statfs.getAvailableBlocks() * blocksize };
	}

	/**
	 * Posts a notification under id that opens intent; a later post with the same id replaces it
	 * and manager.cancel(id) removes it.
	 */
	public void showNotification(Context context, NotificationManager manager, Intent intent,
			String ticker, String title, String text, int id, int icon) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists with the same values does nothing, so
			// calling this on every post costs no extra channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// Request code 0 with no update flag means an equal intent reuses an existing
		// PendingIntent. Extras are not part of that equality, so the older extras can remain.
		// FLAG_IMMUTABLE is passed only from M on, where the flag exists.
		PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(pendingintent);
		manager.notify(id, builder.build());
	}
}
