/*
 * Hashes a string's UTF-8 bytes with the platform MD5 digest and renders each of the 16 bytes as
 * two hex digits, high nibble first.
 */
package com.mirotra.android.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text.
 */
public class Md5 {

    /**
     * MD5 of the UTF-8 bytes of s as 32 lowercase hex characters, e.g. "" gives
     * d41d8cd98f00b204e9800998ecf8427e.
     */
    public static String toMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xf drops the sign bits Java extends into a negative byte, e.g.
                // byte 0xAB (-85) shifted right gives -6, and -6 & 0xf = 10, written as 'a'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
