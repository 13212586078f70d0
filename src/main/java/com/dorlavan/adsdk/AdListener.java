/*
 * Callbacks each ad format raises to the app when ad data loads or fails and when its view is
 * shown, clicked or opened.
 */
package com.dorlavan.adsdk;

public interface AdListener {

	/**
	 * 广告数据拉取成功
	 */
	public void onAdvertisementDataDidLoadSuccess();

	/**
	 * 广告数据拉取失败
	 */
	public void onAdvertisementDataDidLoadFailure();

	/**
	 * 广告展现
	 */
	public void onAdvertisementViewDidShow();

	/**
	 * 广告点击
	 */
	public void onAdvertisementViewDidClick();
	
	/**
	 * 点开
	 */
	public void onAdvertisementViewWillStartNewIntent();

}
