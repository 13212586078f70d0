package com.dorlavan.adsdk.adinfo;

/**
 * Interstitial ad data
 */
public interface InterstitialAdInfo extends ClickableAd, IdentifiableAdInfo {

    /**
     * Get image address for this ad
     * @return Image address
     */
    String getAdImgPath();

    /**
     * Get ad's image url
     * @return http:// or https://
     */
    String getAdImgUrl();

    /**
     * Get slot's ad type
     * @return Return one of below type
     * @see InterstitialAdInfo#AdTypeSmallSize
     * @see InterstitialAdInfo#AdTypeFullScreen
     */
    @Override
    int getAdType();

    int AdTypeSmallSize = 1;
    int AdTypeFullScreen = 8;
}
