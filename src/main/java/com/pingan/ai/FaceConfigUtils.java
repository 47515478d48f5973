/*
 * Builds an RSA-encrypted, Base64 payload from caller strings plus the device brand, model and OS
 * version, and turns an encrypted configuration string into a LiveFaceConfig. Both directions take
 * their key from the Base64 string returned by PFaceDetector.mF0aXZlR2F0ZU9mSGVhdmV() and go
 * through RsaCipherUtils with a key size of 2048. parseLiveFaceConfig calls decryptConfig first,
 * reads the resulting JSON with the key constants and fills a LiveFaceConfigBuilder, which keeps
 * its defaults for anything absent or unreadable. The class holds no mutable state: every member
 * is static, and the key strings are fixed once at class initialization.
 */
package com.pingan.ai;

import android.os.Build;
import android.util.Base64;

import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.utils.PaFaceLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pingan.ai.paverify.vertify.PFaceDetector;

import app.parcel.StringTable;

public class FaceConfigUtils {

    /**
     * Log tag used only by decryptConfig; the other log calls here pass their own tag or none.
     */
    private static final String TAG = StringTable.get(1224937142);

    /**
     * JSON keys for the numeric and boolean thresholds. Each key present in the decrypted config
     * is parsed and handed to the matching builder setter, and each absent key leaves that
     * setter's default.
     */
    private static final String KEY_BLUR = StringTable.get(1147225127);
    private static final String KEY_BRIGHTNESS = StringTable.get(362329141);
    private static final String KEY_DARK = StringTable.get(608794695);
    private static final String KEY_CENTER_DISTANCE = StringTable.get(1735390046);
    private static final String KEY_CLOSE = StringTable.get(1402377764);
    private static final String KEY_FAR = StringTable.get(1820122236);
    private static final String KEY_MIN_FACE_AREA = StringTable.get(1194372406);
    private static final String KEY_YAW = StringTable.get(1696766313);
    private static final String KEY_ROLL = StringTable.get(1083615828);
    private static final String KEY_PITCH = StringTable.get(1438520782);
    private static final String KEY_GRAVITY = StringTable.get(1049280181);
    private static final String KEY_GRAVITY_SWITCH = StringTable.get(1678616702);
    /**
     * Key of a JSON array of ints that becomes the builder's motions list.
     */
    private static final String KEY_MOTIONS = StringTable.get(1434336877);
    /**
     * Keys for the extension map. Matching entries are copied under the same key, all as strings,
     * and only the silent RGB entry is converted on the way.
     */
    private static final String EXTERN_FACE_BASE_CONFIG_IR_REF_IMG = StringTable.get(63275070);
    private static final String EXTERN_FACE_BASE_CONFIG_RGB_RGB_REF_IMG = StringTable.get(296148489);
    private static final String EXTERN_FACE_BASE_CONFIG_MASK_MODE = StringTable.get(1024593527);
    private static final String EXTERN_FACE_BASE_CONFIG_ALGORITHM_FILE_PATH = StringTable.get(1025613971);
    private static final String EXTERN_FACE_BASE_CONFIG_SILENT_RGB_REF_IMG = StringTable.get(430393921);
    private static final String EXTERN_FACE_BASE_CONFIG_SILENT_BASE64_PSAM = StringTable.get(275926274);
    private static final String EXTERN_FACE_BASE_CONFIG_SENSITIVITY = StringTable.get(1814538938);
    private static final String EXTERN_FACE_BASE_CONFIG_RGB_SPEC_REF_IMG = StringTable.get(517047870);
    /**
     * The only string value that turns the gravity switch on; the comparison is exact, so any
     * other spelling or letter case yields false.
     */
    private static final String VALUE_TRUE = StringTable.get(1977147795);


