/*
 * Static wrappers around SharedPreferences for int, long, string and boolean values, plus an
 * encrypted string pair. Each typed accessor opens a preferences file named by a string table
 * entry in private mode and ignores a null context or empty key. It catches errors and returns the
 * caller's default or a fixed fallback. The typed methods are synchronized on the class.
 * putEncrypted and getEncrypted are not synchronized and go through putString and getString,
 * encrypting with the native crypto bridge given the app's files path and a path under its parent
 * directory.
 */
package com.selnera;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galbenia.vangogh.bridge.crypto;

import app.parcel.StringTable;

public class PreferenceStore {
    /**
     * apply() persists asynchronously, so a failed write is not reported, and errors before it are
     * dropped silently.
     */
    public static synchronized void putInt(Context context, String str, int i) {
        if (context == null || Codec.isEmpty(str)) {
            return;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(StringTable.b(1123115366), 0).edit();
            edit.putInt(str, i);
            edit.apply();
        } catch (Throwable th) {
        }
    }

    /**
     * Returns the stored value on success. It returns null for a null context, empty key, empty
     * value or error, so an empty value is never written.
     */
    public static synchronized String putString(Context context, String str, String str2) {
        if (context != null) {
            if (!Codec.isEmpty(str)) {
                if (Codec.isEmpty(str2)) {
                    return null;
                }
                try {
                    SharedPreferences.Editor edit = context.getSharedPreferences(StringTable.b(1058593375), 0).edit();
                    edit.putString(str, str2);
                    edit.apply();
                    return str2;
                } catch (Throwable th) {
                    return null;
                }
            }
        }
        return null;
    }

    public static synchronized void putLong(Context context, String str, long j) {
        if (context == null || Codec.isEmpty(str)) {
            return;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(StringTable.b(192854540), 0).edit();
            edit.putLong(str, j);
            edit.apply();
        } catch (Throwable th) {
        }
    }

    /**
     * Removing an absent key does nothing visible; no result tells whether the key existed.
     */
    public static synchronized void remove(Context context, String str) {
        if (context == null || Codec.isEmpty(str)) {
            return;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(StringTable.b(495171328), 0).edit();
            edit.remove(str);
            edit.apply();
        } catch (Throwable th) {
        }
    }

    // Encrypts the value with the native bridge and stores it Base64-encoded.
    public static void putEncrypted(Context context, String str, String str2) {
        // Writes only when context, key and value are all non-empty; otherwise nothing is stored
        // and nothing is logged.
        if (context == null || Codec.isEmpty(str) || Codec.isEmpty(str2)) {
            return;
        }
        try {
            String filesPath = context.getFilesDir().getAbsolutePath();
            String dataPath = context.getFilesDir().getParentFile().getAbsolutePath()
                    + crypto.convert(StringTable.b(927155908));
            // getBytes() uses the platform default charset, as does new String in getEncrypted, so
            // both sides decode the same way.
            byte[] encrypted = crypto.encryptL(str2.getBytes(), filesPath, dataPath);
            // NO_WRAP keeps the Base64 text on one line, matching the NO_WRAP decode in
            // getEncrypted.
            putString(context, str, Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Throwable th) {
            Logger.logThrowable(th);
        }
    }

    public static synchronized void putBoolean(Context context, String str, boolean z) {
        if (context == null || Codec.isEmpty(str)) {
            return;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(StringTable.b(1572841727), 0).edit();
            edit.putBoolean(str, z);
            edit.apply();
        } catch (Throwable th) {
        }
    }

    public static synchronized boolean contains(Context context, String str) {
        if (context != null) {
            if (!Codec.isEmpty(str)) {
                try {
                    return context.getSharedPreferences(StringTable.b(238550), 0).contains(str);
                } catch (Throwable th) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * z is the result for a missing key and also for a null context, empty key or error.
     */
    public static synchronized boolean getBoolean(Context context, String str, boolean z) {
        if (context != null) {
            if (!Codec.isEmpty(str)) {
                try {
                    return context.getSharedPreferences(StringTable.b(115830651), 0).getBoolean(str, z);
                } catch (Throwable th) {
                    return z;
                }
            }
        }
        return z;
    }

    /**
     * A missing key, bad input and error all give -1, so a stored -1 looks like absence; contains
     * tells them apart.
     */
    public static synchronized int getInt(Context context, String str) {
        if (context != null) {
            if (!Codec.isEmpty(str)) {
                try {
                    return context.getSharedPreferences(StringTable.b(1391713713), 0).getInt(str, -1);
                } catch (Throwable th) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same -1 fallback as getInt, as a long.
     */
    public static synchronized long getLong(Context context, String str) {
        if (context != null) {
            if (!Codec.isEmpty(str)) {
                try {
                    return context.getSharedPreferences(StringTable.b(100550830), 0).getLong(str, -1L);
                } catch (Throwable th) {
                    return -1L;
                }
            }
        }
        return -1L;
    }

    /**
     * A missing key returns one string-table default and a thrown error another, while a null
     * context or empty key returns null.
     */
    public static synchronized String getString(Context context, String str) {
        if (context != null) {
            if (!Codec.isEmpty(str)) {
                try {
                    return context.getSharedPreferences(StringTable.b(1565315366), 0).getString(str, StringTable.b(83694762));
                } catch (Throwable th) {
                    return StringTable.b(28239648);
                }
            }
        }
        return null;
    }

    /**
     * Unsynchronized delegate; the class lock is taken inside getString.
     */
    public static String getString2(Context context, String str) {
        return getString(context, str);
    }

    public static long getLong2(Context context, String str) {
        return getLong(context, str);
    }

    public static boolean contains2(Context context, String str) {
        return contains(context, str);
    }

    // Reads a value stored by putEncrypted and decrypts it; null if absent or undecryptable.
    public static String getEncrypted(Context context, String str) {
        try {
            String stored = getString(context, str);
            // Decryption runs only when getString returns a non-empty value; otherwise null is
            // returned.
            if (Codec.isNotEmpty(stored)) {
                String filesPath = context.getFilesDir().getAbsolutePath();
                String dataPath = context.getFilesDir().getParentFile().getAbsolutePath()
                        + crypto.convert(StringTable.b(1452944227));
                // The paths are built in the same form as in putEncrypted before calling decryptL.
                // A null result or any thrown error yields null.
                byte[] decrypted = crypto.decryptL(Base64.decode(stored, Base64.NO_WRAP), filesPath, dataPath);
                if (decrypted != null) {
                    return new String(decrypted);
                }
            }
            return null;
        } catch (Throwable th) {
            Logger.logThrowable(th);
            return null;
        }
    }
}
