/*
 * Tests the in-app browser that ADActivity shows for a WebAdContainer. Before each test, a host
 * activity starts it for PAGE, and Robolectric builds the activity from the recorded intent. The
 * test finds the ADView and its third child, the toolbar, by position. The cases are: five image
 * buttons, the fifth finishing the activity and the fourth opening PAGE in a system browser. A
 * recreated activity must still show PAGE, and one built without a container must finish on back.
 * A download started inside the WebView must be enqueued with DownloadManager.
 */
package com.dorlavan.adsdk.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorlavan.adsdk.ADSDK;
import com.dorlavan.adsdk.ui.ADView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebAdContainerTest {
    static final String PAGE = "http://test.adserver.example/landing.html";

    private ActivityController<ADActivity> controller;
    private ADActivity browser;
    private ADView adView;
    private ViewGroup toolbar;

    /** Opens PAGE in the in-app browser as a clicked ad does. */
    @Before
    public void openBrowser() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ADSDK.init(host, "app-key");
        // startAdActivity must return true for a container with a page and a null second argument.
        assertTrue(ADActivity.startAdActivity(host, new WebAdContainer(PAGE, null)));
        // Robolectric only records the started intent, so the controller builds ADActivity from
        // it. The controller is kept for recreate.
        controller = Robolectric.buildActivity(ADActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        browser = controller.get();
        adView = (ADView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The toolbar is found as the ADView's child at index 2. Reordering the ADView's children
        // breaks every test here.
        toolbar = (ViewGroup) adView.getChildAt(2);
    }

    @Test
    public void theToolbarButtonsCarryTheirImagesAndCloseFinishesTheActivity() {
        assertEquals(5, toolbar.getChildCount());
        for (int i = 0; i < 5; i++) {
            // getCurrent unwraps a state-list drawable to the one now shown, which must be a
            // bitmap with its image loaded.
            BitmapDrawable image = (BitmapDrawable) ((ImageButton) toolbar.getChildAt(i))
                    .getDrawable().getCurrent();
            assertNotNull(image.getBitmap());
        }
        toolbar.getChildAt(4).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theBrowserButtonOpensTheCurrentPageInTheSystemBrowser() {
        toolbar.getChildAt(3).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PAGE, intent.getDataString());
    }

    @Test
    public void aRecreatedBrowserKeepsItsPageAndBackLeavesAScreenWithNone() {
        // recreate tears down the activity and builds it again from its intent and saved state.
        // The new ADView must still be on PAGE.
        controller.recreate();
        ADView again = (ADView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PAGE, again.getWebView().getUrl());

        // This activity is built with no intent and so has no container. Back must still finish it
        // rather than fail.
        ADActivity empty = Robolectric.buildActivity(ADActivity.class).setup().get();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aDownloadStartedInThePageGoesToTheDownloadManager() {
        // The test calls the WebView's download listener directly, as a page would trigger it,
        // with an empty user agent, disposition and MIME type and a length of 0.
        shadowOf(adView.getWebView()).getDownloadListener()
                .onDownloadStart("http://test.adserver.example/game.apk", "", "", "", 0);
        DownloadManager downloads = (DownloadManager) browser.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals("http://test.adserver.example/game.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
