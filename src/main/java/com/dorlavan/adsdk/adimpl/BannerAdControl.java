/*
 * Loads a single banner ad through AdNetProvider and reports it to a CallBack. The ContentLoader
 * steps are the same as for a list of ads, but the reply's "data" must be one object, which
 * becomes one PlatformAdInfo. Its image download alone decides success, judged by whether a local
 * path was set. Click events from AdClickHelper and manual event calls are uploaded and echoed to
 * the callback.
 */
package com.dorlavan.adsdk.adimpl;

import android.app.Activity;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adinfo.BannerAdInfo;
import com.dorlavan.adsdk.adinfo.ClickableAd;
import com.dorlavan.adsdk.network.ConnectionFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class BannerAdControl implements AdClickHelper.UploadListener,
        AdNetProvider.ContentLoader, PlatformAdInfo.AdImgLoaderDelegate {
    public String mAdId;
    public int mWidth;
    public int mHeight;
    public Activity mActivity;
    /**
     * Holds at most the latest successfully loaded ad; it stays null until a load succeeds, which
     * is what isLoad checks.
     */
    public ArrayList<BannerAdInfo> mBannerAdInfo;
    public CallBack mCallBack;

    /**
     * Scratch wrapper that lets getValidJsonObject test the reply with PlatformAdInfo getters.
     */
    private PlatformAdInfo mPlatformAdInfo = new PlatformAdInfo(null);
    private AdNetProvider mAdNetProvider = new AdNetProvider(this);
    private AdClickHelper mAdClickHelper = new AdClickHelper(this);

    public void setWidthHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void loadAd() {
        mAdNetProvider.loadAd();
    }

    public void refreshAdd() {

    }


    public void onAdClick(ClickableAd canClicked, boolean fAutoDetect){
        mAdClickHelper.onAdClick(canClicked, fAutoDetect);
    }
    public boolean isLoad(){
        return mBannerAdInfo != null;
    }

    public interface CallBack {

        void bannerAdDidLoad(BannerAdInfo ad, boolean fSuccessToLoad);

        void didUploadAdEventId(String adRequestId, int adEventId);

    }

    @Override
    public void requestAd() {
        ConnectionFactory.requestBannerAd(mAdId, mAdNetProvider);
    }

    @Override
    public Object getValidJsonObject(JSONObject jsonObject) {
        if(jsonObject == null){
            return null;
        }
        // optJSONObject gives null when "data" is missing or is an array, so only a single object
        // is accepted.
        JSONObject json = jsonObject.optJSONObject("data");
        if(json == null){ return null; }
        mPlatformAdInfo.mJSONObject = json;
        // Both the image URL and the click URL must be non-empty; otherwise the reply counts as
        // invalid and AdNetProvider retries.
        boolean isInvalid = mPlatformAdInfo.getLayoutImg().getAdImgUrl().isEmpty();
        if(!isInvalid){ isInvalid = !mPlatformAdInfo.isValidClicableAd(); }
        return isInvalid ? null : json;
    }

    /**
     * Success test for a download: the path is filled in by the download callback.
     */
    private boolean isCached(BannerAdInfo ad) {
        return !ad.getLayoutImg().getAdImgPath().isEmpty();
    }

    @Override
    public Object parseAdInfo(Object jsonObject) {
        return new PlatformAdInfo((JSONObject)jsonObject);
    }

    @Override
    public void downloadImg(Object postedAdInfos) {
        PlatformAdInfo adInfo = (PlatformAdInfo) postedAdInfos;
        adInfo.cachedImgCount = 0;
        // No extended object is needed, because there is only one image to wait for.
        adInfo.downloadImgWithUrlTag(1, "Banner", this, null);
    }

    @Override
    public void multipleAdDidLoad(Object ad, boolean fSuccessToLoad) {
        if (fSuccessToLoad) {
            // a banner load delivers a single ad, not a list
            mBannerAdInfo = new ArrayList<BannerAdInfo>();
            // Replaces any earlier list rather than appending to it.
            mBannerAdInfo.add((PlatformAdInfo) ad);
        }
        // Also called on failure, with a null ad when the request failed or the uncached ad when
        // its image failed.
        mCallBack.bannerAdDidLoad((PlatformAdInfo)ad, fSuccessToLoad);
    }

    @Override
    public long getDelayTimes(int times) {
        // Zero makes AdNetProvider retry failed requests immediately.
        return 0;
    }

    @Override
    public void adImgDidLoadWithUrlTag(int urlTag, PlatformAdInfo platformAdInfo, Object exObject){
        // Success is read from the path the download left, not from the counter; a failure sends
        // the ad back to downloadImg while retries remain.
        platformAdInfo.cachedImgCount++;
        if(mAdNetProvider != null && platformAdInfo.cachedImgCount >= 0){
            mAdNetProvider.onRequestFinish(platformAdInfo, isCached(platformAdInfo));
        }
    }

    @Override
    public Activity getActivity(AdClickHelper clicker) {
        return mActivity;
    }

    @Override
    public void uploadEvent(ClickableAd canClicked, int event) {
        // Events for null or non-banner ads are dropped without notice.
        if(canClicked != null &&
                (canClicked instanceof BannerAdInfo)){
            BannerAdInfo ad = (BannerAdInfo)canClicked;
            didUploadAdEventId(ad.getRequestId(),
                    String.valueOf(ad.getAdType()), ad.getAdTypeId(), event);
        }
    }

    public void invokeAdEventId(BannerAdInfo adInfo, int adEventId){
        didUploadAdEventId(adInfo.getRequestId(), String.valueOf(adInfo.getAdType()),
                adInfo.getAdTypeId(), adEventId);
    }

    public void invokeAdEventIds(ArrayList<BannerAdInfo> adInfos, int adEventId){
        BannerAdInfo tmpAdInfo;
        Iterator<BannerAdInfo> iterator = adInfos.iterator();
        while(iterator.hasNext()){
            tmpAdInfo = iterator.next();
            didUploadAdEventId(tmpAdInfo.getRequestId(), String.valueOf(tmpAdInfo.getAdType()),
                    tmpAdInfo.getAdTypeId(), adEventId);
        }
    }

    public void didUploadAdEventId(String adRequestId, String adTags, String adTypeId, int adEventId){
        ConnectionFactory.createUploadEvent(adRequestId, adTags, adTypeId, adEventId, null);
        // mCallBack is cleared by destroy, so this must run before it.
        mCallBack.didUploadAdEventId(adRequestId, adEventId);
    }

    public void destroy(){
        if(mAdNetProvider != null){
            mAdNetProvider.destroy();
        }
        if(mAdClickHelper != null){
            mAdClickHelper.clearUploadListener();
        }
        mActivity = null;
        mCallBack = null;
        mAdNetProvider = null;
        mAdClickHelper = null;
    }
}
