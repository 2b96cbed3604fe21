package com.utils;

import java.security.MessageDigest;

public class MD5Utils {

    public static String getMD5(String content) {
        return getMD5(content, true);
    }

    /**
     * Returns an empty string if hashing throws; otherwise 32 hex characters.
     */
    public static String getMD5(String content, boolean isUpper) {
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes differently on
            // devices with other defaults.
            byte[] bytes = digest.digest(content.getBytes());
            ret = bytesToHex(bytes, isUpper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * byte类型数组转换为16进制字符串
     *
     * @param isUpper 是否转为大写
     */
    public static String bytesToHex(byte[] bytes, boolean isUpper) {

        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // This converts a signed byte to 0..255, e.g. -1 becomes 255, which prints as "ff".
            if (digital < 0) {
                digital += 256;
            }
            // Values below 16 get a leading zero so each byte is two characters, e.g. 10 becomes
            // "0a".
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }

        if (isUpper) {
            return md5str.toString().toUpperCase();
        }
        return md5str.toString().toLowerCase();

    }
}
