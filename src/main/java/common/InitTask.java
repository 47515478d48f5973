package common;

import deviceinfo.DeviceHelper;

/** The SDK's background start-up work: rates the device once, ready for the first session report. */
public final class InitTask implements Runnable {
    public InitTask(int kind) {
    }

    @Override
    public void run() {
        DeviceHelper.getLevel();
    }
}
