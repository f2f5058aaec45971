package com.melvafen.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle in the background colour with a pie of the given percentage (0-100) in the given
 * colour drawn over it, clockwise from the top.
 */
public class PercentView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private int mColor, mBgColor;
	private float mPercentage;

	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColort(int color) {
		mColor = color;
		invalidate();
	}

	public void setBgColort(int color) {
		mBgColor = color;
		invalidate();
	}

	public void setPercentage(float percentage) {
		mPercentage = percentage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		mPaint.setColor(mBgColor);
		canvas.drawOval(mRect, mPaint);
		mPaint.setColor(mColor);
		canvas.drawArc(mRect, -90, 360 * Math.max(0, Math.min(100, mPercentage)) / 100, true, mPaint);
	}
}
