/*
 * Loads bitmaps bundled as assets under res_bdappx/drawable folders with density suffixes,
 * choosing the folder whose density best matches the screen. loadImg builds candidate paths from
 * getDrawablePath and opens each through getResourceAsStream. It decodes the first one found with
 * density scaling and returns null when none exists.
 */
package com.dorlavan.adsdk.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

public class ResourceUtil {
	
	public static StringBuilder getDrawablePath(){
		// Returns a new builder on each call, so callers may append to it freely.
		StringBuilder filePath = new StringBuilder("res_bdappx/");
		filePath.append("drawable");
		return filePath;
	}
	
	static public InputStream getResourceAsStream(String path, AssetManager assetManager){
		try{
			return assetManager.open(path);
		}catch(IOException e){
			LogUtil.e(e);
			return null;
		}
	}
	
	public static Bitmap loadImg(String imgName, Object currentObj, Resources resource) {
		// imgName must be non-null; an empty name or a null currentObj returns null.
		if (imgName.isEmpty() || currentObj == null) {
			return null;
		}
		
		final String[] dpiPostfixs = new String[]{ "-xhdpi", "-hdpi", "-mdpi", "-ldpi", "" };
		final int[] dpiValues = new int[] { DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH,
				DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_DEFAULT };

		Assert.assertEquals(dpiPostfixs.length, dpiValues.length);

		if (resource == null) {
			// Without app resources, the system display metrics decide the target density.
			resource = Resources.getSystem();
		}

		final int dstDensityDpi = resource.getDisplayMetrics().densityDpi;

		int minDeltaDpi = Integer.MAX_VALUE;
		int fitDpiIndex = -1;
		
		// Picks the density closest to the screen's. Ties keep the earlier entry, so mdpi wins
		// over the unsuffixed folder, which shares its 160 dpi value. Example: a 480 dpi screen is
		// 160 away from xhdpi and farther from the rest, so index 0 is chosen.
		for (int i = 0; i < dpiValues.length; i++) {
			int deltaDpi = Math.abs(dstDensityDpi - dpiValues[i]);
			if (deltaDpi < minDeltaDpi) {
				minDeltaDpi = deltaDpi;
				fitDpiIndex = i;
			}
		}

		final String[] imageExts = new String[] { ".png", ".jpg" };
		StringBuilder stringBuilder = getDrawablePath();
		
		InputStream inputStream = null;
		int foundDpiIndex = -1;
		
		// Try the best-fitting density first, then the lower ones in order, then the higher ones;
		// for each density, .png before .jpg.
		int nInitialLength =  stringBuilder.length();
		
		for (int dpiIndex = fitDpiIndex; dpiIndex >= 0 && dpiIndex < dpiValues.length; ) {
			final int nOldLength = stringBuilder.append(dpiPostfixs[dpiIndex]).append('/').append(imgName).length();
			for (String ext : imageExts) {
				stringBuilder.append(ext);
				inputStream = getResourceAsStream(stringBuilder.toString(), resource.getAssets());

				if (inputStream != null) {
					foundDpiIndex = dpiIndex;
					break;
				}
				// Trims back to the name without an extension before trying the next extension.
				stringBuilder.delete(nOldLength, stringBuilder.length());
			}
			if (inputStream != null) {
				break;
			} else {
				stringBuilder.delete(nInitialLength, stringBuilder.length());

				// Example: with fit index 1 (hdpi), the loop tries 1, 2, 3, 4, then wraps to 0,
				// and stops when the index reaches -1.
				dpiIndex += (dpiIndex >= fitDpiIndex ? 1 : -1);
				if (dpiIndex == dpiValues.length) {
					dpiIndex = fitDpiIndex-1;
				}
			}
		}

		if (inputStream == null) {
			return null;
		}

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// Decoding scales from the folder's density to the screen's; e.g. an hdpi (240) image on a
		// 320 dpi screen is enlarged by 320/240.
		decodeOptions.inDensity = dpiValues[foundDpiIndex];
		decodeOptions.inTargetDensity = dstDensityDpi;

		Bitmap bitmap = BitmapFactory.decodeStream(new ResourceInputStream(inputStream), null, decodeOptions);
		StorageUtil.close(inputStream);

		return bitmap;
	}

}
