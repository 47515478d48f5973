package app.liveness;

import app.sdk.FaceNativeBridge;

import java.util.Locale;

import app.parcel.StringTable;

/**
 * Collects formatted float samples into a text buffer. onSensorChanged does nothing here, so
 * samples arrive only through appendValue.
 */
public class SensorRecorder implements android.hardware.SensorEventListener {
    public String sessionName;
    protected android.hardware.SensorManager sensorManager;
    protected android.hardware.Sensor sensor = null;
    long startTime = 0;
    int maxSamples = 512;
    int sampleCount;
    protected int samplingDelay = 100000; //us
    protected Long lastTimestamp = null;
    private StringBuilder buffer;
    private final java.text.DecimalFormat formatter;
    //common api to wrap all sensor recordings

    /**
     * @param sensorType  – int: Type of sensor
     * @param sessionName – String: Name of this sensor recording session
     * @param startTime   – long: Start time in milis
     */
    public SensorRecorder(android.content.Context context, int sensorType, String sessionName, long startTime) {
        // Replaced by registerSensor with the sessionName argument.
        this.sessionName = FaceNativeBridge.decode(app.parcel.StringTable.get(282130512));
        this.formatter = new java.text.DecimalFormat(FaceNativeBridge.decode(app.parcel.StringTable.get(1935044181)), new java.text.DecimalFormatSymbols(Locale.ENGLISH));
        this.registerSensor(context, sensorType, sessionName);
        this.startTime = startTime;
    }

    /**
     * @param sensorType    – int: Type of sensor
     * @param sessionName   – String: Name of this sensor recording session
     * @param startTime     – long: Start time in milis
     * @param samplingDelay – int: Data collecting time-interval in microseconds
     */
    public SensorRecorder(android.content.Context context, int sensorType, String sessionName, long startTime, int samplingDelay) {
        this.sessionName = FaceNativeBridge.decode(app.parcel.StringTable.get(2063801665));
        this.formatter = new java.text.DecimalFormat(FaceNativeBridge.decode(app.parcel.StringTable.get(1030719878)), new java.text.DecimalFormatSymbols(Locale.ENGLISH));
        // Must be set before registerSensor, because registerListener reads samplingDelay.
        this.samplingDelay = samplingDelay;
        this.registerSensor(context, sensorType, sessionName);
        this.startTime = startTime;
    }

    /**
     * Reset sensor data
     */
    public void reset() {
        buffer = new StringBuilder();
    }

    /**
     * Append sensor value to data
     *
     * @param value – float: Sensor float value
     */
    public synchronized void appendValue(float value) {
        // Values are accepted while sampleCount is at most maxSamples, so the default 512 lets 513
        // values in. reset and stop clear the buffer but not sampleCount.
        if (sampleCount > this.maxSamples)
            return;
        // The constructors never create the buffer, so the first value creates it.
        if (buffer == null)
            buffer = new StringBuilder();

        buffer.append(formatter.format(value))
                .append(FaceNativeBridge.decode(app.parcel.StringTable.get(947527448)));
        sampleCount++;
    }

    /**
     * Common code to register a sensor listener
     *
     * @param sensorType  – int: Type of sensor
     * @param sessionName – String: Name of this sensor recording session
     */
    public void registerSensor(android.content.Context context, int sensorType, String sessionName) {
        this.sessionName = sessionName;
        this.sensorManager = (android.hardware.SensorManager) context.getSystemService(StringTable.get(1051807729));
        this.sensor = this.sensorManager.getDefaultSensor(sensorType);

        // If the device has no such sensor, or registration throws, sensor stays null. stop then
        // skips unregistering and getSensorInfo returns its fallback.
        if (this.sensor != null)
            try {
                this.sensorManager.registerListener(this, this.sensor,
                        this.samplingDelay);
            } catch (Exception e) {
                this.sensor = null;
            }
    }

    /** Registers the listener again for the sensor found at construction; nothing without one. */
    public void registerSensor() {
        if (this.sensor != null)
            this.sensorManager.registerListener(this, this.sensor, this.samplingDelay);
    }

    /**
     * Handle accuracy changes
     *
     * @param sensor   – Sensor: The sensor type that is changing.
     * @param accuracy – int: The new accuracy.
     */
    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(android.hardware.SensorEvent event) {
    }

    /**
     * Check if we should sample, based on the delay
     */
    public boolean shouldSample(long now) {
        // samplingDelay is in microseconds, so the default 100000 gives a 70 ms minimum gap. This
        // assumes now is in milliseconds, and the gap must exceed 70.
        if (lastTimestamp == null || now - lastTimestamp > (samplingDelay / 1000.0) * .7f) {
            lastTimestamp = now;
            return true;
        }
        return false;
    }

    public String getSensorInfo() {
        if (this.sensor == null) {
            return FaceNativeBridge.decode(app.parcel.StringTable.get(686450417));
        } else {
            return this.sensor.toString();
        }
    }

    /**
     * Return sensor recording data
     *
     * @return String sensor values
     */
    public String getData() {
        if (buffer == null)
            return FaceNativeBridge.decode(app.parcel.StringTable.get(594261968));
        // One trailing character is dropped when the text ends with the decoded suffix, so this
        // fits a one-character separator.
        String tmp = buffer.toString();
        return tmp.endsWith(FaceNativeBridge.decode(app.parcel.StringTable.get(1366048528))) ? tmp.substring(0,
                tmp.length() - 1) : tmp;
    }

    /**
     * Stop listening to sensor and reset buffer
     */
    public void stop() {
        try {
            // Any exception from unregistering is ignored, and the buffer and timestamp are
            // cleared anyway.
            if (this.sensor != null && this.sensorManager != null)
                this.sensorManager.unregisterListener(this);
        } catch (Exception ignore) {
        }

        this.reset();
        // Cleared so the next shouldSample call always accepts.
        lastTimestamp = null;
    }
}
