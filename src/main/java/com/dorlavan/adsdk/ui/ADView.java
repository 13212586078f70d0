/*
 * Builds an in-app browser panel with a WebView above a 1dp divider and a bottom toolbar of five
 * image buttons: back, forward, reload, open externally and close. The constructor starts loading
 * the given URL and installs a WebViewClient that keeps link navigation inside this WebView. After
 * each page finishes loading, the back and forward buttons are updated from the WebView history
 * and the WebLoadListener is notified. Only the first finished load is flagged as first. Toolbar
 * clicks come back through onClick, which dispatches on button identity to the protected action
 * methods.
 */
package com.dorlavan.adsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.ResourceUtil;
import com.dorlavan.adsdk.util.ViewUtil;

/**
 * class ADView 轻应用内置浏览器类
 */
public class ADView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Used to start the external-view intent and, in close(), cast to Activity.
	 */
	private Context mContext;
	private WebView mWebView;
	private WebLoadListener mWebLoadListener;
	/**
	 * True until the first onPageFinished has been reported, then false for every later load.
	 */
	private boolean isFirstTime = true;
	private LinearLayout mContent;
	
	private ImageButton mBtnBack;
	private ImageButton mBtnForward;
	private ImageButton mBtnReload;
	private ImageButton mBtnBrowser;
	private ImageButton mButtonClose;
	
	public ADView(Context context,String url,WebLoadListener delegate)
	{
		super(context);
		mContext = context;
		mWebLoadListener = delegate;
		setOrientation(VERTICAL);
		
		mWebView = new WebView(context); 
		isFirstTime = true;
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(getWebViewClient());
		
		// Height 0 with weight 1 gives the WebView all vertical space left over after the divider
		// and the toolbar are measured.
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT,0,1));
		
		View borderView = new View(context);
		borderView.setBackgroundColor(Color.parseColor("#ececec"));
		addView(borderView,android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int)ViewUtil.dp2px(1.0f,context));
		
		mContent = new LinearLayout(context);
		// When this image cannot be turned into a drawable, the toolbar gets a plain white
		// background instead.
		Drawable drawable = getDrawable("appx_bg.9");
		if(drawable == null)
		{
			mContent.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		else
		{
			mContent.setBackgroundDrawable(drawable);
		}
		mContent.setOrientation(HORIZONTAL);
		
		// Creates the buttons before mContent is added; onPageFinished later reads mBtnBack and
		// mBtnForward.
		init(context);
		
		addView(mContent,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}
	
	private void init(Context context)
	{
		// Each button gets weight 1 in the horizontal row, so the five share the toolbar width
		// equally; back and forward start disabled because there is no history yet.
		mBtnBack = new ImageButton(context);
		mBtnBack.setBackgroundColor(Color.TRANSPARENT);
		mBtnBack.setEnabled(false);
		mBtnBack.setOnClickListener(this);
		mBtnBack.setImageDrawable(getDrawable("appx_pre_off","appx_pre_on","appx_pre"));
		mContent.addView(mBtnBack,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
		
		mBtnForward = new ImageButton(context);
		mBtnForward.setEnabled(false);
		mBtnForward.setBackgroundColor(Color.TRANSPARENT);
		mBtnForward.setOnClickListener(this);
		mBtnForward.setImageDrawable(getDrawable("appx_next_off","appx_next_on","appx_next"));
		mContent.addView(mBtnForward,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
		
		mBtnReload = new ImageButton(context);
		mBtnReload.setOnClickListener(this);
		mBtnReload.setBackgroundColor(Color.TRANSPARENT);
		mBtnReload.setImageDrawable(getDrawable(null,"appx_refresh_on","appx_refresh"));
		mContent.addView(mBtnReload,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));

		mBtnBrowser = new ImageButton(context);
		mBtnBrowser.setOnClickListener(this);
		mBtnBrowser.setBackgroundColor(Color.TRANSPARENT);
		mBtnBrowser.setImageDrawable(getDrawable(null,"appx_out_on","appx_out"));
		mContent.addView(mBtnBrowser,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));

		mButtonClose = new ImageButton(context);
		mButtonClose.setOnClickListener(this);
		mButtonClose.setBackgroundColor(Color.TRANSPARENT);
		mButtonClose.setImageDrawable(getDrawable(null,"appx_exit_on","appx_exit"));
		mContent.addView(mButtonClose,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1));
	}
	
	/**
	 * A StateListDrawable uses the first entry that matches, in the order added: disabled, then
	 * any unpressed state, then pressed and enabled. The disabled entry must come before the
	 * unpressed one, or a disabled button would match unpressed and show the normal image. When
	 * imageName_off is null there is no disabled entry, so such a button shows the normal image
	 * even when disabled.
	 */
	private StateListDrawable getDrawable(String imageName_off,String imageName_on,String imageName_normal)
	{
		StateListDrawable statelistDrawable = new StateListDrawable();
		if(imageName_off != null)
			statelistDrawable.addState(new int[]{-android.R.attr.state_enabled}, new BitmapDrawable(getResources(), ResourceUtil.loadImg(imageName_off,this,getResources())));
		statelistDrawable.addState(new int[]{-android.R.attr.state_pressed}, new BitmapDrawable(getResources(), ResourceUtil.loadImg(imageName_normal,this,getResources())));
		statelistDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled}, new BitmapDrawable(getResources(), ResourceUtil.loadImg(imageName_on,this,getResources())));
		return statelistDrawable;
	}
	
	/**
	 * Loads one named image and wraps it through ViewUtil; the constructor treats a null result as
	 * a missing image.
	 */
	private Drawable getDrawable(String imgName)
	{
		Resources res = getResources();
		Bitmap bmp = ResourceUtil.loadImg(imgName,this,res);
		return ViewUtil.getDrawable(bmp, res);
	}
	
	private WebViewClient getWebViewClient()
	{
		return new WebViewClient()
		{
			// Loads every followed link in this same WebView and returns true, so the URL is not
			// handed to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				LogUtil.d("innerbrower executeThread to load url:"+url);
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Re-evaluated after every page load, so the toolbar follows the current history,
				// including after goBack or goForward.
				mBtnBack.setEnabled(view.canGoBack());
				mBtnForward.setEnabled(view.canGoForward());
				if(mWebLoadListener != null)
				{
					mWebLoadListener.onLoadFinish(url,isFirstTime);
				}
				// Cleared only after the listener call, so the first finished load is reported
				// with true and every later one with false.
				if(isFirstTime)
					isFirstTime = false;
			}
		};
	}
	
	public WebView getWebView()
	{
		return mWebView;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Compares by reference against the five buttons; any other view is ignored.
		if(v == mBtnBack)
			goBack(v);
		else if(v == mBtnForward)
			goForward(v);
		else if(v == mBtnReload)
			reload(v);
		else if(v == mBtnBrowser)
			startBrowser(v);
		else if(v == mButtonClose)
			close(v);
	}
	
	protected void goBack(View v)
	{
		if(mWebView.canGoBack())
			mWebView.goBack();
	}
	
	protected void goForward(View v) 
	{
		if(mWebView.canGoForward())
			mWebView.goForward();
	}
	
	protected void reload(View v)
	{
		mWebView.reload();
	}
	
	/**
	 * Opens the page currently shown in an external app through an ACTION_VIEW intent; does
	 * nothing while no page has an address yet.
	 */
	protected void startBrowser(View v)
	{
		if (mWebView.getUrl() == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(mWebView.getUrl()));
		mContext.startActivity(intent);
	}
	
	/**
	 * Requires the constructor's context to be an Activity; any other Context makes this cast
	 * throw ClassCastException.
	 */
	protected void close(View v)
	{
		((Activity) mContext).finish();
	}
	
	/**
	 * interface WebLoadListener webview加载进度监听器
	 */
	public interface WebLoadListener
	{
		/**
		 * 加载完成事件
		 * @param url 加载的url地址
		 * @param isFirstTime 标记是否是第一次加载，第一次加载时可以通过该参数隐藏loadingacitivity
		 */
		public void onLoadFinish(String url,boolean isFirstTime);
	}
}
