/*
 * Covers the APK download flow under Robolectric, from the finished download to the installer and
 * then to launching the new app. ApkDownloadManager enqueues the download, and the
 * DownloadsWithColumns shadow records its id. The shadow answers any query with one finished row,
 * whose URI is held in the static localUri. A completion broadcast naming that id is then run on
 * the main looper, and the receiver is expected to start the package installer. The test delivers
 * the package-added broadcast by hand; the receiver starts the app's launcher activity when one
 * resolves and nothing otherwise. A click on the download notification must open the downloads
 * list.
 */
package com.dorlavan.adsdk.app_download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.dorlavan.adsdk.ADSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompleteReceiverTest.DownloadsWithColumns.class)
public class CompleteReceiverTest {
    /**
     * This is the local URI the finished download reports. The installer intent must carry it
     * unchanged as its data.
     */
    static final String APK_FILE = "file:///storage/Download/game.apk.apk";
    /**
     * It is static because Robolectric creates the shadow instance, which can reach test data only
     * this way. finishDownload sets it before the broadcast, and query reads it.
     */
    static String localUri;

    /** Robolectric's download cursor lacks getColumnCount and getColumnName; this one answers a finished download. */
    @Implements(DownloadManager.class)
    public static class DownloadsWithColumns extends ShadowDownloadManager {
        /**
         * This holds the id of the most recent enqueue. The completion broadcast names this id,
         * and the query row reports it.
         */
        static long lastId;

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // The id is recorded, and the base shadow still does its own bookkeeping for the
            // request.
            return lastId = super.enqueue(request);
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The query filter is ignored. Every query returns exactly one row with only the id
            // and local URI columns, standing for a download that has finished.
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_LOCAL_URI});
            cursor.addRow(new Object[] {lastId, localUri});
            return cursor;
        }
    }

    @Test
    public void aFinishedDownloadOpensTheInstallerAndItsInstallLaunchesTheApp() {
        Application app = finishDownload(APK_FILE);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.parse(APK_FILE), installer.getData());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "game.apk";
        launcher.activityInfo.name = "game.apk.MainActivity";
        // The launcher is registered only for the MAIN/LAUNCHER intent restricted to package
        // game.apk. The second test omits this and expects no launch.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("game.apk"), launcher);
        install(app);
        assertEquals("game.apk.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAppWithNoLauncherOrADownloadWithNoFilePathOpensNothing() {
        Application app = finishDownload(APK_FILE);
        // The installer is taken off the queue, so the next check sees only what the package-added
        // broadcast starts.
        shadowOf(app).getNextStartedActivity(); // the installer
        install(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The second download reports a content URI rather than a file path, with external storage
        // marked removed. No activity may start in that case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        finishDownload("content://downloads/my_downloads/0");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Enqueues game.apk and broadcasts its completion, saved at this local URI. */
    private Application finishDownload(String uri) {
        // This must be set before the broadcast, because the receiver's query reads it through the
        // shadow.
        localUri = uri;
        Application app = RuntimeEnvironment.getApplication();
        ADSDK.init(app, "app-key");
        ApkDownloadManager.getInstance().downloadApk(app, "http://test.adserver.example/game.apk", "game.apk");

        // The extra carries the id that the enqueue above just recorded, so the receiver's query
        // matches this download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadsWithColumns.lastId));
        // Idling the main looper delivers the broadcast and runs the receiver before the caller
        // inspects started activities.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return app;
    }

    /** Robolectric does not dispatch this system broadcast: hand it to the receiver the manifest registers for it. */
    private void install(Application app) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:game.apk"));
        // The first receiver the shadow lists for this intent is invoked directly with the app as
        // its context.
        shadowOf(app).getReceiversForIntent(added).get(0).onReceive(app, added);
    }

    @Test
    public void aClickOnTheDownloadNotificationShowsTheDownloadsList() {
        Application app = RuntimeEnvironment.getApplication();
        // No enqueue is needed here, because the receiver has to react to the click broadcast
        // alone.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
