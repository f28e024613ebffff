/*
 * Keeps a process-wide singleton list of AppCacheBean objects, and every access to the list is
 * locked on the list itself.
 */
package com.calrarex.optimizemaster.utils;

import com.calrarex.optimizemaster.bean.AppCacheBean;

import java.util.ArrayList;

public class CacheList {
	private static CacheList instance=null;
	private ArrayList<AppCacheBean> list=null;
	public static CacheList getInstance(){
		if(instance==null){
			instance=new CacheList();
		}
		return instance;
	}
	private CacheList(){
		
		list=new ArrayList<AppCacheBean>();
	}
	//把对象增加到list上
	public void addObject(AppCacheBean obj){
		synchronized(list){
			list.add(obj);
		}
		
	}
	//清除
	public void remove(){
		synchronized(list){
			list.clear();
		}
	}
	//从list中取出对象
	public AppCacheBean getObject(int index){
		synchronized(list){
			// Throws IndexOutOfBoundsException for an index outside 0 to size()-1.
			return list.get(index);
		}
		
	}
	//获取list的大小
	public int size(){
		synchronized(list){
			return list.size();
		}
		
	}
}
