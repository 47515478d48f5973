package start;

import aai.telemetry.TelemetryMonitor;
import android.content.Context;
import java.util.Collections;
import java.util.Map;

/**
 * The telemetry monitor with the answers of the SDK's own (app.liveness.SdkTelemetryReporter),
 * for the tests and the start until that class enters the build (it needs RequestHelper's HTTP
 * client, part 6): upload from 15 pending files, crashes recorded, certificates checked, monitor
 * open; its base URL, where the reporter asks the native side, is the stand-in server's.
 */
public class TelemetryHost extends TelemetryMonitor {
    private final String baseUrl;

    public TelemetryHost(Context context, String baseUrl) {
        super(context);
        this.baseUrl = baseUrl;
    }

    @Override
    public String getCertPinningPublicKey() {
        return baseUrl;
    }

    @Override
    public Map getHttpHeaders() {
        return Collections.emptyMap();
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
    public boolean shouldCloseMonitor() {
        return false;
    }
}
