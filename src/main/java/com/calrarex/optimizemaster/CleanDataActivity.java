/*
 * Shows saved cleaning records in reverse of the table's row order and lets the user delete them
 * all. onCreate wires the list to an adapter over cleandataList. Each onStart rereads the table
 * into that list and formats the size and date of each row. The clear button asks for confirmation
 * before deleteData empties both the table and the list, and any other click finishes the
 * activity.
 */
package com.calrarex.optimizemaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrarex.optimizemaster.adapter.CleanDataAdapter;
import com.calrarex.optimizemaster.bean.CleanDataBean;
import com.calrarex.optimizemaster.db.DataBaseHelper;
import com.nordetix.adlayout.ad.AdLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CleanDataActivity extends BaseActivity implements View.OnClickListener{
	private TextView btn_cleandata;
	private ListView lv_cleandata;
	private List<CleanDataBean> cleandataList;
	private CleanDataAdapter cleandataAdapter;
	private CleanDataBean cleandataInfo;
	private DataBaseHelper dbHelper;
	private SQLiteDatabase db;
	//定義廣告
	private AdLayout adLayout;
	
	/**
	 *取消通知，初始化清除数据按钮和清理记录列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(AutoCleanReceiver.notify_flag){
			AutoCleanReceiver.notificationManager.cancel(R.drawable.cache_press);
		}
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clean_data);
		btn_cleandata = (TextView)findViewById(R.id.btn_cleanData);
		btn_cleandata.setOnClickListener(this);
		lv_cleandata = (ListView)findViewById(R.id.lv_cleanData);
		cleandataList = new ArrayList<CleanDataBean>();
		cleandataAdapter = new CleanDataAdapter(this, cleandataList);
		lv_cleandata.setAdapter(cleandataAdapter);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		//初始化廣告
		adLayout = (AdLayout)findViewById(R.id.adlayout);
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected void onStart() {
		// Reloading here refreshes the records every time the screen becomes visible, including on
		// return from another screen.
		queryData();
		super.onStart();
	}

	@Override
	protected void onPause() {			
		super.onPause();
		}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void onClick(View v) {
		if(v.getId() == R.id.btn_cleanData){
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.remind).setMessage(
				R.string.suretoclean).setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteData();
					}


				}).setNegativeButton(R.string.console,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();
		}else{
			finish();
		}

	}


	/**
	 * 获取清理历史的内容
	 */
	private List<CleanDataBean> queryData() {
		Cursor cursor = null;
		// Cleared first so a reload never shows rows twice.
		cleandataList.clear();
		try {
			// A new helper is opened for each query on the database file at version 2 and closed
			// in the finally block.
			dbHelper = new DataBaseHelper(this, "systemoptimize.db", null, 2);
			db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery("select * from "
					+ dbHelper.TB_CLEANDATA, null);// 查询并获得游标
			if (cursor.getCount() > 0) {
				// The clear button is enabled only while there are records to delete.
				btn_cleandata.setEnabled(true);
				// Walking from the last row back to the first lists records in reverse of the
				// cursor order.
				if (cursor.moveToLast()) {
					do {
						cleandataInfo = new CleanDataBean();
						long clean_size = cursor.getLong(cursor.getColumnIndex("cleansize"));
						String str_cleansize = Formatter.formatFileSize(this, clean_size);
						cleandataInfo.setCleansize(str_cleansize);
						long clean_date = cursor.getLong(cursor.getColumnIndex("cleandate"));
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(clean_date);
						String str_minute;
						int int_minute = calendar.get(Calendar.MINUTE);
						// Pads minutes to two digits, so hour 9 and minute 5 give 9:05 rather than
						// 9:5. Calendar months start at 0, hence the +1 below.
						if(int_minute<10){
							str_minute = "0"+int_minute;
						}else{
							str_minute = String.valueOf(int_minute);
						}
						String str_cleandata = calendar.get(Calendar.YEAR)+"/"+(calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+str_minute;
						cleandataInfo.setCleandate(str_cleandata);
						cleandataList.add(cleandataInfo);
					} while (cursor.moveToPrevious());
				}
			} else {
				btn_cleandata.setEnabled(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close(); 
			db.close();
		}
		// Runs after the finally block, so the list is redrawn even when the query failed.
		cleandataAdapter.notifyDataSetChanged();
		return cleandataList;
	}
	
	/**
	 *Destroy时释放广告
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adLayout != null) {
			adLayout.destroyAd();
		}
	}

	/**
	 * 删除清理历史的内容
	 */
	private void deleteData() {
		dbHelper = new DataBaseHelper(this, "systemoptimize.db", null, 2);
		db = dbHelper.getWritableDatabase();
		// The null where clause deletes every row. The list and the button are then updated to
		// match the empty table.
		db.delete(dbHelper.TB_CLEANDATA, null, null);
		cleandataList.clear();
		cleandataAdapter.notifyDataSetChanged();
		btn_cleandata.setEnabled(false);
		dbHelper.close();
		db.close();
		Toast.makeText(this, R.string.datacleaned, Toast.LENGTH_SHORT).show();
	}
}
