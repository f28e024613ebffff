/*
 * Shows one ad bitmap in a title-less dialog with a transparent background, in one of two layouts
 * chosen by type. In onCreate the screen and popup sizes are computed first, because the view
 * builders and window sizing read those fields. Type 1 sizes the window to the bitmap scaled to
 * screen width. Type 2 uses a fixed dp-based box that depends on orientation. The close button
 * dismisses the dialog, while tapping the image sends the link to the handler and then opens it.
 */
package com.nordetix.adview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordetix.adview.constants.Constant;
import com.nordetix.adview.util.Utils;

import java.io.InputStream;

public class AdDialog extends Dialog implements View.OnClickListener {
	private ImageView closeBtn;
	/**
	 * Placeholder only; onCreate replaces it with 40dp in pixels before any close button is built.
	 */
	private int closeSide = 1;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private int popWidth = 0;
	private int popHeight = 0;
	private int popImageWidth = 0;
	private int popImageHeigth = 0;
	
	private Context context = null;
	private DisplayMetrics dm = null;
	private Bitmap bitmap = null;
	private Window window = null;
	private String lint_url = null;
	private ImageView image = null;
	private float mScale = 1.0f;
	private int type = 0;
	
	private final Handler handler;
	
	public AdDialog(Context context, Bitmap bitmap, String lint_url, int type, Handler handler) {
		super(context);
		this.context = context;
		this.bitmap = bitmap;
		this.type = type;
		this.lint_url = lint_url;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		// Must run before setContentView below, because Android rejects window feature requests
		// once content is set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		//设置背景透明。
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dm = new DisplayMetrics();
		// Replaces the object allocated on the line above with the resources' own metrics.
		dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		//转换单位,dp到px
		mScale = getContext().getResources().getDisplayMetrics().density;
		// Converts 40dp to pixels with rounding, e.g. density 2.0 gives (int)(80 + 0.5) = 80 px.
		closeSide = (int)(40 * mScale + 0.5f);
		
		//横竖屏使用不同尺寸
		if(isVertical_Horizontal()){
			popWidth = (int)(260 * mScale + 0.5f);
			popHeight = (int)(400 * mScale + 0.5f);
			// The margins are raw pixels, not scaled by density: at density 2.0 the popup is
			// 520x800 and the image 480x770.
			popImageWidth = popWidth - 40;
			popImageHeigth = popHeight - 30;
		}else{
			// At density 2.0 the landscape popup is 800x480 and the image 770x460.
			popWidth = (int)(400 * mScale + 0.5f);
			popHeight = (int)(240 * mScale + 0.5f);
			popImageWidth = popWidth - 30;
			popImageHeigth = popHeight - 20;
		}
		
		// Any type other than 1 or 2 sets no content view and leaves the window attributes
		// unchanged.
		if(type == 1){
			setContentView(getIconPopContentView());
			initIconPopView();
		}else if(type == 2){
			setContentView(getPopupView());
			initPopView();
		}
	}
	
	private void initIconPopView(){
		/**设置dialog的宽高等属性*/
		int width = getMatrixBitmap(bitmap).getWidth();
		int height = getMatrixBitmap(bitmap).getHeight();
		
		WindowManager.LayoutParams layout = this.getWindow().getAttributes();
		layout.width = width;
		layout.height = height;

		layout.gravity = Gravity.CENTER;//屏幕居中
		
		// Relies on the window field assigned in onCreate, so these init methods work only after
		// that assignment.
		window.setAttributes(layout);
	}
	
	private void initPopView(){
		WindowManager.LayoutParams layout = this.getWindow().getAttributes();
		layout.width = popWidth;
		layout.height = popHeight;

		layout.gravity = Gravity.CENTER;//屏幕居中
		
		window.setAttributes(layout);
	}
	
	//弹出窗
	public View getPopupView(){
		RelativeLayout layout =new RelativeLayout(context);
		// Fixed-size box: the image is centered inside it, and the close button is pinned to the
		// top-right corner, where it overlaps the image margin.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(popWidth, popHeight);
		layout.setLayoutParams(layoutParams);
		
		image = new ImageView(context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(popImageWidth, popImageHeigth);
		imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		image.setLayoutParams(imageLayoutParams);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);
		layout.addView(image);
		
		closeBtn = new ImageView(context);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSide, closeSide);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtn.setLayoutParams(closeLayoutParams);
		closeBtn.setImageBitmap(getImageFromAssetFile("close_btn.png"));
		closeBtn.setOnClickListener(this);
		layout.addView(closeBtn);
		
		return layout;
	}
	
	//图标弹出窗
	public View getIconPopContentView(){
		RelativeLayout layout =new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		
		// The background image is loaded the same way as the close icon, through the class's
		// resource lookup.
		layout.setBackgroundDrawable(new BitmapDrawable(getImageFromAssetFile("dialog_v_bg.png")));
		
		image = new ImageView(context);
		image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);
		layout.addView(image);
		
		closeBtn = new ImageView(context);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSide, closeSide);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtn.setLayoutParams(closeLayoutParams);
		closeBtn.setImageBitmap(getImageFromAssetFile("close_btn.png"));
		closeBtn.setOnClickListener(this);
		layout.addView(closeBtn);
		
		return layout;
	}
	public Bitmap getMatrixBitmap(Bitmap imageBitMap){
		// Uses one factor for both axes so the aspect ratio is kept and the width becomes
		// screenWidth; for example, 360 px at 720 px width gives a factor of 2.0.
		float scaleWidth=(float)screenWidth/imageBitMap.getWidth();
		Matrix m=new Matrix();
    	m.postScale(scaleWidth,scaleWidth);
    	return Bitmap.createBitmap(
    			imageBitMap, 
    			0, 0, imageBitMap.getWidth(), imageBitMap.getHeight(), m, true);
    		}
	 
	 protected boolean  isVertical_Horizontal() {
	     return  screenHeight > screenWidth;
	     }
	 
	private Bitmap getImageFromAssetFile(String fileName)
	{
		Bitmap image = null;
		try
		{
			// A relative name resolves against this class's package. If the resource is missing,
			// decoding yields no bitmap, the close call throws, and the caught exception is
			// printed, so the method returns null.
			InputStream is = this.getClass().getResourceAsStream(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}
	 
	@Override
	public void onClick(View v) {
		// Only the close button dismisses the dialog; tapping the image leaves it showing.
		if(v == closeBtn){
			dismiss();
		}else if(v == image){
			// A handlerPopOnclick message carries the link URL to the handler before the page is opened.
			handler.obtainMessage(Constant.handlerPopOnclick, lint_url).sendToTarget();
			Utils.enterPage(lint_url, context);
		}
	}
}
