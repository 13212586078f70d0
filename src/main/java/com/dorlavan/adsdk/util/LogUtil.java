/*
 * Routes debug text and exceptions through a writer chosen once at class load from DebugHelper's
 * debug flag. In debug builds, ThreadLogWriter queues each entry to a background HandlerThread.
 * That thread prints entries in call order both to logcat and to a log file, or to System.err if
 * the file cannot be opened. Otherwise SimpleLog discards everything and renders objects as empty
 * strings. obj2String gives Intents a readable form that includes their extras.
 */
package com.dorlavan.adsdk.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dorlavan.adsdk.DebugHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class LogUtil {

	/**
	 * Used as the logcat tag, in the log file name and in the log thread's name.
	 */
	public static String sTag = "ADSDK";

	public static void d(String tag, String msg) {
		sLogWriter.d(tag, msg);
	}

	public static void d(String msg) {
		sLogWriter.d(sTag, msg);
	}

	public static void e(Exception e) {
		sLogWriter.e(e);
	}

	public static void logObject(Object obj) {
		d(toLogString(obj));
	}
	
	/**
	 * Returns an empty string in non-debug builds, since SimpleLog ignores the object.
	 */
	public static String toLogString(Object obj){
		return sLogWriter.toLogString(obj);
	}
	
	/**
	 * Only the exact Intent class is expanded; subclasses and other objects use toString, and null
	 * prints a placeholder.
	 */
	protected static String obj2String(Object obj){
		if(obj == null){
			return "<null object>";
		}
		
		if(false == obj.getClass().equals(Intent.class)){
			return obj.toString();
		}
		
		Intent intent = (Intent)obj;
		StringBuilder stringResult = new StringBuilder();
		
		stringResult.append(intent.toString());
		
		Bundle extraBundle = intent.getExtras();
		
		// Each extra is appended as key:value followed by a comma and a space, so a bundle holding
		// a=1 adds " { a:1,  } " after the Intent text.
		if(extraBundle != null){
			stringResult.append(" { ");
			Iterator<String> iterator = extraBundle.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				Object value  = extraBundle.get(key);
				stringResult.append(key);
				stringResult.append(":");
				stringResult.append(String.valueOf(value));
				stringResult.append(", ");
			}
			stringResult.append(" } ");
		}
		return stringResult.toString();
	}

	protected interface LogWriter {
		public void d( String tag, String msg );
		public void e(Exception e);
		public String toLogString(Object obj);
	}

	/**
	 * Chosen once; a later change to the debug flag does not swap writers.
	 */
	protected static LogWriter sLogWriter = DebugHelper.getInstance().isDebug() ? new ThreadLogWriter() : new SimpleLog();
	
	protected static class ThreadLogWriter implements LogWriter{
		private HandlerThread mThread = null;
		private Handler mHandler = null;
		
		public ThreadLogWriter() {
			mThread =  new HandlerThread(sTag + " LogThread");
			mThread.start();
			// Only String payloads (from d) and Exception payloads (from e) are written; anything
			// else logs a warning.
			mHandler = new Handler(mThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(String.class.isInstance(msg.obj)){
						String text = (String)msg.obj;
						PrintStream err = getStream();
						err.println(text);
						Log.d(sTag,text);
					}else if(Exception.class.isInstance(msg.obj)){
						Exception ex = (Exception)msg.obj;
						PrintStream err = getStream();
						ex.printStackTrace(err);
						ex.printStackTrace();
					}else{
						Log.w(sTag, "------not support error msg------");
					}
				}
			};
		}

		@Override
		public void d(String tag, String msg) {
			// The timestamp is taken on the caller's thread, so it records when d was called, not
			// when the line was written.
			String string = getTime() + tag + "  " + msg;
			Message message = mHandler.obtainMessage();
			message.obj = string;
			mHandler.sendMessage(message);
		}
		
		@Override
		public void e(Exception e){
			Message message = mHandler.obtainMessage();
			message.obj = e;
			mHandler.sendMessage(message);
		}
		
		@Override
		public String toLogString(Object obj){
			return obj2String(obj);
		}

		private String getTime() {
			Context context = PackageUtil.getContext();
			// Falls back to Locale.US when no context has been set.
			Locale fmtLocal = context != null ? context.getApplicationContext().getResources().getConfiguration().locale
					: Locale.US;

			Date now = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS  ", fmtLocal);
			return sdf.format(now);
		}

		/**
		 * Prefers the external storage root, falls back to the cache directory, and names the file
		 * after sTag, e.g. "ADSDK_Log.txt".
		 */
		private String getLogPath() {
			String path = StorageUtil.getSdcardPath();
			if (path == null || path.length() <= 0) {
				path = StorageUtil.getCacheDir(null);
			}

			if (!path.endsWith("/"))
				path = path + "/";
			path = path + sTag + "_Log.txt";
			Log.d(sTag, "log file path : " + path);
			return path;
		}

		/**
		 * The body runs once per writer: mInited is set first, so later calls return null. An
		 * existing file is truncated to empty. Errors go to LogUtil.e, which queues them back onto
		 * this same thread to be handled after the current message.
		 */
		private File getLogFile() {
			if (mInited) {
				return null;
			}
			mInited = true;

			File file = new File(getLogPath());
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException ex) {
					Log.d(sTag, "cannot create log file");
					LogUtil.e(ex);
					file = null;
				}
			} else {
				try {
					FileWriter writer = new FileWriter(file);
					writer.write("");
					writer.flush();
					writer.close();
				} catch (Exception ex) {
					Log.d(sTag, "cannot clear log content");
					LogUtil.e(ex);
				}
			}

			return file;
		}

		/**
		 * Opens the file on the first write only. If that fails, this write and every later one go
		 * to System.err.
		 */
		private PrintStream getStream() {
			if (mPrintStream == null && mInited == false) {
				try {
					mPrintStream = new PrintStream(getLogFile());
				} catch (Exception ex) {
					Log.d(sTag, "cannot write log");
					LogUtil.e(ex);
					mPrintStream = null;
				}
			}
			return mPrintStream != null ? mPrintStream : System.err;
		}

		private PrintStream mPrintStream;

		private boolean mInited = false;
	}
	
	protected static class SimpleLog implements LogWriter{
		@Override
		public void d(String tag, String msg) {}
		@Override
		public void e(Exception e){}
		@Override
		public String toLogString(Object obj){
			return "";
		}
	}

}
