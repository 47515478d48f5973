package start;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import app.audit.AuditImage;
import app.liveness.DetectConfig;
import app.liveness.FaceDetectResult;
import app.liveness.FaceSdk;
import app.liveness.LivenessResult;
import app.liveness.LivenessSdk;
import app.liveness.SdkConfig;
import app.sdk.FaceNativeBridge;
import device.DeviceType;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import settings.DetectionRequest;
import settings.ExtendedInitOptions;
import settings.InitOptions;

/**
 * The start's `job` lines of the liveness SDK layer (README "The start"): LivenessSdk, SdkConfig,
 * FaceSdk, DetectConfig and the per-frame answer parsed by LivenessResult and FaceDetectResult.
 */
public final class LivenessJobs {
    private LivenessJobs() {
    }

    static boolean run(String name, JSONObject args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (name) {
            case "liveness.init": {
                HostSetup.services(app);
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                memory.totalMem = args.optLong("memory");
                Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
                InitOptions options = args.optBoolean("extended") ? new ExtendedInitOptions() : new InitOptions();
                options.code = args.getInt("code");
                FaceNativeBridge.logStep(null);
                LivenessSdk.init(options, app);
                JSONObject info = new JSONObject(FaceNativeBridge.getNativeInfo());
                print("native loaded " + FaceNativeBridge.isNativeLoaded() + ", reported " + info.optString("reportInit")
                        + ", step logged " + info.optString("logStep", "none"));
                return true;
            }
            case "liveness.versions":
                print("SDK " + LivenessSdk.getSDKVersion() + ", native " + LivenessSdk.getNativeVersion());
                return true;
            case "liveness.support": {
                ShadowCamera.clearCameraInfo();
                JSONArray cameras = args.getJSONArray("cameras");
                for (int id = 0; id < cameras.length(); id++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    info.facing = cameras.getString(id).equals("front") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                    ShadowCamera.addCameraInfo(id, info);
                }
                FaceSdk.clearCache();
                print("supported " + LivenessSdk.isDeviceSupportLiveness() + ", error code " + FaceSdk.getErrorCode());
                return true;
            }
            case "liveness.camera": {
                DetectionRequest request = new DetectionRequest();
                request.cameraType = args.getInt("type");
                SdkConfig.setConfig(request);
                LivenessSdk.setDeviceType(DeviceType.valueOf(args.optString("device", "Phone")));
                print("camera type " + request.cameraType + " on " + args.optString("device", "Phone") + ": camera " + LivenessSdk.getCameraId());
                return true;
            }
            case "liveness.license":
                print("answer " + LivenessSdk.setLicenseAndCheck(args.optString("license"))
                        + ", step logged " + new JSONObject(FaceNativeBridge.getNativeInfo()).optString("logStep"));
                return true;
            case "liveness.platform": {
                char[] text = new char[args.optInt("length")];
                Arrays.fill(text, 'p');
                String platform = args.optString("platform", new String(text));
                LivenessSdk.setPluginPlatform(platform);
                String now = FaceNativeBridge.getPluginPlatform();
                print("set " + platform.length() + " characters, platform now " + (now == null ? null : now.length() > 20 ? now.length() + " characters" : now));
                return true;
            }
            case "sdkconfig": {
                DetectionRequest before = SdkConfig.getConfig();
                print("before: camera type " + before.cameraType + ", picture " + before.pictureSize + ", thumbnail " + before.thumbnailSize
                        + ", action " + before.actionTimeoutMillis + " ms, session " + before.sessionTimeoutMillis + " ms, options " + (before.options != null));
                DetectionRequest request = new DetectionRequest();
                request.cameraType = args.optInt("cameraType", 1);
                request.debugMode = args.optBoolean("debugMode");
                request.theme = args.optString("theme", null);
                request.sessionTag = args.optString("sessionTag", null);
                FaceNativeBridge.setChannel("old");
                SdkConfig.setConfig(request);
                JSONObject info = new JSONObject(FaceNativeBridge.getNativeInfo());
                print("after: kept " + (SdkConfig.getConfig() == request) + "; native side: tag " + info.optString("setSessionTag", null)
                        + ", theme " + info.optString("setTheme", null) + ", debug " + FaceNativeBridge.isDebugEnabled()
                        + ", channel " + info.optString("setChannel", null) + ", region " + info.optString("setRegion", null));
                return true;
            }
            case "facesdk": {
                FaceSdk.clearCache();
                byte[] image = Files.readAllBytes(Paths.get(args.getString("image")));
                long time = args.optLong("time", 1700000000000L);
                // stored as the session stores them
                FaceNativeBridge.recordFrames(image, null, null, time, "NEAR_FACE_CAPTURE");
                FaceNativeBridge.recordFrames(image, image, image, time, "DISTANT_FACE_CAPTURE");
                FaceNativeBridge.applyConfig("{\"O0OOOoOooo\":true}");
                DetectConfig.reportData(image, time, 0);
                DetectConfig.reportData(image, time + 1500, 1500);
                if (args.has("video")) {
                    Files.write(new File(app.getFilesDir(), args.getString("video")).toPath(), image);
                    FaceNativeBridge.O0oo0oO0o0o0o0(args.getString("video"));
                }
                if (args.has("error")) FaceSdk.setErrorCode(args.getString("error"));
                if (args.has("message")) FaceSdk.setErrorMsg(args.getString("message"));
                FaceNativeBridge.buildFacePostData("en_US", "{}", "face");
                FaceNativeBridge.recordResult(args.optString("answer", null), System.currentTimeMillis());
                printResult(app);
                FaceSdk.clearCache();
                print("cleared:");
                printResult(app);
                return true;
            }
            case "detectconfig": {
                FaceNativeBridge.applyConfig(args.getJSONObject("config").toString());
                FaceSdk.clearCache();
                print("format " + DetectConfig.getJpegFormat() + ", feature " + DetectConfig.isFeatureEnabled() + ", quality threshold "
                        + DetectConfig.getQualityThreshold() + ", score threshold " + DetectConfig.getScoreThreshold() + ", silent "
                        + DetectConfig.isSilentEnabled() + ", headers " + DetectConfig.getConfigMap());
                for (int i = 0; i < args.optInt("reports"); i++) DetectConfig.reportData(new byte[] {1, 2, 3}, i, 0);
                print(args.optInt("reports") + " reported, " + FaceSdk.getAuditImageList().size() + " kept");
                return true;
            }
            case "liveness.frame": {
                if (args.optBoolean("restart")) FaceSdk.clearCache();
                JSONArray face = args.optJSONArray("face");
                byte[] frame = frame(face == null ? null : new int[] {face.getInt(0), face.getInt(1), face.getInt(2), face.getInt(3)});
                for (int i = 0; i < args.optInt("frames", 1); i++) {
                    LivenessResult r = new LivenessResult(FaceNativeBridge.oO0ooO(frame, 300, 300));
                    FaceDetectResult f = r.faceConfig;
                    print(r.errorCode + " " + r.currentStage + "->" + r.nextStage + " " + r.currentLiveness + "->" + r.nextLiveness
                            + (r.isReady ? " captured" : "") + (r.finished ? " finished: " + r.mapErrorCode() : "") + ", score " + r.score
                            + (f == null ? ", no face" : ", face " + rect(f.faceRect) + " eyes " + rect(f.leftEyeRect) + rect(f.rightEyeRect)
                            + " mouth " + rect(f.mouthRect) + " " + f.landmarks.length + " landmarks, brightness " + f.brightness));
                }
                return true;
            }
            default:
                return EngineJobs.run(name, args);
        }
    }

