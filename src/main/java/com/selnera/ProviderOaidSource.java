package com.selnera;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.parcel.StringTable;

/**
 * Reads the identifier from the first row of a content provider query, sent with one selection
 * argument and no selection.
 */
public class ProviderOaidSource implements OaidSource {
    private Context context;

    public ProviderOaidSource(Context context) {
        this.context = context;
    }

    @Override
    public void requestOaid(IdCallback idCallback) {
        String fallback = StringTable.get(2043201122);
        Cursor cursor = null;
        try {
            String id = StringTable.get(508157145);
            Uri uri = Uri.parse(StringTable.get(2020858396));
            cursor = this.context.getContentResolver().query(uri, null, null, new String[]{StringTable.get(1492084454)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(StringTable.get(334609290)));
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
        // Available when the authority resolves to an installed provider. Errors count as
        // unavailable.
        try {
            return this.context.getPackageManager().resolveContentProvider(StringTable.get(1689193796), 0) != null;
        } catch (Throwable th) {
            Logger.error(th);
            return false;
        }
    }
}