    /**
     * 将参数与设备信息拼接后加密
     *
     * @return Base64 编码后的字符串，失败时返回 null
     */
    public static String buildEncryptedPayload(String resolution, String cipherPrefix, String timeStamp, String payload) {
        // separator goes between most fields, while tag sits between payload and the device model.
        String separator = StringTable.get(1315117298);
        String tag = StringTable.get(167032678);
        try {
            // Field order is fixed: cipherPrefix, resolution, payload, then device model, OS
            // version and timeStamp. A null argument is concatenated as the text null instead of
            // failing.
            String combinedString = cipherPrefix + separator +
                    resolution + separator +
                    payload + tag +
                    getDeviceModel() + separator +
                    getOsVersion() + separator +
                    timeStamp;

            // The key is fetched and decoded on every call, then the combined string's bytes are
            // encrypted with key size 2048 and the transformation named by the table string.
            byte[] publicKeyBytes = Base64.decode(PFaceDetector.mF0aXZlR2F0ZU9mSGVhdmV(), Base64.NO_WRAP);
            byte[] encryptedBytes = RsaCipherUtils.encryptWithPublicKey(combinedString.getBytes(StringTable.get(53468467)),
                    publicKeyBytes, 2048, StringTable.get(49954877));
            // NO_WRAP keeps the result on one line with no trailing newline.
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, from decoding the key to encryption, is logged and reported as a null
            // return, so callers must check for null.
            PaFaceLogger.error(StringTable.get(1600882017), StringTable.get(1628012434) + e.getMessage());
            return null;
        }
    }


    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        // Read from the device's build properties on each call; nothing is cached, and each call
        // also writes a log line.
        String brand = Build.BRAND;
        String model = Build.MODEL;
        PaFaceLogger.i(StringTable.get(1102701589) + brand + StringTable.get(799355024) + model);
        // Brand and model are joined with a table separator, and this value is also embedded in
        // buildEncryptedPayload.
        return brand + StringTable.get(935059986) + model;
    }

    /**
     * 获取操作系统版本
     */
    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        PaFaceLogger.i(StringTable.get(1462176803) + version);
        // A fixed prefix is put ahead of the release string, so a device release of 13 comes back
        // as that prefix followed by 13.
        return StringTable.get(2085030919) + version;
    }

    /**
     * 解密配置字符串后解析JSON并构建LiveFaceConfig
     */
    public static LiveFaceConfig parseLiveFaceConfig(String encryptedData) {
        // decryptConfig yields null for null or empty input and for any decryption failure, and
        // all of these fall into the default branch below.
        String jsonString = decryptConfig(encryptedData);
        LiveFaceConfig.LiveFaceConfigBuilder builder = new LiveFaceConfig.LiveFaceConfigBuilder();

        if (jsonString == null || jsonString.isEmpty()) {
            return builder.build(); // 返回默认配置
        }

        PaFaceLogger.i(StringTable.get(633598150) + jsonString);
        try {
            // Everything below runs in one try. The first exception, such as a malformed number or
            // non-JSON text, skips every later key, yet setters already called keep their values,
            // so the result can be partly filled.
            JSONObject json = new JSONObject(jsonString);

            // 光照阈值
            if (json.has(KEY_BLUR)) {
                // Values are read with getString and then parsed, so text that is not a valid
                // float throws here and ends parsing.
                builder.blurThreshold(Float.parseFloat(json.getString(KEY_BLUR)));
            }
            if (json.has(KEY_BRIGHTNESS)) {
                builder.brightnessThreshold(Float.parseFloat(json.getString(KEY_BRIGHTNESS)));
            }
            if (json.has(KEY_DARK)) {
                builder.darkThreshold(Float.parseFloat(json.getString(KEY_DARK)));
            }

            // 距离阈值
            if (json.has(KEY_CENTER_DISTANCE)) {
                // centerDistance and the three angle keys must parse as integers; a decimal such
                // as 12.5 throws NumberFormatException.
                builder.centerDistanceThreshold(Integer.parseInt(json.getString(KEY_CENTER_DISTANCE)));
            }
            if (json.has(KEY_CLOSE)) {
                builder.closeThreshold(Float.parseFloat(json.getString(KEY_CLOSE)));
            }
            if (json.has(KEY_FAR)) {
                builder.farThreshold(Float.parseFloat(json.getString(KEY_FAR)));
            }

            // 面积阈值
            if (json.has(KEY_MIN_FACE_AREA)) {
                builder.minFaceAreaThreshold(Float.parseFloat(json.getString(KEY_MIN_FACE_AREA)));
            }

            // 角度阈值
            if (json.has(KEY_YAW)) {
                builder.yawThreshold(Integer.parseInt(json.getString(KEY_YAW)));
            }
            if (json.has(KEY_ROLL)) {
                builder.rollThreshold(Integer.parseInt(json.getString(KEY_ROLL)));
            }
            if (json.has(KEY_PITCH)) {
                builder.pitchThreshold(Integer.parseInt(json.getString(KEY_PITCH)));
            }

            // 重力感应阈值
            if (json.has(KEY_GRAVITY)) {
                builder.gravityThreshold(Float.parseFloat(json.getString(KEY_GRAVITY)));
            }
            if (json.has(KEY_GRAVITY_SWITCH)) {
                String v = json.getString(KEY_GRAVITY_SWITCH);
                builder.gravitySwitch(VALUE_TRUE.equals(v));
            }

            // The map is passed to the builder even when no extension key is present. It is
            // skipped only if an earlier key threw.
            HashMap<String, String> map = new HashMap<>();
            if (json.has(EXTERN_FACE_BASE_CONFIG_IR_REF_IMG)) {
                map.put(EXTERN_FACE_BASE_CONFIG_IR_REF_IMG, json.getString(EXTERN_FACE_BASE_CONFIG_IR_REF_IMG));
            }
            if (json.has(EXTERN_FACE_BASE_CONFIG_RGB_RGB_REF_IMG)) {
                map.put(EXTERN_FACE_BASE_CONFIG_RGB_RGB_REF_IMG, json.getString(EXTERN_FACE_BASE_CONFIG_RGB_RGB_REF_IMG));
            }
            if (json.has(EXTERN_FACE_BASE_CONFIG_MASK_MODE)) {
                map.put(EXTERN_FACE_BASE_CONFIG_MASK_MODE, json.getString(EXTERN_FACE_BASE_CONFIG_MASK_MODE));
            }
            if (json.has(EXTERN_FACE_BASE_CONFIG_ALGORITHM_FILE_PATH)) {
                map.put(EXTERN_FACE_BASE_CONFIG_ALGORITHM_FILE_PATH, json.getString(EXTERN_FACE_BASE_CONFIG_ALGORITHM_FILE_PATH));
            }
            if (json.has(EXTERN_FACE_BASE_CONFIG_SILENT_RGB_REF_IMG)) {
                // 浮点值放大100倍后取整
                String value = json.getString(EXTERN_FACE_BASE_CONFIG_SILENT_RGB_REF_IMG);
                // Multiplying by 100 and then casting truncates toward zero, so 0.5 becomes 50 and
                // -0.257 becomes -25; the map stores the integer as text.
                map.put(EXTERN_FACE_BASE_CONFIG_SILENT_RGB_REF_IMG, String.valueOf((int) (Float.parseFloat(value) * 100)));
            }
            if (json.has(EXTERN_FACE_BASE_CONFIG_SILENT_BASE64_PSAM)) {
                map.put(EXTERN_FACE_BASE_CONFIG_SILENT_BASE64_PSAM, json.getString(EXTERN_FACE_BASE_CONFIG_SILENT_BASE64_PSAM));
            }
            if (json.has(EXTERN_FACE_BASE_CONFIG_SENSITIVITY)) {
                map.put(EXTERN_FACE_BASE_CONFIG_SENSITIVITY, json.getString(EXTERN_FACE_BASE_CONFIG_SENSITIVITY));
            }
            if (json.has(EXTERN_FACE_BASE_CONFIG_RGB_SPEC_REF_IMG)) {
                map.put(EXTERN_FACE_BASE_CONFIG_RGB_SPEC_REF_IMG, json.getString(EXTERN_FACE_BASE_CONFIG_RGB_SPEC_REF_IMG));
            }
            builder.extensionMap(map);

            // 动作列表
            if (json.has(KEY_MOTIONS)) {
                // getJSONArray throws if the key holds anything other than an array, and getInt
                // throws on a non-numeric element; either way motions keeps its default.
                JSONArray array = json.getJSONArray(KEY_MOTIONS);
                ArrayList<Integer> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getInt(i));
                }
                // motions is set only after every element has been read, so a bad element never
                // leaves a partial list.
                builder.motions(list);
            }

        } catch (Exception e) {
            PaFaceLogger.error(StringTable.get(616266365) + e.getMessage());
        }

        // Reached both after success and after a caught exception, so this method never returns
        // null.
        return builder.build();
    }


    /**
     * 解密配置
     */
    public static String decryptConfig(String encryptedData) {
        // Null or empty input returns null without touching the key or logging.
        if (encryptedData == null || encryptedData.isEmpty()) {
            return null;
        }

        try {
            // Uses the same key string as buildEncryptedPayload, here with decryptWithPublicKey
            // and its own transformation string.
            String publicKey = PFaceDetector.mF0aXZlR2F0ZU9mSGVhdmV();
            // 使用公钥解密
            byte[] decryptedBytes = RsaCipherUtils.decryptWithPublicKey(
                    Base64.decode(encryptedData, Base64.NO_WRAP),
                    Base64.decode(publicKey, Base64.NO_WRAP),
                    2048, StringTable.get(1966319723));
            // Bytes are turned into text with the platform default charset, which on Android is
            // UTF-8.
            return new String(decryptedBytes);
        } catch (Exception e) {
            // Failures are logged with TAG and mapped to null, which parseLiveFaceConfig treats as
            // no configuration.
            PaFaceLogger.error(TAG, StringTable.get(1676169034) + e.getMessage());
            return null;
        }
    }

}
