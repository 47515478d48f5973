/*
 * Stores diagnostic text and exception traces in PreferenceStore and later uploads a device report
 * built from stored identifiers. logMessage and logException write only for a one-percent random
 * sample, while saveException always writes. Each writer stores prefix, body and a timestamp under
 * a key fixed for that method. reportException reads the stored session, device and app version,
 * adds current device details, encodes them as JSON and sends them. It calls clearLogFiles when
 * the send returns status 0. The getters, writers and clearLogFiles are synchronized on the class.
 */
package com.galbenia.vangogh.util;

import android.content.Context;

import com.selnera.DeviceInfoHelper;
import com.selnera.Codec;
import com.selnera.Logger;
import com.selnera.StartAction;
import com.selnera.ByteCodec;
import com.selnera.RequestSender;
import com.selnera.LogEvent;
import com.selnera.PreferenceStore;
import com.selnera.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.parcel.StringTable;

public class ExceptionUtil {

    public static synchronized String getLastSessionId(Context context) {
        return PreferenceStore.getString(context, StringTable.decode(1263687511));
    }

    public static synchronized String getLastDeviceId(Context context) {
        return PreferenceStore.getString(context, StringTable.decode(448652765));
    }

    public static synchronized void logMessage(String prefix, String exceptionLog, Context context) {
        // Only about one call in a hundred is written; see shouldSample.
        if (shouldSample(1)) {
            writeMessageLog(prefix, exceptionLog, context, StringTable.decode(564638993));
        }
    }

    /**
     * Unlike logException, this writes on every call with no sampling.
     */
    public static synchronized void saveException(String prefix, Throwable t, Context context) {
        writeExceptionLog(prefix, t, context, StringTable.decode(1942445832));
    }

