package com.dorlavan.adsdk.adinfo;

/**
 * Ad data that names its request and type
 */
public interface IdentifiableAdInfo {

    /**
     * Get request ID for this ad
     * @return Request ID
     */
    String getRequestId();

    /**
     * Get slot's ad type
     * @return Ad type
     */
    int getAdType();
}
