/*
 * Keeps an SQLite table of app packages opened from ads, one row per package, ad type and save
 * time, so the same ad can be held back within a time window. isInsertAppPack adds a row when none
 * exists for the package and type, or when the newest one is at least refreshTimeLimit × 1000 old.
 * queryIsHave answers whether an ad for a package may be shown again. queryAdinfoIds joins, with
 * "|", the adinfo ids saved for a type within a given limit. Both isInsertAppPack and queryIsHave
 * call insert while already holding the instance monitor, which Java's reentrant locks allow.
 */
package com.nordetix.adview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetix.adlayout.ad.config.GlobalConfiguration;
import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adview.bean.ViewBean;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.manager.NordetixHandler;
import com.nordetix.adview.util.Utils;

import java.util.Date;

/**
 * 用于保存 重复击打开广告时的包名
 * 
 * The methods run one at a time: NordetixAdManager's pool threads share one instance, and each
 * call closes the database that another call may still be reading.
 */
public class AdViewDB extends SQLiteOpenHelper {

	// 表名
	private static final String TABLE_NAME = "popup_table";

	// 数据库名
	private static final String DATABASE_NAME = "adView_db";

	// 数据库版本号
	private static final int DATABASE_VERSION = 1;

	// ID
	public final static String ID = "_id";

	// 应用包名
	public final static String PACKAGE_NAME = "package_name";

	// 类型
	public final static String AD_TYPE = "ad_type";

	// adinfoId
	public final static String ADINFO_ID = "adinfo_id";

	// 广告ID
	public final static String AD_ID = "ad_id";

	// 保存时间
	public final static String DATE = "save_time";

