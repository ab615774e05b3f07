/*
 * Measures its width from the page count, line length and gap, and its height from the stroke
 * width; onDraw repeats the same width arithmetic to centre the row of lines. The current page is
 * read from the pager once in setViewPager, then tracked through onPageSelected, which is why the
 * indicator takes the pager's listener slot.
 */
package com.zalnorex.android.views.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one short line per page of the pager it is given, side by side and centred, with the
 * current page's line in the selected colour. It takes over the pager's page change listener and
 * forwards every callback to the listener set on it.
 */
public class LinePageIndicator extends View implements PageIndicator {
	/**
	 * Two paints, so the selected and unselected lines can differ in colour; setStrokeWidth keeps
	 * their thickness equal.
	 */
	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the line drawn with the selected paint; a value outside 0 to count-1 leaves every
	 * line unselected.
	 */
	private int mCurrentPage;
	private float mLineWidth;
	private float mGapWidth;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectedColor(int selectedColor) {
		mPaintSelected.setColor(selectedColor);
		invalidate();
	}

	public void setUnselectedColor(int unselectedColor) {
		mPaintUnselected.setColor(unselectedColor);
		invalidate();
	}

	/**
	 * Length of each page's line, in pixels.
	 */
	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
		// The line length changes the measured width, so a layout pass is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * Thickness of the lines, in pixels.
	 */
	public void setStrokeWidth(float strokeWidth) {
		mPaintSelected.setStrokeWidth(strokeWidth);
		mPaintUnselected.setStrokeWidth(strokeWidth);
		// Height is measured from the selected paint's stroke width.
		requestLayout();
		invalidate();
	}

	/**
	 * Space between two lines, in pixels.
	 */
	public void setGapWidth(float gapWidth) {
		mGapWidth = gapWidth;
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Replaces any listener already on the pager, so others must register through
		// setOnPageChangeListener on this view.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getPageCount() {
		// No pager or no adapter counts as zero pages: nothing is drawn and only padding is
		// measured.
		return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getPageCount();
		if (count == 0) {
			return;
		}
		final float lineAndGap = mLineWidth + mGapWidth;
		// Span of count lines with count-1 gaps, e.g. 3 pages of 10px lines and 5px gaps: 3*15-5 =
		// 40.
		final float indicatorWidth = count * lineAndGap - mGapWidth;
		// Centres that span in the padded width, e.g. 100px wide with no padding: (100-40)/2 = 30,
		// so lines start at 30, 45 and 60.
		final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - indicatorWidth) / 2.0f;
		final float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f;
		for (int i = 0; i < count; i++) {
			final float start = left + i * lineAndGap;
			canvas.drawLine(start, y, start + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getPageCount();
		// Same span as in onDraw; zero pages gives just the padding.
		final float width = getPaddingLeft() + getPaddingRight() + (count == 0 ? 0 : count * mLineWidth + (count - 1) * mGapWidth);
		final float height = getPaddingTop() + getPaddingBottom() + mPaintSelected.getStrokeWidth();
		// resolveSize keeps to the parent's constraint, taking an exact size or capping at an
		// at-most limit.
		setMeasuredDimension(resolveSize((int) Math.ceil(width), widthMeasureSpec),
				resolveSize((int) Math.ceil(height), heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only selection moves the highlight; scroll offsets are passed on but do not move the
		// lines.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
