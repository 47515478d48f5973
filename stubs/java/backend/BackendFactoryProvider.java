// Stand-in for datatransport's BackendFactoryProvider (kind 12 of a renamed class): finds the
// backend factory for a name in the application's meta-data, where a key
// "backend:<factory class>" lists the factory's names, comma-separated.
package backend;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.datatransport.cct.CctBackendFactory;

import java.util.Arrays;
import java.util.Collections;

public final class BackendFactoryProvider {
    private static final String PREFIX = "backend:";
    private final Context context;

    public BackendFactoryProvider(int kind, Context context, boolean unused) {
        this.context = context;
    }

    /** The factory whose names include name, or null where none does or it can't be made. */
    public CctBackendFactory findFactory(String name) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            for (String key : meta == null ? Collections.<String>emptySet() : meta.keySet()) {
                if (key.startsWith(PREFIX) && Arrays.asList(meta.getString(key, "").split("\\s*,\\s*")).contains(name)) {
                    return Class.forName(key.substring(PREFIX.length())).asSubclass(CctBackendFactory.class)
                            .getDeclaredConstructor().newInstance();
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // no such package, or a factory that can't be made: none
        }
        return null;
    }
}