    private static void printResult(Application app) {
        Bitmap near = FaceSdk.getNearBitmap();
        java.util.List<String> audits = new java.util.ArrayList<>();
        for (AuditImage audit : FaceSdk.getAuditImageList()) audits.add(audit.timestamp + (audit.delayed ? " delayed" : ""));
        print("near " + (near == null ? null : near.getWidth() + "x" + near.getHeight()) + ", liveness "
                + (FaceSdk.getLivenessBitmap() != null) + ", full face " + (FaceSdk.getFullFaceImageBitmap() != null)
                + ", camera original " + (FaceSdk.getCameraOriginalBitmap() != null) + ", audit images " + audits);
        print("success " + FaceSdk.isSuccess() + ", liveness id " + (FaceSdk.getLivenessId() != null) + ", error " + FaceSdk.getErrorCode()
                + " " + FaceSdk.getErrorMsg() + ", event id " + (FaceSdk.getEventId() != null) + ", transaction id "
                + (FaceSdk.getTransactionId() != null) + ", video " + FaceSdk.getVideoFile(app));
    }

    /** A 300x300 RGBA frame: dark, with a bright box (left, top, right, bottom) where a face is. */
    public static byte[] frame(int[] face) {
        byte[] rgba = new byte[300 * 300 * 4];
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                boolean in = face != null && x >= face[0] && x <= face[2] && y >= face[1] && y <= face[3];
                Arrays.fill(rgba, (y * 300 + x) * 4, (y * 300 + x) * 4 + 3, (byte) (in ? 200 : 30));
                rgba[(y * 300 + x) * 4 + 3] = (byte) 255;
            }
        }
        return rgba;
    }

    private static String rect(RectF r) {
        return r == null ? "none" : "[" + (int) r.left + "," + (int) r.top + "," + (int) r.right + "," + (int) r.bottom + "]";
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
