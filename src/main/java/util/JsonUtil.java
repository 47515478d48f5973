package util;

import ai.advance.sdk.GuardianSdk;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import app.parcel.TaskStore;
import imaging.BitmapCompressor;
import java.util.Arrays;
import java.util.UUID;
import logging.LogConfig;
import org.json.JSONObject;

/** The SDK's small static helpers: JSON puts, log lines, ids, and the screen and camera facts it keeps. */
public final class JsonUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static final Object initLock = new Object();
    public static boolean initialized;
    /** The front camera's id, found by load(). */
    public static Integer cameraId;

    private JsonUtil() {
    }

    /** Puts the value, or removes the key for null; a bad key or value is skipped. */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            // the event keeps its other keys
        }
    }

    /** Logs through the SDK's switches: nothing when logging is off, at debug level when debug is on. */
    public static void log(String message) {
        if (!LogConfig.enabled) return;
        Log.println(LogConfig.debugEnabled ? Log.DEBUG : Log.INFO, tag(), String.valueOf(message));
    }

    public static String tag() {
        return LogConfig.prefix;
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /** True for text that parses as a JSON object. */
    public static boolean isValid(String text) {
        if (!isNotEmpty(text)) return false;
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** count spaces. */
    public static String indent(int count) {
        char[] spaces = new char[Math.max(count, 0)];
        Arrays.fill(spaces, ' ');
        return new String(spaces);
    }

    /**
     * A server answer as a TaskStore: its success, code and message under those names; an answer
     * that doesn't parse is a failure with no code.
     */
    public static Object parse(String text) {
        TaskStore result = new TaskStore();
        try {
            JSONObject json = new JSONObject(text);
            result.success = json.optBoolean("success");
            result.code = json.optString("code", null);
            result.message = json.optString("message", null);
        } catch (Exception e) {
            result.success = false;
        }
        return result;
    }

    public static Object parseEntity(String text) {
        return parse(text);
    }

    public static Object fromJson(String text) {
        return parse(text);
    }

    public static void load() {
        cameraId = BitmapCompressor.getFrontCameraId();
    }

    /** The screen and camera facts the native side is configured with, as JSON. */
    public static String getConfig() {
        JSONObject config = new JSONObject();
        put(config, "screenWidth", screenWidth);
        put(config, "screenHeight", screenHeight);
        put(config, "frontCameraId", BitmapCompressor.getFrontCameraId());
        put(config, "defaultCameraId", BitmapCompressor.getDefaultCameraId());
        return config.toString();
    }

    /** The device and its network, as JSON: model, OS version and the active network's type. */
    public static String deviceAndNetInfo() {
        JSONObject info = new JSONObject();
        put(info, "model", Build.MODEL);
        put(info, "os", Build.VERSION.RELEASE);
        Context context = GuardianSdk.getApplicationContext();
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        put(info, "network", network != null && network.isConnected() ? network.getTypeName() : "none");
        return info.toString();
    }

    /**
     * The clockwise rotation that makes the camera's image upright on the activity's display, as
     * Camera.setDisplayOrientation takes it; -1 when the camera or the display can't be read.
     */
    public static int getCameraOrientation(int cameraId, Activity activity) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return (360 - (info.orientation + degrees) % 360) % 360;
            }
            return (info.orientation - degrees + 360) % 360;
        } catch (Exception e) {
            return -1;
        }
    }
}
