/*
 * Hex-encodes bytes and computes message digests of streams. readStreamToHex chains these: it
 * reads the stream to its end into the digest from createDefaultDigest, then lowercase-hex-encodes
 * the digest bytes. An unknown algorithm name becomes an unchecked IllegalArgumentException rather
 * than a checked exception.
 */
package com.pingan.ai;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.parcel.StringTable;

public class HexDigestUtils {

    public static final char[] LOWER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static final char[] UPPER_HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static char[] toHexChars(byte[] data) {
        return toHexChars(data, true);
    }

    public static String readStreamToHex(InputStream localInputStream) throws IOException {
        return toHexString(computeDefaultDigest(localInputStream));
    }

    public static char[] toHexChars(byte[] data, boolean lowerCase) {
        return encodeHex(data, lowerCase ? LOWER_HEX_DIGITS : UPPER_HEX_DIGITS);
    }

    public static String toHexString(byte[] data) {
        return new String(HexDigestUtils.toHexChars(data));
    }

    public static char[] encodeHex(byte[] data, char[] chars) {
        int len = data.length;
        // Each byte yields two chars, so the output is twice the input length.
        char[] result = new char[(len << 1)];
        int i = 0;
        int j = 0;
        while (i < len) {
            // t is the sign-extended byte. Masking with 0xF0 and shifting right by 4 gives the
            // high nibble, and 0xF gives the low one. For example, byte -1 (0xFF) gives 'f','f'
            // and byte 0x0A gives '0','a'.
            int t = data[i];
            result[j++] = chars[(t & 0xF0) >>> 4];
            result[j++] = chars[t & 0xF];
            i++;
        }
        return result;
    }


    public static MessageDigest updateDigest(MessageDigest digest, InputStream data) throws IOException {
        byte[] buffer = new byte[1024];
        // Reads 1024-byte chunks until read returns -1, feeding only the len bytes actually read.
        // The stream is left open for the caller to close.
        for (int len = data.read(buffer, 0, 1024); len > -1; len = data
                .read(buffer, 0, 1024)) {
            digest.update(buffer, 0, len);
        }
        return digest;
    }

    public static byte[] computeDefaultDigest(InputStream data) throws IOException {
        return computeDigest(createDefaultDigest(), data);
    }

    public static byte[] computeDigest(MessageDigest digest, InputStream data) throws IOException {
        return updateDigest(digest, data).digest();
    }

    public static MessageDigest createDefaultDigest() {
        return createDigest(StringTable.get(1167237997));
    }

    public static MessageDigest createDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
