package app.liveness;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.SystemClock;

/** Records a one-value sensor (light, pressure, proximity, humidity): the time offset and the value. */
public class TimedTask extends SensorRecorder {
    public TimedTask(Context context, int sensorType, String sessionName, long startTime) {
        super(context, sensorType, sessionName, startTime);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        long eventMillis = System.currentTimeMillis() + ((sensorEvent.timestamp - SystemClock.elapsedRealtimeNanos()) / 1000000);
        if (sensorEvent.values.length >= 1 && shouldSample(eventMillis)) {
            appendValue((float) (eventMillis - this.startTime));
            appendValue(sensorEvent.values[0]);
        }
    }
}
