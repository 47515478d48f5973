/*
 * Holds the process-wide detection settings. getConfig returns the stored request, or, while none
 * has been set, a new default object on each call: camera type 1, picture size 600, thumbnail size
 * 420, a 10000 ms action timeout, and 50000 ms session and upload timeouts. That default is never
 * stored, so changes made to it are lost. setConfig stores the request, passes its session tag,
 * debug mode and theme to native code, and clears the user binding, channel and region.
 */
package app.liveness;

import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;

import android.text.TextUtils;

public class SdkConfig {
    private static settings.DetectionRequest config;

    public static settings.DetectionRequest getConfig () {
        settings.DetectionRequest current = config;
        if (current == null) {
            current = new settings.DetectionRequest();
            current.cameraType = 1;
            current.debugMode = false;
            settings.DetectionOptions options = new settings.DetectionOptions();
            options.signKey = null;
            options.enabled = false;
            options.accountId = null;
            options.accessKey = null;
            current.options = options;
            current.pictureSize = 600;
            current.actionTimeoutMillis = 10000;
            current.sessionTimeoutMillis = 50000;
            current.uploadTimeoutMillis = 50000;
            current.theme = null;
            current.sessionTag = null;
            current.thumbnailSize = 420;
        }
        return current;
    }
    public static void setConfig (settings.DetectionRequest config) {
        SdkConfig.config = config;
        // config must be non-null, because its fields are read right after it is stored.
        FaceNativeBridge.setSessionTag(config.sessionTag);
        FaceNativeBridge.setDebugMode(config.debugMode);
        ai.advance.sdk.GuardianSdk.bindUser(null);
        FaceNativeBridge.setChannel(null);
        FaceNativeBridge.setTheme(config.theme);
        FaceNativeBridge.setRegion(null);
        if (!TextUtils.isEmpty(null)) {
            FaceNativeBridge.logStep(FaceNativeBridge.lookupKey(StringTable.get(916642620)));
            FaceNativeBridge.setExtra(null);
        }
    }
}
