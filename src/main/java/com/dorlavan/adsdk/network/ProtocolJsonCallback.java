/*
 * Adapts the raw connection callback into a JSON one: onFinish inspects the error, casts the
 * payload to JSONObject and hands both to the subclass's onGetJson, which ADHttpConnection reaches
 * on the main thread.
 */
package com.dorlavan.adsdk.network;

import com.dorlavan.adsdk.error.ADError;
import com.dorlavan.adsdk.provider.ADHttpConnection;
import com.dorlavan.adsdk.provider.ConnectionListener;
import com.dorlavan.adsdk.util.LogUtil;

import org.json.JSONObject;

/**
 * 接收asset 请求返回结果的抽象处理类
 */
public abstract class ProtocolJsonCallback implements ConnectionListener {

    public ProtocolJsonCallback() {
    }

    /**
     * 进行后处理
     *
     * @param con  asset请求服务端的Connection对象
     * @param err  错误对象, 内含错误号和错误描述信息
     * @param data json请求 返回结果
     */
    public void onFinish(ADHttpConnection con,
            ADError err,
            Object data) {

        // err must not be null since it is read here; code 2 triggers SessionHelper.destroy before
        // the result is passed on.
        if (err.mErrorCode == 2) {
            SessionHelper.destroy();
        }

        JSONObject json = null;

        if (null != data) {
            try {
                // If the payload is not a JSONObject the cast throws and is logged, and json stays
                // null.
                json = (JSONObject) data;

                LogUtil.d("ProtocolJsonCallback",
                        "connection callback: error = " + err.toString());


            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            LogUtil.d("ProtocolJsonCallback",
                    "ADHttpConnection callback: error = " + err.toString());
        }

        onGetJson(con, err, json);
    }

    abstract public void onGetJson(ADHttpConnection con,
            ADError err,
            JSONObject data);
}
