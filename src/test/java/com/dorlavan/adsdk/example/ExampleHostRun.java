/*
 * Runs the example host end to end against the StandIn server and prints what appears on screen
 * instead of asserting it. The test waits until the banner and the interstitial report being shown
 * and an activity has been requested. It then dumps three view trees: the host window, the latest
 * dialog, and an ADActivity built from the requested intent. Next it advances the main looper
 * clock by five seconds and clicks every page of the interstitial's pager. It prints the browser
 * activity started by the clicks and the first download request. It ends once the server has
 * printed event ids 4 and 8.
 */
package com.dorlavan.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.adsdk.StandIn;
import com.dorlavan.adsdk.uikit.ADActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays Android for the example host: the stand-in ad server with stubs/ads.json, the host Activity
 * in landscape, the activities it starts, and what is on screen. Run: mvn -B test -Dtest=ExampleHostRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ExampleHostRun {

    @Test
    public void run() throws Exception {
        try (StandIn server = new StandIn(Files.readString(Path.of("stubs/ads.json")), true)) {
            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            // peekNextStartedActivity leaves the intent queued, so the splash intent can still be
            // taken after the wait.
            StandIn.waitFor(() -> host.heard.contains("banner ViewDidShow")
                    && host.heard.contains("interstitial ViewDidShow")
                    && shadowOf(host).peekNextStartedActivity() != null);
            print("host screen", host.getWindow().getDecorView(), "");
            // The latest dialog is taken as the interstitial's, since that ad has just reported
            // being shown.
            Dialog dialog = ShadowDialog.getLatestDialog();
            print("interstitial dialog", dialog.getWindow().getDecorView(), "");

            Intent started = shadowOf(host).getNextStartedActivity();
            // Robolectric only records started intents, so the splash ADActivity is built from the
            // recorded one.
            ADActivity splash = Robolectric.buildActivity(ADActivity.class, started).setup().get();
            print("splash activity", splash.getWindow().getDecorView(), "");
            // Advancing the looper by five seconds runs any tasks due in that time before the
            // finishing state is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            System.out.println("[screen] splash activity finishing: " + splash.isFinishing());

            // A click on each interstitial page: one links to a page, the other to an apk.
            ViewGroup pager = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // The pages are found by position: the content view's first child, then that child's
            // first child, whose children are the pages. A change in nesting breaks this cast.
            pager = (ViewGroup) pager.getChildAt(0);
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).performClick();
            }
            // This takes the next intent recorded after the clicks, which is expected to be the
            // in-app browser. The apk click is seen instead through DownloadManager's first
            // request.
            started = shadowOf(host).getNextStartedActivity();
            print("in-app browser", Robolectric.buildActivity(ADActivity.class, started).setup().get()
                    .getWindow().getDecorView(), "");
            DownloadManager downloads = (DownloadManager) host.getSystemService(Activity.DOWNLOAD_SERVICE);
            System.out.println("[screen] download enqueued: " + shadowOf(shadowOf(downloads).getRequest(0)).getUri());
            // Both events must have reached the server before the try block closes it.
            StandIn.waitFor(() -> server.printed("eventId=4") && server.printed("eventId=8"));
            Thread.sleep(500);
        }
    }

    /**
     * Prints a view and its visible descendants, nesting two extra spaces per level. The title
     * line is printed only when the title is non-empty, so recursive calls pass "". For example, a
     * 320x50 image inside the root would print as "[screen]     ImageView image 320x50".
     */
    private static void print(String title, View view, String indent) {
        if (!title.isEmpty()) System.out.println("[screen] " + title + ":");
        // Both INVISIBLE and GONE views return here, so their whole subtrees are left out of the
        // dump.
        if (view.getVisibility() != View.VISIBLE) return;
        String what = view.getClass().getSimpleName();
        if (view instanceof WebView) what += " " + ((WebView) view).getUrl();
        if (view instanceof TextView) what += " \"" + ((TextView) view).getText() + "\"";
        // Only views whose drawable is non-null get a size, which is the drawable's intrinsic
        // width and height rather than the view's.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            what += " image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight();
        }
        System.out.println("[screen]   " + indent + what);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print("", ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
