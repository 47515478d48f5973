/*
 * Records frames into an MP4 file and reports on the result. setFrameSize stores the size and
 * rotation that startRecording copies into a new RecordSession, so it must run first.
 * startRecording also applies limits from SdkConfig and native JSON, opens a MediaMuxer, picks an
 * encoder and color format, and starts a RecordingThread. onFrame queues frames while the session
 * runs, and stopRecording stops it and builds the report that getReport returns. getColorFormat,
 * onFrame and isRecording read the session field once into a local, so the null check and later
 * reads see the same object.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;

import ai.advance.event.RecordingThread;

import video.Frame;

import recorder.RecordSession;

import events.DetectResult;

import util.JsonUtil;

import app.parcel.StringTable;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecorder {
    /**
     * Stays non-null from the start of startRecording until stopRecording finishes or a setup
     * failure clears it. While it is non-null, startRecording does nothing and returns false.
     */
    private RecordSession session;
    /**
     * Holds the last report built by stopRecording. It is null until one is built and is kept
     * after the session is cleared.
     */
    private JSONObject report;
    /**
     * Set by setFrameSize and read when startRecording runs. buildSettingsEvent also reads these
     * fields.
     */
    int width;
    int height;
    int orientation;

    /**
     * Always returns 600, and the SdkConfig result is not used. startRecording multiplies this by
     * 1000 for maxDurationMs, which gives 600000.
     */
    public int getMaxDimension() {
        SdkConfig.getConfig();
        return 600;
    }

    /**
     * Returns -1 when there is no session. Otherwise it returns the session's colorFormat, which
     * startRecording sets once an encoder format is chosen.
     */
    public int getColorFormat() {
        RecordSession current = session;
        return current == null ? -1 : current.colorFormat;
    }

    /**
     * Builds a not-immediate event whose one parameter is the given message.
     */
    private static DetectResult buildStartEvent(String message) {
        String type = String.valueOf(
                FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(724036750)));
        HashMap params = new HashMap<>();
        params.put(StringTable.get(188854908), message);
        DetectResult uploadEvent = new DetectResult();
        uploadEvent.type = type;
        uploadEvent.params = params;
        uploadEvent.immediate = false;
        return uploadEvent;
    }

    /**
     * Only stores the values. A session that has already started keeps the size and rotation it
     * copied at its start.
     */
    public void setFrameSize(int frameWidth, int frameHeight, int rotation) {
        width = frameWidth;
        height = frameHeight;
        orientation = rotation;
    }

    /**
     * Returns false only when a session already exists. Every other completed path returns true,
     * including when the muxer cannot be created or no encoder is set up. A malformed native JSON
     * string throws JSONException, and a RuntimeException from configuring or starting the encoder
     * propagates.
     */
    public boolean startRecording(String outputPath) throws JSONException {
        if (session == null) {
            session = new RecordSession();
            session.orientation = orientation;
            int max = SdkConfig.getConfig().pictureSize;
            // pictureSize is clamped to 1..600, so 800 becomes 600 and 300 stays 300. Zero or a
            // negative value leaves the session's own default.
            if (max > 0) {
                session.maxDimension = Math.min(Math.max(max, 1), 600);
            }
            // optInt gives 0 for an absent key. A 0 for bit rate, frame rate or encoder mode keeps
            // the session's value.
            String json = FaceNativeBridge.OoOoO000();
            if (JsonUtil.isNotEmpty(json)) {
                JSONObject config = new JSONObject(json);
                int bitRate = config.optInt(FaceNativeBridge.OOOOoooOOOOOO00(
                        StringTable.get(792327195)));
                if (bitRate != 0)
                    session.bitRate = bitRate;
                int frameRate = config.optInt(FaceNativeBridge.OOOOoooOOOOOO00(
                        StringTable.get(1797825218)));
                if (frameRate != 0)
                    session.frameRate = frameRate;
                int colorFormat = config.optInt(FaceNativeBridge.OOOOoooOOOOOO00(
                        StringTable.get(2008471229)));
                if (colorFormat != 0)
                    session.encoderMode = colorFormat;
                // These are the raw config values, including zeros that left defaults in place.
                SdkTelemetryReporter.getInstance().track(() -> buildSettingsEvent(bitRate, frameRate, colorFormat));
                // When the device model appears in the list, YUV420Planar becomes the preferred
                // color format and a ModeTask(1) is tracked. The loop does not stop there, so a
                // model listed twice is tracked twice.
                JSONArray blacklist = config.optJSONArray(FaceNativeBridge.OOOOoooOOOOOO00(
                        StringTable.get(1791092434)));
                if (blacklist != null) {
                    for (int i = 0; i < blacklist.length(); i++) {
                        if (Build.MODEL.equals(blacklist.getString(i))) {
                            session.preferredColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                            SdkTelemetryReporter.getInstance().track(new ModeTask(1));
                        }
                    }
                }
            }
            File outputFile = new File(outputPath);
            // The frame size comes from the fields as they stand at this call.
            RecordSession recordSession = session;
            int frameWidth = width;
            int frameHeight = height;
            recordSession.frameWidth = frameWidth;
            recordSession.frameHeight = frameHeight;
            recordSession.maxDurationMs = getMaxDimension() * 1000;
            recordSession.outputFile = outputFile;
            // Any existing file at the path is deleted before the muxer opens it.
            if (outputFile.exists()) {
                recordSession.outputFile.delete();
            }
            try {
                recordSession.muxer = new MediaMuxer(recordSession.outputFile.getCanonicalPath(),
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                recordSession.muxer.setOrientationHint(recordSession.orientation);
            } catch (Exception e) {
                // If the muxer cannot be created, the session is dropped, no encoder or thread is
                // started, and native code is still told the file name before true is returned.
                session = null;
                FaceNativeBridge.O0oo0oO0o0o0o0(outputFile.getName());
                return true;
            }
            // Breaking out of this block skips the encoder and thread; the muxer is then released
            // and the session cleared below, and native code is still notified and true returned.
            encoderSetup:
            {
                String mimeType = StringTable.get(181924342);
                // first encoder that supports the video MIME type
                MediaCodecInfo codecInfo = null;
                int codecCount = MediaCodecList.getCodecCount();
                // The outer loop stops at the first encoder that lists the MIME type, compared
                // without case. The inner break only leaves that encoder's type list.
                for (int i = 0; i < codecCount && codecInfo == null; i++) {
                    MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (info.isEncoder()) {
                        for (String supportedType : info.getSupportedTypes()) {
                            if (supportedType.equalsIgnoreCase(mimeType)) {
                                codecInfo = info;
                                break;
                            }
                        }
                    }
                }
                if (codecInfo == null) {
                    break encoderSetup;
                }
                // the preferred color format if offered, else the first YUV420 format
                int preferred = recordSession.preferredColorFormat;
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                // If neither the preferred format nor a YUV420 variant is offered, no encoder is
                // set up.
                int selected = 0;
                boolean found = false;
                // A preferred value of 0 skips this search, and so does a preferred format the
                // codec does not offer.
                if (preferred != 0) {
                    for (int candidate : capabilities.colorFormats) {
                        if (candidate == preferred) {
                            selected = preferred;
                            found = true;
                            break;
                        }
                    }
                }
                // Falls back to the first planar, packed planar or semi-planar YUV420 format, in
                // the codec's own order.
                if (!found) {
                    for (int candidate : capabilities.colorFormats) {
                        if (candidate == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                                || candidate == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                                || candidate == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            selected = candidate;
                            break;
                        }
                    }
                }
                if (selected == 0) {
                    break encoderSetup;
                }
                recordSession.colorFormat = selected;
                // If creation throws, setup stops without assigning an encoder here. The check
                // after this block then releases the muxer and clears the session.
                try {
                    recordSession.encoder = MediaCodec.createByCodecName(codecInfo.getName());
                } catch (Exception e) {
                    break encoderSetup;
                }
                int minSide = Math.min(frameWidth, frameHeight);
                int maxDimension = recordSession.maxDimension;
                // For example, with maxDimension 480 and a 1280x720 frame, the scale is 480/720.
                // The width 853 rounds down to the even 852, and the height is 480. A frame whose
                // shorter side already fits is used unchanged.
                if (minSide > maxDimension) {
                    // scale so the shorter side fits, keeping even sizes
                    float scale = (float) maxDimension / minSide;
                    recordSession.videoWidth = (int) (frameWidth * scale) & ~1;
                    recordSession.videoHeight = (int) (frameHeight * scale) & ~1;
                } else {
                    recordSession.videoWidth = frameWidth;
                    recordSession.videoHeight = frameHeight;
                }
                MediaFormat format = MediaFormat.createVideoFormat(mimeType, recordSession.videoWidth,
                        recordSession.videoHeight);
                // Bit rate, frame rate and color format come from the session, and the fourth key
                // is set to the constant 1.
                format.setInteger(StringTable.get(88744450), recordSession.bitRate);
                format.setInteger(StringTable.get(1224698814), recordSession.frameRate);
                format.setInteger(StringTable.get(1750694901), recordSession.colorFormat);
                format.setInteger(StringTable.get(1338986547), 1);
                try {
                    recordSession.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    recordSession.encoder.start();
                } catch (RuntimeException e) {
                    // the encoder and the muxer are released and the session cleared, then the
                    // failure goes on to the caller
                    recordSession.encoder.release();
                    recordSession.muxer.release();
                    session = null;
                    throw e;
                }
                // running is set before the thread starts, so onFrame accepts frames from this
                // point on. The thread is given recordSession itself.
                recordSession.running = true;
                new RecordingThread(recordSession).start();
            }
            if (recordSession.encoder == null) {
                recordSession.muxer.release();
                session = null;
            }
            // Native code receives only the file name, not the full path.
            FaceNativeBridge.O0oo0oO0o0o0o0(outputFile.getName());
            return true;
        }
        return false;
    }

    /**
     * Reads width and height from the fields when it runs, so the lambda tracked in startRecording
     * reports their values at that moment. Only the bit-rate key goes through
     * FaceNativeBridge.OOOOoooOOOOOO00.
     */
    private DetectResult buildSettingsEvent(int bitRate, int frameRate, int mode) {
        String type = String.valueOf(
                FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1934812248)));
        HashMap params = new HashMap<>();
        params.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2030012449)), bitRate);
        params.put(StringTable.get(1168478948), frameRate);
        params.put(StringTable.get(984768848), mode);
        params.put(StringTable.get(1211990623), width);
        params.put(StringTable.get(1688087470), height);
        DetectResult uploadEvent = new DetectResult();
        uploadEvent.type = type;
        uploadEvent.params = params;
        uploadEvent.immediate = false;
        return uploadEvent;
    }

    public void onFrame(Frame frame) {
        RecordSession current = session;
        // Frames are ignored unless a session exists and is running. For example, with three
        // frames queued, one is polled and counted in droppedFrames, and the new frame brings the
        // queue back to three.
        if (current != null && current.running) {
            // keep the queue short by dropping the oldest frame
            if (current.frameQueue.size() > 2) {
                current.frameQueue.poll();
                current.droppedFrames++;
            }
            current.frameQueue.add(frame);
            // Each accepted frame counts the session's latch down by one while its count is above
            // zero.
            CountDownLatch latch = current.frameLatch;
            if (latch != null && latch.getCount() > 0L) {
                current.frameLatch.countDown();
            }
        }
    }

    public static DetectResult createDeviceEvent() {
        return buildDeviceEvent();
    }

    /**
     * Builds a not-immediate event whose single parameter is the device model.
     */
    private static DetectResult buildDeviceEvent() {
        String type = String.valueOf(
                FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(434584079)));
        HashMap params = new HashMap<>();
        params.put(StringTable.get(1451000513), Build.MODEL);
        DetectResult uploadEvent = new DetectResult();
        uploadEvent.type = type;
        uploadEvent.params = params;
        uploadEvent.immediate = false;
        return uploadEvent;
    }

    /**
     * Does nothing unless a session is running. startRecording also clears a session whose muxer
     * or encoder could not be set up.
     */
    public void stopRecording() {
        if (session != null && session.running) {
            session.stop();
            RecordSession finished = session;
            JSONObject result = new JSONObject();
            JSONObject stats = new JSONObject();
            // Frame count, dropped frames and encoder mode go under a stats object. The encoder
            // mode is the native override or the session's default.
            JsonUtil.put(stats, StringTable.get(1528885884), finished.frameCount);
            JsonUtil.put(stats, StringTable.get(767302308), finished.droppedFrames);
            JsonUtil.put(stats, StringTable.get(167143072), finished.encoderMode);
            JSONObject fileInfo = new JSONObject();
            File file = finished.outputFile;
            if (file != null && file.exists()) {
                // Gives the size in megabytes, so 2,097,152 bytes gives 2.0.
                Float sizeMb = finished.outputFile.length() / 1024.0F / 1024.0F;
                JsonUtil.put(fileInfo, StringTable.get(194952956), sizeMb);
                // Width and height are joined with a separator string. If the retriever throws,
                // the size and any keys already added stay in fileInfo and the rest are skipped.
                try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                    retriever.setDataSource(finished.outputFile.getPath());
                    String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    JsonUtil.put(fileInfo, StringTable.get(49810025),
                            videoWidth + StringTable.get(1100600487) + videoHeight);
                    JsonUtil.put(fileInfo, StringTable.get(587703071), duration);
                    String frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                    JsonUtil.put(fileInfo, StringTable.get(1282925533), frameCount);
                } catch (Throwable e) {
                    // metadata is optional for the report
                }
                // fileInfo is added only when the output file exists, so a report may hold only
                // the stats.
                JsonUtil.put(result, StringTable.get(920935836), fileInfo);
            }
            JsonUtil.put(result, StringTable.get(1217952114), stats);
            // The report replaces any earlier one and the session is cleared, so a later
            // startRecording can begin again.
            report = result;
            session = null;
        }
    }

    /**
     * Returns the native check for the UPLOAD_VIDEO flag name. The SdkConfig result is not used.
     */
    public boolean isUploadEnabled() {
        SdkConfig.getConfig();
        return FaceNativeBridge.OoOOOoO0O(FeatureFlag.UPLOAD_VIDEO.name());
    }

    public JSONObject getReport() {
        return report;
    }

    /**
     * A session that is non-null but not running counts as not recording.
     */
    public boolean isRecording() {
        RecordSession current = session;
        return current != null && current.running;
    }
}
