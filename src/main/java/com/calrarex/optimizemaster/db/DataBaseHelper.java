/*
 * Creates and versions the SQLite database that holds cleanup history and a protect list, through
 * the SQLiteOpenHelper callbacks.
 */
package com.calrarex.optimizemaster.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME="systemoptimize.db";
	public final String TB_CLEANDATA="table_cleandata";
	public final String TB_PRETECT="table_pretect";
	public static final int VERSION=2;
	
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// cleandate holds a number: the epoch milliseconds that CacheManagerUtil.autoSaveData
		// writes.
		String cleandata="CREATE TABLE "+TB_CLEANDATA+"(_id INTEGER PRIMARY KEY,cleansize LONG, cleandate LONG);";
		db.execSQL(cleandata);
		String pretect="CREATE TABLE "+TB_PRETECT+"(_id INTEGER PRIMARY KEY,protect varchar(50));";
		db.execSQL(pretect);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Any version change drops both tables and recreates them, so stored cleanup records and
	// protect entries are lost on upgrade.
	db.execSQL("DROP TABLE IF EXISTS "+TB_CLEANDATA);
	db.execSQL("DROP TABLE IF EXISTS "+TB_PRETECT);
		onCreate(db);
	}

}
