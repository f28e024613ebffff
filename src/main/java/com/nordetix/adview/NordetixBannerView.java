/*
 * A banner driven by its static MyHandler. A list success stores the result and refresh time and
 * then calls getAd. A picture message builds the content in createBannerAd, a refresh message
 * moves on to the next bean, and each failure message notifies the listener and sends a failure
 * count. A no-fill is retried by requesting the list again, up to a limit, before it is reported.
 * A tap opens the current link, and destory stops the handler and recycles the bitmap on screen.
 */
package com.nordetix.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.adlayout.ad.util.Logger;
import com.nordetix.adview.bean.ResultBean;
import com.nordetix.adview.callback.NordetixAdviewListener;
import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.manager.NordetixHandler;
import com.nordetix.adview.util.Utils;

import java.lang.ref.WeakReference;

/**
 * Banner ad, 50dp high: a picture ad (BannerPic) fills the banner; an icon ad (BannerIcon) shows
 * the icon at the left with the ad text beside it. Tapping it opens the link. Each refresh
 * replaces the content with the next ad of the list.
 */
public class NordetixBannerView extends BaseView implements View.OnClickListener {
	/**
	 * The bitmap now on screen, kept so it can be recycled when replaced or on destory.
	 */
	private Bitmap bannerBitmap;

	public NordetixBannerView(Context context, String key, NordetixAdviewListener listener, String label) {
		super(context, key, listener, 1, label);
	}

	@Override
	public void initBannerView() {
		super.initBannerView();
		// Created here because BaseView's constructor calls this hook before initView, which needs
		// a handler to request the list.
		myHandler = new MyHandler(this);
		// density converts dp to pixels: at density 2.0, 50 dp gives (int)(100 + 0.5) = 100 px,
		// and the added 0.5 rounds to the nearest pixel.
		mScale = getContext().getResources().getDisplayMetrics().density;
		// The banner height, and the side of the icon of an icon ad.
		iconSide = (int) (mScale * 50 + 0.5f);
		setOnClickListener(this);
	}

	/**
	 * Holds the view only weakly, so queued messages do not keep a destroyed view alive.
	 */
	private static class MyHandler extends NordetixHandler {
		private final WeakReference<NordetixBannerView> nordetixBannerView;

