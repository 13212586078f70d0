/*
 * Robolectric tests of InterstitialAd against the ad server run by StandIn. They cover showing
 * before and after a load, closing with the back key and with the close button, and a click that
 * opens the in-app browser. They also cover a click on an apk link that enqueues a download, and
 * the repeated load failures when the server has no type-2 ad. Each test starts the server through
 * loadAndShow or directly, and stopServer closes it after every test.
 */
package com.dorlavan.adsdk;

import static com.dorlavan.adsdk.StandIn.ad;
import static com.dorlavan.adsdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorlavan.adsdk.ui.ADView;
import com.dorlavan.adsdk.uikit.ADActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    static final String PAGE = "http://test.adserver.example/i1.html";
    static final String APK = "http://test.adserver.example/apps/game.apk";

    private StandIn server;
    private final StandIn.Heard heard = new StandIn.Heard();
    private Activity activity;

    /** Loads an InterstitialAd of one ad linked to adUrl from the stand-in, then shows it. */
    private ViewGroup loadAndShow(String adUrl) throws Exception {
        // Type 2 is the interstitial slot. The assertFalse before loadAd proves that showAd
        // refuses until an ad has loaded.
        server = new StandIn("[" + ad("i1", 2, "interstitial1.png", adUrl, "") + "]", false);
        activity = Robolectric.setupActivity(Activity.class);
        InterstitialAd interstitial = new InterstitialAd(activity, "app-key");
        interstitial.setAdListener(heard);
        assertFalse(interstitial.showAd());
        interstitial.loadAd();
        waitFor(() -> heard.contains("DataDidLoadSuccess"));
        assertTrue(interstitial.isLoaded());
        assertTrue(interstitial.showAd());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's root holds the ad image at index 0 and the close button at index 1, which
        // the tests below rely on.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void showAdIsFalseBeforeALoadThenShowsTheImageAndBackClosesIt() throws Exception {
        ViewGroup root = loadAndShow(PAGE);
        assertTrue(root.getChildAt(0) instanceof ImageView);
        // Event 2 is the show upload, carrying the ad's request ID and adTypeId.
        waitFor(() -> server.printed("event id=i1 adType=2 adTypeId=i1-type eventId=2"));

        // Back dismisses the dialog, reports the hide and uploads event 4.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(heard.contains("ViewDidHide"));
        waitFor(() -> server.printed("eventId=4"));
    }

    @Test
    public void theCloseButtonDismissesTheDialogAndStartsNoIntent() throws Exception {
        ViewGroup root = loadAndShow(PAGE);
        ImageView close = (ImageView) root.getChildAt(1);
        assertTrue(close.getDrawable() != null);

        close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(heard.contains("ViewDidHide"));
        // Closing is not a click, so no new intent is reported.
        assertFalse(heard.contains("WillStartNewIntent"));
        waitFor(() -> server.printed("eventId=4"));
    }

    @Test
    public void clickingTheImageOpensTheLinkInTheInAppBrowser() throws Exception {
        // Clicking the image reports the click and uploads event 3, and then starts ADActivity
        // with the ad's page.
        loadAndShow(PAGE).getChildAt(0).performClick();
        assertTrue(heard.contains("ViewDidClick"));
        waitFor(() -> server.printed("event id=i1 adType=2 adTypeId=i1-type eventId=3"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), started.getComponent().getClassName());
        ADActivity browser = Robolectric.buildActivity(ADActivity.class, started).setup().get();
        ADView adView = (ADView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = adView.getWebView();
        // The browser loads exactly the ad's linked URL.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // Event 8, the open event, is uploaded only once the page reports that it has finished
        // loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        waitFor(() -> server.printed("event id=i1 adType=2 adTypeId=i1-type eventId=8"));
    }

    @Test
    public void clickingAnApkAdEnqueuesItsDownloadInstead() throws Exception {
        // An .apk link makes the click enqueue one DownloadManager request for that URL and start
        // no activity; event 8 is still uploaded.
        loadAndShow(APK).getChildAt(0).performClick();

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(APK, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> server.printed("eventId=8"));
    }

    @Test
    public void withNoMatchingAdTheListenerHearsEachFailureUntilTheRetriesEnd() throws Exception {
        // The server offers only a type-3 banner, so every request for type 2 fails.
        server = new StandIn("[" + ad("b1", 3, "banner1.png", PAGE, "") + "]", false);
        InterstitialAd interstitial = new InterstitialAd(Robolectric.setupActivity(Activity.class), "app-key");
        interstitial.setAdListener(heard);
        interstitial.loadAd();
        // The ad is requested four times in all, and each failure is reported, after which loading
        // stops with nothing loaded.
        waitFor(() -> heard.size() == 4);
        assertEquals(Collections.nCopies(4, "DataDidLoadFailure"), heard);
        assertEquals(4, server.lines.stream().filter(l -> l.contains("/api/getAd adType=2")).count());
        assertFalse(interstitial.isLoaded());
    }
}
