/*
 * Records three-axis sensor readings into the SensorRecorder buffer while collecting. For one
 * string-table session name it also calls a listener whenever any axis exceeds a per-axis limit
 * from native code. startCollecting clears the buffer through reset and then enables recording;
 * stopCollecting only disables it. The threshold check runs on every event, whether or not
 * collecting is on.
 */
package app.liveness;

import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.SystemClock;

public class MotionThresholdSensor extends SensorRecorder {
    boolean collecting = false;
    private ThresholdListener listener;

    public interface ThresholdListener {
        void onThresholdExceeded();
    }

    public MotionThresholdSensor(Context context, int sensorType, String sessionName, long startTime) {
        super(context, sensorType, sessionName, startTime);
        this.maxSamples = 2048;
    }

    public void stopCollecting() {
        this.collecting = false;
    }

    public void setListener(ThresholdListener thresholdListener) {
        this.listener = thresholdListener;
    }

    public void startCollecting() {
        this.collecting = true;
        reset();
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events with fewer than three values are ignored entirely.
        if (sensorEvent.values.length >= 3) {
            float[] thresholds = FaceNativeBridge.OOooooO0();
            // Without thresholds from native code, both the check and the recording are skipped
            // for this event.
            if (thresholds == null) {
                return;
            }
            // Any one axis over its limit in absolute value fires the listener, and it fires again
            // on each such event.
            if (FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(505619664)).equals(this.sessionName) && this.listener != null && (Math.abs(sensorEvent.values[0]) > thresholds[0] || Math.abs(sensorEvent.values[1]) > thresholds[1] || Math.abs(sensorEvent.values[2]) > thresholds[2])) {
                this.listener.onThresholdExceeded();
            }
            if (this.collecting) {
                long nowMillis = System.currentTimeMillis();
                // event timestamp converted to wall-clock milliseconds
                long eventMillis = nowMillis + ((sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000);
                // Each accepted sample appends four values: the time offset from startTime, then
                // x, y and z.
                if (shouldSample(eventMillis)) {
                    appendValue((float) (eventMillis - this.startTime));
                    appendValue(sensorEvent.values[0]);
                    appendValue(sensorEvent.values[1]);
                    appendValue(sensorEvent.values[2]);
                }
            }
        }
    }
}
