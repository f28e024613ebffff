/*
 * Shows an ad as a dialog that opens by itself as soon as its image is ready. A weakly held
 * handler receives the fetch results. A successful list starts the image step, a downloaded image
 * builds and shows the dialog, and each kind of failure is counted and reported to the listener as
 * a NordetixError. Clicks in the dialog come back through the same handler to be recorded and
 * counted. destory dismisses whatever dialog is current.
 */
package com.nordetix.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adview.bean.ResultBean;
import com.nordetix.adview.callback.NordetixAdviewListener;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.manager.NordetixHandler;

import java.lang.ref.WeakReference;

public class NordetixPopupView extends BaseView{
	
	/**
	 * At most one dialog is held. createPopupAd dismisses the previous one before replacing it,
	 * and destory dismisses and clears it.
	 */
	private AdDialog dialog = null;

	
	public NordetixPopupView(Context context,String key,NordetixAdviewListener listener,String label) {
		super(context,key,listener,2,label);
	}
	@Override
	public void initPopupView() {
		super.initPopupView();
		// Created after super.initPopupView, so messages reach this class's switch; it references
		// this view only weakly.
		myHandler = new MyHandler(this);	
	}
	private static class MyHandler extends NordetixHandler {
		private final WeakReference<NordetixPopupView> nordetixPopupView;
		public MyHandler(NordetixPopupView nordetixPopupView) {
			this.nordetixPopupView = new WeakReference<NordetixPopupView>(nordetixPopupView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null once the view has been collected, in which case the message is ignored.
			NordetixPopupView nordetixPopup = nordetixPopupView.get();
			if(nordetixPopup!=null){
				switch (msg.what) {
				case Constant.handlerListCodeSucceed:
					nordetixPopup.resultBean = (ResultBean) msg.obj;
					// The run time is scaled by 1000, so 15 becomes 15000.
					nordetixPopup.displayRunTime = nordetixPopup.resultBean.getRunTime()*1000;
					if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台popup 获取列表成功", null);
					}
					nordetixPopup.getAd(nordetixPopup.getBean(),0);
					break;
				case Constant.handlerNOFill:
					// retry fetching the list a few times before reporting no fill
					if(nordetixPopup.getListTime >3){
						if(nordetixPopup.listener!=null){
							if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
								Logger.d("AdlayoutSDK"," 自主平台popup 没有广告", null);
							}
							nordetixPopup.listener.onFailedToReceiveAd(NordetixError.NO_FILL);
						}
					}else{
						nordetixPopup.initView();
					}
					// The counter rises on every no-fill. Starting from 0, values 0 to 3 retry and
					// the fifth no-fill reports NO_FILL.
					nordetixPopup.getListTime++;
					nordetixPopup.sentCountFailed();
					break;
				case Constant.sessionInvalid:
					nordetixPopup.sentCountFailed();
					if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台popup 获取列表 session 失效", null);	
					}
					if(nordetixPopup.listener!=null){
						nordetixPopup.listener.onFailedToReceiveAd(NordetixError.SESSION_INVALIB);
					}
					break;
				case Constant.sessionOtherError:
					nordetixPopup.resultBean = (ResultBean) msg.obj;
					if(nordetixPopup.resultBean.getMessage()!=null){
						if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
							Logger.d("AdlayoutSDK"," 自主平台popup 获取列表 其它错误:"+nordetixPopup.resultBean.getMessage(), null);
						}
					}
					nordetixPopup.sentCountFailed();
					if(nordetixPopup.listener!=null){
						nordetixPopup.listener.onFailedToReceiveAd(NordetixError.RC_ERROR);
					}
					break;
				case Constant.handlerGetPopupPic:
					if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台popup 下载popup素材成功 准备创建view", null);
					}
					if(nordetixPopup.listener!=null){
						nordetixPopup.listener.onViewReceiveAd();
					}
					// The bitmap goes straight from the message to the dialog. No field keeps it,
					// so destory has no bitmap to recycle here.
					nordetixPopup.createPopupAd((Bitmap)msg.obj);
					break;
				case Constant.handlerRefreshBanner:
					// A refresh repeats the image step from getBean without logging or fetching
					// the list again.
					nordetixPopup.getAd(nordetixPopup.getBean( ),0);
					break;
				case Constant.handlerIamgeFailed:
					if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台popup 图片下载失败", null);
					}
					nordetixPopup.sentCountFailed();
					if(nordetixPopup.listener!=null){
						nordetixPopup.listener.onFailedToReceiveAd(NordetixError.RC_IMAGHE_FALILED);
					}
					break;
				case Constant.handlerPopOnclick:
					if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台popup 点击事件", null);
					}
					// The click is recorded and counted before the listener hears of it.
					nordetixPopup.clickToInsertDB();
					nordetixPopup.sentCountOnclicked();
					if(nordetixPopup.listener!=null){
						nordetixPopup.listener.onClicked();
					}
					break;
				case Constant.handlerListCodeFailed:
					nordetixPopup.sentCountFailed();
					if (nordetixPopup.myHandler != null && nordetixPopup.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK"," 自主平台popup 取popup列表失败", null);
					}
					if(nordetixPopup.listener!=null){
						nordetixPopup.listener.onFailedToReceiveAd(NordetixError.RCAD_LIST_FAILED);
					}
					break;
				default:
					break;
				}
			}
		}

	}
	private void createPopupAd(final Bitmap bitmap) {
		// An image that arrives after destory shows nothing; a new popup takes the old one's place.
		if (myHandler == null) {
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		// The dialog sends its clicks back as handlerPopOnclick through myHandler.
		dialog = new AdDialog(context, bitmap, viewBean.getLink_url(), 2, myHandler);
		if (listener != null) {
			listener.onDisplay();
		}
		// The display is counted only after the dialog has been shown.
		dialog.show();	
		sentCountDispaly();
	}
	@Override
	public void destory() {
		// The superclass teardown runs first, then the open dialog is dismissed and released.
		super.destory();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
}
