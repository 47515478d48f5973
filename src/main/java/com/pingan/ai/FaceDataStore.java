/*
 * Keeps one shared store object that sets up a cache folder under the app's external files
 * directory and writes text to timestamped files off the calling thread. getCachePath returns null
 * until initCacheDir has run. saveFrame passes its folder, text and config to a SaveFrameTask. The
 * task's background step builds the file name and calls FileHelper.appendToFile. getLogBuilder
 * hands out one StringBuilder that is created on the first call.
 */
package com.pingan.ai;

import android.content.Context;
import android.os.AsyncTask;

import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.utils.PaFaceLogger;

import java.io.File;

import app.parcel.StringTable;

public class FaceDataStore {
    public StringBuilder logBuilder;

    /**
     * INSTANCE is built when this holder class is first loaded, which happens on the first
     * getInstance call, and the class loader runs that setup once.
     */
    public static class InstanceHolder {
        public static final FaceDataStore INSTANCE = new FaceDataStore();

        public static FaceDataStore get() {
            return INSTANCE;
        }
    }

    public String cachePath;


    /**
     * When getExternalFilesDir returns null, the File(File, String) constructor treats the joined
     * child names as a path on their own.
     */
    public void initCacheDir(Context context) {
        File cacheDir = new File(context.getExternalFilesDir(null),
                StringTable.b(91505129) + File.separator + StringTable.b(361076399));
        if (!cacheDir.exists()) {
            // mkdirs also creates any missing parent folders. Its result is only logged, and
            // cachePath is still set when it fails.
            final boolean result = cacheDir.mkdirs();
            PaFaceLogger.i(StringTable.b(1505902146) + result);
        }
        cachePath = cacheDir.getAbsolutePath();
        PaFaceLogger.i(StringTable.b(401956359) + cachePath);
    }

    public String getCachePath() {
        return cachePath;
    }

    public void saveFrame(String dirPath, String content, LiveFaceConfig config) {
        SaveFrameTask saveFrameTask = new SaveFrameTask(dirPath, content, config);
        // An AsyncTask can run only once, so each call makes a new task. The empty array is passed
        // because doInBackground reads only the task's fields and ignores the frames argument.
        saveFrameTask.execute(new PaFaceDetectFrame[0]);
    }

    public static class SaveFrameTask extends AsyncTask<PaFaceDetectFrame, Integer, Object> {

        public String dirPath;
        public String content;
        public LiveFaceConfig config;

        public SaveFrameTask(String dirPath, String content, LiveFaceConfig config) {
            this.dirPath = dirPath;
            this.content = content;
            this.config = config;
        }

        /**
         * The name is the current milliseconds, then an optional part when the config is enabled,
         * then a fixed ending. Two saves in the same millisecond with the same config produce the
         * same name, so appendToFile adds both texts to one file.
         */
        @Override
        public Object doInBackground(PaFaceDetectFrame... frames) {
            // 文件名以当前时间戳开头
            StringBuilder nameBuilder = new StringBuilder(String.valueOf(System.currentTimeMillis()));
            if (null != config && ConfigChecker.isEnabled(config)) {
                nameBuilder.append(StringTable.b(163300617));
            }
            nameBuilder.append(StringTable.b(1971452237));
            FileHelper.appendToFile(content, dirPath, nameBuilder.toString());

            return null;
        }
    }

    public static FaceDataStore getInstance() {
        return InstanceHolder.get();
    }

    public StringBuilder getLogBuilder() {
        if (null == logBuilder) {
            logBuilder = new StringBuilder();
        }
        return logBuilder;
    }
}
