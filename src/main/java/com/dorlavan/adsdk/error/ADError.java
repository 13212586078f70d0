/*
 * Holds an error code and description for a request or operation; newInstance fills both, keeping
 * the description as the empty string when null is passed, and toString renders them on one line.
 */
package com.dorlavan.adsdk.error;

/**
 * 顾名思义, ADError用来描述请求或者操作的错误信息
 */
public class ADError {

    /**
     * 错误码
     */
    public int mErrorCode = 0;

    /**
     * 错误描述
     */
    public String mErrorDes = "";

    /**
     * 生成ADError对象
     */
    public static ADError newInstance(int errno, String errdes) {

        ADError ee = new ADError();

        ee.mErrorCode = errno;
        if (null != errdes) {
            ee.mErrorDes = errdes;
        }
        return ee;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ADError:<");
        sb.append("code:").append(mErrorCode).append(", description ").append(mErrorDes).append(">");
        return sb.toString();
    }
}
