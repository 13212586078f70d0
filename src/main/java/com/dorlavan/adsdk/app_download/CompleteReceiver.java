/*
 * Handles three broadcasts for APK downloads started by ApkDownloadManager. On download completion
 * it looks up the download row, logs every column, and asks ApkDownloadManager to mark the id
 * loaded and call its listener. If that id was recorded, it opens the installer. A click on the
 * download notification opens the system downloads list. A package install asks ApkDownloadManager
 * whether a loaded download for that package exists, which also removes the entry, and then
 * launches the app.
 */
package com.dorlavan.adsdk.app_download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.dorlavan.adsdk.util.StorageUtil;

import java.io.File;

/**
 * APK Downloading Receiver
 */
public class CompleteReceiver extends BroadcastReceiver {

    private DownloadManager mDownloadManager;

    /**
     * Receive a APK downloaded notification.
     * If you don't implement any methods in CompleteReceiver, it will open the APK directly.
     * You can change the function by rewriting this.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing extra gives 0, which the query below then filters on.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            // ---  Print info ---
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = mDownloadManager.query(query);
            String path = null;
            int columnCount = cursor.getColumnCount();
            // The loop logs every column and keeps the local URI column. If no row or URI is
            // found, path stays null and nothing further happens.
            while (cursor.moveToNext()) {
                for (int i = 0; i < columnCount; i++) {
                    String columnName = cursor.getColumnName(i);
                    String string = cursor.getString(i);
                    if (columnName.equals(DownloadManager.COLUMN_LOCAL_URI)) {
                        path = string;
                    }
                    if (string != null) {
                        System.out.println(columnName + ": " + string);
                    } else {
                        System.out.println(columnName + ": null");
                    }
                }
            }
            cursor.close();
            if (path == null) return;
            // --- End ---
            boolean success =  ApkDownloadManager.getInstance().downloadSuccess(downId);
            if (success) {
                // default: open the apk
                if (!StorageUtil.isExternalStorageEnable()) {
                    // Without external storage, the local URI is resolved to a file path through
                    // StorageUtil. If it cannot be resolved, no installer is started.
                    String realPath = StorageUtil.getFilePath(context, Uri.parse(path));
                    if (realPath == null) return;
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setDataAndType(Uri.fromFile(new File(realPath)), "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the activity is started from a receiver context
                    // rather than an activity.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } else {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            }
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            // show a download list
            Intent intent2 = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getDataString();
            // The data string of a package broadcast has the form "package:com.example.app", and
            // dropping the 8 characters of "package:" leaves "com.example.app".
            packageName = packageName.substring(8);
            boolean success = ApkDownloadManager.getInstance().hasDownload(packageName);
            if (success) {
                // open this apk
                PackageManager packageManager = context.getPackageManager();
                Intent i = packageManager.getLaunchIntentForPackage(packageName);
                if (i == null) return;
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(i);
            }
        }
    }

    /**
     * Public external directory for downloaded APKs. The KEY_ constants name the fields of each
     * entry in ApkDownloadManager's download list.
     */
    static final String DOWNLOAD_DIR = "appX.DownloadApp.hiyo";
    static final String KEY_DOWNLOAD_ID = "KEY_DOWNLOAD_ID";
    static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
    static final String KEY_CALLBACK = "KEY_CALLBACK";
    static final String KEY_HAS_LOADED = "KEY_HAS_LOADED";
    static final String KEY_EXTEND = "KEY_EXTEND";

    /**
     * onDownloadSuccess fires when the download completes. hasDownload and then hasInstall fire
     * when the matching package is installed. Each receives the extend object given to
     * downloadApk.
     */
    public interface ApkDownloadListener {
        void onDownloadSuccess(Object extend);
        void hasDownload(Object extend);
        void hasInstall(Object extend);
    }
}
