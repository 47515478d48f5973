/*
 * Reads detection settings from the native bridge and forwards report data to it. The boolean and
 * float getters call getConfigJson first. getConfigJson returns null when
 * FaceNativeBridge.O0OOOoOooo() is false, or when the native string fails JsonUtil.isValid or JSON
 * parsing. The getters turn that null into false or -1. getConfigMap builds a separate map from a
 * second native string plus a locale entry.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.parcel.StringTable;

import util.JsonUtil;

public class DetectConfig {
    //图片的压缩格式
    public static Bitmap.CompressFormat getJpegFormat() {
        // FrameCapture's crop, thumbnail and payload encoders take their format from here, except
        // getAuditImage, which names JPEG itself.
        return Bitmap.CompressFormat.JPEG;
    }

    /**
     * 上报数据
     */
    public static void reportData(byte[] data, long timestamp, int size) {
        int counter = FaceNativeBridge.O0oo00O0o0o0o0();
        // The cap is inclusive of zero: with MAX_REPORT_COUNT 5, counts 0 to 4 pass and 5 returns
        // early. The count is read before the FaceNativeBridge.O0OOOoOooo() check.
        if (counter >= SdkConfig.getConfig().options.MAX_REPORT_COUNT) return;

        if (FaceNativeBridge.O0OOOoOooo()) {
            FaceNativeBridge.O0ooo0o0o0o0o0(data, timestamp, size);
        }
    }

    public static boolean isLegacyMode() {
        return false;
    }



    public static JSONObject getConfigJson() {
        if (FaceNativeBridge.O0OOOoOooo()) {
            String configStr = FaceNativeBridge.OoOOOoO00();
            // Text that fails validation or parsing yields null instead of an exception, so
            // callers need only the null check.
            if (!JsonUtil.isValid(configStr)) return null;
            try {
                return new JSONObject(configStr);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public static boolean isFeatureEnabled() {
        JSONObject configJson = getConfigJson();
        if (null == configJson) return false;

        // With org.json's optBoolean, a missing key gives false.
        return configJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1614513068)));
    }

    public static float getQualityThreshold() {
        JSONObject configJson = getConfigJson();
        // -1 means there is no config at all. If the config exists but the key is absent,
        // optDouble gives NaN, and NaN is returned instead of -1.
        if (null == configJson) return -1;

        return (float) configJson.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(97121341)));
    }

    public static float getScoreThreshold() {
        JSONObject configJson = getConfigJson();
        if (null == configJson) return -1;

        return (float) configJson.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2093064209)));
    }

    public static boolean isSilentEnabled() {
        JSONObject configJson = getConfigJson();
        if (null == configJson) return false;

        return configJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(461354202)));
    }



    public static Map<String, Object> getConfigMap() {
        if (FaceNativeBridge.O0OOOoOooo()) {
            // Unlike getConfigJson, this string is not checked with JsonUtil.isValid. A parse
            // failure is caught below and returns null.
            String configStr = FaceNativeBridge.oOoOoOo00o0();
            try {
                JSONObject json = new JSONObject(configStr);
                Map<String, Object> map = new HashMap<>();
                // The locale entry is put before the JSON keys are copied, so a JSON key with the
                // same name overwrites it. An example locale value is "en_US".
                map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1193524072)), Locale.getDefault().toString());
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, json.get(key));
                }
                return map;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
