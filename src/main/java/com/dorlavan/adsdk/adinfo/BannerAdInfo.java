package com.dorlavan.adsdk.adinfo;

/**
 * Banner ad data
 */
public interface BannerAdInfo extends ClickableAd, IdentifiableAdInfo{

    /**
     * Get slot's ad type
     * @return Return one of four types in below
     * @see BannerAdInfo#AdLayoutImg
     * @see BannerAdInfo#AdLayoutImgText
     * @see BannerAdInfo#AdLayoutText
     * @see BannerAdInfo#AdLayoutHtml
     */
    @Override
    int getAdType();

    /**
     * Get text information for this ad
     * @return Text information for this ad
     */
    Text getLayoutText();

    /**
     * Get image information for this ad
     * @return Image information for this ad
     */
    Img getLayoutImg();

    /**
     * Get type ID for this ad
     * @return Type ID
     */
    String getAdTypeId();

    /**
     * Get time period for refreshing for this slot
     * @return Seconds for this slot
     */
    long getAdRefreshSeconds();

    interface All extends BannerAdInfo, Img, Text {}

    interface Text {
        String getAdTitle();
    }

    interface Img {
        String getAdImgPath();
        String getAdImgUrl();
    }

    int AdLayoutImg = 1;
    int AdLayoutImgText = 2;
    int AdLayoutText = 3;
    int AdLayoutHtml = 4;
}
