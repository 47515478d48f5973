/*
 * Hashes strings or byte arrays with MessageDigest, each method taking its algorithm name from a
 * string table entry. Two methods render the digest as text by formatting each byte in turn.
 * Failures become null, and the three methods differ in what they return for empty input.
 */
package com.selnera;

import java.security.MessageDigest;

import app.parcel.StringTable;

public class DigestUtil {

    /**
     * Returns null for empty input, or on any failure after logging it. Otherwise it encodes the
     * string in the configured charset, digests it and formats the digest bytes in order.
     */
    public static String hashStringHex(String str) {
        try {
            if (StringUtils.isEmpty(str)) {
                return null;
            }
            MessageDigest messageDigest = MessageDigest.getInstance(StringTable.b(1196563575));
            messageDigest.update(str.getBytes(StringTable.b(1212478869)));
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Each byte is boxed and formatted on its own, so output length is the digest
                // length times the width the format produces.
                sb.append(String.format(StringTable.b(723340961), Byte.valueOf(digest[i])));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    /**
     * Returns the raw digest, or null for null or empty input or when hashing fails; unlike the
     * other two methods it does not log the error.
     */
    public static byte[] digestBytes(byte[] bArr) {
        if (bArr != null) {
            try {
                if (bArr.length != 0) {
                    MessageDigest messageDigest = MessageDigest.getInstance(StringTable.b(1942324442));
                    messageDigest.update(bArr);
                    return messageDigest.digest();
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Null or empty input returns a string-table value rather than null, while a thrown error is
     * logged and returns null, so callers see different results for the two cases.
     */
    public static String digestHex(byte[] bArr) {
        if (bArr != null && bArr.length != 0) {
            try {
                MessageDigest messageDigest =
                        MessageDigest.getInstance(StringTable.b(1919021238));
                messageDigest.update(bArr);
                byte[] digest = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    sb.append(String.format(StringTable.b(180158968), Byte.valueOf(digest[i])));
                }
                return sb.toString();
            } catch (Exception e) {
                Logger.logThrowable(e);
                return null;
            }
        }
        return StringTable.b(210405044);
    }
}
