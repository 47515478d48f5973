/*
 * Reads an identifier from a content provider and hands it to an IdCallback. A decoded fallback
 * string is used instead whenever the provider is absent, reports a non-zero code, returns
 * nothing, or throws. The provider client acquired for the lookup is closed in the finally block
 * on every path, including when acquisition or the call fails.
 */
package com.selnera;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;

import app.parcel.StringTable;

public class ProviderIdReader implements OaidSource {
    private Context context;

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void requestOaid(IdCallback idCallback) {
        String fallbackId = StringTable.decode(2125505877);
        ContentProviderClient contentProviderClient = null;
        try {
            // id starts as a decoded default. It is replaced only when the provider call returns a
            // bundle whose code entry is 0; a missing code reads as -1. If the result is still
            // empty, the fallback wins.
            String id = StringTable.decode(214646215);
            Uri parse = Uri.parse(StringTable.decode(229867152));
            contentProviderClient = this.context.getContentResolver().acquireContentProviderClient(parse);
            if (contentProviderClient != null) {
                BaseBundle call = contentProviderClient.call(StringTable.decode(2031048125), null, null);
                if (call != null && call.getInt(StringTable.decode(27158316), -1) == 0) {
                    id = call.getString(StringTable.decode(206346721));
                }
            }
            if (StringUtils.isEmpty(id)) {
                id = fallbackId;
            }
            if (idCallback != null) {
                try {
                    // A throwing callback is logged here, so it cannot reach the outer catch and
                    // trigger a second callback with the fallback.
                    idCallback.onId(id);
                } catch (Throwable th) {
                    Logger.logError(th);
                }
            }
        } catch (Throwable th2) {
            Logger.logError(th2);
            if (idCallback != null) {
                try {
                    idCallback.onId(fallbackId);
                } catch (Throwable th3) {
                    Logger.logError(th3);
                }
            }
        } finally {
            if (contentProviderClient != null) {
                try {
                    contentProviderClient.close();
                } catch (Throwable th4) {
                    Logger.logError(th4);
                }
            }
        }
    }

    /**
     * The context is used only to reach its ContentResolver when requestOaid runs.
     */
    public ProviderIdReader(Context context) {
        this.context = context;
    }
}
