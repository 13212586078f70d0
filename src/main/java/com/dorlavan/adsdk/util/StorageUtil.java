/*
 * Small helpers for checking external storage state, turning URIs into paths, copying a stream
 * into a file, choosing cache directories and closing streams quietly. getCacheDir falls back from
 * external to internal storage, and from a missing context to the one set in PackageUtil.
 */
package com.dorlavan.adsdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtil {
	
	/**
	 *判断SD卡是否可用 
	 *
	 */
	public static boolean isExternalStorageEnable(){
		String status = Environment.getExternalStorageState();
		
		// True only for the mounted state; a read-only mount counts as unavailable.
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取指定文件uri的路径
	 * 
	 */
	public static String getFilePath(Context c ,  Uri uri ){
		String filePath = null;
		// content URIs resolve through the MediaStore data column of the first row, and file URIs
		// map to their absolute path. Any other scheme, or a query with no rows, yields null.
		if ("content".equals(uri.getScheme())) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			ContentResolver contentResolver = c.getContentResolver();
			Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("file".equals(uri.getScheme())) {      
			filePath = new File(uri.getPath()).getAbsolutePath();
		}
		
		System.out.println("filePath="+filePath);
		
		return filePath;
	}
	
	/**
	 * Overwrites any existing file. A null or empty name, or a null stream, returns without
	 * writing and without an error. The input stream is closed through the buffered wrapper
	 * afterwards, so the caller gives up ownership of it.
	 */
	public static void writeFile(String fileName, InputStream in) throws IOException{
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		if (in == null) {
			return;
		}
		FileOutputStream fos = null;
		BufferedInputStream bis = null;

		final short BUFFER_SIZE = 1 * 1024;

		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;

		bis = new BufferedInputStream(in);

		fos = new FileOutputStream(fileName);
		try {
			// Copies in 1 KiB chunks until end of stream.
			while ((size = bis.read(buf)) != -1) {
				fos.write(buf, 0, size);
			}
		} finally {
			fos.close();
			bis.close();
		}
	}
	
	public static String getSdcardPath() {
		
		String state = Environment.getExternalStorageState();
		// Non-removable storage counts as present even when not mounted, so devices with built-in
		// storage still get its path.
		boolean sdCardExist = state.equals(Environment.MEDIA_MOUNTED)
				|| !Environment.isExternalStorageRemovable();
		return sdCardExist ? Environment.getExternalStorageDirectory()
				.toString() : null;

	}
	
	public static String getCacheDir(Context context) {
		String path = getCacheDir(context, true);
		if (path == null) {
			path = getCacheDir(context, false);
		}
		return path;
	}

	/**
	 * Returns null when neither the argument nor PackageUtil supplies a context, or when the
	 * chosen directory is unavailable.
	 */
	public static String getCacheDir(Context context, boolean external) {
		if (context == null) {
			context = PackageUtil.getContext();
			if (context == null) {
				return null;
			}
		}

		File file = external ? context.getExternalCacheDir() : context.getCacheDir();
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * True only if the stream was non-null and closed without an exception.
	 */
	public static boolean close(InputStream stream) {
		if (stream == null) {
			return false;
		} else {
			try {
				stream.close();
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
	}

}
