/*
 * Shows the running processes in a checkable list, reports free memory, and kills selected
 * processes through ActivityManager. onResume calls init, which wires the views and builds
 * ProcessAdapter; the adapter constructor fills the shared processlist from MakeDate. Every action
 * that kills processes or changes protection reloads that list and calls notifyDataSetChanged. A
 * long press stores the tapped package in the static processname before opening a menu whose
 * handlers read it later. Protection is a row in the TB_PRETECT table of DataBaseHelper's
 * database; the bulk kill skips protected entries, but the long-press menu can still kill them one
 * at a time.
 */
package com.calrarex.optimizemaster;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.optimizemaster.bean.ProcessBean;
import com.calrarex.optimizemaster.db.DataBaseHelper;
import com.calrarex.optimizemaster.utils.ImportantProcessUtil;
import com.calrarex.optimizemaster.utils.MakeDate;
import com.nordetix.adlayout.ad.AdLayout;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists running processes with a checkbox each, kills the checked ones that are not protected, and
 * keeps protected package names in the database table TB_PRETECT.
 */
public class ProcessManagerActivity extends BaseActivity {
	private ImageView refresh;
	private CheckBox selectall;
	private TextView memoryvalue;
	private ListView list;
	private Button onekeykill;
	private ActivityManager am;
	private ActivityManager.MemoryInfo memory;
	private ProcessAdapter processadapter;
	private PackageManager pm;
	private AsyncImageLoader asyncimageloader;
	/**
	 * Settings component opened for app details below Gingerbread; lookprocessdetail picks PKG22
	 * or PKG21 as the extra name for the package there, depending on version.
	 */
	private final String APP_DETAIL_PACKGENAME = "com.android.settings";
	private final String APP_DETAIL_CLASS = "com.android.settings.InstalledAppDetails";
	private final String PKG22 = "pkg";
	private final String PKG21 = "com.android.settings.ApplicationPkgName";
	/**
	 * Package name that killall and killprocess never try to kill.
	 */
	private final String PROCESS="cn.androidlord.systemoptimize";
	private AdLayout adLayout;
	private SQLiteDatabase db;
	/**
	 * Static so the dialog listeners, which run after onItemLongClick returns, can read the
	 * package that was long-pressed.
	 */
	private static String processname;
	private DataBaseHelper dbHelper;
	/**
	 * Two fixed decimals, e.g. 1.5 becomes "1.50".
	 */
	private DecimalFormat decimalformat = new DecimalFormat("0.00");
	/**
	 * Shared by the adapter and all handlers. Reloads replace it rather than edit it, and the
	 * adapter reads the field on each call, so it sees the new list.
	 */
	private List<ProcessBean> processlist = new ArrayList<ProcessBean>();
	/**
	 * The first Back or Home press only shows a hint and clears this flag; the next one finishes
	 * the activity.
	 */
	public Boolean quit_flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.processmanager);
		ImportantProcessUtil.initprocess(this);
		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		memory = new ActivityManager.MemoryInfo();
		// The remaining views are looked up in init, which runs from onResume, so they are not
		// available until then.
		adLayout = (AdLayout) findViewById(R.id.adlayout);
	}
	

	/**
	 * Runs on every resume: finds the views again, creates a fresh adapter (which reloads
	 * processlist) and attaches all listeners again.
	 */
	private void init() {
		pm = getApplication().getPackageManager();// 得到pm对象
		memoryvalue = (TextView) findViewById(R.id.memoryvalue);
		onekeykill = (Button) findViewById(R.id.onekey);
		list = (ListView) findViewById(R.id.listinfo);
		selectall = (CheckBox) findViewById(R.id.selectall);
		// This runs before the select-all listener below is attached, so on the first call it
		// changes no item.
		selectall.setChecked(true);
		refresh = (ImageView) findViewById(R.id.refersh);
		processadapter = new ProcessAdapter(this);
		asyncimageloader = new AsyncImageLoader(this);
		list.setAdapter(processadapter);
		onekeykill.setOnClickListener(new view_onClick());
		list.setOnItemLongClickListener(new ItemLongClickListener());
		// Tapping a row flips that bean's flag; the row checkbox itself is not clickable, so this
		// is the per-row way to toggle it.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (processlist.get(position).getIschecked()) {
					processlist.get(position).setIschecked(false);
				} else {
					processlist.get(position).setIschecked(true);
				}
				processadapter.notifyDataSetChanged();
			}
		});
		selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sets every bean to the box's state, then redraws once after the loop.
				if (isChecked) {
					for (ProcessBean item : processlist) {
						if (!item.getIschecked()) {
							item.setIschecked(true);
						}
					}
					processadapter.notifyDataSetChanged();
				} else {
					for (ProcessBean temp : processlist) {
						if (temp.getIschecked()) {
							temp.setIschecked(false);
						}
					}
					processadapter.notifyDataSetChanged();
				}

			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View v) {
				refersh();

			}
		});
	}

	/**
	 * Reloads the process list, redraws the rows and updates the free-memory label.
	 */
	private void refersh() {
		processlist = new MakeDate(this).setdate();
		processadapter.notifyDataSetChanged();
		initmemory();
	}

	private void bi() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("eventId", "6");
		params.put("activityName", getPackageName() + "." + getClass().getSimpleName());
		
	}

	class view_onClick implements View.OnClickListener {
		public void onClick(View v) {
			// Free memory is sampled before and after the kills to report how much was gained.
			long before=getnowmemory();
			int num = 0;
			for (ProcessBean temp : processlist) {
				// Checked entries that are protected are skipped; num counts only the packages
				// passed to killall.
				if (temp.getIschecked() && !temp.getProtect()) {
					num++;
					killall(temp.getProcessname(),am);
				}
			}
			// The list is reloaded before select-all is unchecked, so the listener clears the
			// flags on the fresh list.
			processlist = new MakeDate(ProcessManagerActivity.this).setdate();
			processadapter.notifyDataSetChanged();
			selectall.setChecked(false);
			long after=getnowmemory();
			// The byte difference is converted to MB and clamped at zero. For example, 200 MB free
			// before and 230 MB after gives 30.00MB, while a drop gives 0.
			double finalmemory=(after-before)/1048576.0>0?(after-before)/1048576.0:0;
			String s = getResources().getString(R.string.sum_kill);
			// sum_kill takes the kill count and the formatted amount as its two arguments.
			Toast.makeText(ProcessManagerActivity.this, String.format(s, num + "", decimalformat.format(finalmemory) + "MB"), Toast.LENGTH_SHORT).show();
			initmemory();
			bi();
		}
	}

	// 长按进程项
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		/**
		 * Opens the menu with a remove-protection item when the package is in TB_PRETECT, and the
		 * add-protection menu otherwise. Returning true consumes the press, so the item click does
		 * not also toggle the row.
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			processname = processlist.get(position).getProcessname();
			if (isprotected(processname)) {
				showonlongclick2();
			} else {
				showonlongclick1();
			}
			return true;
		}

	}

	/**
	 * availMem is in bytes; dividing by 1048576 gives MB, e.g. 524288000 bytes shows "500.00MB".
	 */
	private void initmemory() {
		am.getMemoryInfo(memory);
		double mem=(memory.availMem / 1048576.0);
		memoryvalue.setText(decimalformat.format(mem) + "MB");
	}

	/**
	 * Refills the shared MemoryInfo, so each call overwrites the previous reading.
	 */
	private long  getnowmemory() {
		am.getMemoryInfo(memory);
		return memory.availMem;
	}

	private void showonlongclick1() {
		DialogInterface.OnClickListener longclickmenu = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index in R.array.longclickitem1: 0 opens details, 1 adds
				// protection, 2 kills.
				switch (which) {
				case 0:
					lookprocessdetail(processname);
					break;
				case 1:
					addprotection(processname);
					break;
				case 2:
					killprocess(processname);
					break;
				default:
					break;
				}
			}
		};
		// The icon and label lookups throw NameNotFoundException when the process name is not an
		// installed package; in that case only a toast is shown and no menu appears.
		try {
			AlertDialog ad = new AlertDialog.Builder(this).setIcon(pm.getApplicationIcon(processname))
					.setTitle(pm.getApplicationLabel(pm.getApplicationInfo(processname, PackageManager.GET_SHARED_LIBRARY_FILES)))
					.setItems(R.array.longclickitem1, longclickmenu).create();
			ad.show();
		} catch (PackageManager.NameNotFoundException e1) {
			Toast.makeText(this, R.string.lookdetails_tip, Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
		}
	}

	private void showonlongclick2() {
		DialogInterface.OnClickListener longclickmenu = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Same indices as the first menu, except that 1 removes protection.
				switch (which) {
				case 0:
					lookprocessdetail(processname);
					break;
				case 1:
					consoleprotection(processname);
					break;
				case 2:
					killprocess(processname);
					break;
				default:
					break;
				}
			}
		};
		try {
			AlertDialog ad = new AlertDialog.Builder(this).setIcon(pm.getApplicationIcon(processname))
					.setTitle(pm.getApplicationLabel(pm.getApplicationInfo(processname, PackageManager.GET_SHARED_LIBRARY_FILES)))
					.setItems(R.array.longclickitem2, longclickmenu).create();
			ad.show();
		} catch (PackageManager.NameNotFoundException e1) {
			Toast.makeText(this, R.string.lookdetails_tip, Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
		}
	}

	/**
	 * Kills one package from the long-press menu, then reloads the list and reports the freed
	 * memory with a count of 1.
	 */
	private void killprocess(String processname) {
		long before=getnowmemory();
		if (!processname.equals(PROCESS)) {
			// SDK_INT above ECLAIR_MR1 means API 8 or later. There, killBackgroundProcesses is
			// looked up by reflection, and any failure is only logged, so the process keeps
			// running. Older versions use restartPackage instead.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				try {
					Class<?>[] types = new Class[] { String.class };
					Method method = am.getClass().getMethod("killBackgroundProcesses", types);
					method.invoke(am, processname);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("i have trouble");
				}
			} else {
				// under 2.2
				am.restartPackage(processname);
			}
		}
		processlist = new MakeDate(this).setdate();
		processadapter.notifyDataSetChanged();
		long after=getnowmemory();
		double finalmemory=(after-before)/1048576.0>0?(after-before)/1048576.0:0;
		String s = getResources().getString(R.string.sum_kill);
		initmemory();
		Toast.makeText(this, String.format(s, 1 + "", decimalformat.format(finalmemory) + "MB"), Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * Does the same kill as killprocess but without reloading or showing a message, so the bulk
	 * kill can reload once after its loop.
	 */
	public void killall(String processname,ActivityManager am) {
		if (!processname.equals(PROCESS)) {
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				try {
					Class<?>[] types = new Class[] { String.class };
					Method method = am.getClass().getMethod("killBackgroundProcesses", types);
					method.invoke(am, processname);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("i have trouble");
				}
			} else {
				// under 2.2
				am.restartPackage(processname);
			}
		}
	}

	private void lookprocessdetail(String packagename) {
		String pkg;
		// API 9 and later open the system app-details screen with a package: URI. Earlier versions
		// start the Settings component directly, passing the package under PKG22 on API 8 and
		// under PKG21 below that.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Uri uri = Uri.parse("package:" + packagename);
			Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
			startActivity(i);
		} else {
			if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				pkg = PKG22;
			} else {
				pkg = PKG21;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClassName(APP_DETAIL_PACKGENAME, APP_DETAIL_CLASS);
			i.putExtra(pkg, packagename);
			startActivity(i);
		}
	}

	/**
	 * Opens the database on each call and returns true when at least one TB_PRETECT row has
	 * protect equal to the package.
	 */
	private boolean isprotected(String packagename) {
		dbHelper = new DataBaseHelper(this, DataBaseHelper.DB_NAME, null, DataBaseHelper.VERSION);
		db = dbHelper.getWritableDatabase();
		boolean flag = false;
		Cursor cursor = db.rawQuery("select * from " + dbHelper.TB_PRETECT + " where protect=?", new String[] { packagename });
		if (cursor.getCount() > 0) {
			flag = true;
		}
		cursor.close();
		dbHelper.close();
		db.close();
		return flag;
	}

	/**
	 * Inserts one row naming the package. isprotected needs only one matching row, and
	 * consoleprotection deletes every matching row.
	 */
	private void addprotection(String packagename) {
		dbHelper = new DataBaseHelper(this, DataBaseHelper.DB_NAME, null, DataBaseHelper.VERSION);
		db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("protect", packagename);
		db.insert(dbHelper.TB_PRETECT, null, cv);
		cv.clear();
		dbHelper.close();
		db.close();
		processlist = new MakeDate(this).setdate();
		processadapter.notifyDataSetChanged();
	}

	/**
	 * Deletes every TB_PRETECT row whose protect equals the package, so the package loses
	 * protection even if it was added more than once.
	 */
	private void consoleprotection(String packagename) {
		dbHelper = new DataBaseHelper(this, DataBaseHelper.DB_NAME, null, DataBaseHelper.VERSION);
		db = dbHelper.getWritableDatabase();
		db.delete(dbHelper.TB_PRETECT, "protect=?", new String[] { packagename });
		dbHelper.close();
		db.close();
		processlist = new MakeDate(this).setdate();
		processadapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (quit_flag) {
				quit_flag = false;
				Toast.makeText(this, R.string.touchagain, Toast.LENGTH_SHORT).show();
			} else {
				this.finish();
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
		// Because init runs on every resume, the list, the listeners and the memory label are
		// rebuilt whenever the screen comes back to the front.
		init();
		initmemory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adLayout != null) {
			adLayout.destroyAd();
		}
	}

	/**
	 * The adapter's count and items come straight from the outer processlist field, so replacing
	 * that field and calling notifyDataSetChanged is enough to show new data.
	 */
	class ProcessAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MakeDate makedate;
		private Context c;
		private DecimalFormat decimalformat = new DecimalFormat("0.00");

		public ProcessAdapter(Context c) {
			this.c = c;
			mInflater = LayoutInflater.from(c);
			makedate = new MakeDate(c);
			// Building the adapter also replaces the outer list, so each adapter that init creates
			// starts with freshly loaded data.
			processlist = makedate.setdate();
		}

		public int getCount() {
			return processlist.size();
		}

		public Object getItem(int position) {
			return processlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public final class ViewHolder {
			public ImageView icon;
			public ImageView protect;
			public TextView applicationname;
			public TextView processinfo;
			public CheckBox check;
		}

		public View getView(int position, View convertView, final ViewGroup parent) {

			ViewHolder holder = null;
			// Each row is inflated once and its child views are cached in a ViewHolder tag;
			// recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.procesmanager_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.protect = (ImageView) convertView.findViewById(R.id.protect);
				holder.protect.setEnabled(false);
				holder.applicationname = (TextView) convertView.findViewById(R.id.applicationname);
				holder.processinfo = (TextView) convertView.findViewById(R.id.processinfo);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is tagged with its package so the async callback can find the row.
			// findViewWithTag returns only a view still tagged with that package, or null, so a
			// recycled row never gets another package's icon.
			holder.icon.setTag((processlist.get(position).getProcessname()));
			Drawable cachedImage = asyncimageloader.loadDrawable(processlist.get(position).getProcessname(),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String packageName) {
							ImageView imageview = (ImageView) parent.findViewWithTag(packageName);
							if (imageview != null) {
								imageview.setImageDrawable(imageDrawable);
							}
						}
					});

			// A null result shows the default activity icon; the callback may set the real icon
			// later.
			if (cachedImage == null) {
				holder.icon.setImageDrawable(getPackageManager().getDefaultActivityIcon());
			} else {
				holder.icon.setImageDrawable(cachedImage);
			}
			if (processlist.get(position).getProtect()) {
				holder.protect.setBackgroundResource(R.drawable.pretectlock);
			} else {
				// Background 0 clears a lock that a recycled row showed for an earlier protected
				// entry.
				holder.protect.setBackgroundResource(0);
			}
			holder.applicationname.setText(processlist.get(position).getApplicationname());
			String s = c.getResources().getString(R.string.process_memory_info);
			// getMemory is divided by 1024 and labelled MB, so it is treated as KB; for example,
			// 1536 shows "1.50MB".
			double memory = (processlist.get(position).getMemory() / 1024.0);
			holder.processinfo.setText(String.format(s, processlist.get(position).getCpupercent(), decimalformat.format(memory) + "MB"));
			holder.check.setChecked(processlist.get(position).getIschecked());
			// The row checkbox only mirrors the bean's flag. It takes no focus or clicks, so taps
			// reach the list's item click listener.
			holder.check.setFocusable(false);
			holder.check.clearFocus();
			holder.check.setSelected(false);
			holder.check.setClickable(false);
			return convertView;
		}

	}

}
