/*
 * Keeps the download, close and corner icons used by ads in an ImageCache directory under the
 * sdcard path, and returns their file paths. Falls back to fixed names when there is no path or no
 * cached file. A ResourceVersion file in the same directory holds the local version, which is read
 * at construction and again after clean. An update with a higher remote version clears the
 * directory and queues three downloads through DownloadImageMng. Each finished download is copied
 * under its key, and the third write saves the remote version.
 */
package com.dorlavan.adsdk.adimpl;

import com.dorlavan.adsdk.util.DownloadImageMng;
import com.dorlavan.adsdk.util.LogUtil;
import com.dorlavan.adsdk.util.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Controller of a local resource
 */
public class LocalResource {
    final static LocalResource sInstance = new LocalResource();

    /**
     * Version text of the cached icons, "0" when no ResourceVersion file exists. saveVersion
     * replaces it once all three icons are written.
     */
    private String mVersion;

    /**
     * Get local resource
     * @return Local resource ctrtoller
     */
    public static LocalResource getInstance() {
        return sInstance;
    }

    private LocalResource() {
        mVersion = getVersion();
        LogUtil.d("local resouce version:" + mVersion);
    }

    /**
     * Clear the resource
     */
    public void clean() {
        // Deletes every entry directly in ImageCache, including ResourceVersion, so the getVersion
        // call below reads back "0".
        String cache = getImageCache();
        File path = cache == null ? null : new File(cache);
        if(path != null&&path.exists()&&path.isDirectory()){
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; ++i){
                files[i].delete();
            }
        }

        mVersion = getVersion();
        LogUtil.d("clean local resource");
    }


    /***
     * Get downloading icon path in local resource
     * @return Downloading icon
     */
    public String getDownloadIcon() {
        // Name returned when there is no storage path or no cached file whose name contains
        // "DownloadIcon". The close and logo getters follow the same pattern.
        String def = "appx_download";
        String path = getImageCache();
        if (path == null) return def;

        String filename = findFile(path, "DownloadIcon");
        if (filename == null) return def;
        return path + File.separator + filename;
    }

    /***
     * Get closing icon path in local resource
     * @return Closing icon
     */
    public String getCloseIcon() {
        String def = "appx_close";
        String path = getImageCache();
        if (path == null) return def;

        String filename = findFile(path, "CloseIcon");
        if (filename == null) return def;
        return path + File.separator + filename;
    }

    /***
     * Get logo icon path in local resource
     * @return Logo icon path
     */
    public String logoPath() {
        String def = "appx_logo";
        String path = getImageCache();
        if (path == null) return def;

        String filename = findFile(path, "CornerIcon");
        if (filename == null) return  def;
        return path + File.separator + filename;
    }

    /**
     * Returns the last entry in listing order whose name contains startName anywhere, for example
     * "CloseIcon.png" for "CloseIcon". Returns null when the directory is missing or nothing
     * matches.
     */
    private String findFile(String path, String startName) {
        String ret = null;
        File f = new File(path);
        if (f.exists() && f.isDirectory()) {
            String files[] = f.list();
            for (int i = 0 ; i < files.length; ++i) {
                String name = files[i];
                if (name.contains(startName)) {
                    ret = name;
                }
            }
        }
        return ret;
    }

    /***
     * Update resources
     * @param map Resource information
     */
    private void updateResource(HashMap<String, String> map) {
        // Kept in a field because the download callbacks finish later, and the third write saves
        // this value.
        remoteVersion = map.get("Version");
        // Both versions are compared as floats, so "1.2" is newer than "1.15" and "1.10" equals
        // "1.1". Only a strictly greater remote version clears and re-downloads.
        if (Float.parseFloat(mVersion) < Float.parseFloat(remoteVersion)) {
            clean();
            downloadResource(map);
        }
    }

    private String remoteVersion;
    private void downloadResource(HashMap<String, String> map) {
        downloadResource(map.get("downIconUrl"), "DownloadIcon");
        downloadResource(map.get("closeIconUrl"), "CloseIcon");
        downloadResource(map.get("cornerIconUrl"), "CornerIcon");
    }
    private void downloadResource(String url, final String saveTo) {
        DownloadImageMng.getInstance().addDownloadDuty(url, new DownloadImageMng.DownloadImageListener() {
            @Override
            public void onDownloadImageFinish(Error error, String requestUrl, String localUrl) {
                InputStream is = null;
                try {
                    // A null localUrl or an unopenable file skips the copy, so that icon is not
                    // written and the write count does not advance.
                    if (localUrl != null) {
                        is = new FileInputStream(new File(localUrl));
                    }
                } catch (FileNotFoundException e) {
                    LogUtil.e(e);
                }

                if (is != null) {
                    // The key plus the URL's extension gives the file name: a URL ending in ".png"
                    // for key "CloseIcon" becomes ImageCache/CloseIcon.png.
                    String path = getImageCache() + File.separator + saveTo + suffix(requestUrl);
                    write2file(is, path);
                }

            }
        });
    }

    /**
     * Case-sensitive match on the URL ending. Any other ending yields "", so the file gets no
     * extension.
     */
    private String suffix(String url) {
        String s = "";
        if (url.endsWith(".gif")) {
            s = ".gif";
        } else if (url.endsWith(".jpg")) {
            s = ".jpg";
        } else if (url.endsWith(".png")) {
            s = ".png";
        }
        return s;
    }

    private static int writtenCount = 0;
    private void write2file(InputStream is, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                File p = new File(file.getParent());
                p.mkdirs();
                file.createNewFile();
            }
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();

            writtenCount++;
            // The version is saved only after three successful writes, one per icon. saveVersion
            // resets the static count to 0, and exceptions here are swallowed without counting.
            if (writtenCount == 3) {
                saveVersion(remoteVersion);
            }
        } catch (Exception e) {

        }
    }

    private String getVersion() {
        // Reads the whole file as text with the default charset. A missing file or any read error
        // leaves "0".
        String file = getImageCache() + File.separator + "ResourceVersion";
        String version = "0";
        try {
            File f = new File(file);
            if (!f.exists()) {
                return version;
            }
            FileInputStream is = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            version = bos.toString();
            bos.close();
            is.close();
        } catch (Exception e) {

        }
        return version;
    }

    private void saveVersion(String ver) {
        writtenCount = 0;
        String file = getImageCache() + File.separator + "ResourceVersion";
        try {
            File f = new File(file);
            if (!f.exists()) {
                File p = new File(f.getParent());
                p.mkdirs();
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(ver.getBytes());
            fos.close();
            mVersion = ver;
            LogUtil.d("local resouce version update to:" + mVersion);
        } catch (Exception e) {

        }
    }

    private String getImageCache() {
        String sdcard = StorageUtil.getSdcardPath();
        // Null when StorageUtil reports no sdcard path, which makes the icon getters return their
        // default names.
        return sdcard == null ? null : sdcard + File.separator + "ImageCache";
    }
}
