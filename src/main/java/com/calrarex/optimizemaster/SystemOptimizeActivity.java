/*
 * Shows the device's CPU load, SD card use, RAM and internal storage as circular gauges, progress
 * bars and text, and refreshes them every three seconds while the screen is in the foreground.
 * onResume starts two workers. CPUSDThread fills CPU and SD fields through initCPUSDData.
 * RefreshThread is started through handler message 1234 and fills RAM and storage fields through
 * initdata. Each worker then posts a message so the handler redraws the views on the UI thread.
 * onPause clears the run flags so both loops end, and initdata also posts or cancels a low-memory
 * notification.
 */
package com.calrarex.optimizemaster;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.optimizemaster.utils.CpuMemoryUtil;
import com.calrarex.optimizemaster.utils.SystemOptimizeUtil;
import com.calrarex.optimizemaster.view.CirclePersentView;
import com.calrarex.optimizemaster.view.ProgressView;
import com.nordetix.adlayout.ad.AdLayout;
import com.nordetix.adlayout.constants.AdType;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

//系统优化
public class SystemOptimizeActivity extends BaseActivity
		implements View.OnClickListener {

	private TextView ramtotal, ramavail, romtotal, romavail;
	private ProgressView romview, ramview;
	/**
	 * Width in density-independent pixels, set in onCreate; being static, it holds the value from
	 * the most recently created instance.
	 */
	public static int SCREEN_WIDTH;// 屏幕宽度
	private final int REFRESH_CPU_MSG = 1111;
	private final int REFRESH_RAM_MSG = 22222;

	private long ramTotal, ramAvail, romTotal, romAvail;
	/**
	 * Sweep angles in degrees, 0 to 360: the used share of each resource multiplied by 360, drawn
	 * by the circle views and divided back to a fraction for the bars.
	 */
	private float cpuAngle, ramAngle, romAngle, sdAngle;
	private Button onekey_optimize;
	/**
	 * Summed CPU figure in hundredths of a percent, so 10000 means 100%; the handler divides by
	 * 100 for display.
	 */
	private int cpuUsed;
	private long sdTotal, sdAvail;
	private CirclePersentView cpRam, cpRom;
	private CirclePersentView cpCpu, cpSD;
	private TextView tvCPU, tvSd;
	private TextView tvRam, tvRamTotle, tvRom, tvRomTotle;
	private ActivityManager activitymanager;
	private CpuMemoryUtil cpumemoryUtil;
	private SystemOptimizeUtil systemoptimizeUtil;
	public static NotificationManager notificationManager;
	public Boolean quit_flag = true;
	/**
	 * Written on the UI thread and read by RefreshThread; volatile lets the worker loop see the
	 * change made in onPause.
	 */
	public volatile boolean flag = false;
	private DecimalFormat decimalformat = new DecimalFormat("0.00");
	public static boolean notify_Flag = false;
	private AdLayout adLayout;
	private AdLayout popup_adlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts pixels to dp: a 1080-pixel-wide screen at 480 dpi gives 1080 * 160 / 480 = 360.
		SCREEN_WIDTH = dm.widthPixels * DisplayMetrics.DENSITY_DEFAULT / dm.densityDpi;
		setContentView(R.layout.systemoptimize);
		onekey_optimize = (Button) findViewById(R.id.btn_optimize);
		onekey_optimize.setOnClickListener(this);
		init();
		adLayout = (AdLayout) findViewById(R.id.adlayout);
		popup_adlayout = new AdLayout(this, AdType.POPUP, "one batter saver fullscreen ad", false);
	}

	private void init() {
		cpumemoryUtil = new CpuMemoryUtil();
		systemoptimizeUtil = new SystemOptimizeUtil();
		ramtotal = (TextView) findViewById(R.id.ramtotal);
		ramavail = (TextView) findViewById(R.id.ramavail);
		romtotal = (TextView) findViewById(R.id.romtotal);
		romavail = (TextView) findViewById(R.id.romavail);
		// 加载进度条
		romview = (ProgressView) findViewById(R.id.romview);
		ramview = (ProgressView) findViewById(R.id.ramview);
		activitymanager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		systemoptimizeUtil = new SystemOptimizeUtil();
		// 初始化ui
		tvCPU = (TextView) findViewById(R.id.tv_cpu);
		tvSd = (TextView) findViewById(R.id.tv_sd);//sd卡
		cpCpu = (CirclePersentView) findViewById(R.id.cp_cpu);//CPU
		cpCpu.setText(getString(R.string.cpu));
		cpSD = (CirclePersentView) findViewById(R.id.cp_sd);//Sd卡
		cpSD.setText(getString(R.string.sd));
		cpRam = (CirclePersentView) findViewById(R.id.cp_ram);//ram
		cpRom = (CirclePersentView) findViewById(R.id.cp_rom);//Rom
		cpRam.setText(getString(R.string.ram));
		cpRom.setText(getString(R.string.rom));
		tvRam = (TextView) findViewById(R.id.tv_ram);//可用
		tvRom = (TextView) findViewById(R.id.tv_rom);
		tvRamTotle = (TextView) findViewById(R.id.tv_ram_totle);//总量
		tvRomTotle = (TextView) findViewById(R.id.tv_rom_totle);

	}

	private void androidlordCrossPromote() {
		Random random = new Random();
		int randomValue = random.nextInt(2);
	}

	/**
	 * Runs on CPUSDThread, not the UI thread, and only writes fields; the handler reads them after
	 * REFRESH_CPU_MSG arrives.
	 */
	private void initCPUSDData() {
		cpumemoryUtil = new CpuMemoryUtil();
		List<ActivityManager.RunningAppProcessInfo> runprocesslist = activitymanager
				.getRunningAppProcesses();
		cpuUsed = 0;
		for (int i = 0; i < runprocesslist.size(); i++) {
			cpuUsed += cpumemoryUtil.getProcessCpu(runprocesslist.get(i).pid);
			// The cap keeps the sum of many processes from going past 100%, whatever the
			// per-process figures add up to.
			if (cpuUsed >= 10000) {
				cpuUsed = 10000;
			}
		}
		sdTotal = systemoptimizeUtil.getSDCardMemory()[0];
		sdAvail = systemoptimizeUtil.getSDCardMemory()[1];
		// A zero total would make sdAngle divide by zero; setting both to 1 gives 0 used, so the
		// gauge shows 0% instead.
		if (sdTotal == 0) {
			sdTotal = 1;
			sdAvail = 1;
		}
		// cpuUsed / 100 is integer division, so fractions of a percent are dropped: 4567 gives 45
		// * 3.6 = 162 degrees, while the text still shows 45.67%.
		cpuAngle = (float) ((cpuUsed / 100) * 3.6);
		if (cpuAngle > 360) {
			cpuAngle = 360;
		}
		// For example, 32 GB total with 8 GB free gives 24 / 32 * 360 = 270 degrees.
		sdAngle = (float) (sdTotal - sdAvail) / sdTotal * 360;
	}

	private void openCrossPromoteActivity(String eventId) {
	}

	/**
	 * Created on the UI thread, so every message is handled there. 1234 starts RefreshThread,
	 * 12345 fills the progress bars and their texts, and the two REFRESH codes redraw the circles
	 * and labels from fields the worker threads set; REFRESH_RAM_MSG fills the bars as well.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1234) {
				refreshThread = new RefreshThread();
				refreshThread.start();
			} else if (msg.what == 12345) {
				setvalue();
			} else if (msg.what == REFRESH_CPU_MSG) {
				cpCpu.setPercent(cpuAngle);
				cpSD.setPercent(sdAngle);
				tvCPU.setText(getResources().getString(R.string.hasused)
						+ decimalformat.format((float) cpuUsed / 100) + "%");
				tvSd.setText(getResources().getString(R.string.hasused)
						+ decimalformat.format((float) (sdTotal - sdAvail)
								/ sdTotal * 100) + "%");

			} else if (msg.what == REFRESH_RAM_MSG) {
				tvRamTotle.setText(getResources().getString(R.string.total)
						+ decimalformat.format(ramTotal / 1024f) + "MB");
				tvRam.setText(getResources().getString(R.string.avail)
						+ decimalformat.format(ramAvail / 1024f) + "MB");
				tvRomTotle.setText(getResources().getString(R.string.total)
						+ decimalformat.format(romTotal / 1024f) + "MB");
				tvRom.setText(getResources().getString(R.string.avail)
						+ decimalformat.format(romAvail / 1024f) + "MB");
				cpRom.setPercent(romAngle);
				cpRam.setPercent(ramAngle);
				setvalue();

			}
		};
	};

	//优化 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//优化指定ID  值btn_optimize
		case R.id.btn_optimize:

			Intent intent = new Intent(SystemOptimizeActivity.this,
					OptimizeProgressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Samples CPU and SD usage every CPUTHREAD_SLEEP ms until onPause clears isCPUThreadRun or a
	 * later resume starts another; it exits only after the current sleep ends.
	 */
	class CPUSDThread extends Thread {
		public void run() {
			while (isCPUThreadRun && cpuThread == this) {

				initCPUSDData();
				h.sendEmptyMessage(REFRESH_CPU_MSG);
				try {
					sleep(CPUTHREAD_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Reads RAM and storage through initdata every CPUTHREAD_SLEEP ms off the UI thread, then
	 * posts REFRESH_RAM_MSG so the handler draws the results.
	 */
	class RefreshThread extends Thread {

		@Override
		public void run() {
			// Stops at the next loop check once onPause clears flag or a later resume starts another.
			while (flag && refreshThread == this) {
				initdata();
				h.sendEmptyMessage(REFRESH_RAM_MSG);
				try {
					Thread.sleep(CPUTHREAD_SLEEP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private volatile boolean isCPUThreadRun = true;
	/**
	 * Each loop runs only while its own thread is the one stored here, so starting a new thread
	 * retires the old one without interrupting it.
	 */
	private volatile Thread cpuThread, refreshThread;
	private final int CPUTHREAD_SLEEP = 3000;

	protected void onPause() {
		super.onPause();
		// Both loops see these flags only after their current three-second sleep ends, so one more
		// sample may still be posted after the pause.
		flag = false;
		isCPUThreadRun = false;
	}

	protected void onResume() {
		super.onResume();
		// flag must be true before message 1234 is sent, or the RefreshThread it starts would
		// leave its loop at once. Each resume starts a new pair of threads, and the previous pair
		// ends at its next check.
		flag = true;
		h.sendEmptyMessage(1234);
		isCPUThreadRun = true;
		cpuThread = new CPUSDThread();
		cpuThread.start();
	}

	// 返回键事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press only warns with a toast; a later press finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (quit_flag) {

				quit_flag = false;
				Toast.makeText(SystemOptimizeActivity.this,
						R.string.touchagain, Toast.LENGTH_SHORT).show();

			} else {
				SystemOptimizeActivity.this.finish();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner exists only if the layout has R.id.adlayout, and the popup is created in
		// onCreate; each is released only once it exists.
		if(adLayout != null) {
			adLayout.destroyAd();
		}
		if(popup_adlayout != null) {
			popup_adlayout.destroyAd();
		}
	}

	/**
	 * Called by the handler for both message 12345 and REFRESH_RAM_MSG, so it only reads the
	 * values initdata last wrote.
	 */
	void setvalue() {

		ramtotal.setText(getResources().getString(R.string.total)
				+ decimalformat.format(ramTotal / 1024f) + "MB");
		ramavail.setText(getResources().getString(R.string.avail)
				+ decimalformat.format(ramAvail / 1024f) + "MB");
		romtotal.setText(getResources().getString(R.string.total)
				+ decimalformat.format(romTotal / 1024f) + "MB");
		romavail.setText(getResources().getString(R.string.avail)
				+ decimalformat.format(romAvail / 1024f) + "MB");
		// The angles are degrees; the bars take the used share of their width.
		romview.setclipx(romAngle / 360);
		ramview.setclipx(ramAngle / 360);
	}

	/**
	 * Runs on RefreshThread; besides filling the RAM and ROM fields, it posts or cancels the
	 * low-memory notification on each pass.
	 */
	private void initdata() {

		// 内存
		ramTotal = CpuMemoryUtil.getTotalMemory();
		ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
		activitymanager.getMemoryInfo(memoryinfo);
		ramAvail = memoryinfo.availMem;
		// availMem is in bytes; shifting by 10 gives KB, which is the same unit as ramTotal, so
		// the ratios below compare like with like.
		ramAvail = (ramAvail >> 10);
		// rom
		romTotal = systemoptimizeUtil.getRomMemroy()[0];
		romAvail = systemoptimizeUtil.getRomMemroy()[1];
		romTotal = (romTotal >> 10);
		romAvail = (romAvail >> 10);
		// For example, 2097152 KB total with 524288 KB free gives 1572864 / 2097152 * 360 = 270
		// degrees.
		ramAngle = ((float) (ramTotal - ramAvail)) / ramTotal * 360;
		romAngle = (float) (romTotal - romAvail) / romTotal * 360;

		// ramTotal >> 10 is MB, so this branch covers at least 400 MB and warns below a fifth of it
		// free; smaller totals warn below a tenth.
		if (ramTotal >> 10 >= 400) {
			// For example, 2097152 KB total (2048 MB) with 314573 KB free gives a ratio of 0.15,
			// which is below 0.2, so the notice is shown.
			if ((float) ramAvail / ramTotal < 0.2) {

				systemoptimizeUtil.showNotification(
						SystemOptimizeActivity.this, notificationManager,
						new Intent(SystemOptimizeActivity.this,
								MainActivity.class), getResources().getString(
								R.string.optimizenotify), getResources()
								.getString(R.string.processmanager),
						getResources().getString(R.string.low_memory),
						R.drawable.process_press, R.drawable.icon);
				// Static and only ever set to true here, so once set it stays true for the
				// process, whatever memory does later.
				notify_Flag = true;
			} else {

				// Once memory recovers, this removes the notification posted under the id
				// R.drawable.process_press, so the notice does not stay up.
				notificationManager.cancel(R.drawable.process_press);
			}

		} else {
			if ((float) ramAvail / ramTotal < 0.1) {

				systemoptimizeUtil.showNotification(
						SystemOptimizeActivity.this, notificationManager,
						new Intent(SystemOptimizeActivity.this,
								MainActivity.class), getResources().getString(
								R.string.optimizenotify), getResources()
								.getString(R.string.processmanager),
						getResources().getString(R.string.low_memory),
						R.drawable.process_press, R.drawable.icon);
				notify_Flag = true;
			} else {

				notificationManager.cancel(R.drawable.process_press);
			}

		}

	}
}
