package com.pelrilin.zeens.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding) on a single line, as sent to the servers for
 * uploaded images and for the Authorization credentials.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
