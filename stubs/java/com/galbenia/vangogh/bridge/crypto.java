// Stand-in for the device-fingerprint SDK's native crypto bridge. convert and decryptV are the
// second decoding step of hidden texts and server answers: they return their input. The local
// cipher is AES keyed by the two paths, so what encryptL writes only decryptL with the same paths
// reads back. d2a/a2d are Base64, reduce is deflate, sign is a SHA-256 digest.
package com.galbenia.vangogh.bridge;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class crypto {
    private crypto() {
    }

    public static String convert(String text) {
        return text;
    }

    public static byte[] decryptV(byte[] data) {
        return data;
    }

    /** A random IV, then the data under AES-CBC with a key made from the two paths. */
    public static byte[] encryptL(byte[] data, String path, String parentPath) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv, path, parentPath).doFinal(data);
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when the data wasn't sealed with these paths. */
    public static byte[] decryptL(byte[] data, String path, String parentPath) {
        try {
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16), path, parentPath).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv, String path, String parentPath) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest((path + '\n' + parentPath).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static byte[] d2a(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] a2d(byte[] data) {
        return Base64.getDecoder().decode(data);
    }

    public static byte[] reduce(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(data);
        } catch (Exception e) {
            return null;
        }
        return out.toByteArray();
    }

    public static byte[] sign(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            return null;
        }
    }
}
