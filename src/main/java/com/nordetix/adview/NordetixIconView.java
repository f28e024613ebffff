/*
 * Shows an ad as a small square icon that opens a popup dialog when tapped. Fetch results arrive
 * as messages on a handler that holds the view only weakly. A successful list leads to the icon
 * image step, the icon image leads to the popup image step, and the popup image builds both the
 * icon and the dialog. Both bitmaps wait in fields between these steps, so createIconAd relies on
 * both image messages having arrived first. Each failure is counted through sentCountFailed and
 * passed to the listener as a NordetixError, and destory releases the dialog and both bitmaps.
 */
package com.nordetix.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adview.bean.ResultBean;
import com.nordetix.adview.callback.NordetixAdviewListener;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.manager.NordetixHandler;

import java.lang.ref.WeakReference;

/**
 * Registers itself as its own click listener in initIconView, so a tap on the square goes to
 * onClick.
 */
public class NordetixIconView extends  BaseView implements View.OnClickListener{
	/**
	 * Null until the first icon is built; it is rebuilt on every createIconAd, and onClick checks
	 * it for null.
	 */
	private AdDialog adDialog = null;
	/**
	 * Held from handlerGetIconPic until createIconAd puts it in the ImageView, and recycled in
	 * destory.
	 */
	private Bitmap iconBitmap;
	/**
	 * Given to the AdDialog in createIconAd and recycled in destory.
	 */
	private Bitmap popBitmap;

	
	public NordetixIconView(Context context,String key, NordetixAdviewListener listener,String label) {
		super(context,key, listener,3,label);
		
	}
	
	@Override
	public void initIconView() {
		super.initIconView();
		// Created after super.initIconView, so incoming messages reach this class's switch.
		myHandler = new MyHandler(this);
		mScale = getContext().getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels, rounded to nearest; at density 2.625 this gives 131.25 + 0.5 =
		// 131.75, which casts to 131.
		iconSide = (int)(mScale*50+0.5f);
		RelativeLayout.LayoutParams paramsNordetixAdView = new RelativeLayout.LayoutParams(iconSide, iconSide);
		setLayoutParams(paramsNordetixAdView);
		// ARGB colour whose alpha byte 0xbf is 191 of 255, so the square is about three quarters
		// opaque.
		setBackgroundColor(0xbf22202f);
		// Invisible rather than gone, so the square keeps its place in the layout until
		// createIconAd shows it.
		setVisibility(View.INVISIBLE);
		setOnClickListener(this);
		
	}
	private static class MyHandler extends NordetixHandler {
		private final WeakReference<NordetixIconView> nordetixIconView;
		public MyHandler(NordetixIconView mNordetixIconView) {
			nordetixIconView = new WeakReference<NordetixIconView>(mNordetixIconView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The referent is null once the view has been garbage collected, and the message is
			// then dropped.
			NordetixIconView nordetixIcon = nordetixIconView.get();
			if(nordetixIcon!=null){
				switch (msg.what) {
				case Constant.handlerListCodeSucceed:
					nordetixIcon.resultBean = (ResultBean) msg.obj;
					// The run time is scaled by 1000; a value of 30 becomes 30000.
					nordetixIcon.displayRunTime = nordetixIcon.resultBean.getRunTime()*1000;
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 获取列表成功", null);
					}
					// The bean from getBean goes to getAd with 0; the popup step later passes
					// viewBean with 1.
					nordetixIcon.getAd(nordetixIcon.getBean(),0);
					break;
				
				case Constant.sessionInvalid:
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 获取列表 session 失效", null);	
					}
					if(nordetixIcon.listener!=null){
						nordetixIcon.listener.onFailedToReceiveAd(NordetixError.SESSION_INVALIB);
					}
					nordetixIcon.sentCountFailed();
					break;
				case Constant.sessionOtherError:
					nordetixIcon.resultBean = (ResultBean) msg.obj;
					if(nordetixIcon.resultBean.getMessage()!=null){
						if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
							Logger.d("AdlayoutSDK"," 自主平台icon 获取列表 其它错误:"+nordetixIcon.resultBean.getMessage(), null);
						}
					}
					if(nordetixIcon.listener!=null){
						nordetixIcon.listener.onFailedToReceiveAd(NordetixError.RC_ERROR);
					}
					nordetixIcon.sentCountFailed();
					break;
				case Constant.handlerNOFill:
					// retry fetching the list a few times before reporting no fill
					if(nordetixIcon.getListTime >3){
						if(nordetixIcon.listener!=null){
							nordetixIcon.listener.onFailedToReceiveAd(NordetixError.NO_FILL);
						}
					}else{
						nordetixIcon.initView();
					}
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 没有广告", null);
					}
					// A failure is counted on every no-fill, including those followed by a retry.
					nordetixIcon.sentCountFailed();
					nordetixIcon.getListTime++;
					break;
				
