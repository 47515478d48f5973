/*
 * Exposes the results of a liveness session that the native side holds. These are images, the
 * video file, the audit image list, identifiers, the success flag, the error code and message, and
 * timing. Each Bitmap getter fetches bytes, base64-encodes them with toBase64, and then decodes
 * them again. A null from native therefore stays null through every step. The setErrorCode
 * overloads pass an enum's name() or a raw string to the same native setter.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

import app.audit.AuditImage;

import detection.DetectionError;

public class FaceSdk {
    public static Bitmap getNearBitmap() {
        String base64 = getNearBase64Str();
        if (base64 == null) {
            return null;
        }
        // Decodes the string toBase64 just made; BitmapFactory returns null if the bytes are not
        // an image it can decode.
        byte[] bmpBytes = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(
                bmpBytes, 0, bmpBytes.length
        );
    }
    /**
     * Null in gives null out, which lets each Bitmap getter stop early.
     */
    public static String toBase64(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    /**
     * code.name() throws NullPointerException on a null enum, while the String overload passes
     * null on as it is.
     */
    public static void setErrorCode(DetectionError code) {
        FaceNativeBridge.O0ooooo00o00ooOo(code.name());
    }

    public static void setErrorCode(String code) {
        FaceNativeBridge.O0ooooo00o00ooOo(code);
    }

    public static void setErrorCode(ReportCode code) {
        FaceNativeBridge.O0ooooo00o00ooOo(code.name());
    }

    public static File getVideoFile(Context context) {
        String videoPath = FaceNativeBridge.O0ooooo0oo();
        if (videoPath != null && context != null) {
            // The native path is resolved under the app's internal files directory. A null path, a
            // null context or a file that does not exist yet all give null.
            File output = new File(context.getFilesDir() + File.separator + videoPath);
            if (output.exists()) {
                return output;
            }
        }
        return null;
    }

    public static void clearCache() {
        FaceNativeBridge.O0oOOOOOo0o0o0o0();
    }

    public static String getCameraOriginalBase64Str() {
        return toBase64(FaceNativeBridge.O0ooOoO0());
    }

    public static Bitmap getCameraOriginalBitmap () {
        String base64 = getCameraOriginalBase64Str();
        if (base64 == null) {
            return null;
        }
        byte[] bmpBytes = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(
                bmpBytes, 0, bmpBytes.length
        );
    }

    public static String getFullFaceBase64Image() {
        return toBase64(FaceNativeBridge.oo00oo00o0oo0o0o0o0());
    }

    public static Bitmap getFullFaceImageBitmap() {
        String base64 = getFullFaceBase64Image();
        if (base64 == null) {
            return null;
        }
        byte[] bmpBytes = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(
                bmpBytes, 0, bmpBytes.length
        );
    }

    public static long getUploadPictureCostMillSeconds() {
        return FaceNativeBridge.O0ooooo00o00ooOO0o();
    }

    public static List<AuditImage> getAuditImageList() {
        String jsonString = FaceNativeBridge.oooooooo00000ooo00OO();
        List<AuditImage> list = new ArrayList<>();
        // A failure while parsing stops the loop and returns the items built so far. A string that
        // does not parse gives an empty list, never null.
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int index = 0; index < array.length(); index++) {
                // The first field is read with optString and may be missing. The second must be a
                // string holding a decimal long, so "1500" becomes 1500L. The third must be a JSON
                // boolean.
                JSONObject json = array.getJSONObject(index);
                // 缺失或格式错误时中止解析
                AuditImage item = new AuditImage(json.optString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1401036486))),
                        Long.parseLong(json.getString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(709018189)))),
                        json.getBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1890123620))));

                list.add(item);
            }
        } catch (Exception e) {
            //ignore
        }
        return list;
    }

    public static String getLivenessId() {
        return FaceNativeBridge.O00000();
    }

    /**
     * Like the getters below, this reads a native value on each call and caches nothing here.
     */
    public static boolean isSuccess() {
        return FaceNativeBridge.O0ooooo00o00ooo();
    }

    public static String getErrorCode() {
        return FaceNativeBridge.O0ooooo00o00ooO();
    }

    public static String getErrorMsg() {
        return FaceNativeBridge.O0ooooo00o00ooOO0();
    }
    public static boolean isPay() {
        return FaceNativeBridge.O0ooooo00o00o();
    }

    public static String getEventId() {
        return FaceNativeBridge.O0oo00o0o0oooo0o0();
    }

    public static String getTransactionId() {
        return FaceNativeBridge.O0ooooo00o0000O0oo();
    }

    public static Bitmap getLivenessBitmap() {
        String base64 = getLivenessBase64Str();
        if (base64 == null) {
            return null;
        }
        byte[] bmpBytes = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(
                bmpBytes, 0, bmpBytes.length
        );
    }

    public static String getLivenessBase64Str() {
        // Prefers the DISTANT_FACE_CAPTURE image and uses SILENT_FACE_CAPTURE only when the first
        // is null. If both are null, the result is null.
        byte[] data = FaceNativeBridge.O0oooo0o0o0o0o00(DetectState.DISTANT_FACE_CAPTURE.name());
        if (null == data) {
            data = FaceNativeBridge.O0oooo0o0o0o0o00(DetectState.SILENT_FACE_CAPTURE.name());
        }
        return toBase64(data);
    }

    public static String getNearBase64Str() {
        // NEAR_FACE_CAPTURE has no fallback, unlike getLivenessBase64Str.
        return toBase64(FaceNativeBridge.O0oooo0o0o0o0o00(DetectState.NEAR_FACE_CAPTURE.name()));
    }

    public static void setErrorMsg(String msg) {
        FaceNativeBridge.O0ooooo00o00ooOO(msg);
    }
}
