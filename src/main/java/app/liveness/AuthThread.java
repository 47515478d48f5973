/*
 * Runs one session's authorization check on a background thread and builds the telemetry records
 * that describe each step. run() marks the session running, takes a key from the native bridge and
 * a Base64 key from a private app file, then either sends an auth request over the network when no
 * valid native key exists or hands both keys to handleAuthResult. handleAuthResult parses the
 * response, has the native bridge classify it, and on status 0 generates and writes a new key
 * file. A failure is copied into FaceSdk's error fields, and every outcome reaches the session
 * listener with the elapsed milliseconds.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import aai.security.AAIDVID;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

import app.parcel.StringTable;
import app.parcel.TaskStore;

import http.Result;

import events.DetectResult;

import util.JsonUtil;

/**
 * Each instance serves a single CameraSession; the public static create* methods only forward to
 * the private builders so other classes can produce the same records.
 */
public class AuthThread extends Thread {

    /**
     * Shared with other threads: run() reads the context, config and listener and writes the
     * running and authSuccess flags through CameraSession's static accessors.
     */
    final CameraSession session;

    public AuthThread(CameraSession session) {
        super();
        this.session = session;
    }

    /**
     * matched comes last here but first in buildKeyCompareRequest, so the argument order differs
     * between the two.
     */
    public static DetectResult createKeyCompareRequest(String storedKey, String newKey, boolean matched) {
        return buildKeyCompareRequest(matched, storedKey, newKey);
    }

    public static DetectResult createInitRequest() {
        return buildInitRequest();
    }

    public static DetectResult createPayloadRequest(String payload) {
        return buildPayloadRequest(payload);
    }

    public static DetectResult createFormattedRequest(Pair body) {
        return buildFormattedRequest(body);
    }

    public static DetectResult createTokenRequest(Pair responsePair) {
        return buildTokenRequest(responsePair);
    }

