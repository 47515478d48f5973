package com.selnera;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.parcel.StringTable;

/**
 * The device map that the report cycle sends: what each collector gives, gathered once and kept
 * until reset() at the end of the cycle.
 */
public class DeviceInfoCollector {
    /** The reasons of the last upload check (DeviceReporter): 1 device changed, 2 expired, 4 pool low. */
    public static int launchCount;
    private static Map<String, String> collected;

    public static synchronized Map<String, String> getDeviceInfoMap(Context context) {
        if (collected == null) collected = collect(context);
        return collected;
    }

    /** A copy of the device map with the upload reasons, for the caller to add to. */
    public static Map<String, String> collectDeviceInfo(Context context) {
        Map<String, String> map = new HashMap<>(getDeviceInfoMap(context));
        map.put("launchCount", String.valueOf(launchCount));
        return map;
    }

    public static JSONObject buildInfoJson(Context context) {
        return Codec.toJson(getDeviceInfoMap(context));
    }

    /** The packed device map in Base64: the token that stands in while the pool is empty. */
    public static String getEncodedPayload(Context context) {
        byte[] packed = ByteCodec.encode(buildInfoJson(context).toString().getBytes(StandardCharsets.UTF_8));
        return packed == null ? null : Base64.encodeToString(packed, Base64.NO_WRAP);
    }

    public static synchronized void reset() {
        collected = null;
    }

    private static Map<String, String> collect(Context context) {
        Map<String, String> map = new HashMap<>();
        DeviceInfoHelper app = DeviceInfoHelper.getInstance();
        put(map, "packageName", app.getPackageName(context));
        put(map, "processName", app.getProcessName(context));
        put(map, "appLabel", app.getAppLabel(context));
        put(map, "versionName", app.getVersionName(context));
        put(map, "firstInstallTime", app.getFirstInstallTime(context));
        put(map, "lastUpdateTime", app.getLastUpdateTime(context));
        put(map, "filesDir", app.getFilesDirPath(context));
        put(map, StringTable.decode(308611539), DeviceIdManager.getInstance(context).getDeviceId());
        put(map, "model", Build.MODEL);
        put(map, "brand", Build.BRAND);
        put(map, "manufacturer", Build.MANUFACTURER);
        put(map, "osVersion", LogEvent.getInstance().getOsVersion());
        put(map, "androidId", LogEvent.getInstance().getAndroidId(context));

        NetworkInfoCollector network = NetworkInfoCollector.getInstance();
        put(map, "interfaces", network.getAllInterfaceMacs());
        put(map, "wlanMac", network.getWlanMac());
        put(map, "httpProxy", network.getHttpProxyProps());
        put(map, "httpsProxy", network.getHttpsProxyProps());
        put(map, "proxy", network.getProxySettings(context));
        put(map, "privateDns", network.getPrivateDnsMode(context));
        put(map, "localIp", network.getValidLocalIp(context));
        put(map, "wifiInterface", network.getWifiInterfaceName(context));
        put(map, "wifiGateway", network.getWifiGateway(context));
        put(map, "wifiNetmask", network.getWifiNetmask(context));
        put(map, "wifiIpv6", network.getWifiIpv6(context));
        put(map, "mobileIpv6", network.getMobileIpv6(context));

        put(map, "systemId", ReflectiveIdReader.readSystemId(context));
        put(map, "altId", ReflectiveIdReader.readAltId(context));
        put(map, "imei", ReflectiveIdReader.readImei(context));
        put(map, "oaidBinder", ReflectiveIdReader.readOaidBinder(context));
        put(map, "oaidSystem", ReflectiveIdReader.readOaid(context));
        put(map, "oaid", readId(ReaderFactory.primaryReader(context)));
        put(map, "adId", readId(ReaderFactory.secondaryReader(context)));

        put(map, "emulator", HardwareInfoCollector.getInstance(context).collectDeviceInfo());
        put(map, "root", String.valueOf(EnvironmentProbe.getInstance(context).collect(false)));
        put(map, "riskApps", EnvironmentProbe.getInstance(context).toJsonString());
        put(map, "hook", String.valueOf(EnvironmentDetector.getInstance(context).collectInfo(false)));
        put(map, "environment", EnvDetector.getInstance(context).scan(false));
        put(map, "fdLink", EnvDetector.getInstance(context).getFdLinkInfo());
        put(map, "dataDirReadable", EnvDetector.getInstance(context).checkDataDirReadable());
        put(map, "debug", DebugDetector.getInstance(context).getFlags());
        map.putAll(LocationCollector.collectLocation(context));
        return map;
    }

    /** The source's answer, waiting up to 3 s for a bound service; null when none came. */
    private static String readId(OaidSource source) {
        final String[] id = {null};
        final CountDownLatch answered = new CountDownLatch(1);
        source.requestOaid(value -> {
            id[0] = value;
            answered.countDown();
        });
        try {
            answered.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return id[0];
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) map.put(key, value);
    }
}
