/*
 * Parses the JSON string produced for one analysed frame into public fields that LivenessDetector
 * reads to drive its callbacks, and maps the capture state to a DetectionError. All parsing
 * happens in the constructor under one catch, so the first failure stops it and leaves every field
 * not yet set at its default.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import app.parcel.StringTable;

import detection.CaptureState;
import detection.DetectionError;
import detection.DetectionStage;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class LivenessResult {
    public boolean allowRetry;
    /**
     * Null when the key's value is empty or names no CaptureState constant.
     */
    public CaptureState errorCode;
    public JSONObject rawJson;
    public FaceDetectResult faceConfig;
    public boolean shouldRetry;
    public boolean bestFrame;
    public DetectionStage currentLiveness;
    public DetectionStage nextLiveness;
    /**
     * NaN when the key is absent, since optDouble without a default returns NaN.
     */
    public float score;
    public boolean isLive;
    public boolean isReady;
    public boolean needsRestart;
    public boolean finished;
    public boolean isFinal;
    public boolean notifyEnabled;
    public DetectState currentStage;
    public DetectState nextStage;
    public String statusName;
    public int frameCount;
    public int frameIndex;
    public double duration;
    String reason;
    boolean isDone;

    public LivenessResult(String jsonStr) {
        String faceResultKey = StringTable.get(1100950751);
        try {
            this.rawJson = new JSONObject(jsonStr);
            // getString throws when this key is missing, which skips every field below. The inner
            // catch guards only the enum lookup, so an unknown name leaves errorCode null while
            // parsing goes on.
            String errorCodeStr = this.rawJson.getString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(763384181)));
            if (!TextUtils.isEmpty(errorCodeStr)) {
                try {
                    this.errorCode = CaptureState.valueOf(errorCodeStr);
                } catch (Exception ignored) {
                }
            }
            // Unlike the liveness stages, these two values are required: a missing key or an
            // unknown name aborts the rest of parsing.
            this.currentStage = DetectState.valueOf(this.rawJson.getString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1988161278))));
            this.nextStage = DetectState.valueOf(this.rawJson.getString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(345904478))));
            String currentLivenessStr = this.rawJson.optString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(626080231)));
            this.needsRestart = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(768773898)));
            this.notifyEnabled = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1532258957)));
            this.finished = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(377567383)));
            this.shouldRetry = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(372806227)));
            this.bestFrame = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1752871480)));
            this.score = (float) this.rawJson.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(739288208)));
            this.isLive = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2133872894)));
            this.isReady = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1332419737)));
            if (!TextUtils.isEmpty(currentLivenessStr)) {
                // An unknown stage name throws here, which leaves nextLiveness, faceConfig and
                // every later field unset.
                this.currentLiveness = DetectionStage.valueOf(currentLivenessStr);
            }
            String nextLivenessStr = this.rawJson.optString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2069634091)));
            if (!TextUtils.isEmpty(nextLivenessStr)) {
                this.nextLiveness = DetectionStage.valueOf(nextLivenessStr);
            }
            // The nested object is parsed only when the field differs from the sentinel string
            if (!this.rawJson.getString(FaceNativeBridge.OOOOoooOOOOOO00(faceResultKey)).equals(StringTable.get(1241386080))) {
                // The field holds JSON as text, so it is parsed a second time into its own object.
                JSONObject faceResultJson = new JSONObject(this.rawJson.getString(FaceNativeBridge.OOOOoooOOOOOO00(faceResultKey)));
                this.faceConfig = new FaceDetectResult(faceResultJson);
            }
            this.reason = this.rawJson.optString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2022367612)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(16155914)));
            this.allowRetry = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(190612382)), false);
            this.isDone = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1531545643)));
            // The default relies on errorCode having been parsed first; a null errorCode yields
            // the text "null".
            this.statusName = this.rawJson.optString(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1822463951)), String.valueOf(this.errorCode).toLowerCase(Locale.ENGLISH));
            this.isFinal = this.rawJson.optBoolean(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1115785120)));
            this.duration = this.rawJson.optDouble(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1472497014)), 0.0D);
        } catch (Exception ignored) {
        }
    }

    public DetectionError mapErrorCode() {
        CaptureState state = this.errorCode;
        // Only three capture states have a matching error; any other state, or null, yields
        // UNDEFINED.
        if (state == CaptureState.ERROR_FACEMISSING) return DetectionError.FACEMISSING;
        if (state == CaptureState.ERROR_MULTIPLEFACES) return DetectionError.MULTIPLEFACE;
        if (state == CaptureState.ERROR_MUCHMOTION) return DetectionError.MUCHMOTION;
        return DetectionError.UNDEFINED;
    }
}
