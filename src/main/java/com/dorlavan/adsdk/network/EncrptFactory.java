package com.dorlavan.adsdk.network;

/**
 * 根据不同的加密类型 反馈对应的加密对象
 */
public class EncrptFactory {

    public interface Encrptor {
        /**
         * 明文字符串加密
         *
         * @param raw 待混淆的明文字符串
         * @return 混淆返回的字段
         */
        public abstract byte[] encrypt(byte[] raw);

        /**
         * 加密类型 each protocol have their own encrpt type
         *
         */
        public abstract int getType();
    }

    /**
     * 默认的加密类型, 不做任何加密
     */
    public static Encrptor defaultEncrpter() {
        // Type 0 with identity encryption: encrypt returns the same array it was given, not a
        // copy.
        return new Encrptor() {

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public byte[] encrypt(byte[] rawBytes) {
                return rawBytes;
            }

        };
    }
}
