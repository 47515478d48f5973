package com.selnera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galbenia.vangogh.bridge.crypto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.parcel.StringTable;

/**
 * Keeps a string in the shared audio collection as an encoded file whose name is the key plus a
 * suffix.
 */
public class MediaStoreStorage {
    /**
     * Returns null for an empty key, no matching row, a null decode or any error.
     */
    public static String readAudioFile(Context context, String str) {
        String idColumn = StringTable.get(597260393);
        String selectionPrefix = StringTable.get(1974568338);
        Cursor cursor = null;
        try {
            if (StringUtils.isEmpty(str)) {
                return null;
            }
            String fileName = str + StringTable.get(722498161);
            String selection = selectionPrefix + fileName + StringTable.get(2101248976);
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {idColumn};
            cursor = contentResolver.query(uri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int i = cursor.getInt(cursor.getColumnIndex(idColumn));
                    Uri withAppendedPath = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, StringTable.get(252098538) + i);
                    if (withAppendedPath != null) {
                        InputStream openInputStream = context.getContentResolver().openInputStream(withAppendedPath);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Copies the whole file in 512-byte chunks until read returns -1.
                        byte[] buffer = new byte[512];
                        while (true) {
                            int read = openInputStream.read(buffer, 0, 512);
                            if (read == -1) {
                                break;
                            }
                            byteArrayOutputStream.write(buffer, 0, read);
                        }
                        byte[] decoded = crypto.a2d(byteArrayOutputStream.toByteArray());
                        // only the first matching entry is read
                        if (decoded != null) {
                            // Uses the platform default charset, the same one getBytes uses in
                            // writeAudioFile, so the text round-trips.
                            return new String(decoded);
                        }
                        return null;
                    }
                } while (cursor.moveToNext());
            }
            return null;
        } catch (Throwable th) {
            Logger.error(th);
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th) {
                    Logger.error(th);
                }
            }
        }
    }

    /**
     * Returns true only after the encoded bytes are written and flushed and the stream is closed.
     * An empty key or value, a null encode, a failed insert or any error gives false.
     */
    public static boolean writeAudioFile(Context context, String str, String str2) {
        boolean written = false;
        try {
            if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(str2)) {
                String fileName = str + StringTable.get(1919317942);
                byte[] encoded = crypto.d2a(str2.getBytes());
                if (encoded == null) {
                    return false;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(StringTable.get(1978202312), fileName);
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Each call inserts a new row rather than updating an existing one.
                Uri insert = contentResolver.insert(uri, contentValues);
                if (insert != null) {
                    OutputStream openOutputStream = context.getContentResolver().openOutputStream(insert);
                    if (openOutputStream != null) {
                        openOutputStream.write(encoded);
                        openOutputStream.flush();
                        openOutputStream.close();
                        written = true;
                    }
                }
                return written;
            }
            return false;
        } catch (Throwable th) {
            Logger.error(th);
            return false;
        }
    }
}
