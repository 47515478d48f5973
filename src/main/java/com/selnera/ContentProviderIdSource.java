package com.selnera;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.parcel.StringTable;

/**
 * Reads the identifier from the first row of a content provider query.
 */
public class ContentProviderIdSource implements OaidSource {
    private Context context;

    public ContentProviderIdSource(Context context) {
        this.context = context;
    }

    @Override
    public void requestOaid(IdCallback idCallback) {
        String fallback = StringTable.get(488170907);
        Cursor cursor = null;
        try {
            String id = StringTable.get(1553394638);
            Uri uri = Uri.parse(StringTable.get(706053734));
            cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(StringTable.get(914733771)));
            }
            if (StringUtils.isEmpty(id)) {
                id = fallback;
            }
            if (idCallback != null) {
                try {
                    idCallback.onResult(id);
                } catch (Throwable th) {
                    Logger.error(th);
                }
            }
        } catch (Throwable th) {
            Logger.error(th);
            if (idCallback != null) {
                try {
                    idCallback.onResult(fallback);
                } catch (Throwable th2) {
                    Logger.error(th2);
                }
            }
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

    @Override
    public boolean isAvailable() {
        // Available only when the system property is non-empty and equals the expected value.
        // Errors count as unavailable.
        try {
            String systemProperty = SystemUtil.getSystemProperty(StringTable.get(881265468));
            return StringUtils.isNotEmpty(systemProperty) && systemProperty.equals(StringTable.get(248701578));
        } catch (Throwable th) {
            Logger.error(th);
            return false;
        }
    }
}
