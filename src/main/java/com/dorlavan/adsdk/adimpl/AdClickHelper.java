/*
 * Turns an ad click into an uploaded click event, then either an apk download or a page in the
 * in-app browser. The UploadListener both supplies the Activity and uploads the events. An apk
 * download reports the new-intent event right away. A browser page stores the ad in mClickedAd and
 * reports that event only when the page's onLoadSuccess arrives; onWebDestroy clears the ad again.
 * After clearUploadListener, clicks are dropped and no further events are reported.
 */
package com.dorlavan.adsdk.adimpl;

import android.app.Activity;
import android.net.Uri;

import com.dorlavan.adsdk.adinfo.ClickableAd;
import com.dorlavan.adsdk.app_download.ApkDownloadManager;
import com.dorlavan.adsdk.uikit.ADActivity;
import com.dorlavan.adsdk.uikit.WebAdContainer;
import com.dorlavan.adsdk.util.StringUtil;

/**
 * Handles a click on an ad: uploads the click, then opens the link in the in-app browser or
 * downloads the linked apk.
 */
public class AdClickHelper implements WebAdContainer.WebLoadListener {
    private UploadListener mUploadListener;
    /**
     * The ad whose page is open in the in-app browser.
     */
    private ClickableAd mClickedAd;

    public AdClickHelper(UploadListener uploadListener) {
        mUploadListener = uploadListener;
    }

    public void clearUploadListener() {
        mUploadListener = null;
    }

    public void onAdClick(ClickableAd canClicked, boolean fAutoDetect) {
        // A missing listener also drops the click, so nothing is downloaded or opened once
        // clearUploadListener has run.
        if (canClicked == null || !canClicked.isValidClicableAd() || mUploadListener == null) {
            return;
        }
        mUploadListener.uploadEvent(canClicked, AdController.AdLoadListener.ADVIEW_CLICK);

        String url = canClicked.getAdLinkedUrl();
        String path = Uri.parse(url).getPath();
        int clickType = (fAutoDetect && path != null && path.endsWith(".apk"))
                ? ClickableAd.ClickToDownloadApp : canClicked.getClickType();
        Activity activity = mUploadListener.getActivity(this);
        if (clickType == ClickableAd.ClickToDownloadApp) {
            String packageName = StringUtil.splitPackageName(url);
            ApkDownloadManager.getInstance().downloadApk(activity, url,
                    packageName.isEmpty() ? "unknown.apk" : packageName);
            mUploadListener.uploadEvent(canClicked, AdController.AdLoadListener.ADVIEW_NEW_INTENT);
        } else {
            // Kept so that onLoadSuccess can report this ad; a later click replaces it.
            mClickedAd = canClicked;
            ADActivity.startAdActivity(activity, new WebAdContainer(url, this));
        }
    }

    @Override
    public void onLoadSuccess() {
        if (mClickedAd != null && mUploadListener != null) {
            mUploadListener.uploadEvent(mClickedAd, AdController.AdLoadListener.ADVIEW_NEW_INTENT);
        }
    }

    @Override
    public void onWebDestroy() {
        // Once the browser page is destroyed, onLoadSuccess reports nothing until the next click.
        mClickedAd = null;
    }

    public interface UploadListener {
        Activity getActivity(AdClickHelper clicker);

        void uploadEvent(ClickableAd canClicked, int event);
    }
}
