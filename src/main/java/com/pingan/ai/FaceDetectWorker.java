/*
 * Compares face features on its own HandlerThread so the caller's thread is not blocked. sendFrame
 * queues each frame as a message with what 10. DetectHandler does not read the frame object; it
 * pulls a fresh feature vector from PFaceDetector. Once a feature is stored, only one message in
 * four computes and compares a new one. A similarity below the config threshold sends state 3003
 * to the listener, resets the listener's state and clears the handler. release drops queued work,
 * and with destroy it also quits the thread.
 */
package com.pingan.ai;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.utils.PaFaceLogger;

import text.TextUtil;

import pingan.ai.paverify.vertify.PFaceDetector;

import app.parcel.StringTable;

public class FaceDetectWorker {

    public HandlerThread workerThread;

    public DetectHandler handler;

    /**
     * In a new object both fields are null, so both branches always run. getLooper waits until the
     * started thread has its looper ready, which is why start comes first.
     */
    public FaceDetectWorker(FaceDetectManager listener, LiveFaceConfig config) {
        if (null == workerThread || !workerThread.isAlive()) {
            workerThread = new HandlerThread(StringTable.b(2133227524));
            workerThread.start();
        }

        if (null == handler) {
            handler = new DetectHandler(workerThread.getLooper(), listener, config);
        }

    }

    public void sendFrame(PaFaceDetectFrame frame) {
        if (null != handler && null != frame) {
            Message msg = Message.obtain();
            msg.obj = frame;
            // 10 is the only code handleMessage acts on. A delay of 0 still places the message
            // behind any already queued.
            msg.what = 10;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    public final class DetectHandler extends Handler {

        public FaceDetectManager listener;

        /**
         * Feature from the last frame that was computed. While it is null, the next message
         * computes a feature without comparing.
         */
        public float[] lastFeature;

        /**
         * Counts the messages skipped since the last computation.
         */
        public int skipCount;

        public LiveFaceConfig config;

        public DetectHandler(Looper looper, FaceDetectManager listener, LiveFaceConfig config) {
            super(looper);
            this.listener = listener;
            this.config = config;
        }

        /**
         * Synchronised with handleMessage, so it cannot clear state in the middle of a comparison.
         * It also removes every queued frame message.
         */
        public synchronized void reset() {
            lastFeature = null;
            skipCount = 0;
            removeCallbacksAndMessages(null);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (10 == msg.what) {
                // 已有特征时每隔几帧才比对一次
                if (null == lastFeature || skipCount++ >= 3) {
                    skipCount =  0;
                    long featureStart=System.currentTimeMillis();
                    float[] feature = PFaceDetector.mF0aXZlR2V0RmVhdHVyZQ();
                    if (null != lastFeature) {
                        float similarity =PFaceDetector.mF0aXZlQ29tcGFyZUZlYXR1c(lastFeature, feature);
                        long featureCost=System.currentTimeMillis()-featureStart;
                        PaFaceLogger.i(StringTable.b(2027564743)+featureCost+StringTable.b(647302311)+ similarity);
                        listener.logInfo(StringTable.b(443103080)+featureCost);
                        // After this reset the code falls through and stores feature as
                        // lastFeature again, so the next comparison starts from this frame.
                        if (listener.isDetectFinished()) {
                            listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(991610241));
                            PaFaceLogger.i(StringTable.b(1575404107));

                            reset();
                        } else if (similarity < config.getFeatureCompareThr()) {
                            listener.logWarn(StringTable.b(192783771)+TimeFormatter.getTimestamp()+StringTable.b(418417761)+similarity);
                            TextUtil.appendValue(new StringBuilder(StringTable.b(1406266238)), similarity);
                            listener.notifyState(3003);
                            listener.resetState(true);
                            reset();
                            return;
                        }
                    }
                    lastFeature = feature;
                }

            }
        }
    }

    /**
     * Without destroy, the thread and handler stay up for reuse. With destroy, both are dropped
     * and the thread's looper is quit.
     */
    public void release(boolean destroy) {
        if (null != handler) {
            handler.reset();
        }
        if (destroy) {
            if (null != workerThread) {
                workerThread.quit();
            }
            workerThread = null;
            handler = null;
            PaFaceLogger.i(StringTable.b(1930664608));
        }
    }
}
