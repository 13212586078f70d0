/*
 * Robolectric tests of BannerAd against the ad server that StandIn starts with two type-3 banner
 * ads. The first test attaches a banner and follows its callbacks, its pager, the show, click and
 * hide uploads, and the browser launch. The second checks the banner's size: 320x50 dp by default,
 * and the screen's smaller side when flexible.
 */
package com.dorlavan.adsdk;

import static com.dorlavan.adsdk.StandIn.ad;
import static com.dorlavan.adsdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.dorlavan.adsdk.ui.BannerAdView;
import com.dorlavan.adsdk.ui.IndicatorView;
import com.dorlavan.adsdk.uikit.ADActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    /**
     * Both ads link to pages rather than apks, so a click opens the in-app browser.
     */
    static final String ADS = "[" + ad("b1", 3, "banner1.png", "http://test.adserver.example/b1.html", "") + ","
            + ad("b2", 3, "banner2.png", "http://test.adserver.example/b2.html", "") + "]";

    @Test
    public void attachedBannerShowsItsImagesInAPagerAndUploadsShowClickAndHide() throws Exception {
        try (StandIn server = new StandIn(ADS, false)) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            BannerAd banner = new BannerAd(activity, "app-key");
            StandIn.Heard heard = new StandIn.Heard();
            banner.setAdListener(heard);
            FrameLayout layout = new FrameLayout(activity);
            activity.setContentView(layout);
            layout.addView(banner);

            // The show callback arrives only after the data load, which has to be the first
            // callback heard.
            waitFor(() -> heard.contains("ViewDidShow"));
            assertEquals("DataDidLoadSuccess", heard.get(0));
            BannerAdView adView = (BannerAdView) banner.getChildAt(0);
            ViewPager pager = (ViewPager) adView.getChildAt(0);
            // There is one pager page per ad, with the indicator as the view's second child.
            assertEquals(2, pager.getAdapter().getCount());
            assertTrue(adView.getChildAt(1) instanceof IndicatorView);
            // Each ad's show is uploaded as event 2 with its own request ID and adTypeId.
            waitFor(() -> server.printed("event id=b1 adType=3 adTypeId=b1-type eventId=2")
                    && server.printed("event id=b2 adType=3 adTypeId=b2-type eventId=2"));

            pager.getChildAt(0).performClick();
            // The click and new-intent callbacks are heard synchronously, while the event 3 upload
            // happens in the background.
            assertTrue(heard.containsAll(java.util.List.of("ViewDidClick", "WillStartNewIntent")));
            waitFor(() -> server.printed("eventId=3"));
            assertEquals(ADActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Detaching the banner counts as hiding it and uploads event 4 for the ad on screen,
            // b1.
            layout.removeView(banner);
            waitFor(() -> server.printed("event id=b1 adType=3 adTypeId=b1-type eventId=4"));
            banner.destroy();
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-xhdpi")
    public void bannerWithoutAListenerShowsItsAdAt320x50dpOrTheScreensSmallerSideWhenFlexible() throws Exception {
        try (StandIn server = new StandIn(ADS, false)) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            BannerAd banner = new BannerAd(activity, "app-key");
            FrameLayout layout = new FrameLayout(activity);
            activity.setContentView(layout);
            layout.addView(banner);
            // Layout runs on the main looper, so the looper is drained before sizes are read.
            shadowOf(Looper.getMainLooper()).idle();
            // At xhdpi density 2, 320x50 dp is 640x100 pixels.
            assertEquals(640, banner.getWidth());
            assertEquals(100, banner.getHeight());

            banner.setAdSize(BannerAd.SIZE_FLEXIBLE);
            shadowOf(Looper.getMainLooper()).idle();
            // Flexible width takes the smaller screen side, 480 dp, which is 960 pixels; the
            // height stays at 100.
            assertEquals(960, banner.getWidth());
            assertEquals(100, banner.getHeight());
            waitFor(() -> banner.getChildAt(0) instanceof BannerAdView);
            banner.destroy();
        }
    }
}
