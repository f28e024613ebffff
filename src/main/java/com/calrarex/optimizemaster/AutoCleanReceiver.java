/*
 * Runs an automatic cache clean when a broadcast arrives during the minute the user picked.
 * onReceive writes the current time as an unpadded hour and a two-digit minute. It reads
 * clean_time and clean_frequency from the optimizer_settings preferences and tests the frequency
 * code against that time and, for codes 3 to 5, against the day of the year. On a match it
 * measures total app cache size, passes it to CacheManagerUtil.autoSaveData, posts a notification
 * showing the formatted size, sets notify_flag and then clears all app caches. Any exception is
 * caught and printed.
 */
package com.calrarex.optimizemaster;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Formatter;

import com.calrarex.optimizemaster.utils.CacheManagerUtil;
import com.calrarex.optimizemaster.utils.SystemOptimizeUtil;

import java.util.Calendar;

public class AutoCleanReceiver extends BroadcastReceiver {
	
	private CacheManagerUtil cachemanagerUtil;
	
	private Calendar calendar;
	
	private long currentTime;
	
	private SharedPreferences sharedpreference;
	
	private SystemOptimizeUtil systemoptimizeutil;
	
	private String strcurrentTime,strsetTime;
	
	/**
	 * Public and static so other code can read it; set true after each auto-clean notification and
	 * never reset in this class.
	 */
	public static boolean notify_flag=false;
	
	/**
	 * Reassigned on every broadcast from the receiving context's notification service, then handed
	 * to showNotification.
	 */
	public static NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		
	        notificationManager = (NotificationManager)context
	                .getSystemService(Context.NOTIFICATION_SERVICE);
			
			cachemanagerUtil = new  CacheManagerUtil();
			
			systemoptimizeutil = new SystemOptimizeUtil();
			
			sharedpreference = context.getSharedPreferences("optimizer_settings", Context.MODE_PRIVATE);
			
			calendar = Calendar.getInstance();
			
			currentTime = System.currentTimeMillis();
			
			calendar.setTimeInMillis(currentTime);
			
			// Pads minutes below ten so 9:05 becomes "9:05", not "9:5"; the hour is left unpadded,
			// so clean_time matches only in that same form, as the "9:00" default does.
			if(calendar.get(Calendar.MINUTE) < 10){
				strcurrentTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":0" + String.valueOf(calendar.get(Calendar.MINUTE));
			}else{
				strcurrentTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
			}
				
			strsetTime = sharedpreference.getString("clean_time", "9:00");
			
