package com.dorlavan.adsdk.app_download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dorlavan.adsdk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * APK downloading manager.
 * You can implement back call functions in CompleteReceiver
 */
public class ApkDownloadManager {

    private static ApkDownloadManager sInstance = new ApkDownloadManager();

    private ApkDownloadManager(){
    }

    /**
     * Get downloading manager
     * @return Manager of apk downloading
     */
    public static ApkDownloadManager getInstance() {
        return sInstance;
    }

    /***
     * Downloading apk
     * @param ct Context
     * @param apkUrl Linked url for the apk
     * @param packageName Package name for the apk
     */
    public void downloadApk(Context ct, String apkUrl, String packageName) {
        downloadApk(ct, apkUrl, packageName, null, null);
    }

    /***
     * Downloading apk
     * @param ct Context
     * @param apkUrl Linked url for the apk
     * @param packageName Package name for the apk
     * @param callback Downloading stages will be receved in this callback with "extend" attribute
     * @param extend It will enshrine in the callback to check this download request
     */
    public void downloadApk(Context ct, String apkUrl, String packageName, CompleteReceiver.ApkDownloadListener callback, Object extend) {
        DownloadManager downloadManager = (DownloadManager) ct.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        if (StorageUtil.isExternalStorageEnable()) {
            boolean success = makeDownloadDir(CompleteReceiver.DOWNLOAD_DIR);
            if (success) {
                request.setDestinationInExternalPublicDir(CompleteReceiver.DOWNLOAD_DIR, packageName + ".apk");
            }
        }
        request.setVisibleInDownloadsUi(true);
        long downloadId = downloadManager.enqueue(request);
        addDownloadList(downloadId, packageName, callback, extend);
    }

    /***
     * Verify whether the downloading is successed
     * @param id Identification for downloading
     * @return Downloading success
     */
    public boolean downloadSuccess(long id) {
        boolean backcallSuccess = false;
        for(int i = 0; i < getDownloadList().size(); i++) {
            HashMap<String, Object> map = getDownloadList().get(i);
            long downloadId = (long) map.get(CompleteReceiver.KEY_DOWNLOAD_ID);
            if (downloadId == id) {
                map.put(CompleteReceiver.KEY_HAS_LOADED, true);
                CompleteReceiver.ApkDownloadListener callback = (CompleteReceiver.ApkDownloadListener) map.get(CompleteReceiver.KEY_CALLBACK);
                if (callback != null) {
                    Object extend = map.get(CompleteReceiver.KEY_EXTEND);
                    callback.onDownloadSuccess(extend);
                }
                backcallSuccess = true;
                break;
            }
        }
        return backcallSuccess;
    }

    /***
     * Check whether the downloading is successed
     * @param packageName Package name of the download request
     * @return Whether the download is in success
     */
    public boolean hasDownload(String packageName) {
        boolean backcallSuccess = false;
        HashMap<String, Object> map = null;
        ArrayList<HashMap<String, Object>> list = getDownloadList();
        for (int i = 0; i < list.size(); i++) {
            map = list.get(i);
            String name = (String) map.get(CompleteReceiver.KEY_PACKAGE_NAME);
            Object hasloadedObject = map.get(CompleteReceiver.KEY_HAS_LOADED);
            Boolean hasloaded = (hasloadedObject != null) ? (Boolean)hasloadedObject : false;
            if (name.equals(packageName) && hasloaded) {
                CompleteReceiver.ApkDownloadListener callback = (CompleteReceiver.ApkDownloadListener) map.get(CompleteReceiver.KEY_CALLBACK);
                if (callback != null) {
                    Object extend = map.get(CompleteReceiver.KEY_EXTEND);
                    callback.hasDownload(extend);
                    callback.hasInstall(extend);
                }
                backcallSuccess = true;
                list.remove(i);
                // stay on the same index after removal
                i--;
            }
        }
        return backcallSuccess;
    }

    private boolean makeDownloadDir(String dirName) {
        File file = Environment.getExternalStoragePublicDirectory(dirName);
        return  (file.exists() && file.isDirectory()) ? true : file.mkdirs();
    }

    private ArrayList<HashMap<String, Object>> mDownloadList;
    private ArrayList<HashMap<String, Object>> getDownloadList() {
        if (mDownloadList == null) {
            mDownloadList = new ArrayList<>();
        }
        return mDownloadList;
    }

    private void addDownloadList(long id, String packageName, CompleteReceiver.ApkDownloadListener callback, Object extend) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(CompleteReceiver.KEY_DOWNLOAD_ID, id);
        map.put(CompleteReceiver.KEY_PACKAGE_NAME, packageName);
        map.put(CompleteReceiver.KEY_CALLBACK, callback);
        map.put(CompleteReceiver.KEY_EXTEND, extend);
        getDownloadList().add(map);
    }
}
