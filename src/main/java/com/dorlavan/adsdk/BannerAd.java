/*
 * A RelativeLayout that sizes itself as a banner strip and fills it with ad images held by an
 * AdController. setAdContext supplies the Activity, app key and ad id; the two-argument
 * constructor calls it with ad id "3". onAttachedToWindow and onLayout both go through
 * showOrLoadAd, which shows ads the controller already holds or starts a load. The controller's
 * callback then shows the ads once their images are ready and forwards show, click and open events
 * to the BannerAdListener. Detaching clears a guard so the next attach repeats this.
 */
package com.dorlavan.adsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.ui.BannerAdView;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

public class BannerAd extends RelativeLayout {
	/**
	 * Size types read by configWH: 320X50 gives a 320dp width, FLEXIBLE the screen's shorter side
	 * in pixels, and FULL_FLEXIBLE MATCH_PARENT; the height is 50dp for all, and any other value
	 * is treated like 320X50.
	 */
	public final static int SIZE_320X50 = 0;
	public final static int SIZE_FLEXIBLE = 1;
	public final static int SIZE_FULL_FLEXIBLE = 2;
	private BannerAdView mAdView;
	private AdController mAdController = new AdController();
	private int mAdSizeType = SIZE_320X50;
	/**
	 * Shorter side of the screen in pixels, measured once in the constructor and used as the width
	 * for SIZE_FLEXIBLE.
	 */
	private int mMinWidth;
	private BannerAdListener mAdListener = null;
	/**
	 * Set once showOrLoadAd has acted for the current attachment and cleared on detach, so later
	 * layout passes do not show or load again.
	 */
	private boolean mBanimation = false;

