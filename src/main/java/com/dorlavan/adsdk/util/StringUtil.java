package com.dorlavan.adsdk.util;

public class StringUtil {
	public static boolean isEmpty(String string){
		return string == null || string.isEmpty();
	}
	
	public static String nonull(String string){
		return (string != null ? string : "");
	}
	
	public static String splitString(String string, char splitChar, boolean includeSplitChar){
		if(isEmpty(string)){
			return "";
		}
		
		int lastSlashIndex = string.lastIndexOf(splitChar);
		if(lastSlashIndex < 0 || lastSlashIndex >= string.length()){
			return "";
		}
		return string.substring(lastSlashIndex + (includeSplitChar ? 0 : 1));
	}
	
	public static String splitPackageName(String string){
		return splitString(string, '/', false);
	}
	
	public static String splitFileExt(String string, boolean withDot){
		String str = splitString(string, '.', true);
		if(str.length() <= 1){
			return "";
		}
		return withDot ? str : str.substring(1);
	}
};
