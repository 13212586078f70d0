/*
 * Drives the loading of a list of ads of one kind and reports results and events to an
 * AdLoadListener. AdNetProvider calls back through ContentLoader: requestAd asks the server,
 * getValidJsonObject filters the reply's "data" entries through the listener, parseAdInfo wraps
 * them as PlatformAdInfo, and downloadImg fetches every image. adImgDidLoadWithUrlTag waits for
 * all downloads before handing the kept ads back to the provider, which ends in multipleAdDidLoad.
 * Clicks go through AdClickHelper, whose events are uploaded and echoed to the listener.
 */
package com.dorlavan.adsdk.adimpl;

import android.app.Activity;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adinfo.ClickableAd;
import com.dorlavan.adsdk.network.ConnectionFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController implements AdClickHelper.UploadListener
    , AdNetProvider.ContentLoader, PlatformAdInfo.AdImgLoaderDelegate{
    public static final int TYPE_SPLASH = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_APP_BANNER = 3;
    /**
     * Passed to ConnectionFactory.requestAd, and also picks the image prefix in downloadImg and
     * the retry delay in getDelayTimes.
     */
    public int mType;
    public String mAdid;
    public Activity mActivity;
    /**
     * Holds the last successful list; a later failed load leaves it in place.
     */
    public ArrayList<PlatformAdInfo> mAdInfos = null;
    public AdLoadListener mAdLoadListener;

    private AdNetProvider mAdNetProvider = new AdNetProvider(this);
    private AdClickHelper mAdClickHelper = new AdClickHelper(this);
    /**
     * Scratch wrapper reused by getValidJsonObject, so each candidate item can be shown to the
     * listener without allocating a new ad.
     */
    private PlatformAdInfo mAdInfo = new PlatformAdInfo(null);

    public void loadAd() {
        mAdNetProvider.loadAd();
    }
    /**
     * delay is in seconds and is converted to milliseconds; a zero or negative delay, or a call
     * after destroy, schedules nothing.
     */
    public void postLoadAd(long delay) {
        if(delay > 0 && mAdNetProvider != null){
            mAdNetProvider.postLoad(delay * 1000);
        }
    }
    public boolean isLoaded(){
        return mAdInfos != null && mAdInfos.size() > 0;
    }

    @Override
    public Activity getActivity(AdClickHelper clicker){
        return mActivity;
    }
    public void onAdClick(ClickableAd canClicked, boolean fAutoDetect){
        mAdClickHelper.onAdClick(canClicked, fAutoDetect);
    }
    @Override
    public void uploadEvent(ClickableAd canClicked, int event){
        invokeAdEventId((PlatformAdInfo)canClicked, event);
    }

    @Override
    public void adImgDidLoadWithUrlTag(int urlTag, PlatformAdInfo plfmAd, Object extendedObj){
        // Every ad of one downloadImg pass shares this AdRequest, so the count reaches the list
        // size only at the last image callback.
        AdRequest exObj = (AdRequest)extendedObj;
        exObj.mCountImage++;
        if(exObj.mCountImage >= exObj.mPlatformAdInfos.size()){
            if (mAdLoadListener != null
                    && mAdNetProvider != null){
                ArrayList<PlatformAdInfo> array = exObj.mPlatformAdInfos;
                int countValid = 0;
                PlatformAdInfo adInfo = null;
                for(int i = 0; i < array.size(); i++){
                    adInfo = array.get(i);
                    boolean isValid = mAdLoadListener.isValidAdInfo(adInfo, true);
                    adInfo.cachedImgCount = isValid ? 1 : 0;
                    countValid += adInfo.cachedImgCount;
                }
                // Invalid ads are dropped only when some survive. With 3 ads of which 2 pass, one
                // is removed and success is reported; with none passing, the full list goes on
                // with false and the provider may retry the download.
                if(countValid > 0 && countValid < array.size()){
                    // The index advances only when an item is kept, because remove shifts the next
                    // item into slot i.
                    for(int i = 0; i < array.size(); ){
                        adInfo = array.get(i);
                        if(adInfo.cachedImgCount > 0){
                            i++;
                        }else{
                            array.remove(i);
                        }
                    }
                }
                mAdNetProvider.onRequestFinish(array, countValid > 0);
            }
        }
    }

    @Override
    public void requestAd() {
        ConnectionFactory.requestAd(mType, mAdNetProvider);
    }

    @Override
    public Object getValidJsonObject(JSONObject jsonObject) { //判断返回数据是否符合协议
        if(jsonObject == null){
            return null;
        }
        Object json = jsonObject.opt("data");
        JSONArray jsonArray = null;
        // "data" may be an array or a single object, which is wrapped in a one-element array; a
        // missing value or JSON null yields null.
        if(JSONArray.class.isInstance(json)){
            jsonArray = (JSONArray)json;
        }else if((json != null && !JSONObject.NULL.equals(json))){
            jsonArray = new JSONArray();
            jsonArray.put(json);
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONArray validArray = new JSONArray();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject item = jsonArray.optJSONObject(i);
                mAdInfo.mJSONObject = item;
                // Checked with checkImg false, since no image has been downloaded at this point.
                if(mAdLoadListener.isValidAdInfo(mAdInfo, false)){
                    validArray.put(item);
                }
            }
            // Returning null instead of an empty array makes AdNetProvider treat the reply as a
            // failure and retry.
            return validArray.length() > 0 ? validArray : null;
        }
        return null;
    }
    @Override
    public Object parseAdInfo(Object jsonObject){
        JSONArray jsonArray = (JSONArray)jsonObject;
        ArrayList<PlatformAdInfo> array = new ArrayList<PlatformAdInfo>();
        for(int i = 0; i < jsonArray.length(); i++){
            array.add(new PlatformAdInfo(jsonArray.optJSONObject(i)));
        }
        return array;
    }

    @Override
    public void downloadImg(Object postedAdInfos){
        String imgPrefix = "";
        int urlTag = 1;
        // Each listed type uses urlTag 1 and differs only in the prefix; any other type keeps an
        // empty prefix.
        switch(mType){
            case  TYPE_SPLASH:{
                urlTag = 1;
                imgPrefix = "Splash";
                break;
            }
            case TYPE_INTERSTITIAL:{
                urlTag = 1;
                imgPrefix = "Intersti";
                break;
            }
            case TYPE_APP_BANNER:{
                urlTag = 1;
                imgPrefix = "Banner";
                break;
            }
        }
        ArrayList<PlatformAdInfo> array = (ArrayList<PlatformAdInfo>)postedAdInfos;
        // A fresh AdRequest per pass restarts the completion count, which matters when
        // AdNetProvider calls this again to retry.
        AdRequest exObj = new AdRequest(array);
        for(PlatformAdInfo adInfo : array){
            adInfo.cachedImgCount = 0;
            adInfo.downloadImgWithUrlTag(urlTag, imgPrefix, this, exObj);
        }
    }
    @Override
    public void multipleAdDidLoad(Object ad, boolean fSuccessToLoad){
        // On failure mAdInfos keeps the previous list, so the listener may get old ads, or null,
        // together with false.
        if (fSuccessToLoad){
            mAdInfos = (ArrayList<PlatformAdInfo>)ad;
        }
        mAdLoadListener.multipleAdDidLoad(mAdInfos, fSuccessToLoad);
    }
    @Override
    public long getDelayTimes(int times) {
        // Only an mType of 0 or 6 gets a 30 second retry delay; the TYPE_ constants get 0, which
        // AdNetProvider turns into an immediate retry.
        switch(mType){
            case 0:
            case 6:{ return 30 * 1000; }
            default: break;
        }
        return 0;
    }

    public void invokeAdEventId(PlatformAdInfo adInfo, int adEventId){
        didUploadAdEventId(adInfo.getRequestId(), String.valueOf(adInfo.getAdType()),
                adInfo.getAdTypeId(), adEventId);
    }

    public void invokeAdEventIds(ArrayList<PlatformAdInfo> adInfos, int adEventId){
        PlatformAdInfo tmpAdInfo;
        Iterator<PlatformAdInfo> iterator = adInfos.iterator();
        while(iterator.hasNext()){
            tmpAdInfo = iterator.next();
            didUploadAdEventId(tmpAdInfo.getRequestId(), String.valueOf(tmpAdInfo.getAdType()),
                    tmpAdInfo.getAdTypeId(), adEventId);
        }
    }

    /**
     * Dereferences mAdLoadListener, which destroy clears.
     */
    public void didUploadAdEventId(String adRequestId, String adTags, String adTypeid, int adEventId){
        ConnectionFactory.createUploadEvent(adRequestId, adTags, adTypeid, adEventId, null);
        mAdLoadListener.didUploadAdEventId(adRequestId, adEventId);
    }

    /**
     * Timers are cancelled first; the nulled fields then make late network and image callbacks
     * stop without reporting.
     */
    public void destroy(){
        if(mAdNetProvider != null){
            mAdNetProvider.destroy();
        }
        if(mAdClickHelper != null){
            mAdClickHelper.clearUploadListener();
        }
        mActivity = null;
        mAdLoadListener = null;
        mAdNetProvider = null;
        mAdClickHelper = null;
    }

    public interface AdLoadListener{
        public static final int ADVIEW_SHOW = 2;
        public static final int ADVIEW_CLICK = 3;
        public static final int ADVIEW_HIDE = 4;
        public static final int ADVIEW_NEW_INTENT = 8;

        boolean isValidAdInfo(PlatformAdInfo ad, boolean  checkImg);
        void multipleAdDidLoad(ArrayList<PlatformAdInfo> ads, boolean fSuccessToLoad);
        void didUploadAdEventId(String adRequestId, int adEventId);
    }

    private static class AdRequest{
        public ArrayList<PlatformAdInfo> mPlatformAdInfos = null;
        public int mCountImage = 0;

        public AdRequest(ArrayList<PlatformAdInfo> plfmAdInfos){
            mPlatformAdInfos = plfmAdInfos;
        }
    }
}
