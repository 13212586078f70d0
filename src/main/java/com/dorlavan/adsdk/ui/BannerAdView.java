/*
 * A banner ad container that shows one view filling it. For several views it shows a ViewPager
 * with a bottom-centred IndicatorView and reports each selected page to a public AdViewListener.
 * Static helpers compute the size a parent should give the banner, either from a fixed dp size or
 * from the parent's width. Attaching to and detaching from a window are each reported to the
 * listener once per change, tracked in isAttach.
 */
package com.dorlavan.adsdk.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

/**
 * class BannerAdView banner广告展示view，用于广告类型为banner类型，目前支持单图，多图展示
 * 
 */
public class BannerAdView extends RelativeLayout
{
	/**
	 * Public, and read when each event happens, so a listener set after addImageViews still
	 * receives page events.
	 */
	public AdViewListener mListener;//界面事件监听器
	
	/**
	 * class AdSize 广告界面尺寸信息，便于fit不同机型
	 */
	private enum AdSize
	{
		BANNER_WIDTH(320),
		BANNER_HEIGHT(50),
		TEXT_SIZE_TITLE(16),
		TEXT_SIZE_SUB(14),
		PER_TIME(5*1000);
		
		private int value;
		
		private AdSize(int _value)
		{
			value = _value;
		}
	}

	/**
	 * interface AdViewListener 内部事件监听器
	 */
	public interface AdViewListener
	{	
		/**
		 * @param index 页面索引，从0开始。对于多图类型会有index>0的情形
		 */
		public void bannerViewDidShowPage(int index);
		/**
		 * 
		 * @param visibility = true，说明已经添加到Window上，false，移除Window
		 * 
		 */
		public void onBannerViewAttachedToWindow(boolean visibility);

	}
	
	/**
	 * Keeps the same attach or detach from being reported twice in a row.
	 */
	public boolean isAttach = false;
	public BannerAdView(Context context)
	{
		super(context);
	}

	public void clear()
	{	
		removeAllViews();
	}
	
	
	public void addImageViews(final ArrayList<View> imgviews)
	{
		// A null or empty list changes nothing; a single view goes to addImageView, and several
		// replace all children with a pager.
		if(imgviews != null && imgviews.size() > 0)
		{
			if(imgviews.size() == 1)
			{
				addImageView(imgviews.get(0));
			}
			else
			{
				removeAllViews();
				final IndicatorView indicator = new IndicatorView(getContext());
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				indicator.setLayoutParams(lp);
				addView(indicator);
				indicator.setCount(imgviews.size());
				ViewPager viewpager = new ViewPager(getContext());
				lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				viewpager.setLayoutParams(lp);
				// Inserted at index 0 so the indicator added earlier is drawn on top of the pager.
				addView(viewpager,0);
				
				viewpager.setAdapter(new PagerAdapter()
				{
					@Override
					public Object instantiateItem(View container, int position)
					{
						View view = imgviews.get(position);
						((ViewPager)container).addView(view,0);
						return view;
					}
					@Override
					public void destroyItem(View container, int position, Object object)
					{
						((ViewPager)container).removeView((View)object);
					}
					
					@Override
					public boolean isViewFromObject(View view, Object object)
					{
						return view==object;
					}
					
					@Override
					public int getCount()
					{
						return imgviews.size();
					}
				});
				
				viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageSelected(int index)
					{	
						indicator.setCurrent(index);
						if(mListener != null)
							mListener.bannerViewDidShowPage(index);
					}

					@Override
					public void onPageScrollStateChanged(int state)
					{
					}

					@Override
					public void onPageScrolled(int arg0, float arg1,int arg2)
					{
					}
					
				});
			}
		}
	}
	
	/**
	 * Unlike the multi-view path, this does not remove existing children; clear() does that.
	 */
	public void addImageView(View imgview)
	{
		addView(imgview,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 74.6 becomes 75.
	 */
	private int dp2px(int dpValue)
	{
		float px = ViewUtil.dp2px(dpValue, getContext());
		return (int) (px + 0.5f);
	}
	
	public static int measureWidth(ViewGroup parent,boolean fill_parent_width)
	{
		// Uses the parent's current width when filling it, which is 0 if the parent has not been
		// laid out yet; otherwise it converts 320 dp to pixels.
		float px = fill_parent_width?parent.getWidth():ViewUtil.dp2px(AdSize.BANNER_WIDTH.value, parent.getContext());
		return (int) (px + 0.5);
	}
	
	public static int measureHeight(ViewGroup parent)
	{
		float px = ViewUtil.dp2px(AdSize.BANNER_HEIGHT.value, parent.getContext());
		return (int) (px + 0.5);
	}
	

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(!isAttach) 
		{
			isAttach = true;
			if (mListener!=null)
				mListener.onBannerViewAttachedToWindow(true);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(isAttach) 
		{
			isAttach = false;
			if (mListener!=null)
				mListener.onBannerViewAttachedToWindow(false);
		}
	
	}
	
}
