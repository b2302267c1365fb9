/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, two
 * characters per byte, or null if any exception is thrown.
 */
package com.dralero.ctimsdkshort.utils;

import java.security.MessageDigest;

public class Md5 {
    public static String getMD5(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5"); // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            md.update(message.getBytes("UTF-8"));
            byte[] result = md.digest(); // 计算后获得字节数组
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a".
                // Masking with 0xFF keeps negative bytes in the range 0x80 to 0xFF.
                if (Integer.toHexString(0xFF & result[i]).length() == 1) sb.append("0").append(Integer.toHexString(0xFF & result[i]));
                else sb.append(Integer.toHexString(0xFF & result[i]));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }
}
