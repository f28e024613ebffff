/*
 * Custom view that draws a ring gauge: the outer bitmap stretched over the view, a green arc on
 * top of it, the inner bitmap over that, and optional centered text. setPercent stores the arc's
 * sweep and invalidates, while setText only stores the text, which appears on the next redraw. The
 * view is always square, with its side taken from an exact width spec or otherwise from the outer
 * bitmap's width. One Paint is shared by all drawing steps, so the arc and text steps each set
 * their own style before drawing.
 */
package com.calrarex.optimizemaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrarex.optimizemaster.R;
import com.calrarex.optimizemaster.SystemOptimizeActivity;

public class CirclePersentView extends View {

	public CirclePersentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirclePersentView(Context context) {
		super(context);
		init();

	}

	public static final int TYPE_SDCARD = 2;

	private Bitmap mCircleIn;
	private Bitmap mCircleOut;

	private String mText;
	private int mTextColor;
	private int mTextSize;
	private float percent;
	private Paint mPaint;
	private float fontHeight;
	private int screenWidth;
	private RectF mCanvasRect;

	public void setText(String t) {
		mText = t;

	}

	private void init() {
		initBitmap();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mTextSize = getResources()
				.getDimensionPixelSize(R.dimen.circle_text);
		mTextColor = getResources().getColor(R.color.circle_text_centre);
		mPaint.setTextSize(mTextSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		fontHeight = fm.bottom - fm.top;
		// Read once at construction from SystemOptimizeActivity's static field; drawArc uses it to
		// choose the stroke thickness.
		screenWidth = SystemOptimizeActivity.SCREEN_WIDTH;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are taken from the measured size on the first draw only and are reused for
		// both bitmaps afterwards.
		if (mCanvasRect == null) {
			mCanvasRect = new RectF(0, 0, this.getMeasuredWidth(),
					this.getMeasuredHeight());
		}
		drawBitmap(canvas);
		if (mText != null) {
			drawText(canvas);
		}
	}

	private void drawText(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(0.5f);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The text is centered horizontally at half the width, and its baseline sits a quarter of
		// the font height below the middle to pull the glyphs toward the vertical center; a height
		// of 200 with fontHeight 40 puts the baseline at y 110.
		canvas.drawText(mText, getMeasuredWidth() / 2, getMeasuredHeight() / 2
				+ fontHeight / 4, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = measureWidth(widthMeasureSpec);
		// Height copies width, which keeps the circle bitmaps from being squashed.
		int heightSize = widthSize;
		setMeasuredDimension(widthSize, heightSize);
	}

	private int measureWidth(int measureSpec) {
		int preferred = mCircleOut.getWidth();
		return getMeasuredSize(preferred, measureSpec);
	}

	/**
	 * Only an EXACTLY spec uses the given size; AT_MOST and UNSPECIFIED both return the preferred
	 * value.
	 */
	private int getMeasuredSize(int preferred, int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = preferred;
		switch (specMode) {
		case MeasureSpec.AT_MOST:
			result = preferred;
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		default:
			break;
		}
		return result;
	}

	private int getProgressColor() {
		return getResources().getColor(R.color.grid_green);
	}

	private void drawArc(Canvas canvas) {
		int startArc = 270;
		// The stroke is a width/11 band, or width/8 when the static screen width is 360. With
		// width 330 and num 11 the stroke is 30 px, and the 33 px border puts the oval at 33..297.
		int num=11;
		if(screenWidth==360)
			num=8;
		mPaint.setStyle(Paint.Style.STROKE);
		int withSize = this.getMeasuredWidth()/num;
		mPaint.setStrokeWidth(withSize);
		int border=this.getMeasuredWidth()/10;
		RectF oval = new RectF(border,border,this.getMeasuredWidth()-border,this.getMeasuredHeight()-border);
		// percent is passed unchanged as the sweep angle in degrees, starting from the top (270),
		// so setPercent(90) draws a quarter ring clockwise.
		canvas.drawArc(oval, startArc, percent, false, mPaint);
	}

	public void setPercent(float p) {
		this.percent = p;
		invalidate();
	}

	private void initBitmap() {
		if (mCircleIn == null || mCircleIn.isRecycled()) {
			mCircleIn = BitmapFactory.decodeResource(getResources(),
					R.drawable.circle_in);
		}
		if (mCircleOut == null || mCircleOut.isRecycled()) {
			mCircleOut = BitmapFactory.decodeResource(getResources(),
					R.drawable.circle_out);
		}
	}

	private void drawBitmap(Canvas canvas) {
		// Decodes the bitmaps again if they are missing or were recycled since init.
		initBitmap();
		canvas.drawBitmap(mCircleOut, null, mCanvasRect, mPaint);
		mPaint.setColor(getProgressColor());
		drawArc(canvas);
		canvas.drawBitmap(mCircleIn, null, mCanvasRect, mPaint);

	}
}
