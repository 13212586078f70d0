/*
 * Shows a full-screen splash ad through ADActivity and keeps the last loaded ad list in a file on
 * external storage between runs. The constructor initialises the SDK, sets ad id "1" and seeds the
 * controller's ad list from that file, dropping invalid entries and scheduling a reload from the
 * first ad's time window. When a load brings images, the list is written back with saveCache and
 * the SplashAdListener is told. Show, hide, click and open events reach the listener through
 * didUploadAdEventId.
 */
package com.dorlavan.adsdk;

import android.app.Activity;

import com.dorlavan.adsdk.adentity.BaseAdInfo;
import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.ui.SplashContainer;
import com.dorlavan.adsdk.uikit.ADActivity;
import com.dorlavan.adsdk.util.DeviceUtil;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SplashAd{
	
	private SplashAdListener mSplashAdListener = null;
	/**
	 * saveCache and getCacheAdInfo share this path and write or read the ad list followed by a
	 * Date, in that order.
	 */
	private static final String sCacheFilePath = StorageUtil.getSdcardPath()
			+ File.separator + "splash.dat";
	
	private AdController mAdController = new AdController();
	
	/**
	 * @param splashAdListener
	 *            广告结果回调接口,包含载入广告的数据和向用户方式的广告结果，用户可重写对应的函数完成自己的业务逻辑 {@link SplashAdListener}
	 */
	public void setAdListener(SplashAdListener splashAdListener){
		mSplashAdListener = splashAdListener;
	}
	
	public boolean isLoaded(){
		return mAdController.isLoaded();
	}
	
	/**
	 * 请求开屏数据
	 */
	public void loadAd(){
		mAdController.loadAd();
	}
	
	/**
	 * 显示广告
	 * @return
	 * true时广告显示成功,false时广告显示失败请等待AdListener/SplashAdListener回调
	 */
	public boolean showAd(){
		
		if(!isLoaded()){
			return false;
		}
		if (DeviceUtil.isPortrait(mAdController.mActivity)){
			return false;
		}
		
		SplashContainer splashCtrl = new SplashContainer(mAdController);
		ADActivity.startAdActivity(mAdController.mActivity, splashCtrl);
		return true;
	}
	
	public SplashAd(Activity context, String key){
		ADSDK.init(context.getApplicationContext(), key);
		mAdController.mType = AdController.TYPE_SPLASH;
		mAdController.mActivity = context;
		mAdController.mAdid = "1";
		// A missing file, or a rejected class arriving as InvalidClassException (an IOException),
		// is only logged, and the controller's ad list stays as it was.
		try {
			mAdController.mAdInfos = getCacheAdInfo();
		} catch (ClassNotFoundException classNotFound) {
			LogUtil.e(classNotFound);
		} catch (IOException ioException) {
			LogUtil.e(ioException);
		}
		mAdController.mAdLoadListener = new AdController.AdLoadListener(){

			@Override
			public void multipleAdDidLoad(ArrayList<PlatformAdInfo> adInfos,boolean hasLoadedImg) {
				if(hasLoadedImg){
					try {
						// A failed write is logged, and success is still reported.
						SplashAd.this.saveCache(adInfos);
					} catch (IOException e) {
						LogUtil.e(e);
					}
					if(mSplashAdListener != null){
						mSplashAdListener.onAdvertisementDataDidLoadSuccess();	
					}
					
				}else{
					if(mSplashAdListener != null){
						mSplashAdListener.onAdvertisementDataDidLoadFailure();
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
				if(mSplashAdListener != null){
					switch(eventId){
					case ADVIEW_SHOW:
						mSplashAdListener.onAdvertisementViewDidShow();
						break;
					case ADVIEW_HIDE:
						mSplashAdListener.onAdvertisementViewDidHide();
						break;
					case ADVIEW_CLICK:
						mSplashAdListener.onAdvertisementViewDidClick();
						break;
					case ADVIEW_NEW_INTENT:
						mSplashAdListener.onAdvertisementViewWillStartNewIntent();
					}
				}
			}
			
		};
	}
	
	/**
	 * 销毁广告，通常在退出调用
	 */
	public void destroy(){
		if(mAdController != null){
			mAdController.destroy();
		}
		mAdController = null;
		mSplashAdListener = null;
	}
	
	private void saveCache(Object obj) throws IOException {
		File file = new File(sCacheFilePath);
		if (!file.exists()) {
			// Parent directories are created only when the file does not exist yet.
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.writeObject(new Date());
			oos.close();
		} finally {
			fos.close();
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<PlatformAdInfo> getCacheAdInfo() throws IOException,
			ClassNotFoundException {
		FileInputStream fis = new FileInputStream(sCacheFilePath);
		ObjectInputStream ois = new ObjectInputStream(fis) {
			// The file is on shared storage: read back only the classes that saveCache writes.
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
					ClassNotFoundException {
				if (!Arrays.asList(ArrayList.class.getName(), PlatformAdInfo.class.getName(),
						BaseAdInfo.class.getName(), Date.class.getName()).contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "not a splash cache class");
				}
				return super.resolveClass(desc);
			}
		};
		ArrayList<PlatformAdInfo> arr = (ArrayList<PlatformAdInfo>) ois
				.readObject();

		if (arr != null) {
			// Null or invalid entries are removed in place, and the index advances only past a
			// kept entry; e.g. for [valid, null, valid] the null is removed, and the third entry
			// shifts to index 1 and is checked next.
			for (int i = 0; i < arr.size();) {
				PlatformAdInfo adInfo = arr.get(i);
				if (adInfo == null || !adInfo.isValid()) {
					arr.remove(i);
				}else{
					i++;
				}
			}
		}
		Date lastDate = (Date) ois.readObject();
		// An expired list is returned as null.
		boolean isexpire = isExpire(arr, lastDate);
		if (isexpire) {
			arr = null;
		}
		ois.close();
		return arr;
	}

	// 判断缓存的第一条广告是否已不在有效期内
	// 同时按其结束时间安排重新加载
	private boolean isExpire(ArrayList<PlatformAdInfo> arr, Date lastDate) {
		boolean isOverdue = false;
		// A null or empty list counts as not expired and schedules no reload.
		if (arr == null || arr.size() == 0) {
			return isOverdue;
		}
		PlatformAdInfo info = arr.get(0);
		long startTime = info.getStartTime();
		long endTime = info.getEndTime();
		long now = System.currentTimeMillis();
		// Inside the window the reload comes when the first ad ends; e.g. 90,000 ms before its
		// end, postLoadAd gets 90. Before the start or after the end, it gets 1.
		long reloadMillis = endTime - now;
		if (now > endTime || now < startTime) {
			isOverdue = true;
			reloadMillis = 1000;
		}
		mAdController.postLoadAd(reloadMillis / 1000);
		return isOverdue;
	}
	
	public interface SplashAdListener extends AdListener{
		
		public void onAdvertisementViewDidHide();
		
	}
}
