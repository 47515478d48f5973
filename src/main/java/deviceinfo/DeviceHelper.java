package deviceinfo;

import ai.advance.sdk.GuardianSdk;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Rates the device for the session report: a score from its processor count and memory, a level
 * (0 low, 1 middle, 2 high) and a one-line summary. The level is worked out once per process, by
 * the SDK's init task or on first use.
 */
public final class DeviceHelper {
    private static volatile int level = -1;
    private final Context context;

    public DeviceHelper(Context context, int kind) {
        this.context = context;
    }

    public static int getLevel() {
        if (level < 0) {
            double score = new DeviceHelper(GuardianSdk.getApplicationContext(), 4).getScore();
            level = score < 6 ? 0 : score < 10 ? 1 : 2;
        }
        return level;
    }

    /** Processor count plus memory in GiB. */
    public double getScore() {
        return Runtime.getRuntime().availableProcessors() + memoryBytes() / (double) (1L << 30);
    }

    public String getSummary() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", " + Runtime.getRuntime().availableProcessors()
                + " cpu, " + (memoryBytes() >> 20) + " MiB";
    }

    private long memoryBytes() {
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return Runtime.getRuntime().maxMemory();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }
}
