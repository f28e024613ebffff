/*
 * Measures and frees app cache through hidden PackageManager methods reached by reflection, and
 * records cleanups in the database. getcachesizebypkg blocks on a latch until the stats callback
 * fires. gettotalcachesize calls it once per installed application, so sizes are gathered one
 * after another. cleanallappcache asks the system to free nearly all storage, then clears browser
 * history and searches. autoSaveData stores a cleaned byte count with the current time.
 */
package com.calrarex.optimizemaster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Browser;
import android.provider.SearchRecentSuggestions;

import com.calrarex.optimizemaster.db.DataBaseHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheManagerUtil {

	private PackageManager packagemanager;
	/**
	 * Shared between calls: the stats callback writes it, and getcachesizebypkg returns whatever
	 * it holds once the wait ends.
	 */
	private long cachesize=0;
	private long totalcachesize=0;
    private static DataBaseHelper dbHelper;
    private static SQLiteDatabase db;


	/**
	 * 通过包名获取应用的缓存大小
	 */
	public long getcachesizebypkg(Context context,String packagename){
		// A count of one lets the calling thread wait until the observer reports, which turns the
		// asynchronous stats callback into a return value.
		final CountDownLatch countdownlatch=new CountDownLatch(1);
		packagemanager=context.getPackageManager();
		try{
			Class<?>[] signaturetype=new Class<?>[]{String.class,IPackageStatsObserver.class};
			//通过反射调用隐藏的getPackageSizeInfo来获取大小信息
			Method method=packagemanager.getClass().getMethod("getPackageSizeInfo", signaturetype);
			method.invoke(packagemanager, packagename,new IPackageStatsObserver.Stub() {
				
				@Override
				public void onGetStatsCompleted(PackageStats stats, boolean succeeded)
						throws RemoteException {
				    cachesize=stats.cacheSize;
				    countdownlatch.countDown();
				}
			});	

			try {
				countdownlatch.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
			
		}

		return cachesize;
	}
	//获取程序总的缓存大小
	public long gettotalcachesize(Context context){
		//获取手机已安装的应用程序的信息
		PackageManager packagemanager=context.getPackageManager();
		List<ApplicationInfo> applicationinfolist=packagemanager.getInstalledApplications(0);
		//遍历获取缓存的大小
		int size=applicationinfolist.size();
		// Reset before summing so that repeated calls on one instance do not add up earlier
		// totals.
		totalcachesize=0;
		for(int i=0;i<size;i++){
			String packagename=applicationinfolist.get(i).packageName;
			totalcachesize=totalcachesize+getcachesizebypkg(context, packagename);
		}
		
		return totalcachesize;
	}

	
	//清理手机全部应用程序缓存
	public void cleanallappcache(Context context){
		packagemanager=context.getPackageManager();
		
		
		try{
			// The signature must match the hidden method exactly, (long, IPackageDataObserver). If
			// it does not, getMethod throws, and the catch below also skips the history clearing.
			Class<?>[] signatureType=new Class<?>[]{long.class,IPackageDataObserver.class};
			Method method=packagemanager.getClass().getMethod("freeStorageAndNotify", signatureType);
			//请求释放几乎全部存储空间，迫使系统清掉各应用的缓存
			Object[] object=new Object[]{getEnvironmentSize()-1,new IPackageDataObserver.Stub(){
				@Override
				public void onRemoveCompleted(String packageName, boolean succeeded)
						throws RemoteException {
					
				}				
			}	
		};		
			method.invoke(packagemanager, object);
			//清理历史记录
			Browser.clearHistory(context.getContentResolver());
			Browser.clearSearches(context.getContentResolver());
	        SearchRecentSuggestions suggestions=new SearchRecentSuggestions(context,"browser",SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	        suggestions.clearHistory();
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
	}
	/**
	 * Gives the total size in bytes of the data partition, block count times block size. For
	 * example, 1,000,000 blocks of 4096 bytes give 4,096,000,000, and a null directory gives 0.
	 */
	private static long getEnvironmentSize(){
	    File file=Environment.getDataDirectory();
		long size=0;
		if(file!=null){
			StatFs statfs=new StatFs(file.getPath());
			long blockcount=statfs.getBlockCount();
			long unitsize=statfs.getBlockSize();
			size=blockcount*unitsize;
		}
		return size;		
	}
	/**
	 * Static and synchronized, so concurrent saves run one after another. Each call opens the
	 * database, inserts a row only when cleansize is positive, and closes the helper in finally.
	 */
	public static synchronized void autoSaveData(Context context, long cleansize) {
		// 创建数据库
		dbHelper = new DataBaseHelper(context, DataBaseHelper.DB_NAME, null,
				DataBaseHelper.VERSION);
		db = dbHelper.getWritableDatabase();
		try {
			if (cleansize > 0) {

				ContentValues values = new ContentValues();
				values.put("cleansize", cleansize);
				values.put("cleandate", System.currentTimeMillis());
				db.insert(dbHelper.TB_CLEANDATA, null, values);
				values.clear();

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
			db.close();
		}

	}
}
