/*
 * Shows a web page inside ADActivity through ADView and turns file downloads from the page into
 * APK downloads. It tells a WebLoadListener once when the first page load finishes, and once when
 * the container is destroyed. onCreate must run before downloads, because it stores the activity
 * used to start them.
 */
package com.dorlavan.adsdk.uikit;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.dorlavan.adsdk.app_download.ApkDownloadManager;
import com.dorlavan.adsdk.ui.ADView;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.StringUtil;

public class WebAdContainer extends IAdContainer.SimpleAdContainer implements DownloadListener, ADView.WebLoadListener{

    /**
     * Callbacks to the creator: one for the first completed page load and one for teardown.
     */
    public interface WebLoadListener {
        public void onLoadSuccess();

        public void onWebDestroy();
    }

    private String mUrl;
    private Activity mActivity;
    private WebLoadListener mWebLoadListener;

    public WebAdContainer(String stringUrl, WebLoadListener delegate) {
        super();
        mUrl = stringUrl;
        mWebLoadListener = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        mActivity = activity;

        // ADView loads mUrl and reports load progress back through onLoadFinish.
        ADView adView = new ADView(activity, mUrl, this);
        activity.setContentView(adView);

        WebView webview = adView.getWebView();
        // Downloads started by the page are routed to onDownloadStart. JavaScript is enabled for
        // the loaded page.
        webview.setDownloadListener(this);
        webview.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onDestroy() {
        if (mWebLoadListener != null) {
            mWebLoadListener.onWebDestroy();
            // Clearing the listener makes sure onWebDestroy is sent only once, and that no load
            // success is reported after destroy.
            mWebLoadListener = null;
        }
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtil.d("innerbrower executeThread to load url:" + url);
        // The saved file is named from the URL. If no name can be taken from it, "unknown.apk" is
        // used. Any exception from the download manager is logged and not rethrown.
        String packageName = StringUtil.splitPackageName(url);
        try{
            ApkDownloadManager.getInstance().downloadApk(mActivity, url, packageName.isEmpty() ? "unknown.apk" : packageName);
        }catch (Exception e){
            LogUtil.d("Webview loading exception with : ");
            LogUtil.e(e);
        }
    }

    @Override
    public void onLoadFinish(String url, boolean isFirstTime) {
        // Only the first completed load counts as success, so later navigations inside the page do
        // not report again.
        if (isFirstTime && mWebLoadListener != null) {
            mWebLoadListener.onLoadSuccess();
        }
    }
}
