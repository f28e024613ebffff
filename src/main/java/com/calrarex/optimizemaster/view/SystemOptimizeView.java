/*
 * Draws two pie gauges side by side, CPU use on the left and SD card use on the right, each over a
 * circle bitmap with a label and a used-percentage line. initdata gathers the numbers and converts
 * them into sweep angles: summed CPU readings from CpuMemoryUtil across the running app processes,
 * and SD total and free space from SystemOptimizeUtil. Each draw starts, at most one at a time, a
 * thread that posts a Handler callback three seconds later, and that callback reloads the data and
 * invalidates. The view therefore refreshes about every three seconds while it keeps being drawn.
 * The constructor also stores a NotificationManager in a static field.
 */
package com.calrarex.optimizemaster.view;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.calrarex.optimizemaster.MainActivity;
import com.calrarex.optimizemaster.R;
import com.calrarex.optimizemaster.utils.CpuMemoryUtil;
import com.calrarex.optimizemaster.utils.SystemOptimizeUtil;

import java.text.DecimalFormat;
import java.util.List;

public class SystemOptimizeView extends View {
	private long sdTotal, sdAvail;
	private int cpuUsed, canvaswidth, canvasheight;
	private float cpuAngle, sdAngle;
	private Paint paint = new Paint();
	private Context con;
	private ActivityManager activitymanager;
	public static boolean notify_Flag = false;
	public static NotificationManager notificationManager;
	private CpuMemoryUtil cpumemoryUtil;
	private SystemOptimizeUtil systemoptimizeUtil;
	private DecimalFormat decimalformat = new DecimalFormat("0.00");
	private int fixmargin = 5;
	/** Set while a refresh is pending, so other draws start no second refresh chain. */
	private boolean redrawPending = false;

	public SystemOptimizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
		activitymanager = (ActivityManager) con.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		notificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		cpumemoryUtil = new CpuMemoryUtil();
		systemoptimizeUtil = new SystemOptimizeUtil();
		initdata();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvaswidth = canvas.getWidth();
		canvasheight = canvas.getHeight();
		paint.setAntiAlias(true);
		Bitmap bitmap = ((BitmapDrawable) con.getResources().getDrawable(
				R.drawable.circle)).getBitmap();

