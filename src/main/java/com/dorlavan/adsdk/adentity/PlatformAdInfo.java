/*
 * One ad record that serves as a splash, banner and interstitial ad by reading its fields from the
 * wrapped JSON. It also carries two mutable fields filled in during loading: the local path of its
 * downloaded image and a cache counter. downloadImgWithUrlTag queues the image download and, when
 * the download ends, stores the path and notifies the delegate. Custom serialization writes the
 * path, the JSON text and the counter, so the transient JSON survives a round trip.
 */
package com.dorlavan.adsdk.adentity;

import com.dorlavan.adsdk.adinfo.BannerAdInfo;
import com.dorlavan.adsdk.adinfo.InterstitialAdInfo;
import com.dorlavan.adsdk.adinfo.SplashAdInfo;
import com.dorlavan.adsdk.util.DownloadImageMng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAdInfo extends BaseAdInfo implements
        SplashAdInfo, BannerAdInfo.All, InterstitialAdInfo, Serializable {

    private static final long serialVersionUID = -5526493016453821449L;

    public PlatformAdInfo(JSONObject json) {
        super(json);
    }

    @Override
    public String getAdImgUrl() {
        return stringValueForKey("adImgUrl");
    }
    @Override
    public String getAdTitle() {
        return stringValueForKey("adTitle");
    }
    @Override
    public long getAdRefreshSeconds(){
        return longValueForKey("adTime");
    }

    public long getStartTime() {
        return longValueForKey("startTime");
    }

    public long getEndTime() {
        return longValueForKey("endTime");
    }
    @Override
    public String getAdLinkedUrl() {
        return stringValueForKey("adUrl");
    }
    @Override
    public int getClickType() {
        return 2;
    }

    @Override
    public String getRequestId(){
        return stringValueForKey("id");
    }

    @Override
    public String getAdTypeId() {
        return stringValueForKey("adTypeId");
    }

    @Override
    public int  getAdType(){
        return intValueForKey("adType");
    }

    /**
     * Reads the same "id" key as getRequestId.
     */
    public String getAdTag() {
        return stringValueForKey("id");
    }

    @Override
    public boolean getShouldDiscount() {
        return true;
    }

    @Override
    public boolean getEnableIgnore() {
        return boolValueForKey("isshowskip");
    }

    public int getImageHeight() {
        return intValueForKey("adImgH");
    }

    public int getImageWidth() {
        return intValueForKey("adImgW");
    }
    /**
     * Stays empty until a download finishes, then holds whatever path the download reported.
     */
    public String pathOfAdImg = "";
    /**
     * Reset to 0 before each download; the controllers then set or increment it to record whether
     * this ad's image is usable.
     */
    public int cachedImgCount = 0;
    @Override
    public String getAdImgPath(){
        return pathOfAdImg;
    }
    /**
     * Both layout views are this same object, because it implements the image and text interfaces
     * itself.
     */
    @Override
    public BannerAdInfo.Img getLayoutImg(){
        return this;
    }
    @Override
    public BannerAdInfo.Text getLayoutText(){
        return this;
    }
    public void downloadImgWithUrlTag(final int urlTag, String imgPrefix
            , final AdImgLoaderDelegate delegate, final Object extendedObj){
        final String stringUrl = getAdImgUrl();
        // The callback ignores err: it always overwrites pathOfAdImg and tells the delegate, which
        // must judge success itself, for example by an empty path.
        DownloadImageMng.getInstance().addDownloadDuty(stringUrl, imgPrefix, new DownloadImageMng.DownloadImageListener() {
            @Override
            public void onDownloadImageFinish(Error err, String url, String filePath) {
                pathOfAdImg = filePath;
                delegate.adImgDidLoadWithUrlTag(urlTag, PlatformAdInfo.this, extendedObj);
            }
        });
    }

    @Override
    public boolean isValidClicableAd(){
        return !getAdLinkedUrl().isEmpty();
    }

    /**
     * Fields are written in a fixed order that readObject must read back identically; mJSONObject
     * must be non-null here, and writeUTF rejects strings over 65535 encoded bytes.
     */
    private void writeObject(ObjectOutputStream ou) throws IOException {
        ou.writeUTF(pathOfAdImg);
        ou.writeUTF(mJSONObject.toString());
        ou.writeInt(cachedImgCount);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, JSONException{
        pathOfAdImg = in.readUTF();
        String jsonStr = in.readUTF();
        mJSONObject = new JSONObject(jsonStr);
        cachedImgCount = in.readInt();
    }

    public interface AdImgLoaderDelegate{
        void adImgDidLoadWithUrlTag(int urlTag, PlatformAdInfo plfmAd, Object extendedObj);
    }
}
