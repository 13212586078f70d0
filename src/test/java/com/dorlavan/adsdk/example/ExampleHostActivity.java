/*
 * A sample host activity puts a banner in its layout and loads an interstitial and a splash ad.
 * Each ad gets its own Printer listener. The Printer appends "<ad> <callback>" to heard, which
 * ExampleHostRun waits on, and prints the same line. The interstitial and splash are shown from
 * their load-success callbacks. The banner's Printer has no load action, and no loadAd call is
 * made for it here.
 */
package com.dorlavan.adsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dorlavan.adsdk.BannerAd;
import com.dorlavan.adsdk.DebugHelper;
import com.dorlavan.adsdk.InterstitialAd;
import com.dorlavan.adsdk.SplashAd;

import java.util.ArrayList;
import java.util.List;

/** The host app's part: a banner in its layout, an interstitial and a splash shown once loaded. */
public class ExampleHostActivity extends Activity {
    static final String APP_KEY = "example-app-key";
    /**
     * Callbacks may be recorded after onCreate returns, so readers poll this list rather than
     * check it once. Its entries look like "interstitial ViewDidShow".
     */
    public final List<String> heard = new ArrayList<>();
    /**
     * The interstitial and splash are kept in fields because the success lambdas call showAd on
     * these same objects later.
     */
    private InterstitialAd mInterstitial;
    private SplashAd mSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugHelper.getInstance().setDebug(true);
        LinearLayout layout = new LinearLayout(this);
        BannerAd banner = new BannerAd(this, APP_KEY);
        banner.setAdListener(new Printer("banner", null));
        layout.addView(banner);
        setContentView(layout);

        mInterstitial = new InterstitialAd(this, APP_KEY);
        // The listener is attached before loadAd, so a load that finishes reaches the Printer and
        // triggers showAd.
        mInterstitial.setAdListener(new Printer("interstitial", () -> mInterstitial.showAd()));
        mInterstitial.loadAd();
        mSplash = new SplashAd(this, APP_KEY);
        mSplash.setAdListener(new Printer("splash", () -> mSplash.showAd()));
        mSplash.loadAd();
    }

    /** Prints each callback of one ad, and runs onLoaded when its data has loaded. */
    private class Printer implements BannerAd.BannerAdListener, InterstitialAd.InterstitialAdListener,
            SplashAd.SplashAdListener {
        private final String mAd;
        private final Runnable mOnLoaded;

        /**
         * A null onLoaded means a load success is only recorded, as for the banner.
         */
        Printer(String ad, Runnable onLoaded) {
            mAd = ad;
            mOnLoaded = onLoaded;
        }

        private void print(String callback) {
            heard.add(mAd + " " + callback);
            // The "[host]" prefix separates these lines from the "[screen]" lines ExampleHostRun
            // prints.
            System.out.println("[host] " + mAd + ": " + callback);
        }

        @Override public void onAdvertisementDataDidLoadSuccess() {
            print("DataDidLoadSuccess");
            // The runnable runs only on success. A load failure is printed and nothing is shown.
            if (mOnLoaded != null) mOnLoaded.run();
        }
        @Override public void onAdvertisementDataDidLoadFailure() { print("DataDidLoadFailure"); }
        @Override public void onAdvertisementViewDidShow() { print("ViewDidShow"); }
        @Override public void onAdvertisementViewDidClick() { print("ViewDidClick"); }
        @Override public void onAdvertisementViewWillStartNewIntent() { print("WillStartNewIntent"); }
        @Override public void onAdvertisementViewDidHide() { print("ViewDidHide"); }
    }
}