		// The circle bitmap is drawn at x = width/8 and at x = width/2 + width/8 - 10, so a width
		// of 480 gives x 60 and 290.
		canvas.drawBitmap(bitmap, canvaswidth >> 3, (canvasheight >> 5) - 10,
				paint);
		canvas.drawBitmap(bitmap, (canvaswidth >> 1) + (canvaswidth >> 3) - 10,
				(canvasheight >> 5) - 10, paint);
		int bitmapheight = bitmap.getHeight();
		int bitmapwidth = bitmap.getWidth();
		paint.setStrokeWidth(0);
		paint.setColor(Color.BLACK);
		paint.setTextSize(canvaswidth / 20);
		paint.setTypeface(Typeface.create("", Typeface.BOLD));
		canvas.drawText("CPU:", canvaswidth >> 4, canvasheight >> 5, paint);
		canvas.drawText("SD:", (canvaswidth >> 1) + (canvaswidth >> 4),
				canvasheight >> 5, paint);
		paint.setTextSize(canvaswidth / 24);
		paint.setTextAlign(Paint.Align.CENTER);
		int bitmapw = 0;
		int bitmaph = 0;
		// Density chooses how far each pie is inset inside the circle bitmap (bitmapw, bitmaph)
		// and the text margin. Any other density leaves the insets at 0 and keeps the previous
		// fixmargin.
		if (MainActivity.screendensity == 2) {
			bitmapw = 12;
			bitmaph = 22;
			fixmargin = 10;
		} else if (MainActivity.screendensity == 1.5) {
			bitmapw = 10;
			bitmaph = 20;
			fixmargin = 10;
		} else if (MainActivity.screendensity == 1.0) {
			bitmapw = 8;
			bitmaph = 17;
			fixmargin = 5;
		} else if (MainActivity.screendensity == 0.75) {
			bitmapw = 7;
			bitmaph = 15;
			fixmargin = 5;
		}
		// At density 0.75 the percentage line sits right under the bitmap height; other densities
		// push it down by height/160 plus fixmargin.
		if (MainActivity.screendensity == 0.75) {
			canvas.drawText(
					getResources().getString(R.string.hasused)
							+ decimalformat.format(cpuUsed / (float) 100) + "%",
					(canvaswidth >> 2) + 10, (canvasheight >> 5)
							+ bitmapheight, paint);
			// The SD percentage is (total - free) / total × 100. The total stays nonzero because
			// initdata replaces 0 with 1.
			canvas.drawText(getResources().getString(R.string.hasused)
					+ decimalformat.format((float) (sdTotal - sdAvail)
							/ sdTotal * 100) + "%", (canvaswidth >> 2) * 3,
					(canvasheight >> 5) + bitmapheight, paint);
		} else {
			canvas.drawText(
					getResources().getString(R.string.hasused)
							+ decimalformat.format(cpuUsed / (float) 100) + "%",
					(canvaswidth >> 2) + 10, (canvasheight >> 5)
							+ bitmapheight + canvasheight / 160 + fixmargin,
					paint);
			canvas.drawText(getResources().getString(R.string.hasused)
					+ decimalformat.format((float) (sdTotal - sdAvail)
							/ sdTotal * 100) + "%", (canvaswidth >> 2) * 3,
					(canvasheight >> 5) + bitmapheight + canvasheight / 160
							+ fixmargin, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#66bd0b"));

		// Each pie starts at 0 degrees (three o'clock) and fills from the center because useCenter
		// is true.
		canvas.drawArc(
				new RectF((canvaswidth >> 3) + bitmapw, canvasheight >> 5,
						(canvaswidth >> 3) + bitmapwidth - bitmapw,
						(canvasheight >> 5) - bitmaph + bitmapheight), 0,
				cpuAngle, true, paint);

		canvas.drawArc(
				new RectF((canvaswidth >> 1) + (canvaswidth >> 3),
						canvasheight >> 5,
						(canvaswidth >> 1) + (canvaswidth >> 3) - bitmapw * 2
								+ bitmapwidth,
						(canvasheight >> 5) - bitmaph + bitmapheight), 0,
				sdAngle, true, paint);
		// A draw schedules the next refresh unless one is already pending.
		if (!redrawPending) {
			redrawPending = true;
			new Thread(new ReDrawThread()).start();
		}
		super.onDraw(canvas);
	}

	class ReDrawThread implements Runnable {
		/**
		 * The Handler is created when ReDrawThread is constructed inside onDraw on the UI thread.
		 * It is therefore bound to that thread's looper, and redrawRunnable runs there, not on the
		 * started thread.
		 */
		final Handler mHandler = new Handler();
		final Runnable redrawRunnable = new Runnable() {
			public void run() {
				// Cleared before invalidate, so the draw it triggers can schedule the next
				// refresh.
				redrawPending = false;
				initdata();
				invalidate();
			}
		};

		public void run() {
			mHandler.postDelayed(redrawRunnable, 3000);
		}
	}

	private void initdata() {
		cpumemoryUtil = new CpuMemoryUtil();
		List<ActivityManager.RunningAppProcessInfo> runprocesslist = activitymanager
				.getRunningAppProcesses();
		cpuUsed = 0;
		// Readings are summed in the units the text divides by 100, so 2500 shows as 25.00%. The
		// running sum is capped at 10000, which shows as 100.00%.
		for (int i = 0; i < runprocesslist.size(); i++) {
			cpuUsed = cpuUsed + cpumemoryUtil.getProcessCpu(runprocesslist.get(i).pid);
			if (cpuUsed>=10000)
				cpuUsed=10000;
		}

		sdTotal = systemoptimizeUtil.getSDCardMemory()[0];
		sdAvail = systemoptimizeUtil.getSDCardMemory()[1];
		// With no SD total both values become 1, so the used share is 0 instead of a division by
		// zero.
		if (sdTotal == 0) {
			sdTotal = 1;
			sdAvail = 1;
		}
		// cpuUsed/100 is integer division, so the angle drops the fraction: 2550 gives 25 × 3.6,
		// about 90 degrees, while the text shows 25.50%.
		cpuAngle = (float) (cpuUsed/100*3.6);
		if (cpuAngle > 360)
			cpuAngle = 360;
		// The SD sweep is the used share of 360, so a total of 1000 with 250 free gives 270
		// degrees.
		sdAngle = (float) (sdTotal - sdAvail) / sdTotal * 360;
	}
}
