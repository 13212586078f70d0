/*
 * Checks that BannerAdControl loads one banner from the StandIn server, reports a click and
 * surfaces a failed image download. The server is given a JSON array with a single ad. The
 * control's callback first receives that banner, whose image has already been saved to a local
 * .png path. A click then reports event id 3 to the callback and the server. Finally,
 * DownloadImageMng is asked for an image the server does not have, and its callback must get an
 * error.
 */
package com.dorlavan.adsdk.adimpl;

import static com.dorlavan.adsdk.StandIn.ad;
import static com.dorlavan.adsdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorlavan.adsdk.ADSDK;
import com.dorlavan.adsdk.StandIn;
import com.dorlavan.adsdk.adinfo.BannerAdInfo;
import com.dorlavan.adsdk.util.DownloadImageMng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdControlTest {

    @Test
    public void loadsOneBannerWithItsImageAndUploadsItsClickAndAMissingImageFails() throws Exception {
        // The StandIn sits in try-with-resources so it closes even when an assertion fails. The
        // ad's first two arguments come back below as the request id b1 and, in the printed event,
        // as adType 3.
        try (StandIn server = new StandIn("[" + ad("b1", 3, "banner1.png", "http://test.adserver.example/b1.html", "")
                + "]", false)) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            ADSDK.init(activity, "app-key");
            List<BannerAdInfo> loaded = new ArrayList<>();
            List<Integer> uploaded = new ArrayList<>();
            BannerAdControl control = new BannerAdControl();
            control.mAdId = "3";
            control.mActivity = activity;
            // The fields are assigned directly, and mCallBack must be set before loadAd because
            // the load reports only through it.
            control.mCallBack = new BannerAdControl.CallBack() {
                @Override
                public void bannerAdDidLoad(BannerAdInfo ad, boolean fSuccessToLoad) {
                    // A load that reports failure trips this assertion inside the callback.
                    assertTrue(fSuccessToLoad);
                    loaded.add(ad);
                }

                @Override
                public void didUploadAdEventId(String adRequestId, int adEventId) {
                    uploaded.add(adEventId);
                }
            };
            control.loadAd();
            // loadAd returns before the banner arrives, so the test waits for the callback to fill
            // the list.
            waitFor(() -> !loaded.isEmpty());
            BannerAdInfo banner = loaded.get(0);
            assertEquals("b1", banner.getRequestId());
            assertTrue(banner.getLayoutImg().getAdImgPath().endsWith(".png"));

            control.onAdClick(banner, true);
            // This is checked straight after onAdClick, so the callback must report event id 3
            // before that call returns. The server's receipt of the same event is awaited
            // separately below.
            assertEquals(List.of(3), uploaded);
            waitFor(() -> server.printed("event id=b1 adType=3 adTypeId=b1-type eventId=3"));

            List<Error> failed = new ArrayList<>();
            // missing.png is not served, so the download's callback is expected to get a non-null
            // Error.
            DownloadImageMng.getInstance().addDownloadDuty("http://test.adserver.example/missing.png",
                    (error, url, path) -> failed.add(error));
            waitFor(() -> !failed.isEmpty());
            assertNotNull(failed.get(0));
        }
    }
}
