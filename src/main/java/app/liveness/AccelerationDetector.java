/*
 * Reads the Y component of the gravity sensor, and isShaking reports whether it is at least 7.0. A
 * missing sensor or a latched still state makes that check pass outright. startCollecting must run
 * first, since it registers the sensor and starts the five-second window used for the stillness
 * test.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;
import app.parcel.StringTable;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class AccelerationDetector extends MotionThresholdSensor {
    private boolean isStill;
    private float currentY;
    private float maxY;
    private long stableSinceTime;

    public AccelerationDetector(Context context, long startTime) {
        super(context, Sensor.TYPE_GRAVITY, FaceNativeBridge.decryptString(StringTable.lookup(1259542064)), startTime);
    }

    public boolean isShaking() {
        if (sensor == null || isStill) {
            return true;
        }

        long elapsed = System.currentTimeMillis() - stableSinceTime;
        // After more than 5000 ms with no Y reading above 0.01, isStill latches and is never reset
        // here. This call still returns the threshold test, but every later call returns true.
        if (elapsed > 5000L && maxY <= 0.01) {
            isStill = true;
        }

        return currentY >= 7.0f;
    }

    @Override
    public void startCollecting() {
        collecting = true;
        registerSensor();
        stableSinceTime = System.currentTimeMillis();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);

        currentY = event.values[1];
        // maxY starts at 0, so readings at or below zero never change it.
        if (currentY > maxY) {
            maxY = currentY;
        }
    }
}
