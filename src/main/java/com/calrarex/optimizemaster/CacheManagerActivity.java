/*
 * Lists installed apps that hold cache and clears all of that cache in one step. Each onResume or
 * refresh tap empties CacheList and starts a ScanRunnable thread. The scan measures each installed
 * app's cache, posts entries to the main thread and reports progress to updateList, which drives
 * the progress dialog and finally sends handler the have-cache or no-cache message. The one-key
 * button runs AppCacheCleanTask, which measures and clears all cache off the main thread, saves
 * the amount, then empties the list and shows the elapsed time and freed size. The fields scan,
 * stopScan and cleancachetime are shared between the main thread and the scan thread.
 */
package com.calrarex.optimizemaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.optimizemaster.bean.AppCacheBean;
import com.calrarex.optimizemaster.utils.CacheList;
import com.calrarex.optimizemaster.utils.CacheManagerUtil;
import com.calrarex.optimizemaster.utils.Logger;
import com.nordetix.adlayout.ad.AdLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManagerActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	private CacheAdapter cacheAdapter;
	private Button btn_onekey;
	private Button btn_cleandata;
	private ImageView iv_refresh;
	private ListView lv_cachelist;
	private PackageManager packagemanager;
	private TextView tv_nocache;
	private TextView tv_havecache;
	private CacheManagerUtil cachemanagerUtil;
	/**
	 * Holds the start time in ms of a one-key clean until onPostExecute overwrites it with the
	 * elapsed time.
	 */
	private long takeTime = 100;
	/**
	 * True until the first back or home press; once it is false, the next such press finishes the
	 * activity.
	 */
	public Boolean quit_flag = true;
	/**
	 * Time in ms when the last clean finished. A scan adds nothing while less than 300 s have
	 * passed since then.
	 */
	private long cleancachetime;
	//定義廣告
	private AdLayout adLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cachemanager);
		Logger.getLogger().i("onCreate");
		initProgressDialog();
		addViews();
		addListeners();
		
		
		//初始化廣告
		adLayout = (AdLayout)findViewById(R.id.adlayout);
	}
	public static final int MSG_HAVE_CACHE = 1234;
	public static final int MSG_NO_CACHE = 1235;
	/**
	 * Created on the main thread, so showHaveCache and showNoCache always update views there.
	 * MSG_HAVE_CACHE means CacheList has entries and MSG_NO_CACHE means it is empty.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HAVE_CACHE) {
				showHaveCache();
			} else if(msg.what == MSG_NO_CACHE){
				showNoCache();
			}

		}
	};
	static final int UPDATE_PROGRESS_WHAT = 0;
	static final int UPDATE_FINISH_WHAT = 1;
	static final int UPDATE_START_WHAT = 2;
	static final int UPDATE_FRESH_VIEW_WHAT = 4;
	/**
	 * Takes scan progress from the ScanRunnable thread. START carries the app count in arg1,
	 * PROGRESS carries the index in arg1 and the label in obj, and FINISH ends the scan.
	 */
	Handler updateList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS_WHAT:
				tv_havecache.setVisibility(View.VISIBLE);
				String scanning = getResources().getString(
						R.string.scanning);
				tv_havecache.setText(scanning + String.valueOf(msg.obj));
				// arg1 is zero-based, so with 40 apps index 0 shows 1 of 40 and index 39 fills the
				// bar at 40.
				int progress = msg.arg1 + 1;
				mProgressDialog.setProgress(progress);
				break;
			case UPDATE_FINISH_WHAT:
				iv_refresh.setEnabled(true);
				btn_onekey.setEnabled(true);
				// Drops any queued refresh tick so it stops rescheduling itself once the scan is
				// over.
				removeMessages(UPDATE_FRESH_VIEW_WHAT);
				if (CacheList.getInstance().size() > 0) {
					handler.sendEmptyMessage(MSG_HAVE_CACHE);
				} else {
					handler.sendEmptyMessage(MSG_NO_CACHE);
				}
				// Closes the dialog whether the scan ran to the end or stopped early.
				mProgressDialog.dismiss();
				break;
			case UPDATE_START_WHAT:
				lv_cachelist.setVisibility(View.VISIBLE);
				// The max is the installed-app count sent by the scan, so it matches the PROGRESS
				// messages that follow.
				mProgressDialog.setMax(msg.arg1);
				mProgressDialog.show();
				break;
			case UPDATE_FRESH_VIEW_WHAT:
				// Reposts itself every 500 ms until a FINISH message removes the pending copy.
				sendEmptyMessageDelayed(UPDATE_FRESH_VIEW_WHAT, 500);
				break;
			default:
				break;
			}
		}
	};
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set by the dialog's button. Each scan resets it to false when it starts, so a press stops
	 * only the scan running at that moment.
	 */
	private boolean stopScan = false;
	/**
	 * The latest scan. An earlier one that is still running stops before its next app and adds
	 * nothing more to CacheList.
	 */
	private volatile ScanRunnable scan;
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(false);
		// Back cannot close the dialog. The button only sets stopScan, and the dialog closes when
		// the scan's FINISH message arrives.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(0);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setButton(getResources().getString(R.string.console), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopScan = true;
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 *Layout视图控件实例化
	 */
	private void addViews() {
		tv_nocache = (TextView) findViewById(R.id.no_cache);
		tv_havecache = (TextView) findViewById(R.id.have_cache);
		iv_refresh = (ImageView) findViewById(R.id.re_fresh);
		// Refresh and one-key stay disabled until a scan sends FINISH, so neither can run while
		// the first list is still being built.
		iv_refresh.setEnabled(false);
		btn_onekey = (Button) findViewById(R.id.one_key);
		btn_onekey.setEnabled(false);
		btn_cleandata = (Button) findViewById(R.id.clean_data);
		lv_cachelist = (ListView) findViewById(R.id.cache_list);
		cacheAdapter = new CacheAdapter(this);
		lv_cachelist.setAdapter(cacheAdapter);
	}

	/**
	 *Layout视图控件监听注册
	 */
	private void addListeners() {
		iv_refresh.setOnClickListener(this);
		btn_onekey.setOnClickListener(this);
		btn_cleandata.setOnClickListener(this);
		lv_cachelist.setOnItemLongClickListener(this);
		lv_cachelist.setOnItemClickListener(this);
	}

	/**
	 *一键清理缓存类AppCacheCleanTask,AsyncTask异步执行
	 *<p>
	 *DoInBackground工作线程，PostExecute主线程，ProgressUpdate主线程
	 */
	class AppCacheCleanTask extends AsyncTask<Integer[], String, String> {
		/**
		 * Total cache measured before clearing; it is used both for the saved record and for the
		 * freed-size text.
		 */
		private long cachesize = 0L;

		/**
		 * 异步操作的后台线程
		 */
		@Override
		protected String doInBackground(Integer[]... params) {
			
			cachemanagerUtil = new CacheManagerUtil();
			// Only feeds app names to the progress text. The clearing below is one call for all
			// apps, not one call per list entry.
			for (int i = 0; i < CacheList.getInstance().size(); i++) {
				String appName;

				appName = CacheList.getInstance().getObject(i).getName();

				publishProgress(appName);
			}
			// Measured before cleanallappcache so the value is what is about to be freed.
			// autoSaveData then stores that amount.
			cachesize = cachemanagerUtil.gettotalcachesize(CacheManagerActivity.this);
			String totalclearcache = getResources().getString(
					R.string.totalclearcache);
			cachemanagerUtil.cleanallappcache(CacheManagerActivity.this);
			CacheManagerUtil.autoSaveData(CacheManagerActivity.this,
					cachesize);
			return totalclearcache;
			
			
		}

		/**
		 *doInBackground执行之后，PostExecute在UI主线程调用，画面更新
		 *
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Emptied here on the main thread, where the adapter reads the list.
			CacheList.getInstance().remove();
			cacheAdapter.notifyDataSetChanged();
			
			String clearend = getResources().getString(
					R.string.clearend);
			
			tv_havecache.setVisibility(View.VISIBLE);
			
			// takeTime held the start time set in onClick. For example, a start of 10000 and an
			// end of 10450 give 450 ms, shown as 0.45 s.
			takeTime = System.currentTimeMillis() - takeTime;
			// 所用时间小于0.1秒则按0.1秒计
			if (takeTime < 100)
				takeTime = 100;
			tv_havecache.setText(clearend + takeTime / 1000f + " s");
			
			tv_nocache.setVisibility(View.VISIBLE);
			
			String totalclearcache = getResources().getString(
					R.string.totalclearcache);
			String cleancachesize = Formatter.formatFileSize(CacheManagerActivity.this, cachesize);
			totalclearcache = String.format(totalclearcache, cleancachesize);
			tv_nocache.setText(totalclearcache);
			// Starts the 300 s window in which later scans leave the list empty.
			cleancachetime = System.currentTimeMillis();
		}
		
		/**
		 *doInBackground执行时多次调用，UI主线程，画面更新
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			
			tv_havecache.setVisibility(View.VISIBLE);
			String cleaning = getResources().getString(R.string.cleaning);
			tv_havecache.setText(cleaning + values[0]);
			
			super.onProgressUpdate(values);
		}

	}

	public void onClick(final View v) {

		if (v.getId() == R.id.re_fresh) {
			// Emptied before the new scan so rows from the previous scan do not stay. Replacing
			// scan makes any older scan stop and discard its queued posts.
			CacheList.getInstance().remove();
			cacheAdapter.notifyDataSetChanged();
			scan = new ScanRunnable();
			new Thread(scan).start();
		}
		if (v.getId() == R.id.one_key) {
			new AppCacheCleanTask().execute(new Integer[] { 0 });
			// Set just after execute. onPostExecute, which reads this value, runs later on the
			// main thread, so it always sees this start time.
			takeTime = System.currentTimeMillis();
			Map<String, String> map = new HashMap<String, String>();
			map.put("eventId", "7");
			map.put("activityName", this.getPackageName() + "."
					+ this.getClass().getSimpleName());
			
		}
		if (v.getId() == R.id.clean_data) {
			startActivity(new Intent(this, CleanDataActivity.class));
		}

	}

	@Override 
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes CacheList directly, because each adapter row maps to the entry at
		// the same index.
		AppCacheBean appCacheInfo = CacheList.getInstance().getObject(position);
		showInstalledAppDetails(this, appCacheInfo.getPackagename());
		return true;
	}

	private void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// API 9 and later use the public app-details settings action with a package URI. Older
		// versions open the settings component directly, with the package passed under the extra
		// name that each version reads.
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(uri);
		} else {
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

	
	/**
	 *监听重写，连按两次返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

			// The first press only shows a toast; a later press finishes the activity.
			if (quit_flag) {
				quit_flag = false;
				Toast.makeText(this, R.string.touchagain, Toast.LENGTH_SHORT)
						.show();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Cleared so the 300 s rule in ScanRunnable never suppresses entries in a scan started from
		// resume.
		cleancachetime = 0;
		tv_nocache.setVisibility(View.GONE);
		packagemanager = getPackageManager();
		// Each resume rebuilds the list from an empty CacheList with a fresh scan, which replaces
		// any scan still running.
		CacheList.getInstance().remove();
		cacheAdapter.notifyDataSetChanged();
		try {
			scan = new ScanRunnable();
			new Thread(scan).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 *Destroy时释放广告
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The running scan stops before its next app, and its dialog goes with the screen.
		scan = null;
		// Also closes the dialog if a scan is still showing it.
		mProgressDialog.dismiss();
		if (adLayout != null) {
			adLayout.destroyAd();
		}
	}
	
	/**
	 *画面：有缓存时显示缓存数量和总大小
	 */
	private void showHaveCache() {
		
		tv_nocache.setVisibility(View.GONE);
		tv_havecache.setVisibility(View.VISIBLE);
		String havecache = getResources().getString(
				R.string.tv_havecache);
		// The count and the total both come from the adapter over CacheList, so they match the
		// rows shown.
		String totalcachesize  = Formatter.formatFileSize(this, cacheAdapter.getTotalCacheSize());
		tv_havecache.setText(String.format(havecache, cacheAdapter.getCount(), totalcachesize));
		cacheAdapter.notifyDataSetChanged();
	}

	/**
	 *画面：无缓存时显示提示
	 */
	private void showNoCache() {
		// With nothing left to clean, one-key is disabled again.
		btn_onekey.setEnabled(false);
		tv_havecache.setVisibility(View.VISIBLE);
		tv_havecache.setText(R.string.tv_nocache);
		tv_nocache.setVisibility(View.GONE);
		cacheAdapter.notifyDataSetChanged();
	}

	/**
	 *缓存垃圾适配器类CacheAdapter,BaseAdapter
	 *<p>
	 *getCount，getItem，getItemId，getView。
	 */
	class CacheAdapter extends BaseAdapter {

		public final class ViewHolder {
			ImageView app_icon;
			TextView app_name;
			TextView app_cache_size;
		}

		private LayoutInflater layoutinflater;
		private Context con;

		public CacheAdapter(Context context) {
			con = context;
			layoutinflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			// Rows are read live from the shared CacheList and the adapter keeps no copy, so each
			// change to the list must be followed by notifyDataSetChanged.
			return CacheList.getInstance().size();
		}

		/**
		 * 应用程序的缓存总大小
		 */
		public long getTotalCacheSize() {
			// Adds up cachesize over all entries; an empty list gives 0.
			long totalcachesize = 0;
			int n = CacheList.getInstance().size();
			for (int i = 0; i < n; i++) {
				totalcachesize = totalcachesize
						+ CacheList.getInstance().getObject(i).getCachesize();
			}
			return totalcachesize;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			try{
				// A row is inflated only when there is no recycled view. Its child views are kept
				// in the tag so reused rows skip the lookups.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = layoutinflater.inflate(
							R.layout.cachemanager_item, null);
					viewHolder.app_icon = (ImageView) convertView
							.findViewById(R.id.app_icon);
					viewHolder.app_name = (TextView) convertView
							.findViewById(R.id.app_name);
					viewHolder.app_cache_size = (TextView) convertView
							.findViewById(R.id.app_cache_size);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				
					viewHolder.app_icon.setImageDrawable(CacheList.getInstance()
							.getObject(position).getIcon());
					viewHolder.app_name.setText(CacheList.getInstance()
							.getObject(position).getName());
					String cachesize = con.getResources().getString(
							R.string.cache_size);
					viewHolder.app_cache_size
							.setText(String
									.format(cachesize, Formatter
											.formatFileSize(
													con,
													CacheList.getInstance()
															.getObject(position)
															.getCachesize())));
				
			}catch (IndexOutOfBoundsException e) {
				// Errors while binding are only logged. The row keeps whatever it showed before
				// and is still returned.
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 *遍历已安装程序内容
	 *<p>
	 *获得所有应用程序的包集合-->遍历包-->从包中取出每个包对应的应用-->获得应用程序信息-->获得应用程序包名-->根据包名，获得应用程序缓存大小-->加入缓存列表
	 */
	private  class ScanRunnable implements Runnable {
		@Override
		public void run() {

			stopScan = false;
			// Flag 0 asks for every installed application without extra metadata.
			List<ApplicationInfo> allAppList = packagemanager.getInstalledApplications(0);
			
			int size = allAppList.size();			
			
			if (updateList != null){
				Message msg = updateList.obtainMessage(UPDATE_START_WHAT);
				msg.arg1 = size;
				updateList.sendMessage(msg);
			}
			
			// stopScan and scan are checked before each app, so a stop request or a newer scan
			// ends the loop after the current app.
			for (int i=0, n=size; i<n && !stopScan && scan == this; i++) {

				ApplicationInfo appinfo = allAppList.get(i);
				// getcachesizebypkg gives the cache size in bytes for this package. Only sizes
				// above 0 produce a list entry.
				CacheManagerUtil cachemanagerUtil = new CacheManagerUtil();
				long appcachesize = cachemanagerUtil.getcachesizebypkg(CacheManagerActivity.this,
						appinfo.packageName);
				
				if (appcachesize > 0) {
					final AppCacheBean appCacheInfo = new AppCacheBean();
					if (appinfo.loadIcon(packagemanager).equals(null)) {
						
						appCacheInfo.setIcon(packagemanager.getDefaultActivityIcon());
					} else {
						appCacheInfo.setIcon(appinfo.loadIcon(packagemanager));
					}
					appCacheInfo.setName(appinfo.loadLabel(packagemanager).toString());
					appCacheInfo.setCachesize(appcachesize);
					appCacheInfo.setPackagename(appinfo.packageName);
					/* 距上次清理超过300秒才加入缓存列表 */
					if ((System.currentTimeMillis() - cleancachetime) > 300 * 1000) {
						// CacheList is changed only on the main thread, where the adapter reads
						// it, and only for the latest scan.
						handler.post(new Runnable(){
							@Override
							public void run() {
								// Checked again when the post runs, because a newer scan may have
								// started after this post was queued.
								if (scan == ScanRunnable.this)
									CacheList.getInstance().addObject(appCacheInfo);
							}
						});
					}
				}
				if(updateList != null){
					Message msg = updateList.obtainMessage(UPDATE_PROGRESS_WHAT);
					msg.obj = appinfo.loadLabel(packagemanager).toString();
					// The zero-based index; the progress handler adds 1 before setting the bar.
					msg.arg1 = i;
					updateList.sendMessage(msg);
				}
			}
			// Sent also when the loop ended early, so the buttons are re-enabled and the dialog
			// closes in every case.
			if(updateList != null)
				updateList.sendEmptyMessage(UPDATE_FINISH_WHAT);
			
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the same app-details screen as a long press.
		AppCacheBean appCacheInfo = CacheList.getInstance().getObject(position);
		showInstalledAppDetails(this, appCacheInfo.getPackagename());
		
	}

}
