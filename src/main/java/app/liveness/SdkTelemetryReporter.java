/*
 * Single process-wide TelemetryMonitor for this SDK, created by the first getInstance call from
 * GuardianSdk's application context with double-checked locking on a volatile field. Its overrides
 * return the base URL as the pinning key and the config map as HTTP headers. They also set an
 * upload trigger of 15 files, keep crash reporting on and certificate checks enabled, and close
 * the monitor in on-premise mode.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;
import app.parcel.StringTable;
import ai.advance.sdk.GuardianSdk;

import aai.telemetry.TelemetryMonitor;

import android.content.Context;

import java.util.Map;

public class SdkTelemetryReporter extends TelemetryMonitor {

    private static volatile SdkTelemetryReporter instance;

    private SdkTelemetryReporter(Context context) {
        super(context);
    }

    public static SdkTelemetryReporter getInstance() {
        if (instance == null) {
            synchronized (SdkTelemetryReporter.class) {
                if (instance == null) {
                    instance = new SdkTelemetryReporter(GuardianSdk.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public String getCertPinningPublicKey() {
        return RequestHelper.getBaseUrl();
    }

    @Override
    public Map<String, Object> getHttpHeaders() {
        return DetectConfig.getConfigMap();
    }

    @Override
    public int getMinFilesForUploadTrigger() {
        return 15;
    }

    @Override
    public boolean isCrashSwitchOpened() {
        return true;
    }

    @Override
    public boolean isIgnoreCertificateVerify() {
        return false;
    }

    @Override
    public void sessionFinish() {
        // A runtime-resolved event is tracked before the base session-finish logic runs.
        this.track(FaceNativeBridge.decryptString(StringTable.lookup(1882504257)));
        super.sessionFinish();
    }

    @Override
    public boolean shouldCloseMonitor() {
        return FaceNativeBridge.isOnPremiseMode();
    }
}
