/*
 * Hashes bytes with MD5 and returns the 32-character lowercase hex digest.
 */
package com.dorlavan.adsdk.decrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * MD5摘要, 小写十六进制字符串
     */
    public static String encrypt(byte[] raw) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(raw)) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // ff rather than ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
