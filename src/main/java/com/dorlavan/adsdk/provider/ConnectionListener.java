package com.dorlavan.adsdk.provider;

import com.dorlavan.adsdk.error.ADError;

/**
 * Connection请求结束的回调
 */
public interface ConnectionListener {

    /**
     * @param con  请求的Connection对象
     * @param err  错误对象, 内含错误号和错误描述信息
     * @param data 请求结果, 失败时为null
     */
    public void onFinish(ADHttpConnection con, ADError err, Object data);
}
