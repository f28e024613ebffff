/*
 * Shows one list row per AppCacheBean, with the app's icon, name and formatted cache size, and
 * sums the cache sizes for a total. Each row is inflated once and then reused. Its ViewHolder,
 * stored as the row's tag, keeps the child views, so getView only puts new data into them.
 */
package com.calrarex.optimizemaster.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.optimizemaster.R;
import com.calrarex.optimizemaster.bean.AppCacheBean;

import java.util.List;

public class CacheAdapter extends BaseAdapter{
	
	private Context con=null;
	/**
	 * The list is stored as passed; getCount, getView and getTotalCacheSize all read it when they
	 * are called.
	 */
	private List<AppCacheBean> cacheinfolist=null;
	private LayoutInflater layoutinflater=null;
	public CacheAdapter(Context context,List<AppCacheBean> list){
		this.con=context;
		this.cacheinfolist=list;
		layoutinflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return cacheinfolist.size();
	}
	/**
	 * Adds up every item's cache size in bytes, and an empty list gives 0. For example, items of
	 * 1024 and 2048 bytes give 3072.
	 */
	public long getTotalCacheSize(){
		long totalsize=0;
		int size=cacheinfolist.size();
		for(int i=0;i<size;i++){
			totalsize+=cacheinfolist.get(i).getCachesize();
		}
		return totalsize;
		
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
        ViewHolder holder=null;
		// Any exception while binding is only printed, so a row that fails part way is still
		// returned, possibly still showing values from the row it was recycled from.
		try{
		
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// holder is stored as the tag; otherwise the holder from that earlier inflation is
			// read back from the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=layoutinflater.inflate(R.layout.cachemanager_item, null);
				holder.app_icon=(ImageView)convertView.findViewById(R.id.app_icon);
				holder.app_name=(TextView)convertView.findViewById(R.id.app_name);
				holder.app_cache_size=(TextView)convertView.findViewById(R.id.app_cache_size);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
				}
		
	        holder.app_icon.setImageDrawable(cacheinfolist.get(position).getIcon());
	        holder.app_name.setText(cacheinfolist.get(position).getName());
	        // The cache_size resource is used as a format string, and formatFileSize turns the
	        // byte count into unit-scaled text before it is substituted in.
	        String cache_size=con.getResources().getString(R.string.cache_size);		
	        holder.app_cache_size.setText(String.format(cache_size, Formatter.formatFileSize(con,cacheinfolist.get(position).getCachesize())));		

			
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
		
	}
	/**
	 * Caches the three child views of one row so that reused rows skip findViewById.
	 */
	public final class ViewHolder{
		ImageView app_icon;
		TextView app_name;
		TextView app_cache_size;
	}	

}