				case Constant.handlerGetIconPic:
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 下载icon图片成功 准备下载弹出popup素材", null);
					}
					nordetixIcon.iconBitmap = (Bitmap)msg.obj;
					// The icon image alone shows nothing. getAd is called again with 1, and the
					// icon appears only after handlerGetIconPopPic.
					nordetixIcon.getAd(nordetixIcon.viewBean,1);
					break;
				case Constant.handlerGetIconPopPic:
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 下载弹出popup素材成功，开始创建view", null);
					}
					nordetixIcon.popBitmap = (Bitmap)msg.obj;
					if (nordetixIcon.listener != null) {
						nordetixIcon.listener.onViewReceiveAd();
					}
					// onViewReceiveAd is reported before the view is built, and onDisplay follows
					// inside createIconAd.
					nordetixIcon.createIconAd();
					break;
				case Constant.handlerListCodeFailed:
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 取icon列表失败", null);
					}
					if(nordetixIcon.listener!=null){
						nordetixIcon.listener.onFailedToReceiveAd(NordetixError.RCAD_LIST_FAILED);
					}
					nordetixIcon.sentCountFailed();
					break;
				case Constant.handlerIamgeFailed:
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 图片下载失败", null);
					}
					nordetixIcon.sentCountFailed();
					if(nordetixIcon.listener!=null){
						nordetixIcon.listener.onFailedToReceiveAd(NordetixError.RC_IMAGHE_FALILED);
					}
					break;
				case Constant.handlerRefreshBanner:
					if(nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()){
						Logger.d("nordetixIconView", "Refresh the Iconad",null);
					}
					// A refresh runs the icon image step again from getBean, without fetching the
					// list.
					nordetixIcon.getAd(nordetixIcon.getBean( ),0);
					break;
				case Constant.handlerPopOnclick:
					if (nordetixIcon.myHandler != null && nordetixIcon.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台icon 弹出popup被点击", null);
					}
					// The click is counted, recorded and only then passed to the listener.
					nordetixIcon.sentCountOnclicked();
					nordetixIcon.clickToInsertDB();
					if(nordetixIcon.listener!=null){
						nordetixIcon.listener.onClicked();
					}
					break;
				default:
					break;
				}
			}
		
		}
	}
	

	private void createIconAd() {
		// A refresh replaces the previous icon.
		removeAllViews();
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView icon = new ImageView(getContext());
		// With MATCH_PARENT the image fills the iconSide square set in initIconView.
		icon.setLayoutParams(adViewLayoutParams);
		icon.setImageBitmap(iconBitmap);
		addView(icon);
		setVisibility(View.VISIBLE);
		// The dialog is built now but is shown only from onClick. Its clicks come back through
		// myHandler as handlerPopOnclick.
		adDialog = new AdDialog(context, popBitmap, viewBean.getLink_url(), 1, myHandler);
		if (listener != null) {
			listener.onDisplay();
		}
		// The display is counted after the listener has been told.
		sentCountDispaly();
	}

	@Override
	public void destory() {
		super.destory();
		// The dialog, which was given popBitmap, is dismissed before that bitmap is recycled.
		if (adDialog != null) {
			adDialog.dismiss();
			adDialog = null;
		}
		// The isRecycled check keeps a second destory call from recycling the same bitmap again.
		if(iconBitmap!=null&&!iconBitmap.isRecycled()){
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if(popBitmap!=null&&!popBitmap.isRecycled()){
			popBitmap.recycle();
			popBitmap = null;
		}
		
	}

	@Override
	public void onClick(View v) {
		// A tap does nothing when the ad has no link URL, or before createIconAd has built the
		// dialog.
		if(viewBean.getLink_url()!=null){
			if (adDialog != null) {
				adDialog.show(); 
			}
		}
	}
	
	
}
