/*
 * Null-safe string helpers, mainly for taking the tail after the last occurrence of a character,
 * as used for file extensions and path names.
 */
package com.dorlavan.adsdk.util;

public class StringUtil {
	public static boolean isEmpty(String string){
		return string == null || string.isEmpty();
	}
	
	public static String nonull(String string){
		return (string != null ? string : "");
	}
	
	/**
	 * Example: splitString("a/b/c.png", '/', false) gives "c.png", and with true it gives
	 * "/c.png"; no match gives "".
	 */
	public static String splitString(String string, char splitChar, boolean includeSplitChar){
		if(isEmpty(string)){
			return "";
		}
		
		int lastIndex = string.lastIndexOf(splitChar);
		if(lastIndex < 0 || lastIndex >= string.length()){
			return "";
		}
		return string.substring(lastIndex + (includeSplitChar ? 0 : 1));
	}
	
	public static String splitPackageName(String string){
		return splitString(string, '/', false);
	}
	
	/**
	 * A lone trailing dot counts as no extension: "pic.png" gives ".png" or "png", while "file."
	 * and "file" give "".
	 */
	public static String splitFileExt(String string, boolean withDot){
		String str = splitString(string, '.', true);
		if(str.length() <= 1){
			return "";
		}
		return withDot ? str : str.substring(1);
	}
}
