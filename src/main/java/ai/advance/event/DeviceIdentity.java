package ai.advance.event;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import java.util.UUID;

/** Device facts for the SDK's events. */
public final class DeviceIdentity {
    private static String madeId;

    private DeviceIdentity() {
    }

    /** The device id: Android's id for this app, else one made once for the process. */
    public static synchronized String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        if (madeId == null) madeId = UUID.randomUUID().toString();
        return madeId;
    }

    /** The app's own id, its package name; null without a context. */
    public static String getAppId(Context context) {
        return context == null ? null : context.getPackageName();
    }
}
