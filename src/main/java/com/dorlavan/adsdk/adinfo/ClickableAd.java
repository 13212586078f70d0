package com.dorlavan.adsdk.adinfo;

/**
 * Abstract ad information
 */
public interface ClickableAd {

    /**
     * If entire slot is a downloading button, simple return 0;
     * @return clickable type
     * @see ClickableAd#ClickToDownloadApp
     * @see ClickableAd#ClickToOpenWebview
     */
    int getClickType();

    /**
     * Linked url for opening a webview
     * @return Linked url for a webview
     */
    String getAdLinkedUrl();

    /**
     * Verify the ad data
     * @return If ad info is valid, simply return true
     */
    boolean isValidClicableAd();

    int ClickToDownloadApp = 0;
    int ClickToOpenWebview = 1;
    int ClickToUnknown = 4;
}
