/*
 * Shows a list of other apps, each with an icon, name and star rating, in a ListView fed by
 * CrossItemAdapter. The rows come from the list that initCrossListDate returns. Each CrossItemBean
 * builds its store link from the package name and checks whether the package is installed when it
 * is constructed. openMarketURL opens such a link with a VIEW intent.
 */
package com.calrarex.optimizemaster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ToolActivity extends Activity {

	ArrayList<CrossItemBean> tmpList;
	ListView list;
	LayoutInflater layoutinflate;
	private LayoutInflater mFactory;
	private CrossItemAdapter mListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool);
		layoutinflate = LayoutInflater.from(this);

		init();

	}

	/**
	 * Runs once from onCreate; the adapter is given tmpList itself, so later changes to tmpList
	 * show up after notifyDataSetChanged.
	 */
	void init(){
		mFactory = LayoutInflater.from(this);
		list = (ListView)findViewById(R.id.list);
		tmpList = initCrossListDate();
		mListAdapter = new CrossItemAdapter(tmpList);
		list.setAdapter(mListAdapter);
	}

	private ArrayList<CrossItemBean> initCrossListDate(){
    	return new ArrayList<CrossItemBean>();
	}

	/**
	 * Returns false for a null or empty name without asking the package manager.
	 */
	private boolean checkApkExist(String packageName){
		boolean exitFlag = false;
		if(packageName == null || "".equals(packageName))
			return false;
		try{
			// GET_UNINSTALLED_PACKAGES also matches packages that were removed but whose data was
			// kept, so these count as present too.
			ApplicationInfo info = getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
			if(info != null){
				exitFlag = true;
			}
		}catch(PackageManager.NameNotFoundException e){
			exitFlag = false;
		}
		return exitFlag;
	}

	/**
	 * If no installed app can handle the URI, the ActivityNotFoundException is caught and nothing
	 * opens.
	 */
	private void openMarketURL(String marketURL){
		try{
            Uri uri = Uri.parse(marketURL);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
		}catch (ActivityNotFoundException e) {
		}
    }

	private class CrossItemAdapter extends BaseAdapter{

		private ArrayList<CrossItemBean> mArrayList = new ArrayList<CrossItemBean>();

		CrossItemAdapter(ArrayList<CrossItemBean> list){
			mArrayList = list;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, so they are not stable if items are added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View tmpView = mFactory.inflate(
					R.layout.tool_item, null);
			final CrossItemBean tmpBean = mArrayList.get(position);

			ImageView appIconIV = (ImageView) tmpView.findViewById(R.id.cross_item_icon);
			appIconIV.setImageResource(tmpBean.getIcon());

			TextView appNameTV = (TextView) tmpView.findViewById(R.id.cross_item_app_name);
			appNameTV.setText(tmpBean.getAppName());

			RatingBar appRatingRB = (RatingBar) tmpView.findViewById(R.id.cross_item_rating);
			appRatingRB.setRating(tmpBean.getRanking());

			Button button = (Button) tmpView.findViewById(R.id.cross_item_download);

			return tmpView;
		}

	}

	/**
	 * Inner, not static, so its constructor can call the activity's checkApkExist.
	 */
	private class CrossItemBean{
		private String mAppName;
		private String mAppTag;
		private String mMarketUrl;
		private String mPackage;
		private float mRanking;
		private int mComment;
		private int mIconResId;
		private boolean mInstall;

		CrossItemBean(String appTag, String appName, String packageName, int appIconResId, float ranking, int comment){
			mAppTag = appTag;
			mAppName = appName;
			mPackage = packageName;
			mIconResId = appIconResId;
			mRanking = ranking;
			mComment = comment;
			mMarketUrl = "market://details?id="+packageName;
			// Checked only once, here; isInstall does not change afterwards unless setInstall is
			// called.
			mInstall = checkApkExist(packageName);
		}

		public String getAppTag() {
			return mAppTag;
		}

		String getAppName() {
			return mAppName;
		}

		void setAppName(String mAppName) {
			this.mAppName = mAppName;
		}

		String getPackage() {
			return mPackage;
		}

		void setPackage(String mPackage) {
			this.mPackage = mPackage;
		}

		int getIcon() {
			return mIconResId;
		}

		void setIcon(int appIconResId) {
			this.mIconResId = appIconResId;
		}

		String getMarketUrl() {
			return mMarketUrl;
		}

		void setMarketUrl(String mMarketUrl) {
			this.mMarketUrl = mMarketUrl;
		}

		float getRanking() {
			return mRanking;
		}

		void setRanking(float mRanking) {
			this.mRanking = mRanking;
		}

		int getComment() {
			return mComment;
		}

		void setComment(int mComment) {
			this.mComment = mComment;
		}

		boolean isInstall() {
			return mInstall;
		}

		void setInstall(boolean install) {
			this.mInstall = install;
		}

	}
}
