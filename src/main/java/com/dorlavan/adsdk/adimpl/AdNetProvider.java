/*
 * Runs the request, validate, parse and download cycle for one ContentLoader, with retries. loadAd
 * starts a fresh request with the counter at 0. onGetJson either moves on to the image download or
 * reports failure and schedules another request, and onRequestFinish relays the image result and
 * downloads again on failure. Request and download retries share mRequestTimes, and delayed work
 * runs through a Handler whose pending runnables are tracked by flags.
 */
package com.dorlavan.adsdk.adimpl;

import android.os.Handler;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.network.ProtocolJsonCallback;
import com.dorlavan.adsdk.provider.ADHttpConnection;

import org.json.JSONObject;

public class AdNetProvider extends ProtocolJsonCallback{
    public ContentLoader mContentLoader = null;

    /**
     * True from request until onGetJson, so loadAd ignores calls while a reply is outstanding.
     */
    protected boolean mIsRequest = false;
    protected boolean mbPostRequest = false;
    protected boolean mbPostLoad = false;
    /**
     * Counts retries, not requests: request(false) sets 0 and request(true) adds 1, so a load that
     * keeps failing makes four requests (counter 0 to 3).
     */
    protected int mRequestTimes = 0;
    protected Handler mHandler = null;
    protected Runnable mRunnableRequest = null;
    protected Runnable mRunnableLoadAd = null;

    public AdNetProvider(ContentLoader contentLoader){//constructor 构造函数
        mContentLoader = contentLoader;
    }

    public void loadAd() {
        if(!mIsRequest) {
            // Drops any scheduled retry so it cannot fire after this fresh request.
            cancelRequest();
            request(false);
        }
    }

    @Override
    public void onGetJson(ADHttpConnection conn, ADError error, JSONObject jsonObject) {
        //jsonObject (解析后的数据)
        mIsRequest = false;

        if(mContentLoader != null){
            Object validObj = mContentLoader.getValidJsonObject(jsonObject);
            if(validObj != null){
                Object infoObj = mContentLoader.parseAdInfo(validObj);//把jsonObject 数据转化为广告信息
                mContentLoader.downloadImg(infoObj);//下载图片
            }else if(mRequestTimes < 3){ //如果没有获取到数据，并且失败次数小于3，再次请求数据
                mContentLoader.multipleAdDidLoad(null, false);
                // Failure is reported before each retry; the delay is asked for by the 1-based
                // number of the coming retry.
                postRequest(mContentLoader.getDelayTimes(mRequestTimes + 1));
            }else{//如果获取失败的次数为3了，那么就返回失败，不再请求数据
                mContentLoader.multipleAdDidLoad(null, false);
            }
        }
    }

    public void onRequestFinish(Object obj, boolean successed){//图片下载失败时重新下载
        if(mContentLoader != null){
            mContentLoader.multipleAdDidLoad(obj, successed);
            // Uses the shared counter, so image retries get only the attempts the network retries
            // left.
            if(!successed && mRequestTimes < 3){
                mRequestTimes++;
                mContentLoader.downloadImg(obj);
            }
        }
    }

    private void request(boolean isRetrying){
        mRequestTimes = isRetrying ? mRequestTimes + 1 : 0;
        mIsRequest = true;
        mContentLoader.requestAd();
    }

    private void ensureHandler(){
        if(mHandler == null){
            // Handler() binds to the calling thread's Looper, so the first delayed call must come
            // from a thread that has one.
            mHandler = new Handler();
        }
    }
    private void ensureRunnable(){
        ensureHandler();
        if(mRunnableRequest == null){
            mRunnableRequest = new Runnable() {
                @Override
                public void run() {
                    mbPostRequest = false;
                    request(true);
                }
            };
        }
    }
    private void postRequest(long delay){
        // A non-positive delay retries at once, inside the current onGetJson call.
        if(delay <= 0){
            request(true);
        }else{
            ensureRunnable();
            mbPostRequest = true;
            mHandler.postDelayed(mRunnableRequest, delay);
        }
    }
    private void cancelRequest(){
        if(mbPostRequest){
            mbPostRequest = false;
            mHandler.removeCallbacks(mRunnableRequest);
        }
    }

    public void ensureLoadAd(){
        ensureHandler();
        if(mRunnableLoadAd == null){
            mRunnableLoadAd = new Runnable() {
                @Override
                public void run() {
                    mbPostLoad = false;
                    loadAd();
                }
            };
        }
    }
    public void postLoad(long delay){
        // While a load is pending, further calls neither add nor reschedule one, so the earlier
        // delay stands.
        if(!mbPostLoad){
            ensureLoadAd();
            mbPostLoad = true;
            mHandler.postDelayed(mRunnableLoadAd, delay);
        }
    }
    public void cancelLoad(){
        if(mbPostLoad){
            mbPostLoad = false;
            mHandler.removeCallbacks(mRunnableLoadAd);
        }
    }

    /**
     * Timers are cancelled before mHandler is cleared, because cancelling needs it; afterwards
     * onGetJson and onRequestFinish do nothing.
     */
    public void destroy(){
        cancelRequest();
        cancelLoad();
        mContentLoader = null;
        mHandler = null;
        mRunnableRequest = null;
        mRunnableLoadAd = null;
    }

    /**
     * parseAdInfo gets the non-null result of getValidJsonObject, and downloadImg gets what
     * parseAdInfo returned.
     */
    public interface ContentLoader{
        void requestAd(); // 请求数据

        Object getValidJsonObject(JSONObject jsonObject);

        Object parseAdInfo(Object jsonObject);//把jsonObject 数据转化为广告信息

        void downloadImg(Object postedAdInfos);//下载图片

        void multipleAdDidLoad(Object ad, boolean fSuccessToLoad);

        long getDelayTimes(int times);
    }
}
