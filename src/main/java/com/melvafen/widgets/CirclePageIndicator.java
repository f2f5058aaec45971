/*
 * The number of dots is read from the pager's adapter on each draw, while the filled dot comes
 * only from setCurrentItem, because the view does not follow the pager. Each setter redraws the
 * view.
 */
package com.melvafen.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled. The pager's owner reports page
 * changes through setCurrentItem.
 */
public class CirclePageIndicator extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		invalidate();
	}

	public void setCurrentItem(int item) {
		mCurrentPage = item;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no pager or adapter the count is 0 and nothing is drawn.
		int count = (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float radius = 4 * getResources().getDisplayMetrics().density;
		float gap = 4 * radius;
		// With density 2 the radius is 8 px and the gap is 32 px; for 3 pages on a 200 px width, x
		// = (200 - 64) / 2 = 68, so the centres are 68, 100 and 132.
		float x = (getWidth() - gap * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * gap, y, radius, mPaint);
		}
	}
}