    /**
     * Private and unsynchronized because every caller already holds the class lock. The catch
     * swallows any failure, including one from PreferenceStore, so logging never throws into the
     * caller.
     */
    private static void writeMessageLog(String prefix, String t, Context context, String DV_KEY_EXCEPTION_LOG) {
        try {
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isNotEmpty(prefix)) {
                sb.append(prefix);
                sb.append('\n');
            }

            // The layout is an optional prefix line, then the message line, then a line of fixed
            // text followed by the current epoch milliseconds.
            String exceptionLog = sb
                    .append(t)
                    .append('\n')
                    .append(StringTable.decode(2047019390) + System.currentTimeMillis())
                    .toString();

            if (StringUtils.isNotEmpty(exceptionLog)) {
                PreferenceStore.putString(context, DV_KEY_EXCEPTION_LOG, exceptionLog);
            }
        } catch (Throwable ignored) {
        }
    }


    public static synchronized void logException(String prefix, Throwable t, Context context) {
        if (shouldSample(1)) {
            writeExceptionLog(prefix, t, context, StringTable.decode(3034791));
        }
    }

    /**
     * A null t throws inside the try and is swallowed, so nothing is stored.
     */
    private static void writeExceptionLog(String prefix, Throwable t, Context context, String DV_KEY_EXCEPTION_LOG) {
        try {
            StringBuilder sb = new StringBuilder();
            if (!StringUtils.isEmpty(prefix)) {
                sb.append(prefix);
                sb.append('\n');
            }

            sb.append(t.toString());
            StackTraceElement[] stackTraceElements = t.getStackTrace();
            // Adds one line per frame of t itself, starting from the frame where it was thrown;
            // frames of any cause are not included.
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                sb.append('\n');
                sb.append(stackTraceElement.toString());
            }

            String exceptionLog = sb.append('\n')
                    .append(StringTable.decode(2111752182) + System.currentTimeMillis())
                    .toString();

            if (!StringUtils.isEmpty(exceptionLog)) {
                PreferenceStore.putString(context, DV_KEY_EXCEPTION_LOG, exceptionLog);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The rate is clamped to 0..100 and compared with a draw from 1 to 100. With rate 1, only a
     * draw of 1 passes, so roughly one call in a hundred succeeds. Rate 150 clamps to 100 and
     * always passes; rate -5 clamps to 0 and never passes.
     */
    private static boolean shouldSample(int sampleRate) {
        try {
            sampleRate = Math.min(100, Math.max(0, sampleRate));
            Random random = new Random();
            if (random.nextInt(100) + 1 <= sampleRate) {
                return true;
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    public static synchronized String getLastAppVersion(Context context) {
        return PreferenceStore.getString(context, StringTable.decode(1003774376));
    }

    /**
     * Removes three stored entries; reportException calls this only after a successful send.
     */
    public static synchronized void clearLogFiles(Context context) {
        PreferenceStore.remove(context, StringTable.decode(579646865));
        PreferenceStore.remove(context, StringTable.decode(1252269890));
        PreferenceStore.remove(context, StringTable.decode(1184988781));
    }

    /**
     * Not synchronized itself, so it takes the class lock only inside the getters and
     * clearLogFiles. The catch logs every failure instead of throwing.
     */
    public static void reportException(Context context) {
        try {
            String lastSessionId = getLastSessionId(context);
            String lastDeviceId = getLastDeviceId(context);
            String lastAppVersion = getLastAppVersion(context);

            Map<String, String> deviceParams = new HashMap<>();
            if (StringUtils.isNotEmpty(lastSessionId)) {
                deviceParams.put(StringTable.decode(710165198), lastSessionId);
            }

            if (StringUtils.isNotEmpty(lastDeviceId)) {
                deviceParams.put(StringTable.decode(936034821), lastDeviceId);
            }

            if (StringUtils.isNotEmpty(lastAppVersion)) {
                deviceParams.put(StringTable.decode(1654123519), lastAppVersion);
            }

            // With no stored session, device or app version there is nothing to report, so nothing
            // is sent and nothing is cleared.
            if (deviceParams.isEmpty()) {
                return;
            }

            if (StringUtils.isNotEmpty(StartAction.getInstance().getToken())) {
                deviceParams.put(StringTable.decode(749998717), StartAction.getInstance().getToken());
            }
            deviceParams.put(StringTable.decode(109175664), StringTable.decode(601148443));
            deviceParams.put(StringTable.decode(1305212213), StringTable.decode(1567204490));

            // The MAC and the android ID are each left out when they equal one of four fixed
            // strings; an empty value is also left out.
            String mac = LogEvent.getInstance().getMacAddress(context, StringTable.decode(1136756214));
            if (StringUtils.isNotEmpty(mac) && !mac.equals(StringTable.decode(1365744952))
                    && !mac.equals(StringTable.decode(912020685))
                    && !mac.equals(StringTable.decode(162817717))
                    && !mac.equals(StringTable.decode(1092369508))) {
                deviceParams.put(StringTable.decode(641620153), mac);
            }

            String androidId = LogEvent.getInstance().getAndroidId(context);
            if (StringUtils.isNotEmpty(androidId) && !androidId.equals(StringTable.decode(162817717))
                    && !androidId.equals(StringTable.decode(1092369508))
                    && !androidId.equals(StringTable.decode(912020685))
                    && !androidId.equals(StringTable.decode(723511346))
            ) {
                deviceParams.put(StringTable.decode(1345806552), androidId);
            }

            String imei = LogEvent.getInstance().getImei();
            if (StringUtils.isNotEmpty(imei)) {
                deviceParams.put(StringTable.decode(1729810268), imei);
            }

            String osVersion = LogEvent.getInstance().getOsVersion();
            if (StringUtils.isNotEmpty(osVersion)) {
                deviceParams.put(StringTable.decode(209606795), osVersion);
            }
            String appVersionName = DeviceInfoHelper.getInstance().getVersionName(context);
            if (StringUtils.isNotEmpty(appVersionName)) {
                deviceParams.put(StringTable.decode(188145452), appVersionName);
            }

            // If encoding yields null, the report is abandoned and the stored entries stay for a
            // later call.
            byte[] body = ByteCodec.encode(Codec.toJson(deviceParams).toString().getBytes());
            if (body == null) {
                return;
            }

            Map<String, String> headers = new HashMap<>();
            headers.put(StringTable.decode(1985430944), StringTable.decode(19937966));

            // Entries are cleared only on status 0. Any other status, or a thrown error, leaves
            // them for the next call.
            if (RequestSender.sendDefault(headers, body, context).status == 0) {
                clearLogFiles(context);
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }
}
