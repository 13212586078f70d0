/*
 * Shows image ads in a dialog without a title, on a white root layout with an optional close icon
 * pinned to the top right. The dialog takes a requested width and height and shrinks them
 * proportionally to fit the screen. Callers fill it with addImageView for one view or
 * addImageViews for several; with several, a ViewPager with a page indicator is used. The
 * DialogCallback hears about page 0 when the dialog is attached to its window and about later
 * pages as the pager selects them. It also hears about closing, from either the close icon or the
 * back key.
 */
package com.dorlavan.adsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlavan.adsdk.adimpl.LocalResource;
import com.dorlavan.adsdk.util.DeviceUtil;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

/**
 * class AdDialog 弹出图片广告窗口
 */
public class AdDialog extends Dialog
{
	/**
	 * The requested size, overwritten in the constructor and possibly reduced by setWidthHeight;
	 * fullImage compares the image's aspect ratio against it.
	 */
	private int mWidth = 300;
	private int mHeight = 250;
	/**
	 * Tolerance within which the dialog and image aspect ratios count as equal.
	 */
	private final double MIN_SCALE = 0.0001;
	private boolean mFullscreen ;
	private View mViewClose;
	private RelativeLayout mLayoutRoot;
	private DialogCallback mDialogCallback;
	
	public AdDialog(Context context,DialogCallback delegate,int width,int height)
	{
		super(context,android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		mWidth = width;
		mHeight = height;
		// Passed false, so the window size is set from mWidth and mHeight before any content is
		// added.
		setWidthHeight(context,false);
		mFullscreen = false;
		mDialogCallback = delegate;
		mLayoutRoot = new RelativeLayout(context);
		mLayoutRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mLayoutRoot.setBackgroundColor(Color.WHITE);
		setContentView(mLayoutRoot);
		// The icon may be null; then no close button is added, and the null checks in the add
		// methods skip it.
		mViewClose = ViewUtil.createImgView(LocalResource.getInstance().getCloseIcon(), context, this);
		if(mViewClose != null)
		{
			mViewClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Dismisses first, so the callback runs after the dialog is already closed.
					dismiss();
					invokeDialogViewDidClose();
				}});
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mViewClose.setLayoutParams(lp);
			mLayoutRoot.addView(mViewClose);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The superclass handles the back key, cancelling the dialog when it is cancelable; the
		// callback is then told about the close.
		super.onBackPressed();
		invokeDialogViewDidClose();
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Page 0 is reported here because the pager's listener fires only when the selected page
		// changes, not for the initial page.
		if(mDialogCallback != null)
			mDialogCallback.dialogViewDidShowPage(0);
	}
	
	private void invokeDialogViewDidClose()
	{
		if(mDialogCallback != null)
			mDialogCallback.dialogViewDidClose();
	}
	
	/**
	 * With fullscreen true, only the owner activity is set (context must then be an Activity) and
	 * the window size is left unchanged.
	 */
	private void setWidthHeight(Context context,boolean fullscreen)
	{
		Window window = getWindow();
		if(fullscreen)
		{
			setOwnerActivity((Activity) context);
		}
		else
		{
			float screenWidth = DeviceUtil.getScreenWidth(context);
			float screenHeight = DeviceUtil.getScreenHeight(context);
			// Scales both sides by the smaller screen-to-ad ratio, so the aspect ratio is kept.
			// For example, 300x250 on a 240x400 screen gives min(400/250, 240/300) = 0.8 and a
			// 240x200 window. The compound multiplication truncates back to int.
			if(screenHeight < mHeight || screenWidth < mWidth)
			{
				float ratio = Math.min(screenHeight/mHeight, screenWidth/mWidth);
				mWidth *= ratio;
				mHeight *= ratio;
			}
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = mWidth;
			lp.height = mHeight;
			window.setAttributes(lp);
		}
	}
	
	/**
	 * Switches to FIT_XY only when the image's intrinsic aspect ratio matches the dialog's within
	 * MIN_SCALE, so the stretch cannot distort it. For example, a 600x500 image in a 300x250
	 * dialog (both 1.2) is stretched. Otherwise the scale type is left alone, and an intrinsic
	 * height of 0 skips the check.
	 */
	private void fullImage(ImageView imgview)
	{
		Drawable drawable = imgview.getDrawable();
		double w_img = drawable.getIntrinsicWidth();
		double h_img = drawable.getIntrinsicHeight();
		if(h_img != 0)
		{
			double d_value = (double)mWidth/mHeight - w_img/h_img;
			if(-MIN_SCALE<=d_value&&d_value<=MIN_SCALE)
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
	
	public void addImageView(View imgview)
	{
		// Removes everything, including the close icon, then re-adds the icon last so it is drawn
		// above the full-size image.
		mLayoutRoot.removeAllViews();
		if(imgview != null)
		{
			mLayoutRoot.addView(imgview,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			if(!mFullscreen && ImageView.class.isInstance(imgview))
				fullImage((ImageView)imgview);
		}
		if(mViewClose != null)
			mLayoutRoot.addView(mViewClose);
	}
	
	public void addImageViews(final ArrayList<View> imgviews)
	{
		if(imgviews != null && imgviews.size() > 0)
		{
			if(imgviews.size() == 1)
			{
				addImageView(imgviews.get(0));
			}
			else
			{
				// The order matters: the close icon and indicator are added first, and the pager
				// is then inserted at index 0 so it is drawn underneath both.
				mLayoutRoot.removeAllViews();
				if(mViewClose != null)
					mLayoutRoot.addView(mViewClose);
				final IndicatorView indicator = new IndicatorView(getContext());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				indicator.setLayoutParams(lp);
				mLayoutRoot.addView(indicator);
				indicator.setCount(imgviews.size());
				ViewPager viewpager = new ViewPager(getContext());
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				viewpager.setLayoutParams(lp);
				mLayoutRoot.addView(viewpager,0);
				
				// The pages are the caller's own views, added when the pager asks for them and
				// removed when it discards them. isViewFromObject can compare identity because
				// instantiateItem returns the view itself.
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
						// Pages after the first reach the callback only through this listener.
						indicator.setCurrent(index);
						if(mDialogCallback != null)
							mDialogCallback.dialogViewDidShowPage(index);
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
	 * interface DialogCallback 窗口界面消息回调
	 * 
	 */
	public interface DialogCallback
	{
		/**
		 * @param index 页面索引，从0开始。对于多图类型会有index>0的情形
		 */
		public void dialogViewDidShowPage(int index);
		/**
		 * 弹出窗口关闭事件
		 */
		public void dialogViewDidClose();
	}
}
