/*
 * Shows loaded ad images in a dialog over the Activity passed to the constructor, which also
 * initialises the SDK and sets ad id "2". loadAd asks the AdController to fetch ads; its callback
 * reports success or failure to the InterstitialAdListener and forwards click, hide and open
 * events. showAd builds a clickable image view for each ad that yields one, sizes the dialog from
 * the largest image and reports each page shown. Closing the dialog reports a hide for every ad
 * and starts loading the next set.
 */
package com.dorlavan.adsdk;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.ui.AdDialog;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

public class InterstitialAd {

	private InterstitialAdListener mAdListener = null;
	private AdController mAdController = new AdController();

	/**
	 * @param listener
	 *            广告结果回调接口,包含载入广告的数据和向用户方式的广告结果，用户可重写对应的函数完成自己的业务逻辑 {@link InterstitialAdListener}
	 */
	public void setAdListener(InterstitialAdListener listener) {
		mAdListener = listener;
	}

	public boolean isLoaded() {
		return mAdController.isLoaded();
	}

	/**
	 * 请求广告数据
	 */
	public void loadAd() {
		mAdController.loadAd();
	}

	/**
	 * 显示广告
	 * 
	 * @return true时广告显示成功,false时广告显示失败请等待AdListener/InterstitialAdListener
	 *         回调
	 */
	public boolean showAd() {
		// Returns false when nothing is loaded; it does not start a load itself.
		if (!isLoaded()) {
			return false;
		}

		// 如果已经载入
		final ArrayList<PlatformAdInfo> adInfos = mAdController.mAdInfos;

		ArrayList<View> allViews = new ArrayList<View>();
		ImageView.ScaleType imgScale = ImageView.ScaleType.FIT_CENTER;
		// The dialog size is the largest width and the largest height over all ads in dp, counting
		// ads whose view fails too; e.g. images of 300x250 and 320x480 give 320 by 480 dp,
		// converted to pixels below.
		int maxWidth = 0;
		int maxHeight = 0;
		for (final PlatformAdInfo adInfo : adInfos) {
			// 创建ImageView
			maxWidth = Math.max(maxWidth, adInfo.getImageWidth());
			maxHeight = Math.max(maxHeight, adInfo.getImageHeight());
			View imgv = ViewUtil.createImgView(adInfo.getAdImgPath(),
					mAdController.mActivity, this);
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

		AdDialog adDialog = new AdDialog(mAdController.mActivity,
				new AdDialog.DialogCallback() {
					@Override
					public void dialogViewDidClose() {
						mAdController.invokeAdEventIds(adInfos,
								AdController.AdLoadListener.ADVIEW_HIDE);
						mAdController.loadAd(); // 预加载下一张图片
					}

					@Override
					public void dialogViewDidShowPage(int page) {
						// Pages past the end of the list are ignored.
						if (page < adInfos.size()) {
							PlatformAdInfo adInfoTmp = adInfos.get(page);
							mAdController.invokeAdEventId(adInfoTmp,
									AdController.AdLoadListener.ADVIEW_SHOW);
						}
					}
				}, (int) ViewUtil.dp2px(maxWidth, mAdController.mActivity),
				(int) ViewUtil.dp2px(maxHeight, mAdController.mActivity));

		adDialog.addImageViews(allViews);
		adDialog.show();
		if (mAdListener != null) {
			// The show callback is raised here, right after the dialog opens, not from
			// didUploadAdEventId, which has no ADVIEW_SHOW case.
			mAdListener.onAdvertisementViewDidShow();
		}
		return true;
	}

	public InterstitialAd(Activity activity, String key) {
		ADSDK.init(activity.getApplicationContext(),key);
		mAdController.mType = AdController.TYPE_INTERSTITIAL;
		mAdController.mActivity = activity;
		mAdController.mAdid = "2";
		mAdController.mAdLoadListener = new AdController.AdLoadListener() {

			@Override
			public void multipleAdDidLoad(ArrayList<PlatformAdInfo> adInfos,boolean hasLoadedImg) {
				if (mAdListener != null) {
					if (hasLoadedImg) {
						InterstitialAd.this.mAdListener.onAdvertisementDataDidLoadSuccess();
					} else {
						mAdListener.onAdvertisementDataDidLoadFailure();
					}
				}

			}

			@Override
			public boolean isValidAdInfo(PlatformAdInfo adInfo,
					boolean hasLoadedImg) {
				if (adInfo.isValidClicableAd()) {
					if (hasLoadedImg && !adInfo.getAdImgPath().isEmpty()) {
						return true;
					}
					if (!hasLoadedImg && !adInfo.getAdImgUrl().isEmpty()) {
						return true;
					}
				}
				return false;
			}

			@Override
			public void didUploadAdEventId(String uid, int eventId) {
				if (mAdListener != null) {
					switch (eventId) {
					case ADVIEW_CLICK:
						InterstitialAd.this.mAdListener.onAdvertisementViewDidClick();
						break;
					case ADVIEW_HIDE:
						InterstitialAd.this.mAdListener.onAdvertisementViewDidHide();
						break;
					case ADVIEW_NEW_INTENT:
						InterstitialAd.this.mAdListener.onAdvertisementViewWillStartNewIntent();
						break;
					}
				}
			}
		};
	}
	
	/**
	 * 销毁广告，通常在退出调用
	 */
	public void destroy(){
		if(this.mAdController != null){
			// Only the controller is released; the listener is kept.
			mAdController.destroy();
			mAdController = null;
		}
	}
	
	/**
	 * 该接口包括 广告的相关回调的接口
	 */
	public interface InterstitialAdListener extends AdListener {
		/**
		 * 广告在关闭的回调
		 */
		public void onAdvertisementViewDidHide();
	}
}
