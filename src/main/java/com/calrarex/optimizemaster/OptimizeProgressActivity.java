/*
 * Runs a one-pass clean-up screen: it stops the processes listed by MakeDate, clears every app's
 * cache and shows the results. onStart takes a memory snapshot, sums cache sizes, then starts a
 * 100 ms timer and a 5 second timer that closes the screen. Each tick of the first timer advances
 * one stage on the timer thread and posts a message; the handler updates the views on the main
 * thread. The stages run in order: kill processes (message 1), clean caches (2), then report
 * totals and stop the timer (3).
 */
package com.calrarex.optimizemaster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrarex.optimizemaster.bean.ProcessBean;
import com.calrarex.optimizemaster.utils.CacheManagerUtil;
import com.calrarex.optimizemaster.utils.ImportantProcessUtil;
import com.calrarex.optimizemaster.utils.MakeDate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OptimizeProgressActivity extends BaseActivity {
	
	private ActivityManager activityManager;
	/**
	 * Static and refilled each time it is needed; only availMem is read from it.
	 */
	private static ActivityManager.MemoryInfo memory;
	/**
	 * beforeMem is the free memory before any kill; the handler subtracts it from afterMem to get
	 * the amount freed.
	 */
	private long beforeMem, afterMem;
	
	/**
	 * Each timer is created once per instance; see the null checks in onStart.
	 */
	private Timer timer,finishTimer;
	private List<ProcessBean> killlist = new ArrayList<ProcessBean>();
	
	private ProgressBar processBar, cacheBar;
    private ProcessManagerActivity processManager;
    private CacheManagerUtil cachemanagerUtil;
    private ApplicationInfo appinfo;
    private List<ApplicationInfo> allAppList ;
    private PackageManager packagemanager;
    private ImageView iv_cache;
    private TextView tv_process, tv_cache;
    private DecimalFormat decimalformat = new DecimalFormat("0.00");
    private String processName,appName;
    /**
     * killnum counts every process passed to killall; appCacheCount is refreshed from
     * cacheAppNamelist on each tick.
     */
    private int killnum,appCacheCount;
    private long appCacheSize;
    private List<String> cacheAppNamelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.optimizeprogress);

		tv_process = (TextView) findViewById(R.id.showprocess);
		iv_cache = (ImageView) findViewById(R.id.cacheicon);
		iv_cache.setVisibility(View.GONE);
		tv_cache = (TextView) findViewById(R.id.showcache);
		tv_cache.setVisibility(View.GONE);

		processBar = (ProgressBar) findViewById(R.id.processBar);
		cacheBar = (ProgressBar) findViewById(R.id.cacheBar);
		cacheBar.setVisibility(View.GONE);
		
		ImportantProcessUtil.initprocess(OptimizeProgressActivity.this);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// This instance is used here only to call killall.
		processManager = new ProcessManagerActivity();
	}
	
	@Override
	protected void onStart() {
		// Gathers the work list and the baseline values before the timers start, since the first
		// tick runs at once.
		killlist = new MakeDate(OptimizeProgressActivity.this).getallprocess();
		memory = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memory);
		beforeMem = memory.availMem;
		packagemanager = getPackageManager();
		cachemanagerUtil = new CacheManagerUtil();
		allAppList = packagemanager.getInstalledApplications(0);
		cacheAppNamelist = new ArrayList<String>();
		// Sums the cache size of every installed app and keeps labels only for apps with a
		// positive size; the list's size later gives the number of apps cleaned.
		for (int i = 0; i < allAppList.size(); i++) {
			appinfo = allAppList.get(i);
			long appcachesize = cachemanagerUtil.getcachesizebypkg(
					OptimizeProgressActivity.this, appinfo.packageName);
			if (appcachesize > 0 ) {
				cacheAppNamelist.add(appinfo.loadLabel(packagemanager).toString());
			}
			appCacheSize += appcachesize;
		}
		 // A TimerTask can be scheduled only once, so the null checks keep a second onStart from
		 // scheduling the same task again.
		 if(timer == null) {
	        	timer = new Timer();
	            timer.schedule(optimizeTimerTask,0,100);      
	        }
		 if(finishTimer == null) {
	        	finishTimer = new Timer();
	            // Closes the screen 5 seconds after the first onStart, whichever stage has been
	            // reached.
	            finishTimer.schedule(finishTimerTask,5000);      
	        }
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	Map<String, String> params = new HashMap<String, String>();
		params.put("eventId", "5");
		params.put("activityName", getPackageName() + "." + this.getClass().getSimpleName());
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private TimerTask finishTimerTask = new TimerTask() {
		
		@Override
		public void run() {
			finishTimer.cancel();
			finish();
		}
	};

	
	/**
	 * Runs every 100 ms. The first tick kills everything in killlist and clears it, so later ticks
	 * fall to the cache stage. That stage clears cacheAppNamelist, so later ticks then send
	 * message 3.
	 */
	private TimerTask optimizeTimerTask = new TimerTask() {
		
		@Override
		public void run() {
			Message message = new Message();
			appCacheCount = cacheAppNamelist.size();
			if(killlist.size() != 0) {
				for (ProcessBean p : killlist) {
					killnum++;
					processName = p.getApplicationname();
					processManager.killall(p.getProcessname(), activityManager);
					
				}
				message.what = 1;
                handler.sendMessage(message);
                killlist.clear();
				
			} else if(killlist.size() == 0 && appCacheCount != 0){
				if (appCacheCount != 0) {
					// Only the last label is kept, and case 2 shows it as the app being cleaned.
					for (String label : cacheAppNamelist) {
						appName = label;
					}
					cacheAppNamelist.clear();
				}
				// The total size is saved before the caches are emptied.
				CacheManagerUtil.autoSaveData(OptimizeProgressActivity.this, appCacheSize);
				cachemanagerUtil.cleanallappcache(OptimizeProgressActivity.this);
				message.what = 2;
                handler.sendMessage(message);
			} else if(killlist.size() == 0 && appCacheCount == 0){
				message.what = 3;
                handler.sendMessage(message);
				
			}
		}
	};

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch the views.
	 */
	private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
            case 1:
				tv_process.setText(getResources().getString(R.string.stopprocess)+": "+ processName);
				break;
            case 2:
				memory = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memory);
				afterMem = memory.availMem;
				double freedmb = 0.00;
				if (killnum > 0) {
					// For example, 52,428,800 more free bytes after the kills gives 50.00 MB.
					freedmb = ((afterMem - beforeMem) / 1048576.00);
				}
				String str_processkill = String.format(getResources().getString(R.string.sum_kill), ""+killnum,  decimalformat.format((freedmb))+ "MB");
				tv_process.setText(str_processkill);
				
				processBar.setVisibility(View.GONE);
				cacheBar.setVisibility(View.VISIBLE);
				
				iv_cache.setVisibility(View.VISIBLE);
				tv_cache.setVisibility(View.VISIBLE);
				tv_cache.setText(getResources().getString(R.string.cleaning)+appName);
				// Uses appCacheCount as read when the message is handled; 3 apps gives 100 / 4 =
				// 25, and 0 gives 100.
				cacheBar.setProgress(100/ (appCacheCount + 1));
				break;
            case 3:
            	memory = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(memory);
				afterMem = memory.availMem;
				double save1 = 0;
				// A fall in free memory would give a negative value, so the saving stays 0 in that
				// case.
				if (((afterMem - beforeMem) / 1048576.00) > 0) {
					save1 = ((afterMem - beforeMem) / 1048576.00);
				}
				String str_processkill1 = String.format(getResources().getString(R.string.sum_kill), ""+killnum,  decimalformat.format((save1))+ "MB");
				tv_process.setText(str_processkill1);	
				String str_cacheclean;
				if (appCacheSize > 0) {
					str_cacheclean = String.format(getResources().getString(R.string.totalclearcache), Formatter.formatFileSize(OptimizeProgressActivity.this, appCacheSize));
				} else {
					str_cacheclean = getResources().getString(R.string.tv_nocache);
				}
				
				processBar.setVisibility(View.GONE);
				iv_cache.setVisibility(View.VISIBLE);
				tv_cache.setVisibility(View.VISIBLE);
				tv_cache.setText(str_cacheclean);
				cacheBar.setVisibility(View.GONE);
				// Stops the ticks after the final report.
				timer.cancel();
				break;
            default:
            	break;
            }
            super.handleMessage(msg);
        }
    };

}
