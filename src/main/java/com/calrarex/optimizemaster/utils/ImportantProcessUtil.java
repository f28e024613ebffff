/*
 * Builds static whitelists of process names by asking the PackageManager which components answer a
 * set of system actions. initprocess must run before the lists are read. It fills listtime with
 * time and date receivers and listmain with common-broadcast receivers plus activities handling
 * CALL. listappwidget gets widget-update receivers merged with listtime. It then maps these to
 * processName strings, and JudgeKill.iskill checks listappwidgetvalue before allowing a kill.
 */
package com.calrarex.optimizemaster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集接收重要系统广播的进程，作为不清理的白名单
 */
public class ImportantProcessUtil {
	
	private static final String timeaction="android.intent.action.TIME_SET";//改变时间触发的 action
	private static final String shortcutaction="com.android.launcher.action.UNINSTALL_SHORTCUT";//删除快捷方式
	private static final String smsaction="android.provider.Telephony.SMS_RECEIVED";//收到短信
	private static final String goingcallaction="android.intent.action.NEW_OUTGOING_CALL";//拨出电话
    private static final String appwidget="android.appwidget.action.APPWIDGET_UPDATE"; //桌面小部件更新
	/**
	 * GET_DISABLED_COMPONENTS puts disabled components in the query results too, so their
	 * processes are also whitelisted.
	 */
	private static final int flags=PackageManager.GET_DISABLED_COMPONENTS;
	public List<String> importantwidget;
    public static   List<ResolveInfo> listmain;//接收常见系统广播的接收者
    public static   List<ResolveInfo> listtime;//接收时间变化广播的接收者
    public static   List<ResolveInfo> listappwidget;//小部件及时间变化广播的接收者
    public static   List<String> listmainvalue;//listmain 对应的 processname
    public static   List<String> listappwidgetvalue;//listappwidget 对应的 processname
    
    
    /**
     * Each call rebuilds every list from scratch and replaces the static references, so code
     * holding an older list keeps the older contents.
     */
    public static void initprocess(Context c){
    	PackageManager pm=c.getApplicationContext().getPackageManager();
       // 时间变化广播一类(后面并入 listappwidget)
    	Intent timeintent1=new Intent("android.intent.action.TIMEZONE_CHANGED");
    	listtime=new ArrayList<ResolveInfo>();
    	// Replaces the ArrayList made just above with the query result, so the addAll calls below
    	// act on the list the PackageManager returned.
    	listtime=pm.queryBroadcastReceivers(timeintent1, flags);
    	Intent timeintent2=new Intent("android.intent.action.TIME_SET");
    	// Each query appends in order and nothing removes repeats, so a receiver that handles
    	// several time actions appears once per action.
    	listtime.addAll(pm.queryBroadcastReceivers(timeintent2, flags));
    	Intent timeintent3=new Intent("android.intent.action.TIME_TICK");
    	listtime.addAll(pm.queryBroadcastReceivers(timeintent3, flags));
    	Intent timeintent4=new Intent("android.intent.action.TIME_SET");
    	listtime.addAll(pm.queryBroadcastReceivers(timeintent4, flags));
    	Intent timeintent5=new Intent("android.intent.action.DATE_CHANGED");
    	listtime.addAll(pm.queryBroadcastReceivers(timeintent5, flags));
    	
    	//注册 广播的一类 main action
    	listmain=new ArrayList<ResolveInfo>();
    	Intent mainintent=new Intent("android.intent.action.MAIN");
    	mainintent.addCategory("android.intent.category.LAUNCHER");
    	listmain=pm.queryBroadcastReceivers(mainintent, flags);
    	Intent shortcut=new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
    	listmain.addAll(pm.queryBroadcastReceivers(shortcut, flags));
    	Intent smsintent=new Intent("android.provider.Telephony.SMS_RECEIVED");
    	listmain.addAll(pm.queryBroadcastReceivers(smsintent, flags));
    	Intent goingcall=new Intent("android.intent.action.NEW_OUTGOING_CALL");
    	listmain.addAll(pm.queryBroadcastReceivers(goingcall, flags));
    	Intent changewall=new Intent("android.intent.action.WALLPAPER_CHANGED");
    	listmain.addAll(pm.queryBroadcastReceivers(changewall, flags));
    	Intent powerconnection=new Intent("android.intent.action.ACTION_POWER_CONNECTED");
    	listmain.addAll(pm.queryBroadcastReceivers(powerconnection, flags));
    	Intent content=new Intent("android.intent.action.PROVIDER_CHANGED");
    	listmain.addAll(pm.queryBroadcastReceivers(content, flags));
    	Intent shutdown=new Intent("android.intent.action.ACTION_SHUTDOWN");
    	listmain.addAll(pm.queryBroadcastReceivers(shutdown, flags));
    	Intent gtalk=new Intent("android.intent.action.GTALK_CONNECTED");
    	listmain.addAll(pm.queryBroadcastReceivers(gtalk, flags));
    	Intent screenoff=new Intent("android.intent.action.SCREEN_OFF");
    	listmain.addAll(pm.queryBroadcastReceivers(screenoff, flags));
    	Intent inputmethod=new Intent("android.intent.action.INPUT_METHOD_CHANGED");
    	listmain.addAll(pm.queryBroadcastReceivers(inputmethod, flags));
    	Intent packagedata=new Intent("android.intent.action.PACKAGE_DATA_CLEARED");
    	listmain.addAll(pm.queryBroadcastReceivers(packagedata, flags));
    	Intent reboot=new Intent("android.intent.action.REBOOT");
    	listmain.addAll(pm.queryBroadcastReceivers(reboot, flags));
    	Intent call=new Intent("android.intent.action.CALL");
    	// This query looks up activities, not receivers, so apps able to handle a call intent are
    	// added to listmain as well.
    	listmain.addAll(pm.queryIntentActivities(call, flags));
    	  //小部件一类
    	listappwidget=new ArrayList<ResolveInfo>();
    	Intent appwidgetintent=new Intent("android.appwidget.action.APPWIDGET_UPDATE");
    	listappwidget=pm.queryBroadcastReceivers(appwidgetintent, flags);
    	// listtime is appended after the widget receivers, so listappwidgetvalue covers both
    	// widget and time-related processes.
    	listappwidget.addAll(listtime);
    	//list的值 得到上面的 processname 值
    	listmainvalue=new ArrayList<String>();
    	listappwidgetvalue=new ArrayList<String>();
    	// Each ResolveInfo here carries activityInfo, whose processName is the process the
    	// component runs in. The value lists keep the same order and any repeats.
    	for(int i=0;i<listmain.size();i++){
    		listmainvalue.add(listmain.get(i).activityInfo.processName);
    	}
    	for(int i=0;i<listappwidget.size();i++){
    		
    		listappwidgetvalue.add(listappwidget.get(i).activityInfo.processName);	
    	}	
     
     
    }
    
    
    }
