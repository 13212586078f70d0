/*
 * Builds an AdContentProvider for each ad request or event upload. Each provider is paired with a
 * JsonDataReceiver on a new ADHttpConnection, which reports to the given listener. Ads are
 * requested by type, or by ad ID for banners. Event uploads extend the base parameters with the
 * request ID, ad type ID and event ID.
 */
package com.dorlavan.adsdk.network;

import com.dorlavan.adsdk.provider.ADHttpConnection;
import com.dorlavan.adsdk.provider.ConnectionListener;

import java.util.HashMap;

/**
 * 生成并发送广告请求和事件上报
 */
public class ConnectionFactory {

    /**
     * 按广告类型请求广告
     */
    public static void requestAd(int adType, ProtocolJsonCallback callback) {
        // Passing the callback to connect requires ProtocolJsonCallback to be a
        // ConnectionListener.
        connect(new AdContentProvider(adType, EncrptFactory.defaultEncrpter()), callback);
    }

    /**
     * 按广告ID请求banner广告
     */
    public static void requestBannerAd(String adId, ProtocolJsonCallback callback) {
        connect(new AdContentProvider(adId, EncrptFactory.defaultEncrpter()), callback);
    }

    /**
     * 上报广告事件: 2展现, 3点击, 4关闭, 8打开
     */
    public static void createUploadEvent(final String requestId, String adType,
            final String adTypeId, final int eventId, ConnectionListener listener) {
        // The anonymous subclass adds the event fields on top of the base provider's parameters;
        // as ContentProvider states, these are also sent as HTTP headers.
        AdContentProvider provider = new AdContentProvider(adType, "uploadEvent",
                EncrptFactory.defaultEncrpter()) {
            @Override
            public HashMap<String, String> getRequestParam() {
                HashMap<String, String> params = super.getRequestParam();
                params.put("id", requestId);
                params.put("adTypeId", adTypeId);
                params.put("eventId", String.valueOf(eventId));
                return params;
            }
        };
        connect(provider, listener);
    }

    private static void connect(AdContentProvider provider, ConnectionListener listener) {
        ADHttpConnection conn = new ADHttpConnection(provider, new JsonDataReceiver());
        // The listener is attached before connect() starts the request.
        conn.mConnectionListener = listener;
        conn.connect();
    }
}
