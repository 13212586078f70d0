/*
 * Process-wide debug settings held in one instance that is created when the class loads and
 * reached through getInstance. Only the debug flag can be changed; the package name, version code
 * and ad scale keep their initial values.
 */
package com.dorlavan.adsdk;

public class DebugHelper {
	
	/**
	 * 获取 DebugHelper 的唯一实例
	 */
	public static DebugHelper getInstance() {
        return sInstance;
    }
	
	private static DebugHelper sInstance = new DebugHelper();
	
	private DebugHelper() {}
	
	// 是否开启 Debug 模式
	private boolean sDebug = false;
	
	// 测试应用的包名
	private String testPackageName = "";
	// 测试应用的版本名
	private String versionName = "";
	// 测试应用的版本号
	private int versionCode = 0;
	
	private double adScale = 1.0;
	/**
	 * 获取是否开启了 Debug 模式
	 */
	public boolean isDebug() {
        return sDebug;
    }
	
	public void setDebug(boolean debug) {
        this.sDebug = debug;
    }
	/**
	 * 获取测试应用的包名
	 */
	public String getTestPackageName() {
		return testPackageName;
	}
	/**
	 * 获取测试应用的版本号
	 */
	public int getTestVersionCode() {
		return versionCode;
	}
	
	public double getAdScale(){
		return adScale;
	}
	
}
