/*
 * Entry points of the liveness SDK. init starts the Guardian SDK and then, only when the native
 * library is loaded and a context exists, maps options.code to a table string and sends it to
 * native code together with the SDK version, device id, CPU count, total memory, API level and
 * package name. isDeviceSupportLiveness probes the camera chosen by getCameraId and records
 * DEVICE_NOT_SUPPORT when the probe fails. getCameraId picks an id from the emulator flag and the
 * configured camera type, and caches the id loaded from JsonUtil. The remaining methods forward to
 * FaceNativeBridge.
 */
package app.liveness;

import device.DeviceInfo;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import imaging.BitmapCompressor;
import util.JsonUtil;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

public class LivenessSdk extends ai.advance.sdk.GuardianSdk {
    public static void init(settings.InitOptions options, Application application) {
        // The base SDK must be initialized first, because the application context read on the next
        // line comes from it.
        ai.advance.sdk.GuardianSdk.initGuardianSDK(application);
        Context applicationContext = ai.advance.sdk.GuardianSdk.getApplicationContext();
        // If either check fails, init returns quietly after the base initialization, and nothing
        // is reported to native code.
        if (FaceNativeBridge.isNativeLoaded() && applicationContext != null) {
            FaceNativeBridge.applyConfig(JsonUtil.getConfig());
            String str;
            // Extended options only add one extra logStep call, and the rest of the path is the
            // same for both option types.
            if (options instanceof settings.ExtendedInitOptions) {
                FaceNativeBridge.logStep(FaceNativeBridge.lookupKey(StringTable.get(1675995956)));
            }
            // Each code from 1 to 21 selects its own table string, which becomes the third
            // reportInit argument. Any other code throws NullPointerException before anything is
            // reported.
            switch (options.code) {
                case 1:
                    str = StringTable.get(171784717);
                    break;
                case 2:
                    str = StringTable.get(1068793629);
                    break;
                case 3:
                    str = StringTable.get(1264020459);
                    break;
                case 4:
                    str = StringTable.get(516532243);
                    break;
                case 5:
                    str = StringTable.get(857325224);
                    break;
                case 6:
                    str = StringTable.get(2138465624);
                    break;
                case 7:
                    str = StringTable.get(1707752914);
                    break;
                case 8:
                    str = StringTable.get(273889918);
                    break;
                case 9:
                    str = StringTable.get(1856724986);
                    break;
                case 10:
                    str = StringTable.get(1863065295);
                    break;
                case 11:
                    str = StringTable.get(866681818);
                    break;
                case 12:
                    str = StringTable.get(1622884702);
                    break;
                case 13:
                    str = StringTable.get(1314607441);
                    break;
                case 14:
                    str = StringTable.get(1959053216);
                    break;
                case 15:
                    str = StringTable.get(1952902725);
                    break;
                case 16:
                    str = StringTable.get(697225746);
                    break;
                case 17:
                    str = StringTable.get(194738699);
                    break;
                case 18:
                    str = StringTable.get(814649605);
                    break;
                case 19:
                    str = StringTable.get(168039847);
                    break;
                case 20:
                    str = StringTable.get(959871614);
                    break;
                case 21:
                    str = StringTable.get(1498376307);
                    break;
                default:
                    throw null;
            }
            String keyValue = FaceNativeBridge.lookupKey(StringTable.get(535750250));
            // Only code 11 sets this flag, and reportInit receives it next to the selected string.
            boolean flag = options.code == 11;
            String sdkVersion = getSDKVersion();
            String deviceId = ai.advance.event.DeviceIdentity.getDeviceId(applicationContext);
            int cpuCount = DeviceInfo.getCpuCount();
            // -1 stays as the value when the memory query throws, so reportInit still runs with
            // the memory unknown.
            long totalMemory = -1L;
            try {
                ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(StringTable.get(359627902));
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem is in bytes, so dividing by 1024 gives kilobytes: 4294967296 bytes
                // becomes 4194304.
                totalMemory = memoryInfo.totalMem / 1024L;
            } catch (Exception e) {
                // объём памяти остаётся неизвестным (-1)
            }
            FaceNativeBridge.reportInit(StringTable.get(219650594), StringTable.get(1512690435), str,
                    keyValue, flag, sdkVersion, deviceId, cpuCount,
                    totalMemory, Build.VERSION.SDK_INT,
                    applicationContext.getPackageName(), applicationContext, StringTable.get(1786410334));
        }
    }
    public static String getSDKVersion() {
        return StringTable.get(1419026117);
    }
    public static String getNativeVersion() {
        return StringTable.get(1454910489);
    }

    /**
     * Support needs a loaded native library and a Camera.getCameraInfo call that succeeds for the
     * id from getCameraId. Any exception from the probe counts as unsupported, and every
     * unsupported result records DEVICE_NOT_SUPPORT through FaceSdk before false is returned.
     */
    public static boolean isDeviceSupportLiveness() {
        boolean supported;
        if (FaceNativeBridge.isNativeLoaded()) {
            int cameraId = getCameraId();
            Camera.CameraInfo info = null;
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                info = cameraInfo;
            } catch (Exception e) {
            }
            supported = info != null;
        } else {
            supported = false;
        }
        if (!supported) {
            FaceSdk.setErrorCode(ReportCode.DEVICE_NOT_SUPPORT);
        }
        return supported;
    }
    public static int getCameraId() {
        // On an emulator the configured camera type is ignored and the default id is used.
        if (isEmulator) {

            return BitmapCompressor.getDefaultCameraId();
        }
        // Camera type 1, which SdkConfig.getConfig also uses by default, loads the id through
        // JsonUtil once and caches it in BitmapCompressor.cachedCameraId, so later calls skip the
        // load. Type 0 throws NullPointerException, and type 2 or any other value returns the
        // default id.
        switch (SdkConfig.getConfig().cameraType) {
            case 0:
                throw null;
            case 1:
                if(BitmapCompressor.cachedCameraId==null){
                    JsonUtil.load();
                    BitmapCompressor.cachedCameraId = JsonUtil.cameraId;
                }
                return BitmapCompressor.cachedCameraId;
            case 2:
            default:
                return BitmapCompressor.getDefaultCameraId();
        }
    }
    @Deprecated
    public static void setDeviceType (device.DeviceType deviceType) {
        ai.advance.sdk.GuardianSdk.setDeviceType(deviceType);
    }
    /**
     * A step is logged before delegating, and the string returned is whatever
     * FaceNativeBridge.checkLicense gives for the license.
     */
    public static String setLicenseAndCheck(String str) {
        FaceNativeBridge.logStep(FaceNativeBridge.lookupKey(StringTable.get(1663424212)));
        return FaceNativeBridge.checkLicense(str);
    }
    public static void setPluginPlatform (String str) {
        // Platform strings longer than 200 characters are dropped without an error, and a null
        // argument throws NullPointerException at length().
        if (str.length() <= 200) {
            FaceNativeBridge.setPlatform(str);
        }
    }
}
