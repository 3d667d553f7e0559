/*
 * Turns text into its MD5 digest as a 32-character lower-case hex string.
 */
package com.galtanix.commons.hash;

import java.security.MessageDigest;

public class Hash {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask passes the byte on as 0 to 255, so -1 prints as ff, and %02x pads
                // values below 16, e.g. 10 as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always there.
            throw new IllegalStateException(e);
        }
    }
}
