package com.selnera;

import android.content.Context;

import com.galbenia.vangogh.bridge.config;
import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.bridge.storage;

import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.parcel.StringTable;

/**
 * Process-wide holder of a device ID that survives restarts through PreferenceStore.
 */
public class DeviceIdManager {
    private static DeviceIdManager instance;
    private Context context = null;
    private String deviceId = null;

    public static DeviceIdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceIdManager.class) {
                if (instance == null) {
                    instance = new DeviceIdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A negative stored bucket counts as unset and is replaced by a value from 1 to 1000.
     * nextInt(1000) gives 0 to 999, so 0 becomes 1 and 999 becomes 1000. The bucket is pushed to
     * storage on every call.
     */
    private String generateDeviceId() {
        String bucketKey = StringTable.get(1910909463);
        String deviceIdKey = StringTable.get(482276113);
        try {
            int i = PreferenceStore.getInt(this.context, bucketKey);
            if (i < 0) {
                i = (new Random().nextInt(1000) % 1000) + 1;
                PreferenceStore.putInt(this.context, bucketKey, i);
            }
            storage.globalSet(crypto.convert(StringTable.get(1718595451)), i + StringTable.get(1691236822), 0);
            String storedId = PreferenceStore.getString(this.context, deviceIdKey);
            // A stored ID is reused. Otherwise a new random UUID is saved and returned.
            if (StringUtils.isEmpty(storedId)) {
                String uuid = UUID.randomUUID().toString();
                if (StringUtils.isNotEmpty(uuid)) {
                    PreferenceStore.putString(this.context, deviceIdKey, uuid);
                }
                return uuid;
            }
            return storedId;
        } catch (Throwable unused) {
            // Any failure above yields a new UUID that overwrites the stored ID.
            String newDeviceId = UUID.randomUUID().toString();
            if (StringUtils.isNotEmpty(newDeviceId)) {
                PreferenceStore.putString(this.context, deviceIdKey, newDeviceId);
            }
            return newDeviceId;
        }
    }

    /**
     * Returns null for an empty name, a missing config entry, or text that does not parse as a
     * JSON object.
     */
    public JSONObject getConfigJson(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        String infoByName = config.getInfoByName(str);
        if (StringUtils.isEmpty(infoByName)) {
            return null;
        }
        try {
            return new JSONObject(infoByName);
        } catch (JSONException unused) {
            return null;
        }
    }

    /**
     * A null context throws. The ID is generated before the default config loads.
     */
    private DeviceIdManager(Context context) {
        if (context != null) {
            this.context = context;
            this.deviceId = generateDeviceId();
            config.loadDefaultConfig();
            return;
        }
        throw new IllegalArgumentException(StringTable.get(1440480022));
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public boolean isSwitchOn(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        // Any non-zero value means on.
        return config.isSwitchOn(str) != 0;
    }
}