    @Override
    public void run() {
        super.run();
        // Set before the start callback so isRunning() is already true when the listener hears of
        // the start; notifyListener clears it again.
        CameraSession.setRunning(session, true);
        CameraSession.getListener(session).onDetectionStart();

        // The duration passed to onAuthResult covers the file read, any network round trip and the
        // key handling.
        long startTime = System.currentTimeMillis();
        // loadStoredKey yields null when the native key is empty or fails validation, so hasKey
        // false routes to network authentication below.
        String storedKey = loadStoredKey();
        boolean hasKey = !TextUtils.isEmpty(storedKey);
        // Passes a supplier rather than a finished record; the captured hasKey picks which of two
        // resolved values the state record carries.
        SdkTelemetryReporter.getInstance().track(() -> AuthThread.buildStateRequest(hasKey));

        Context ctx = CameraSession.getContext(session);
        String keyFileName = FaceNativeBridge.resolve(StringTable.get(225675087));
        java.io.FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        String savedKey = null;
        final int i = 8192;
        try {
            fis = ctx.openFileInput(keyFileName);
            // The buffer starts at 8192 bytes or at the stream's available() estimate, whichever
            // is larger.
            baos = new ByteArrayOutputStream(Math.max(i, fis.available()));
            byte[] buf = new byte[i];
            int len;
            // Reads until read() returns -1, then decodes the whole content as one Base64 block.
            while ((len = fis.read(buf)) >= 0) {
                baos.write(buf, 0, len);
            }
            byte[] bData = android.util.Base64.decode(baos.toByteArray(), android.util.Base64.DEFAULT);
            // Decoded with the platform default charset, matching newKey.getBytes() used when the
            // file is written in handleAuthResult.
            savedKey = new String(bData);
        } catch (Exception ignored) {
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ignored) {
                }
            }
        }

        TaskStore result;
        // Without a valid native key, the file key goes to the server; with one, the native key is
        // parsed as the response and the file key is the value to compare.
        if (!hasKey) {
            result = authenticate(savedKey);
        } else {
            result = handleAuthResult(storedKey, savedKey);
        }
        if (!result.success) {
            // The network-failure path in authenticate has already set these same values, so
            // rewriting them here changes nothing on that path.
            FaceSdk.setErrorCode(result.code);
            FaceSdk.setErrorMsg(result.message);
        }
        notifyListener(result.success, result.message, (int) (System.currentTimeMillis() - startTime));
    }

    private static DetectResult buildStateRequest(boolean hasKey) {
        String action = FaceNativeBridge.resolve(StringTable.get(2077583709));
        HashMap params = new HashMap<>();
        // The map keys come straight from StringTable without native resolution, unlike the action
        // and the values.
        String v = hasKey
                ? FaceNativeBridge.resolve(StringTable.get(1535719107))
                : FaceNativeBridge.resolve(StringTable.get(614720923));
        params.put(StringTable.get(1225780705), v);
        DetectResult result = new DetectResult();
        result.action = String.valueOf(action);
        result.params = params;
        result.retry = false;
        return result;
    }

    /**
     * Records whether the two keys matched, together with both keys.
     */
    private static DetectResult buildKeyCompareRequest(boolean matched, String storedKey, String newKey) {
        String action = FaceNativeBridge.resolve(StringTable.get(1086039158));
        HashMap params = new HashMap<>();
        String v = FaceNativeBridge.resolve(matched ? StringTable.get(950024329) : StringTable.get(972030934));
        params.put(StringTable.get(986128240), v);
        params.put(FaceNativeBridge.resolve(StringTable.get(1950002550)), storedKey);
        params.put(FaceNativeBridge.resolve(StringTable.get(298425076)), newKey);
        DetectResult result = new DetectResult();
        result.action = String.valueOf(action);
        result.params = params;
        result.retry = false;
        return result;
    }

    private static DetectResult buildPayloadRequest(String payload) {
        String action = FaceNativeBridge.resolve(StringTable.get(2104651018));
        HashMap params = new HashMap<>();
        params.put(StringTable.get(1657443272), payload);
        // Stores the payload length boxed as a long, which requires a non-null payload.
        params.put(StringTable.get(139030760), (long) payload.length());
        DetectResult result = new DetectResult();
        result.action = String.valueOf(action);
        result.params = params;
        result.retry = false;
        return result;
    }

    private static DetectResult buildTokenRequest(Pair responsePair) {
        String action = FaceNativeBridge.resolve(StringTable.get(1282192737));
        HashMap params = new HashMap<>();
        // The text is read from the errorMessage of the Result held in pair.first, the same field
        // authenticate treats as the response body.
        String v = ((Result) responsePair.first).errorMessage;
        params.put(StringTable.get(1188890117), v);
        DetectResult result = new DetectResult();
        result.action = String.valueOf(action);
        result.params = params;
        result.retry = false;
        return result;
    }

    private static DetectResult buildInitRequest() {
        String action = FaceNativeBridge.resolve(StringTable.get(764014873));
        HashMap params = new HashMap<>();
        // Carries the device token reported by the native bridge.
        String v = FaceNativeBridge.getDeviceToken();
        params.put(StringTable.get(1703445243), v);
        DetectResult result = new DetectResult();
        result.action = String.valueOf(action);
        result.params = params;
        result.retry = false;
        return result;
    }

    private static DetectResult buildFormattedRequest(Pair body) {
        String action = FaceNativeBridge.resolve(StringTable.get(1915982769));
        HashMap params = new HashMap<>();
        String bodyStr = ((Result) body.first).metrics.toJson().toString();
        String v = null;
        if (bodyStr != null) {
            StringBuilder sb = new StringBuilder(bodyStr);
            // When the JSON text equals that one table string, v stays null and the map stores a
            // null value.
            if (!bodyStr.equals(StringTable.get(2109522781))) {
                // Pretty-prints the JSON: a line break plus indentation after opening brackets
                // and commas, and before closing brackets.
                int insertedCount = 0;
                // repeatCount is the current indent depth in spaces. insertedCount maps an index i
                // in bodyStr to i + insertedCount in sb. Adding repeatCount + 1 assumes the
                // separator is one character and indent(n) yields n characters.
                int repeatCount = 0;
                // Worked example with a one-character separator, "[1,2]": '[' sets depth 4 and
                // inserts at 1, offset 5; ',' inserts at 2+5+1=8, offset 10; ']' sets depth 0 and
                // inserts before itself at 4+10=14, giving "[", "    1,", "    2", "]" on four
                // lines.
                for (int i = 0; i < bodyStr.length(); i++) {
                    char c = bodyStr.charAt(i);
                    String nl = StringTable.get(1242516740);
                    if (c == '{' || c == '[') {
                        repeatCount += 4;
                        sb.insert(i + insertedCount + 1, nl
                                + JsonUtil.indent(repeatCount));
                        insertedCount += repeatCount + 1;
                    } else if (c == ',') {
                        sb.insert(i + insertedCount + 1, nl
                                + JsonUtil.indent(repeatCount));
                        insertedCount += repeatCount + 1;
                    } else if (c == '}' || c == ']') {
                        repeatCount -= 4;
                        // A closing bracket gets its break before it, at i + insertedCount without
                        // the +1, so it lands on its own line at the reduced depth.
                        sb.insert(i + insertedCount, nl
                                + JsonUtil.indent(repeatCount));
                        insertedCount += repeatCount + 1;
                    }
                }
                bodyStr = sb.toString();
                v = bodyStr;
            }
        }
        params.put(StringTable.get(841374503), v);
        DetectResult result = new DetectResult();
        result.action = String.valueOf(action);
        result.params = params;
        result.retry = false;
        return result;
    }

    private TaskStore authenticate(String payload) {
        // The request body combines the default locale, device info built from the session
        // context, and the key read from the file.
        String jsonPayload = FaceNativeBridge.buildAuthPayload(Locale.getDefault().toString(),
                AAIDVID.buildDeviceInfo(CameraSession.getContext(session), payload), payload);
        SdkTelemetryReporter.getInstance().track(new KeyedTask(jsonPayload, 1));
        // Sent as an AUTH_CHECK event with the session config; pair.first is a Result whose
        // errorMessage holds the response text.
        Pair networkResult = RequestHelper.sendText(EventType.AUTH_CHECK, jsonPayload, CameraSession.getConfig(session));
        SdkTelemetryReporter.getInstance().track(new PairTask(networkResult, 0));

        String response = ((Result) networkResult.first).errorMessage;
        // An empty response counts as a network failure. The code is AUTH_NETWORK_ERROR, a
        // separator and the HTTP response code. The message also appends the response message, or
        // a table default when that is null.
        if (!JsonUtil.isNotEmpty(response)) {
            SdkTelemetryReporter.getInstance().track(new PairTask(networkResult, 1));
            Result first = (Result) networkResult.first;
            String subCode = first.metrics.responseMessage;
            if (subCode == null) {
                subCode = StringTable.get(166548462);
            }
            String code = ReportCode.AUTH_NETWORK_ERROR.name() + FaceNativeBridge.resolve(StringTable.get(458761100)) + first.metrics.responseCode;
            String msg = ReportCode.AUTH_NETWORK_ERROR.name() + FaceNativeBridge.resolve(StringTable.get(336672993)) + first.metrics.responseCode + FaceNativeBridge.resolve(StringTable.get(119470429)) + subCode;
            FaceSdk.setErrorCode(code);
            FaceSdk.setErrorMsg(msg);
            TaskStore result = new TaskStore();
            result.success = false;
            result.code = code;
            result.message = FaceSdk.getErrorMsg();
            return result;
        }
        // A non-empty response is parsed and checked like a locally held key, with the file key as
        // the comparison value.
        return handleAuthResult(response, payload);
    }

    private void notifyListener(boolean isSuccess, String message, int duration) {
        // Clears running and records the outcome before the callback, so the listener sees the
        // final state through isRunning and isAuthSuccess.
        CameraSession.setRunning(session, false);
        CameraSession.setAuthSuccess(session, isSuccess);
        CameraSession.getListener(session).onAuthResult(isSuccess, message, duration);
    }

    private String loadStoredKey() {
        String storedKey = FaceNativeBridge.getStoredKey();
        if (!TextUtils.isEmpty(storedKey)) {
            // Every occurrence of a resolved token is replaced before validation. checkKeyState's
            // return value is unused here; validity is read afterwards from isKeyValid.
            String keyToken = FaceNativeBridge.resolve(StringTable.get(1397062654));
            storedKey = storedKey.replace(keyToken, StringTable.get(2025756716));
            FaceNativeBridge.checkKeyState(storedKey);
            if (!FaceNativeBridge.isKeyValid()) {
                storedKey = null;
            }
        }
        return storedKey;
    }

    private TaskStore handleAuthResult(String response, String storedKey) {
        // A result that does not parse as successful is returned unchanged; only a successful one
        // goes on to native classification.
        TaskStore result = (TaskStore) JsonUtil.parse(response);
        if (result.success) {
            // Status -2 and -1 each map to their own resolved code and message, and 0 issues a new
            // key. Any other value becomes AUTH_PARSE_ERROR.
            int status = FaceNativeBridge.checkKeyState(response);
            TaskStore errorResult;
            if (status != -2) {
                if (status != -1) {
                    if (status != 0) {
                        errorResult = new TaskStore();
                        errorResult.success = false;
                        errorResult.code = ReportCode.AUTH_PARSE_ERROR.name();
                        errorResult.message = FaceNativeBridge.resolve(StringTable.get(1504955717));
                        result = errorResult;
                    } else {
                        SdkTelemetryReporter.getInstance().track(new ModeTask(0));
                        // The old key file is deleted and rewritten as Base64 in private mode.
                        // Write errors are swallowed and a null context skips the write, so
                        // success never depends on persisting the key.
                        String newKey = FaceNativeBridge.generateKey();
                        Context ctx = CameraSession.getContext(session);
                        String fileName = FaceNativeBridge.resolve(StringTable.get(101502862));
                        if (ctx != null) {
                            try {
                                byte[] encodedKey = Base64.encode(newKey.getBytes(), Base64.DEFAULT);
                                ctx.deleteFile(fileName);
                                try (FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                                    fos.write(encodedKey);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // The comparison feeds only the telemetry record; result.success is set
                        // true whether or not the keys match.
                        boolean isSuccess = TextUtils.equals(storedKey, newKey);
                        SdkTelemetryReporter.getInstance().track(new FlagTask(0, storedKey, newKey, isSuccess));
                        result.success = true;
                    }
                } else {
                    errorResult = new TaskStore();
                    errorResult.success = false;
                    errorResult.code = FaceNativeBridge.resolve(StringTable.get(990014734));
                    errorResult.message = FaceNativeBridge.resolve(StringTable.get(308970634));
                    result = errorResult;
                }
            } else {
                errorResult = new TaskStore();
                errorResult.success = false;
                errorResult.code = FaceNativeBridge.resolve(StringTable.get(687932421));
                errorResult.message = FaceNativeBridge.resolve(StringTable.get(494388977));
                result = errorResult;
            }
        }
        return result;
    }
}
