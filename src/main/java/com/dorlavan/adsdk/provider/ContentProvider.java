package com.dorlavan.adsdk.provider;

import java.util.HashMap;

/**
 * http请求数据的抽象封装, 应用于Connection对象
 */
public abstract class ContentProvider {

    /**
     * 请求地址
     */
    public abstract String getApiAddress();

    /**
     * POST请求体
     */
    public abstract byte[] getRequestBody();

    /**
     * 请求参数, 同时作为http头发送
     */
    public abstract HashMap<String, String> getRequestParam();
}
