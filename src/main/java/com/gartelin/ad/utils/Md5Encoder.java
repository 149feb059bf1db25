/*
 * Turns a string into the lowercase hex of the MD5 of its UTF-8 bytes; AdCache uses the result for
 * file names.
 */
package com.gartelin.ad.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 编码
 */
public class Md5Encoder {

    /**
     * @return 文本 UTF-8 字节的 MD5，小写十六进制
     */
    public String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints negative bytes as unsigned values, so 16
                // bytes always give 32 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