	/**
	 * setLayoutParams requests another layout and this runs inside onLayout, so the params are
	 * replaced only when width or height differ, which keeps layouts from repeating.
	 */
	private void configWH() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			return;
		}
		int width = (int) ViewUtil.dp2px(320, getContext());
		if (mAdSizeType == SIZE_FLEXIBLE) {
			width = mMinWidth;
		} else if (mAdSizeType == SIZE_FULL_FLEXIBLE) {
			width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		int height = (int) ViewUtil.dp2px(50, getContext());
		if (params.width != width || params.height != height) {
			params.width = width;
			params.height = height;
			setLayoutParams(params);
		}
	}

	/**
	 * 广告结果监听器
	 * 广告运行中出现的事件回调函数
	 * {@link AdListener#onAdvertisementDataDidLoadSuccess()}
	 * {@link AdListener#onAdvertisementDataDidLoadFailure()}
	 * {@link AdListener#onAdvertisementViewDidShow()}
	 * {@link AdListener#onAdvertisementViewDidClick()}
	 * {@link AdListener#onAdvertisementViewWillStartNewIntent()}
	 * @param listener
	 *            广告相关数据载入结果回调
	 */
	public void setAdListener(BannerAdListener listener) {
		mAdListener = listener;
	}

	/**
	 * 指定banner广告的尺寸
	 * 
	 * @param adSizeType
	 *            尺寸类型，取值为 SIZE_ 常量
	 */
	public void setAdSize(int adSizeType) {
		mAdSizeType = adSizeType;
		// Takes effect at once by resizing through configWH.
		configWH();
	}
	
	/**
	 * 销毁广告，通常在退出调用
	 */
	public void destroy(){
		if(mAdController != null){
			mAdController.destroy();
		}
		mAdListener = null;
		mAdController = null;
		mAdView = null;
	}
	

	/**
	 * 设置广告需要的上下文内容，Activity和id
	 * 初始化广告相关参数及上下文
	 * @param key
	 *            应用APPID
	 * @param adid
	 *            广告ID
	 * @param act
	 *            当前Activity
	 */
	public void setAdContext(Activity act,String key, String adid) {
		mAdController.mActivity = act;
		mAdController.mAdid = adid;
		mAdController.mType = AdController.TYPE_APP_BANNER;
		ADSDK.init(act.getApplicationContext(), key);
	}

	public BannerAd(Context context) {
		super(context);
		// These params are replaced right away by configWH with 320dp by 50dp, the default size
		// type.
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// 初始化后默认大小320*50并计算屏幕的最小宽度
		mMinWidth = getMinWidth(context);
		configWH();

		// The load listener is installed here so it is in place before attach or layout can start
		// a load.
		mAdController.mAdLoadListener = createCallBack();

	}

	/**
	 * 初始化广告展示View
	 * 
	 * @param act
	 * @param key
	 */
	public BannerAd(Activity act, String key) {
		this(act.getApplicationContext());
		this.setAdContext(act, key , "3");
	}

	private AdController.AdLoadListener createCallBack(){
		return new AdController.AdLoadListener(){

			@Override
			public void multipleAdDidLoad(ArrayList<PlatformAdInfo> adInfos,boolean hasLoadedImg) {
				// Success is reported only when images were loaded; when they were and the banner
				// has a parent, the views are rebuilt at once with animation.
				if(mAdListener != null){
					if(hasLoadedImg){
						BannerAd.this.mAdListener.onAdvertisementDataDidLoadSuccess();
					}else{
						mAdListener.onAdvertisementDataDidLoadFailure();
					}
				}
				if(hasLoadedImg && BannerAd.this.isShow()){
					showAd(true);
				}
				
			}

			@Override
			public boolean isValidAdInfo(PlatformAdInfo adInfo, boolean hasLoadedImg) {
				// Only clickable ads pass: once images are loaded an ad needs a local image path,
				// and before that an image URL.
				if(adInfo.isValidClicableAd()){
					if(hasLoadedImg && !adInfo.getAdImgPath().isEmpty()){
						return true;
					}
					if(!hasLoadedImg && !adInfo.getAdImgUrl().isEmpty()){
						return true;
					}
				}
				return false;
			}

			@Override
			public void didUploadAdEventId(String uid, int eventId) {
				
				if(mAdListener != null){
					// Event ids without a case here, such as ADVIEW_HIDE, are not forwarded.
					switch(eventId){
					case ADVIEW_SHOW:
						BannerAd.this.mAdListener.onAdvertisementViewDidShow();
						break;
					case ADVIEW_CLICK:
						BannerAd.this.mAdListener.onAdvertisementViewDidClick();
						// 点击后继续通知打开
					case ADVIEW_NEW_INTENT:
						BannerAd.this.mAdListener.onAdvertisementViewWillStartNewIntent();
					}
				}
			}
		};
	}

	/**
	 * 获得屏幕最小边的宽度
	 */
	private static int getMinWidth(Context ct) {
		// The default display's metrics are in pixels and reflect the orientation at the time of
		// the call.
		WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		int height = metric.heightPixels;
		int width = metric.widthPixels;
		return Math.min(width, height);
	}

	private void showOrLoadAd(boolean animation) {
		// Nothing happens while detached or after this has already acted for the current
		// attachment.
		if (!mBanimation && this.isShow()) {
			mBanimation = true;
			if (mAdController.isLoaded()) {
				showAd(animation);
			}else {
				this.mAdController.loadAd();
			}
		}
	}
	
	
	private boolean isShow(){
		// Having a parent counts as showing; visibility is not checked.
		return(this.getParent() != null);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		configWH();
		// showOrLoadAd returns early once mBanimation is set, so whenever this call acts, the flag
		// it passes is true.
		showOrLoadAd(!mBanimation);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mBanimation = false;
	}
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		showOrLoadAd(true);
	}
	
	private void showAd(boolean animation){
		final ArrayList<PlatformAdInfo> adInfos = this.mAdController.mAdInfos;

		// The BannerAdView and its listener are created once; later calls clear it and remove it
		// from this layout first, because a view that still has a parent cannot be added again.
		if (mAdView == null) {
			mAdView = new BannerAdView(getContext());
			mAdView.mListener = new BannerAdView.AdViewListener() {
				@Override
				public void onBannerViewAttachedToWindow(boolean didShow) {
					if (didShow) {
						// 重新打开相应BANNER，上传展现事件
						mAdController.invokeAdEventIds(mAdController.mAdInfos,
								AdController.AdLoadListener.ADVIEW_SHOW);
					} else {
						// 如果隐藏BANNER 上传消失im
						mAdController.invokeAdEventIds(mAdController.mAdInfos,
								AdController.AdLoadListener.ADVIEW_HIDE);
						// After hiding, a new load starts so fresh ads are ready for the next
						// show.
						mAdController.loadAd();

					}
				}

				@Override
				public void bannerViewDidShowPage(int page) {
					// Pages past the end of the list are ignored; e.g. page 2 with two ads reports
					// nothing.
					if (page < adInfos.size()) {
						PlatformAdInfo adInfoTmp = adInfos.get(page);
						mAdController.invokeAdEventId(adInfoTmp, AdController.AdLoadListener.ADVIEW_SHOW);
					}
				}
			};
		} else {
			mAdView.clear();
			this.removeView(mAdView);
		}
		ArrayList<View> allViews = new ArrayList<View>();

		ImageView.ScaleType imgScale = ImageView.ScaleType.FIT_CENTER;

		for (final PlatformAdInfo adInfo : adInfos) {
			// 创建ImageView
			View imgv = ViewUtil.createImgView(adInfo.getAdImgPath(),
					mAdController.mActivity, this);
			// Ads whose image view cannot be created are left out of the banner.
			if (imgv == null) {
				continue;
			}
			imgv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdController.onAdClick(adInfo, true);
				}
			});

			ViewUtil.setScaleType(imgv, imgScale);
			allViews.add(imgv);
		}

		this.mAdView.setBackgroundColor(Color.TRANSPARENT);
		// The ad strip is 300dp by 50dp, centred horizontally at the top of the banner's 50dp
		// height.
		RelativeLayout.LayoutParams layoutBanner = new RelativeLayout.LayoutParams(
				(int) ViewUtil.dp2px(300, this.mAdController.mActivity),
				(int) ViewUtil.dp2px(50, this.mAdController.mActivity));
		layoutBanner.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mAdView.addImageViews(allViews);
		this.addView(mAdView, layoutBanner);
		if (animation) {
			animate(2);
		}
	}

	@SuppressLint("NewApi")
	private void animate(int direction) {
	}
	
	public interface BannerAdListener extends AdListener{
		
	}
}
