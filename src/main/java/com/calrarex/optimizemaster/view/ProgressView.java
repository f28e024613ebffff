/*
 * Horizontal bar view: onDraw fills a rounded bar whose length is the fraction set through
 * setclipx times the view width, then strokes a green rounded outline around the whole view. The
 * inset between the bar and the outline depends on MainActivity.screendensity.
 */
package com.calrarex.optimizemaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrarex.optimizemaster.MainActivity;

public class ProgressView extends View {
	private float ramAngle;

	private Paint paint = new Paint();
	private int screenx;
	private int screeny;
	private int startx;
	private int starty;
	private int rectheight;
	private int fixmargin = 5;
	private int paintwidth = 3;

	public ProgressView(Context context) {
		super(context);
		init(context);

	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context c) {
		// Densities 1.0 and 0.75 get a 5 px inset; 1.5 and every other value get 10 px.
		if (MainActivity.screendensity == 1.5) {
			fixmargin = 10;
		} else if (MainActivity.screendensity == 1.0) {
			fixmargin = 5;
		} else if (MainActivity.screendensity == 0.75) {
			fixmargin = 5;
		} else {
			fixmargin = 10;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		screenx = getWidth();
		screeny = getHeight();
		rectheight = screeny;

		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL);

		// The bar runs from the inset to inset + fraction × width. With width 300, fraction 0.5
		// and inset 10, the right edge is at 160, since startx and starty stay 0.
		RectF ramretstrf = new RectF(startx + fixmargin, starty + fixmargin,
				startx + fixmargin + (int) (ramAngle * screenx), starty + rectheight
						- fixmargin);

		// The fill sets no color of its own, so it uses whatever color the shared paint holds;
		// after the first draw that is the green set for the outline.
		canvas.drawRoundRect(ramretstrf,5f, 5f,paint);		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintwidth);
		paint.setColor(Color.parseColor("#66bd0b"));
		RectF graystrf = new RectF(startx, starty, screenx, starty + rectheight);
		canvas.drawRoundRect(graystrf,5f, 5f,paint);
		super.onDraw(canvas);
	}

	public void setclipx(float ramAngle) {
		this.ramAngle = ramAngle;
		// postInvalidate queues the redraw on the view's message loop, so setclipx may be called
		// from a worker thread.
		this.postInvalidate();
	}
}
