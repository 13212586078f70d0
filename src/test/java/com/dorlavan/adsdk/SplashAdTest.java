/*
 * Robolectric tests of SplashAd against the ad server started by StandIn with one type-1 ad. The
 * landscape tests cover the countdown screen, the skip switch and back key, and recreating or
 * destroying the showing activity. The others cover refusal in portrait and the on-disk cache that
 * a new SplashAd reads, including a cache holding other classes and an expired ad. load waits for
 * the data, and show builds the ADActivity that showAd starts.
 */
package com.dorlavan.adsdk;

import static com.dorlavan.adsdk.StandIn.ad;
import static com.dorlavan.adsdk.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.adsdk.uikit.ADActivity;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    /**
     * A start at 1000 ms after the epoch and an end far ahead keep the ad current whenever the
     * tests run.
     */
    static final String NOW_TO_FAR = ",\"startTime\":1000,\"endTime\":4102444800000";

    private StandIn server;
    private final StandIn.Heard heard = new StandIn.Heard();
    private Activity activity;

    /** A SplashAd that has loaded the one splash ad with these extra keys from the stand-in. */
    private SplashAd load(String extra) throws Exception {
        server = new StandIn("[" + ad("s1", 1, "splash.png", "http://test.adserver.example/s1.html", extra) + "]", false);
        activity = Robolectric.setupActivity(Activity.class);
        SplashAd splash = new SplashAd(activity, "app-key");
        splash.setAdListener(heard);
        splash.loadAd();
        waitFor(() -> heard.contains("DataDidLoadSuccess"));
        return splash;
    }

    /** Shows the loaded splash and builds the ADActivity it starts. */
    private ActivityController<ADActivity> show(SplashAd splash) {
        assertTrue(splash.showAd());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ADActivity.class, started).setup();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    @Config(qualifiers = "land")
    public void showAdCountsDownAndFinishesAfterAdTime() throws Exception {
        // adTime 3 gives a three-second countdown, and isshowskip "1" adds a skip button next to
        // the countdown text.
        ADActivity shown = show(load(",\"adTime\":3,\"isshowskip\":\"1\"" + NOW_TO_FAR)).get();
        ViewGroup root = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof ImageView);
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        TextView countdown = (TextView) buttons.getChildAt(0);
        // The label starts at adTime seconds and drops by one each second.
        assertEquals("3 秒 跳过", countdown.getText().toString());
        assertTrue(buttons.getChildAt(1) instanceof Button);
        assertTrue(heard.contains("ViewDidShow"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 秒 跳过", countdown.getText().toString());
        // After the remaining two seconds the countdown ends. The activity finishes, the hide is
        // reported, and events 2 and 4 are uploaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown.isFinishing());
        assertTrue(heard.contains("ViewDidHide"));
        waitFor(() -> server.printed("event id=s1 adType=1 adTypeId=s1-type eventId=2")
                && server.printed("event id=s1 adType=1 adTypeId=s1-type eventId=4"));
    }

    @Test
    @Config(qualifiers = "land")
    public void backIsBlockedWithoutTheSkipSwitchAndAClickOpensTheAd() throws Exception {
        ActivityController<ADActivity> controller = show(load(",\"adTime\":5,\"isshowskip\":\"0\"" + NOW_TO_FAR));
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // With isshowskip "0" the button row holds only the countdown, and back leaves the
        // activity open.
        assertEquals(1, ((ViewGroup) root.getChildAt(1)).getChildCount());

        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());

        // A click on the image reports the click, starts a further ADActivity for the ad's page
        // and uploads event 3.
        root.getChildAt(0).performClick();
        assertTrue(heard.contains("ViewDidClick"));
        assertEquals(ADActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> server.printed("event id=s1 adType=1 adTypeId=s1-type eventId=3"));
    }

    @Test
    @Config(qualifiers = "land")
    public void aRecreatedSplashKeepsItsAdAndCountdownAndADestroyedOneStopsIt() throws Exception {
        ActivityController<ADActivity> controller = show(load(",\"adTime\":3,\"isshowskip\":\"1\"" + NOW_TO_FAR));
        // After recreation the ad image is back, and one second later the label reads 2.
        controller.recreate();
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof ImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2 秒 跳过", ((TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).getText().toString());

        controller.pause().stop().destroy(); // without finishing: the queued timers must not run
        // Running the clock past the countdown's end after destroy checks that no queued timer
        // runs against the destroyed activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void showAdIsFalseInPortraitAndANewSplashAdStartsFromTheCacheButNotFromOtherClasses() throws Exception {
        // Without the land qualifier the screen is portrait, where showAd refuses.
        SplashAd splash = load(",\"adTime\":3" + NOW_TO_FAR);
        assertFalse(splash.showAd());

        // A second SplashAd is loaded at once from the cache the first one wrote.
        assertTrue(new SplashAd(activity, "app-key").isLoaded());
        // The cache's path is fixed when SplashAd loads, in the storage of the first test that ran.
        Field cacheFile = SplashAd.class.getDeclaredField("sCacheFilePath");
        cacheFile.setAccessible(true);
        // Overwriting the cache with an Integer list and a Date makes the next SplashAd reject it
        // and start unloaded.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream((String) cacheFile.get(null)))) {
            out.writeObject(new ArrayList<>(List.of(1)));
            out.writeObject(new Date());
        }
        assertFalse(new SplashAd(activity, "app-key").isLoaded());
    }

    @Test
    public void aCachedAdPastItsEndTimeIsDroppedAndReloaded() throws Exception {
        // An endTime of 2000 ms is long past, so the cached ad is expired.
        load(",\"adTime\":3,\"startTime\":1000,\"endTime\":2000");
        SplashAd fromCache = new SplashAd(activity, "app-key");
        // The new SplashAd drops the expired ad, starts unloaded and requests it again; a listener
        // set afterwards still hears the reload succeed.
        assertFalse(fromCache.isLoaded());

        StandIn.Heard reloaded = new StandIn.Heard();
        fromCache.setAdListener(reloaded);
        waitFor(() -> reloaded.contains("DataDidLoadSuccess"));
        assertTrue(fromCache.isLoaded());
    }
}
