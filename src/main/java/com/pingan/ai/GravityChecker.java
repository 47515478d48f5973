/*
 * Watches the device gravity sensor and flags the case where the Y-axis reading is at or below a
 * configured threshold. startListening lazily gets the SensorManager and the default TYPE_GRAVITY
 * sensor, then registers the listener. If either is unavailable or an exception occurs, it turns
 * the config's gravity switch off instead. The listener stores each event's values[1] in
 * gravityValue, which isGravityOutOfRange reads. stopListening unregisters and drops both
 * references, so the next startListening fetches them again.
 */
package com.pingan.ai;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.utils.PaFaceLogger;

import app.parcel.StringTable;
import text.TextUtil;

public class GravityChecker {
    public LiveFaceConfig faceConfig;
    public SensorManager sensorManager;
    /**
     * 重力值
     */
    public float gravityValue = 10;
    public FaceDetectManager handler;
    public Sensor sensor;

    public GravityChecker(FaceDetectManager faceDetectManager, LiveFaceConfig config) {
        this.handler = faceDetectManager;
        faceConfig = config;
    }

    public void startListening(Context context) {
        try {
            // 获取传感器管理服务
            if (sensorManager == null) {
                sensorManager = (SensorManager) context.getApplicationContext().getSystemService(StringTable.decode(1931311974));
            }

            if (sensorManager == null) {
                // With the switch off, isGravityOutOfRange returns false for as long as the switch
                // stays off, so detection goes on without the gravity test.
                faceConfig.setGravitySwitch(false);
                return;
            }

            // 获取重力传感器
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            }

            if (sensor == null) {
                faceConfig.setGravitySwitch(false);
                return;
            }

            // 注册监听器
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception exception) {
            handler.logWarn(new StringBuilder(StringTable.decode(42791839)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(1855089087)).append(exception.getMessage()).toString());
            // 传感器异常，关闭重力检测
            faceConfig.setGravitySwitch(false);
        }
    }

    /**
     * 监听重力传感器回调，记录Y轴重力值
     */
    public SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            gravityValue = event.values[1];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * 判断重力是否超出阈值
     */
    public boolean isGravityOutOfRange() {
        // Requires a non-null config with the switch on. Equality counts as out of range: with a
        // threshold of 6 and a reading of 6, tip 2021 is sent through checkMotionResult and the
        // method returns true.
        if (faceConfig != null && faceConfig.isGravitySwitch() && gravityValue <= faceConfig.getGravityThr()) {
            handler.notifyTip(handler.checkMotionResult(2021));
            StringBuilder builder = new StringBuilder(StringTable.decode(575240635));
            TextUtil.appendMessage(builder, StringTable.decode(1634008847));
            handler.logWarn(builder.append(gravityValue).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(198441019)), gravityValue);
            return true;
        }
        return false;
    }

    /**
     * 停止监听
     */
    public void stopListening() {
        String errorPrefix = StringTable.decode(626078057);
        String warnPrefix = StringTable.decode(2135529191);
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(listener, sensor);
            }
        } catch (Exception exception) {
            handler.logWarn(new StringBuilder(warnPrefix).append(TimeFormatter.getTimestamp()).append(StringTable.decode(319091253)).append(exception.getMessage()).toString());
            PaFaceLogger.error(new StringBuilder(errorPrefix).append(exception.getMessage()).toString());
        } finally {
            // Cleared in finally, so both references are dropped even when unregistering throws.
            sensor = null;
            sensorManager = null;
        }
    }
}
