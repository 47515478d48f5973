package com.pingan.ai;

import android.app.Activity;
import android.view.WindowManager;

public final class WindowHelper {

    private WindowHelper() {
    }

    /**
     * Sets the window's screen brightness, from 0 to 1; -1 hands it back to the system.
     */
    public static void applyBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
