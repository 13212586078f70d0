/*
 * Draws a row of page dots, one per page, with the current one highlighted. It uses two bitmaps
 * when both load and plain filled circles otherwise. setCount and setCurrent change the state, and
 * onMeasure sizes the view to fit the row plus vertical padding.
 */
package com.dorlavan.adsdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.dorlavan.adsdk.util.ResourceUtil;
import com.dorlavan.adsdk.util.ViewUtil;

/**
 * class IndicatorView 指示器类，用于dialog view多图滑动指示器
 */
public class IndicatorView extends View
{
	private Bitmap mIndicatorNormal = null;
	private Bitmap mIndicatorSelected = null;
	
	private Paint mPaintSelected = null;
	private Paint mPaintNormal = null;
	
	private int mCount = 0;
	private int mCurrentIndex = 0;
	
	private Rect mRect;
	private Rect mRectIndicator;
	private int mIndicatorSize;
	private int mMargin;
	private int mTop;
	
	public IndicatorView(Context context)
	{
		super(context);
		init(context);
	}
	
	public void setCount(int count)
	{
		// Negative counts become 0; the parent is asked to lay out again because the measured
		// width depends on the count.
		mCount = Math.max(0, count);
		ViewParent vp = getParent();
		if(vp != null)
			vp.requestLayout();
	}
	
	public void setCurrent(int index)
	{
		// Clamps the index into 0..count-1; with 3 pages an index of 5 becomes 2, and with 0 pages
		// it becomes 0. Only a redraw is needed because the size does not change.
		if(index >= mCount)
			index = mCount-1;
		mCurrentIndex = Math.max(0,index);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Reset on every draw because the loops below move the rectangle right by one slot per
		// dot.
		mRectIndicator.set(0, mTop, mIndicatorSize, mIndicatorSize+mTop);
		if(mIndicatorNormal != null && mIndicatorSelected != null)
		{
			Bitmap bmp = null;
			for(int i=0;i<mCount;i++)
			{
				bmp = (mCurrentIndex==i)?mIndicatorSelected:mIndicatorNormal;
				// The whole bitmap, described by mRect, is scaled into the mIndicatorSize square.
				canvas.drawBitmap(bmp, mRect, mRectIndicator, null);
				mRectIndicator.offset(mIndicatorSize+mMargin, 0);
			}
		}
		else
		{
			for(int i=0;i<mCount;i++)
			{
				canvas.drawCircle(mRectIndicator.centerX(), mRectIndicator.centerY(), mIndicatorSize/2, (mCurrentIndex==i)?mPaintSelected:mPaintNormal);
				mRectIndicator.offset(mIndicatorSize+mMargin, 0);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Width is count slots of size plus margin, minus the trailing margin; height adds mTop
		// above and below the dot. With sizes of 12, 34 and 30 px, 3 dots give 46*3-34 = 104 wide
		// and 72 high.
		setMeasuredDimension(measureSize(widthMeasureSpec, (mIndicatorSize+mMargin)*mCount-mMargin), measureSize(heightMeasureSpec,mIndicatorSize+mTop*2));
	}
	
	/**
	 * EXACTLY takes the parent's size, AT_MOST caps the preferred size by it, and any other mode
	 * takes the preferred size.
	 */
	private int measureSize(int measureSpec,int defaultSize)
	{
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int ret = 0;
		switch (mode)
		{
			case MeasureSpec.EXACTLY:
				ret = size;
				break;
			case MeasureSpec.AT_MOST:
				ret = Math.min(defaultSize, size);
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				ret = defaultSize;
				break;
		}
		return ret;
	}
	
	/*初始化*/
	private void init(Context context)
	{
		mIndicatorNormal = ResourceUtil.loadImg("pageIndicatorNormal",this,getResources());
		mIndicatorSelected = ResourceUtil.loadImg("pageIndicatorSelected",this,getResources());
		mIndicatorSize = (int) ViewUtil.dp2px(12, context);
		mMargin = (int) ViewUtil.dp2px(34, context);
		mTop = (int) ViewUtil.dp2px(30, context);
		mRectIndicator = new Rect(0,mTop,mIndicatorSize,mIndicatorSize+mTop);
		// The paints are created only when either bitmap is missing, which is exactly when onDraw
		// draws circles.
		if(mIndicatorNormal != null && mIndicatorSelected != null)
		{
			mRect = new Rect(0,0,mIndicatorNormal.getWidth(),mIndicatorNormal.getHeight());
		}
		else
		{
			mRect = new Rect(0,0,mIndicatorSize,mIndicatorSize);
			mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintSelected.setStyle(Paint.Style.FILL);
			mPaintSelected.setColor(Color.parseColor("#333333"));
			
			mPaintNormal  = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaintNormal.setStyle(Paint.Style.FILL);
			mPaintNormal.setColor(Color.parseColor("#dbdbdb"));
		}
	}
}
