/*
 * Hashes the text's UTF-8 bytes with MD5 and returns them as lower-case hex, two digits per byte;
 * any checked exception comes back wrapped unchecked.
 */
package com.pelraro.sdk.utils;

import java.security.MessageDigest;

public class StringUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as ff
                // rather than with a minus sign.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
