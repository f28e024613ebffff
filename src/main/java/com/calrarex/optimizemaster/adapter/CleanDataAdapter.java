/*
 * Lists stored cleanup records, one row per CleanDataBean, showing the amount cleaned and its
 * date. Rows are reused through a ViewHolder held in the row's tag. The totalclean label is joined
 * to the size with a space only when the locale language is English.
 */
package com.calrarex.optimizemaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrarex.optimizemaster.R;
import com.calrarex.optimizemaster.bean.CleanDataBean;

import java.util.List;

public class CleanDataAdapter extends BaseAdapter {
	private List<CleanDataBean> cleandatalist = null;
	private LayoutInflater layoutinflater = null;
	private String language = null;
	private Context context = null;

	public CleanDataAdapter(Context context, List<CleanDataBean> list) {
		// The language is read only once, here, so a locale change after the adapter is built does
		// not change the spacing rule in getView.
		language = context.getResources().getConfiguration().locale
				.getLanguage();
		cleandatalist = list;
		this.context = context;
		layoutinflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cleandatalist.size();
	}

	@Override
	public Object getItem(int index) {
		return cleandatalist.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = layoutinflater.inflate(R.layout.clean_data_items, null);
			holder.tv_cleansize = (TextView) view
					.findViewById(R.id.tv_cleansize);
			holder.tv_cleandata = (TextView) view
					.findViewById(R.id.tv_cleandata);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 加载界面数值
		CleanDataBean cdb = cleandatalist.get(index);
		// English text gets a space between the totalclean label and the size, and other languages
		// join them directly. For example, a size of 5 gives the label plus " 5" in English, but
		// the label plus "5" otherwise.
		if (language.equals("en")) {
			holder.tv_cleansize.setText(context.getResources().getString(
					R.string.totalclean)
					+ " " + cdb.getCleansize());
		} else {
			holder.tv_cleansize.setText(context.getResources().getString(
					R.string.totalclean)
					+ cdb.getCleansize());
		}
		holder.tv_cleandata.setText(cdb.getCleandate());
		return view;
	}

	public final class ViewHolder {
		TextView tv_cleansize;
		TextView tv_cleandata;
	}

}