			// A missing clean_frequency falls back to "2", so only the daily branch can fire then;
			// each branch re-reads the preference and at most one code can match.
			if((sharedpreference.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(1)))){
				
				int l = strsetTime.length();
				
				String get_hour="", get_minute="", set_Time="";
				
				// second daily run: the set time shifted by twelve hours
				for(int i=0;i<l;i++){
					// Splits at the colon: "9:00" gives hour 9, below 12, so set_Time becomes
					// "21:00"; "15:30" gives "3:30". With no colon set_Time stays empty and only
					// strsetTime can match; a non-numeric hour throws NumberFormatException,
					// caught at the end of onReceive.
					if(strsetTime.substring(i, i+1).equals(":")){
						get_hour = strsetTime.substring(0, i);
						get_minute = strsetTime.substring(i+1, l);
						if(Integer.parseInt(get_hour)<12){
							get_hour = String.valueOf(Integer.parseInt(get_hour) + 12);
							set_Time = get_hour + ":" + get_minute;
						}else{
							get_hour = String.valueOf(Integer.parseInt(get_hour) - 12);
							set_Time = get_hour + ":" + get_minute;
						}
					}
				}
				
				// Times are compared to the minute, so a clean runs for every broadcast delivered
				// within the matching minute.
				if((strcurrentTime.equals(strsetTime))||(strcurrentTime.equals(set_Time))){
					// Size is measured before cleaning so the notification reports what is about
					// to be freed.
					long apptotalcachesize = cachemanagerUtil.gettotalcachesize(context);
					CacheManagerUtil.autoSaveData(context, apptotalcachesize);
					systemoptimizeutil.showNotification(context, notificationManager,
							new Intent(context, CleanDataActivity.class), context.getResources().getString(R.string.optimizenotify),
							context.getResources().getString(R.string.cachemanager),
							String.format(context.getResources().getString(R.string.autocleannotification), android.text.format.Formatter.formatFileSize(context, apptotalcachesize)),
							R.drawable.cache_press,R.drawable.icon);
					notify_flag = true;
					// Cleaning runs last, after the size is saved and the notification posted.
					cachemanagerUtil.cleanallappcache(context);
				}
			}
			
			if((sharedpreference.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(2)))){
				if(strcurrentTime.equals(strsetTime)){
					long apptotalcachesize = cachemanagerUtil.gettotalcachesize(context);
					CacheManagerUtil.autoSaveData(context, apptotalcachesize);
					systemoptimizeutil.showNotification(context, notificationManager,
							new Intent(context, CleanDataActivity.class), context.getResources().getString(R.string.optimizenotify),
							context.getResources().getString(R.string.cachemanager),
							String.format(context.getResources().getString(R.string.autocleannotification), android.text.format.Formatter.formatFileSize(context, apptotalcachesize)),
							R.drawable.cache_press,R.drawable.icon);
					notify_flag = true;
					cachemanagerUtil.cleanallappcache(context);
				}
			}
			
			if((sharedpreference.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(3)))){
				// DAY_OF_YEAR starts at 1 each January, so code "3" fires on days such as 2, 4 and
				// 6, and the count restarts with the new year.
				int currentday = calendar.get(Calendar.DAY_OF_YEAR);
				if((currentday%2 == 0)&& (strcurrentTime.equals(strsetTime))){
					long apptotalcachesize = cachemanagerUtil.gettotalcachesize(context);
					CacheManagerUtil.autoSaveData(context, apptotalcachesize);
					systemoptimizeutil.showNotification(context, notificationManager,
							new Intent(context, CleanDataActivity.class), context.getResources().getString(R.string.optimizenotify),
							context.getResources().getString(R.string.cachemanager),
							String.format(context.getResources().getString(R.string.autocleannotification), android.text.format.Formatter.formatFileSize(context, apptotalcachesize)),
							R.drawable.cache_press,R.drawable.icon);
					notify_flag = true;
					cachemanagerUtil.cleanallappcache(context);
				}
			}
			
			if((sharedpreference.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(4)))){
				int currentday = calendar.get(Calendar.DAY_OF_YEAR);
				// Code "4" fires when the day of year is a multiple of 3, for example days 3, 6
				// and 9.
				if((currentday%3 == 0)&&(strcurrentTime.equals(strsetTime))){
					long apptotalcachesize = cachemanagerUtil.gettotalcachesize(context);
					CacheManagerUtil.autoSaveData(context, apptotalcachesize);
					systemoptimizeutil.showNotification(context, notificationManager,
							new Intent(context, CleanDataActivity.class), context.getResources().getString(R.string.optimizenotify),
							context.getResources().getString(R.string.cachemanager),
							String.format(context.getResources().getString(R.string.autocleannotification), android.text.format.Formatter.formatFileSize(context, apptotalcachesize)),
							R.drawable.cache_press,R.drawable.icon);
					notify_flag = true;
					cachemanagerUtil.cleanallappcache(context);
				}
			}
			
			if((sharedpreference.getString("clean_frequency", String.valueOf(2)).equals(String.valueOf(5)))){
				int currentday = calendar.get(Calendar.DAY_OF_YEAR);
				// Code "5" fires on days 7, 14, 21 and so on of the year.
				if((currentday%7 == 0)&&(strcurrentTime.equals(strsetTime))){
					long apptotalcachesize = cachemanagerUtil.gettotalcachesize(context);
					CacheManagerUtil.autoSaveData(context, apptotalcachesize);
					systemoptimizeutil.showNotification(context, notificationManager,
							new Intent(context, CleanDataActivity.class), context.getResources().getString(R.string.optimizenotify),
							context.getResources().getString(R.string.cachemanager),
							String.format(context.getResources().getString(R.string.autocleannotification), android.text.format.Formatter.formatFileSize(context, apptotalcachesize)),
							R.drawable.cache_press,R.drawable.icon);
					notify_flag = true;
					cachemanagerUtil.cleanallappcache(context);
				}
			}
			
		}catch(Exception e){
			// Prints and swallows any failure, including a malformed clean_time, so onReceive
			// returns normally.
			e.printStackTrace();
		}
	}

}