		public MyHandler(NordetixBannerView mNordetixBannerView) {
			nordetixBannerView = new WeakReference<NordetixBannerView>(mNordetixBannerView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// get returns null once the view has been collected, and the message is then ignored.
			NordetixBannerView nordetixBanner = nordetixBannerView.get();
			if (nordetixBanner != null) {
				switch (msg.what) {
				case Constant.handlerListCodeSucceed:
					nordetixBanner.resultBean = (ResultBean) msg.obj;
					// runtime is in seconds, so 30 becomes a refresh delay of 30000 ms.
					nordetixBanner.displayRunTime = nordetixBanner.resultBean.getRunTime() * 1000;
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 获取列表成功", null);
					}
					// Index 0 downloads icon_url; if the list came back empty, getBean gives null
					// and getAd requests the list again.
					nordetixBanner.getAd(nordetixBanner.getBean(), 0);
					break;
				case Constant.handlerNOFill:
					// retry fetching the list a few times before reporting no fill
					if (nordetixBanner.getListTime > 3) {
						if (nordetixBanner.listener != null) {
							nordetixBanner.listener.onFailedToReceiveAd(NordetixError.NO_FILL);
						}
					} else {
						// initView reuses the same handler, so the next list answer arrives here
						// again.
						nordetixBanner.initView();
					}
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 没有广告", null);
					}
					// A failure count is sent for every no-fill, including the ones that are
					// retried.
					nordetixBanner.sentCountFailed();
					// The counter goes up after the check, so no-fills at counts 0 to 3 request
					// the list again and the fifth is reported. Nothing shown here resets the
					// counter.
					nordetixBanner.getListTime++;
					break;
				case Constant.sessionInvalid:
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 获取列表 session 失效", null);
					}
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.SESSION_INVALIB);
					}
					nordetixBanner.sentCountFailed();
					break;
				case Constant.sessionOtherError:
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						// For this code msg.obj carries the ResultBean, whose server message is
						// logged.
						Logger.d("AdlayoutSDK", " 自主平台banner 获取列表 其它错误:" + ((ResultBean) msg.obj).getMessage(), null);
					}
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.RC_ERROR);
					}
					nordetixBanner.sentCountFailed();
					break;
				case Constant.handlerListCodeFailed:
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 取banner列表失败", null);
					}
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.RCAD_LIST_FAILED);
					}
					nordetixBanner.sentCountFailed();
					break;
				case Constant.handlerIamgeFailed:
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 图片下载失败", null);
					}
					// No new download starts here, but the refresh that getAd queued is still
					// pending, so the next ad is tried after displayRunTime.
					nordetixBanner.sentCountFailed();
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.RC_IMAGHE_FALILED);
					}
					break;
				case Constant.handlerGetBannerPic:
				case Constant.handlerGetBannerIconPic:
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						Logger.d("AdlayoutSDK", " 自主平台banner 下载banner素材成功 准备创建view", null);
					}
					if (nordetixBanner.listener != null) {
						// onViewReceiveAd fires before the content is built; onDisplay follows
						// inside createBannerAd.
						nordetixBanner.listener.onViewReceiveAd();
					}
					// msg.obj holds the downloaded Bitmap, and the message code alone decides
					// whether the icon layout is used.
					nordetixBanner.createBannerAd((Bitmap) msg.obj, msg.what == Constant.handlerGetBannerIconPic);
					break;
				case Constant.handlerRefreshBanner:
					if (nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()) {
						Logger.d("nordetixBannerView", "Refresh the Bannerad", null);
					}
					// Each refresh takes the next bean from the cached list; when the list runs
					// out, getAd requests it again.
					nordetixBanner.getAd(nordetixBanner.getBean(), 0);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Replaces the banner's content with the new ad. The previous bitmap is recycled once it is no
	 * longer shown.
	 */
	private void createBannerAd(Bitmap bitmap, boolean isIconAd) {
		// The old children are removed first so the new ad never stacks on the previous one.
		removeAllViews();
		// The controller may have placed the view with a zero height while the ad was loading.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = iconSide;
			setLayoutParams(params);
		}
		ImageView image = new ImageView(getContext());
		image.setImageBitmap(bitmap);
		if (isIconAd) {
			// The fixed id lets the text's RIGHT_OF rule anchor to the icon; after removeAllViews
			// no other child uses that id.
			image.setId(1);
			image.setLayoutParams(new RelativeLayout.LayoutParams(iconSide, iconSide));
			addView(image);
			TextView text = new TextView(getContext());
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			textParams.addRule(RelativeLayout.RIGHT_OF, 1);
			text.setLayoutParams(textParams);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextColor(Color.WHITE);
			// viewBean is the bean passed to the latest getAd call.
			text.setText(viewBean.getText());
			addView(text);
		} else {
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			addView(image);
		}
		// The old bitmap is recycled only after the new ImageView has replaced it on screen; the
		// isRecycled check prevents recycling it twice.
		if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
			bannerBitmap.recycle();
		}
		bannerBitmap = bitmap;
		if (listener != null) {
			listener.onDisplay();
		}
		// One display count is sent for each ad built, so every successful refresh adds one.
		sentCountDispaly();
	}

	@Override
	public void destory() {
		// super.destory runs first, so no queued message can rebuild the banner after its bitmap
		// is recycled.
		super.destory();
		removeAllViews();
		if (bannerBitmap != null && !bannerBitmap.isRecycled()) {
			bannerBitmap.recycle();
			bannerBitmap = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Before the first ad is shown viewBean is null and a tap does nothing.
		if (viewBean != null && viewBean.getLink_url() != null) {
			// The click count, the AdViewDB record and the listener all run before enterPage opens
			// the link.
			sentCountOnclicked();
			clickToInsertDB();
			if (listener != null) {
				listener.onClicked();
			}
			Utils.enterPage(viewBean.getLink_url(), context);
		}
	}
}
