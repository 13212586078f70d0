package com.dorlavan.adsdk.adinfo;

/**
 * Splash ad info
 */
public interface SplashAdInfo extends ClickableAd, IdentifiableAdInfo {

    /**
     * Get ad's image path
     * @return Image path
     */
    String getAdImgPath();

    /**
     * Get ad's image url
     * @return http:// or https://
     */
    String getAdImgUrl();
    /**
     * Whether the ad information will be shown with a discount duration
     * @return true if it shows after discounted; otherwise return false
     */
    boolean getShouldDiscount();

    /**
     * Whether the ad will be ignored by pressing any buttons;
     * If it returns true, the ad will go into the app
     * if it returns false, the ad will not go into the app
     * @return whether the ad will be ignored
     */
    boolean getEnableIgnore();
}