	/**
	 * 创建数据库
	 * 
	 * @param context
	 */
	public AdViewDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public AdViewDB(Context context, String name, CursorFactory factory, int version) {
		// The fixed DATABASE_NAME and DATABASE_VERSION are passed on, so the name and version
		// arguments have no effect.
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	/*
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except ad_type is NOT NULL, so a null package name, adinfo id, ad id or
		// time makes the insert fail instead of storing a row.
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER primary key autoincrement, " + ADINFO_ID
				+ " TEXT NOT NULL, " + AD_ID + " TEXT NOT NULL, " + PACKAGE_NAME + " TEXT NOT NULL, " + AD_TYPE
				+ " INTEGER, " + DATE + " TEXT NOT NULL)";
		db.execSQL(sql);
	}

	/*
	 * 升级schema
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every saved row and rebuilds the empty table.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 加入一条数据
	 * 
	 * @param handler
	 * @param name
	 * @param adinfoId
	 * @param adId
	 * @param adtype
	 * @param time
	 */
	public synchronized void insert(NordetixHandler handler, String name, String adinfoId, String adId, int adtype, String time) {

		if (handler.getIsLogger()) {
			Logger.d(Constant.AdlayoutTag, "数据保存 包名： " + name + " 类型： " + adtype + " 时间：" + time, null);
		}
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(PACKAGE_NAME, name);
		cv.put(ADINFO_ID, adinfoId);
		cv.put(AD_ID, adId);
		cv.put(AD_TYPE, adtype);
		cv.put(DATE, time);
		// SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, and that
		// result is not checked here.
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}

	/**
	 * 查询所有包数据 返回已点击广告的adinfoId 用|分割
	 * 
	 * @return String
	 */
	public synchronized String queryAdinfoIds(NordetixHandler handler, int time, int adtype) {

		// Stays empty when no row of this type is younger than the limit, so callers receive ""
		// rather than null.
		String adinfosId = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where ad_type='" + adtype + "'";
		Cursor c = db.rawQuery(sql, null);

		// For each row, subTime compares the current time with the stored save time, and the row
		// counts only when that difference is below time. For example, rows A, B and C with
		// differences 10, 500 and 20 and a time of 100 give "A|C".
		if (c.getCount() != 0) {
			if (c.moveToFirst()) {
				String date = c.getString(c.getColumnIndex(DATE));
				Date nowDate = Utils.getTime();
				long mTime = Utils.subTime(nowDate, date);
				if (mTime < time) {

					String adInfo_Id = c.getString(c.getColumnIndex(ADINFO_ID));
					if (adinfosId.equals("")) {
						adinfosId += adInfo_Id;
					} else {
						adinfosId += ("|" + adInfo_Id);
					}
				}
				// Runs the same test as the first row for every remaining row; adinfosId may still
				// be empty here if the first row was too old.
				while (c.moveToNext()) {

					String cDate = c.getString(c.getColumnIndex(DATE));
					Date cNowDate = Utils.getTime();
					long sTime = Utils.subTime(cNowDate, cDate);
					if (sTime < time) {
						String sA_Id = c.getString(c.getColumnIndex(ADINFO_ID));
						if (adinfosId.equals("")) {
							adinfosId += sA_Id;
						} else {
							adinfosId += ("|" + sA_Id);
						}
					}
				}
			}
		}
		c.close();
		db.close();
		if (handler.getIsLogger()) {
			Logger.d(Constant.AdlayoutTag, "查询已点击过的广告 adinfo_Id : " + adinfosId, null);
		}
		return adinfosId;
	}

	/**
	 * 判断点击安装应用广告是否可存入数据库 若数据库存在相同包名参数 则判断是否超过补充限制时间若未超出，则不存入
	 * 
	 * @param handler
	 * @param packName
	 * @param suffixPackName
	 * @param adType
	 * @param time
	 * @param viewBean
	 */
	public synchronized void isInsertAppPack(NordetixHandler handler, String packName, String suffixPackName, int adType, Date time,
			ViewBean viewBean) {

		// Nothing is recorded unless packName ends with suffixPackName.
		boolean falg = packName.endsWith(suffixPackName);
		try {
			if (falg) {
				// Any exception thrown inside the try is caught and ignored, so the method then
				// returns without a row being added.
				SQLiteDatabase db = this.getReadableDatabase();

				String sql = "select * from " + TABLE_NAME + " where " + PACKAGE_NAME + "=? and "
						+ AD_TYPE + "='" + adType + "'";
				Cursor c = db.rawQuery(sql, new String[] { packName });

				// 查询表中是否有 重复 项
				if (c.getCount() == 0) {
					// When no row exists yet for this package and type, the row is stored with the
					// passed time converted by getStringTime.
					insert(handler, packName, viewBean.getAdinfo_id(), viewBean.getAd_id(), adType,
							Utils.getStringTime(time));

				} else {
					// 若有，判断时间

					if (c.moveToLast()) {
						// Only the last row read is checked, so the age test uses a single stored
						// record.
						String date = c.getString(c.getColumnIndex(DATE));
						long dTime = Utils.subTime(time, date);
						c.close();
						db.close();
						int saveOutTime = GlobalConfiguration.NordetixAdConfig.refreshTimeLimit * 1000;
						if (handler.getIsLogger()) {
							Logger.d(Constant.AdlayoutTag, "当前时间与数据保存的时间差 " + dTime + "排重时间有效期为: " + saveOutTime
									+ " 毫秒", null);
						}
						// If the difference is 30000 and refreshTimeLimit is 60, then 30000 is
						// less than 60 × 1000 = 60000 and nothing is stored.
						if (dTime >= saveOutTime) {
							insert(handler, packName, viewBean.getAdinfo_id(), viewBean.getAd_id(), adType,
									Utils.getStringTime(time));

						}
					}
				}

				c.close();
				db.close();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 查询数据库中是否包含安装包 若包含则进行时间判断， 未超出设定时间，则请求新数据，放弃该条作为刷新素材
	 * 
	 * @param handler
	 * @param packName
	 * @param adType
	 * @param time
	 * @return
	 */
	public synchronized boolean queryIsHave(NordetixHandler handler, String packName, int adType, Date time, ViewBean viewBean) {

		// Stays true when no row matches, meaning the package has no recorded click for this type
		// and the ad may be shown.
		boolean flag = true;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + PACKAGE_NAME + "=? and " + AD_TYPE
				+ "='" + adType + "'";

		Cursor c = db.rawQuery(sql, new String[] { packName });

		if (c.getCount() != 0) {
			if (c.moveToLast()) {
				String date = c.getString(c.getColumnIndex(DATE));
				String adinfoId = c.getString(c.getColumnIndex(ADINFO_ID));
				long c_time = Utils.subTime(time, date);
				c.close();
				db.close();

				int saveOutTime = GlobalConfiguration.NordetixAdConfig.refreshTimeLimit * 1000;
				if (handler.getIsLogger()) {
					Logger.d(Constant.AdlayoutTag, "当前时间与数据保存的时间差 " + c_time + "排重时间有效期为: " + saveOutTime + " 毫秒", null);
				}
				// At or beyond the limit the old record no longer blocks the ad; below it the
				// method returns false.
				if (c_time >= saveOutTime) {
					flag = true;
				} else {
					flag = false;

					// A held-back ad whose adinfo_id differs from the stored one is also recorded.
					// It reuses the stored date, so the new row expires at the same moment as the
					// old one.
					if (!viewBean.getAdinfo_id().equals(adinfoId)) {
						if (handler.getIsLogger()) {
							Logger.d(Constant.AdlayoutTag,
									"Adinfo_id为" + viewBean.getAdinfo_id() + "被排重但是adinfo_id 不同 进行存储 ", null);
						}
						insert(handler, packName, viewBean.getAdinfo_id(), viewBean.getAd_id(), adType, date);
					}

				}
			} else {
				// A non-zero count whose cursor cannot reach the last row is treated as blocked.
				c.close();
				db.close();
				flag = false;
			}
		} else {
			c.close();
			db.close();
		}
		return flag;
	}
}
