/*
 * Downloads images over HTTP into an app cache directory and reports each file path through a
 * listener. A request whose cache file already exists is answered at once on the caller's thread.
 * Otherwise the request is packed into a HashMap message and handled on a single background
 * HandlerThread, which writes the file and posts the same map to a second handler for the
 * callback. Both handlers share one handleMessage, which routes by message code.
 * PackageUtil.setContext must run before this class is first touched, because the cache path and
 * the singleton are built during class initialization.
 */
package com.dorlavan.adsdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorlavan.adsdk.decrypt.Md5;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadImageMng implements Handler.Callback {

	/**
	 * Fixed once at class load: this folder name is appended to whichever cache directory
	 * StorageUtil picks, external first and then internal.
	 */
	private static final String CACHE_DIR = StorageUtil.getCacheDir(PackageUtil.getContext()) + "/cn.dorlavan.adsdk.images.downloads/";

	private HandlerThread mHandlerThread;
	private Handler mDownloadHandler;
	private Handler mUIHandler;

	/**
	 * Downloads run one at a time, in arrival order, on the named background thread. The finish
	 * handler binds to the looper of the thread running this constructor, which is the thread that
	 * first initializes the class. That thread must have a Looper, and it receives every callback.
	 */
	private void init() {
		mHandlerThread = new HandlerThread("AppxLoadImg");
		mHandlerThread.start();
		mDownloadHandler = new Handler(mHandlerThread.getLooper(), this);
		mUIHandler = new Handler(this);
	}
	
	/**
	 * Creates only the last directory level, not missing parents. A failure here surfaces later as
	 * a write exception, which is reported as a failed download.
	 */
	private void makeCacheDir(){
		File dirFile = new File(CACHE_DIR);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
	}

	private DownloadImageMng() {
		init();
		makeCacheDir();
	}

	private static DownloadImageMng sInstance = new DownloadImageMng();

	public static DownloadImageMng getInstance() {
		return sInstance;
	}

	public void addDownloadDuty(String url, DownloadImageListener callback) {
		addDownloadDuty(url, "", callback);
	}
	
	/**
	 * Skips a null callback and turns a null path into an empty string, so listeners never receive
	 * a null filePath.
	 */
	private void notifyDownloadImageFinish(
			DownloadImageListener callback,
			Error error, 
			String url,
			String filePath){
		if(callback != null){
			callback.onDownloadImageFinish(error, url, StringUtil.nonull(filePath));
		}
	}

	/**
	 * 图片下载任务分发和管理
	 * 
	 * callback.onDownloadImageFinish(): 回调成功与否，和对应的文件路径
	 */
	public void addDownloadDuty(String url, String fileNamePrefix, DownloadImageListener callback) {
		// An empty or null URL fails immediately. A cache hit also answers synchronously, before
		// this method returns. Only a miss is queued, and its callback arrives later on the finish
		// handler's thread.
		if (StringUtil.isEmpty(url)) {
			notifyDownloadImageFinish(callback, new Error("DownloadImageMng: url cannot be empty!"), url, "");
			return;
		}
		
		String filePath = getCacheFilePath(url, fileNamePrefix);
		File file = new File(filePath);
		if(file.exists()){
			notifyDownloadImageFinish(callback, null, url, filePath);
			return;
		}
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put(KEY_URL, url);
		hashMap.put(KEY_CALLBACK, callback);
		hashMap.put(KEY_FILE_PATH, filePath);
		
		Message msg = new Message();
		msg.obj = hashMap;
		msg.what = MSG_DOWNLOAD;
		mDownloadHandler.sendMessage(msg);	
	}
	
	/**
	 * The name is the prefix, then the Md5.encrypt result of the URL bytes, then the URL's
	 * extension, so the same URL and prefix always map to the same file. Example: prefix "x" and a
	 * URL ending in "pic.png" give CACHE_DIR + "x" + digest + ".png".
	 */
	private String getCacheFilePath(String url, String fileNamePrefix){
		fileNamePrefix = StringUtil.nonull(fileNamePrefix);
		String fileName = Md5.encrypt(url.getBytes());
		String ext = StringUtil.splitFileExt(url, true);
		
		StringBuilder result = new StringBuilder(CACHE_DIR);
		result.append(fileNamePrefix).append(fileName).append(ext);
		return result.toString();
	}
	
	/**
	 * Returns a wrapped response stream only for HTTP 200; any other status or any exception
	 * yields null after disconnecting. The connect timeout is 10 s and the read timeout 20 s. On
	 * success the connection stays open because the caller still reads from it.
	 */
	private InputStream getHttpStream(String stringUrl) {
		HttpURLConnection conn = null;
		ResourceInputStream inputStream = null;
		try {
			URL url = new URL(stringUrl);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			
			if (conn.getResponseCode() == 200) {
				InputStream orgStream = conn.getInputStream();
				if (orgStream != null) {
					inputStream = new ResourceInputStream(orgStream);
				}
			} else {
				conn.disconnect();
			}
		} catch (Exception ex) {
			if(conn != null){
				conn.disconnect();			
				conn = null;
			}
		}
		return inputStream;
	}

	private static final String KEY_URL = "KEY_URL", KEY_CALLBACK = "KEY_CALLBACK", KEY_FILE_PATH = "KEY_FILE_PATH";
	private static final int MSG_FINISH = 14939;
	private static final int MSG_DOWNLOAD = MSG_FINISH + 255;
	
	/**
	 * Runs on the download thread. A null stream counts as failure because writeFile returns
	 * without writing for null input; writeFile also closes the stream it is given.
	 */
	private void handleDownloadMsg(Message msg, HashMap<String, Object> hashMap){
		String stringUrl = (String) hashMap.get(KEY_URL);
		String path = (String) hashMap.get(KEY_FILE_PATH);

		InputStream stream = getHttpStream(stringUrl);
		boolean failToCache = stream == null;
		
		try {
			StorageUtil.writeFile(path, stream);
		} catch (Exception ex) {
			failToCache = true;
		}
		
		if(failToCache){
			// A partly written file would pass for a cached image next time.
			new File(path).delete();
			// Removing the path is how failure reaches handleFinishMsgSend, which reports an error
			// whenever the path is missing.
			hashMap.remove(KEY_FILE_PATH);
		}
		
		// The request map is reused as the payload for the finish handler.
		Message msg2 = new Message();
		msg2.what = MSG_FINISH;
		msg2.obj = hashMap;
		mUIHandler.sendMessage(msg2);
	}
	
	private void handleFinishMsgSend(Message msg, HashMap<String, Object> hashMap){
		String stringUrl = (String) hashMap.get(KEY_URL);
		String path = (String) hashMap.get(KEY_FILE_PATH);

		DownloadImageListener callback = (DownloadImageListener) hashMap.get(KEY_CALLBACK);
		notifyDownloadImageFinish(callback,
				path == null ? new Error("DownloadImageMng: download failed!") : null, stringUrl, path);
	}

	/**
	 * Serves both handlers: MSG_DOWNLOAD arrives on the background thread and MSG_FINISH on the
	 * finish handler's thread. Returning false for other codes or a non-HashMap payload lets
	 * Handler fall back to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if((msg.obj instanceof HashMap) == false){
			return false;
		}
		HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
		switch (msg.what) {
		case MSG_FINISH:
			handleFinishMsgSend(msg, hashMap);
			return true;

		case MSG_DOWNLOAD:
			handleDownloadMsg(msg, hashMap);
			return true;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Called once per request: error is null on success, and filePath is empty on failure.
	 */
	public interface DownloadImageListener {
		void onDownloadImageFinish(Error error, String url, String filePath);
	}

}
