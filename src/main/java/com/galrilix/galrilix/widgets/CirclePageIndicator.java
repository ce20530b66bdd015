/*
 * Draws one dot per page and follows the current page by registering itself as the pager's page
 * change listener; every callback is also passed on to the listener given to
 * setOnPageChangeListener. setViewPager must come before setCurrentItem, which uses the pager
 * directly. Measuring and drawing both read the page count from the pager's adapter each time, so
 * notifyDataSetChanged after the adapter changes lays the row out again and redraws it.
 */
package com.galrilix.galrilix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a ring per page of its ViewPager, in a centred row, and fills the current page's ring.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 4 dp, e.g. 12 px at density 3.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        // Ring outlines use a 1 dp stroke, while the current page's dot keeps the default fill
        // style.
        mPagePaint.setStyle(Paint.Style.STROKE);
        mPagePaint.setStrokeWidth(density);
        mPagePaint.setColor(Color.GRAY);
        mCurrentPaint.setColor(Color.DKGRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Leaves the previous pager, so its page changes stop moving this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // view must not be null, since the listener is added to it at once.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Setting mCurrentPage here moves the filled dot at once, without waiting for the pager to
        // call onPageSelected.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // requestLayout runs onMeasure again, because the row width depends on the page count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are only passed on; the filled dot jumps at selection rather than sliding
        // with the finger.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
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

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    /**
     * Dots are one radius apart, so a row of n dots is (3n - 1) radii wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are 2 radii wide with 1 radius between them, so n dots take (3n - 1) radii; e.g. 3
        // pages at 12 px give 8 * 12 = 96 px, plus padding and 2 px, and resolveSize then fits
        // this to the parent's spec.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + (3 * getCount() - 1) * mRadius + 2);
        // Tall enough for one dot's diameter plus padding and 2 px.
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0 and nothing is drawn.
        int count = getCount();
        if (count == 0) {
            return;
        }
        float rowWidth = (3 * count - 1) * mRadius;
        // left is the first dot's centre: the row is centred in the padded area, then shifted
        // right by one radius. E.g. width 200, no padding, 3 dots at 12 px: (200 - 96) / 2 + 12 =
        // 64.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Centres are 3 radii apart; continuing the example, 64, 100 and 136, so the row spans
            // 52 to 148.
            canvas.drawCircle(left + 3 * mRadius * i, y, mRadius, mPagePaint);
        }
        // Drawn after every ring, so the filled dot covers the current page's ring.
        canvas.drawCircle(left + 3 * mRadius * mCurrentPage, y, mRadius, mCurrentPaint);
    }

}
