/*
 * Supplies the target address and POST payload for an ad request. The address picks a test or live
 * host by the debug flag and appends the api name. The parameters are the shared session fields
 * plus adType, and getRequestBody wraps them in a PostBody and serialises them to bytes. The
 * connection reads getApiAddress, getRequestParam and getRequestBody from it when it opens, adds
 * headers and writes the body.
 */
package com.dorlavan.adsdk.network;

import android.annotation.SuppressLint;

import com.dorlavan.adsdk.DebugHelper;
import com.dorlavan.adsdk.provider.ContentProvider;
import com.dorlavan.adsdk.util.LogUtil;

import java.util.HashMap;

/**
 * 调用ProtocolAsset接口的ContentProvider实现
 */
public class AdContentProvider extends ContentProvider {
    /**
     * 行为类型, 用来为Asset提供各个专有或公共的参数
     */
    private String mAdType;

    /**
     * 加密器
     */
    private EncrptFactory.Encrptor mEncrptor = null;

    private String mApi = "getAd";

    public AdContentProvider(String adType,
            EncrptFactory.Encrptor encrptor) {
        this(adType, "getAd", encrptor);
    }

    public AdContentProvider(String adType,
            String api,
            EncrptFactory.Encrptor encrptor) {
        super();
        mAdType = adType;
        mEncrptor = encrptor;
        mApi = api;
    }

    /**
     * The api name is not set here, so it keeps the field's initial value getAd; for example,
     * adType 3 becomes the text "3".
     */
    public AdContentProvider(int adType, EncrptFactory.Encrptor encrptor) {
        super();
        mAdType = String.valueOf(adType);
        mEncrptor = encrptor;
    }

    @Override
    public String getApiAddress() {
        StringBuilder sb = new StringBuilder();

        if (DebugHelper.getInstance().isDebug()) {

            sb.append("http://test.adserver.example/api/").append(mApi);

        } else {
            sb.append("https://adserver.example/api/").append(mApi);
        }


        return sb.toString();
    }

    @Override
    public byte[] getRequestBody() {
        try {
            PostBody body = new PostBody(getRequestParam());
            return body.getRaw();
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // Null is returned when building or serialising the body throws; the exception is only
        // logged.
        return null;
    }

    /**
     * 获取请求参数
     */
    @Override
    public HashMap<String, String> getRequestParam() {
        HashMap<String, String> params = SessionHelper.getRequestParam();
        params.put("adType", String.valueOf(mAdType));

        return params;
    }



    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("<ProtocolContentProvider: action_id = %s, \n  param = "
                + ">", mAdType);
    }
}
