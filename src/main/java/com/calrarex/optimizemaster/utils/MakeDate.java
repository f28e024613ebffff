/*
 * Turns the process lists from ProcessUtil into ProcessBean rows for display, adding per-pid
 * memory and CPU figures from a CpuMemoryUtil and marking every row checked. setdate works on
 * ProcessUtil.getbasicprocess and also looks up each process name in the protect table through
 * isprotected. getallprocess works on getallbasicprocess and sets no protect flag. processlist is
 * created once in the constructor and setdate appends to it, so rows from earlier calls remain in
 * what it returns, while getallprocess builds a fresh list on each call.
 */
package com.calrarex.optimizemaster.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrarex.optimizemaster.bean.BasicProcessBean;
import com.calrarex.optimizemaster.bean.ProcessBean;
import com.calrarex.optimizemaster.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MakeDate {

	public List<ProcessBean> processlist;
	public List<BasicProcessBean> beanlist;
	private DataBaseHelper dbHelper;
	private SQLiteDatabase db;
	ProcessUtil pu;
	private PreferenceUtil preferenceutil;
	private static final String NORMALMODEL="normal";
	private static final String HAPPYMODEL="happy";
	Context c;
	public MakeDate(Context context)
	{
		processlist=new ArrayList<ProcessBean>();
		c=context;
		pu=new ProcessUtil(c);
		preferenceutil=new PreferenceUtil(c);
	}
	/**
	 * Returns the shared processlist field after adding one row per basic process, in the order
	 * ProcessUtil gives them.
	 */
	public List<ProcessBean> setdate()
	{		
		
		beanlist=new ArrayList<BasicProcessBean>();
		beanlist=pu.getbasicprocess();
		CpuMemoryUtil cpu=new CpuMemoryUtil();
		
		for(int i=0;i<beanlist.size();i++)
		{
			ProcessBean p=new ProcessBean();
			p.setIschecked(true);
			p.setMemory(cpu.getProcessMem( beanlist.get(i).getPid()));
			p.setProcessname(beanlist.get(i).getProcessname());
			
			if(isprotected(beanlist.get(i).getProcessname()))
				p.setProtect(true);
			else
				p.setProtect(false);
			p.setPid(beanlist.get(i).getPid());
			p.setApplicationname(beanlist.get(i).getApplicationname());
			// The CPU reading is divided by 100 and printed with a percent sign, so a reading of
			// 250 becomes 2.5 and the text "2.5%".
			double cpuperscent=(double)cpu.getProcessCpu(beanlist.get(i).getPid())/100;
			p.setCpupercent(cpuperscent+"%");
			processlist.add(p);
		}		
		
		return processlist;
	}
	 /**
	  * Builds rows the same way as setdate but from getallbasicprocess, into a local list, and
	  * without calling isprotected, so no database access happens here.
	  */
	 public List<ProcessBean> getallprocess(){
     	List<BasicProcessBean> beanlist=new ArrayList<BasicProcessBean>();
     	List<ProcessBean> plist=new ArrayList<ProcessBean>();
     	beanlist=pu.getallbasicprocess();
     	CpuMemoryUtil cpu=new CpuMemoryUtil();
     	for(int i=0;i<beanlist.size();i++)
     	{
     		ProcessBean p=new ProcessBean();
     		p.setIschecked(true);
     		p.setMemory(cpu.getProcessMem( beanlist.get(i).getPid()));     		
     		p.setProcessname(beanlist.get(i).getProcessname());
     		p.setPid(beanlist.get(i).getPid());
     		p.setApplicationname(beanlist.get(i).getApplicationname());
     		double cpuperscent=(double)cpu.getProcessCpu(beanlist.get(i).getPid())/100;
     		p.setCpupercent(cpuperscent+"%");
     		plist.add(p);
     	}     	
     	return plist;
     }
	 /**
	  * True when table_pretect has any row whose protect column equals the given name. Opens and
	  * closes the database on every call, which is once per process in setdate. Any exception is
	  * printed and yields false.
	  */
	 public boolean isprotected(String packagename)
	 {
		 boolean protect=false;
		 Cursor cursor = null;
			try {
				dbHelper = new DataBaseHelper(c, DataBaseHelper.DB_NAME, null, DataBaseHelper.VERSION);
				db = dbHelper.getWritableDatabase();
				cursor = null;
				// The name is passed to rawQuery as a bound argument; only the table name from
				// DataBaseHelper is joined into the SQL text.
				String query = "select * from " + dbHelper.TB_PRETECT + " where protect=?";
				cursor = db.rawQuery(query, new String[] { packagename });

				if (cursor.getCount() >0)
					protect=true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				dbHelper.close();
				db.close();
			}
		 return protect;
	 }
}
