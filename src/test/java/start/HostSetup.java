package start;

import aai.telemetry.TelemetryMonitor;
import ai.advance.sdk.GuardianSdk;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import app.parcel.LaunchActivity;
import app.liveness.SdkTelemetryReporter;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import com.galbenia.vangogh.service.RDService;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The Robolectric host set-up that the start and the tests share: the code asks for some system
 * services by hidden names, so the real service is registered under that name's token.
 */
public final class HostSetup {
    /** {string id, the service's real name}; the type is the one the code casts to. */
    private static final Object[][] SERVICES = {
        {1845023991, Context.NOTIFICATION_SERVICE}, // LaunchActivity.onCreate: NotificationManager
        {471141970, Context.DISPLAY_SERVICE}, // LaunchActivity.refreshDisplays: DisplayManager
        {1043739538, Context.DISPLAY_SERVICE}, // LaunchActivity.checkDisplay: DisplayManager
        {1458304424, Context.CONNECTIVITY_SERVICE}, // GuardianSdk.isNetworkEnable: ConnectivityManager
        {359627902, Context.ACTIVITY_SERVICE}, // LivenessSdk.init: ActivityManager
        {1931311974, Context.SENSOR_SERVICE}, // GravityChecker.startListening: SensorManager
        {442457531, Context.ACTIVITY_SERVICE}, // selnera DeviceInfoHelper.getProcessName: ActivityManager
        {1369181546, Context.WINDOW_SERVICE}, // AAIDVID.getScreenSize: WindowManager
        {1690391014, Context.CONNECTIVITY_SERVICE}, // selnera NetworkInfoCollector.getLocalIpv4: ConnectivityManager
        {1906477130, Context.WIFI_SERVICE}, // NetworkInfoCollector.getLocalIpv4: WifiManager
        {822839646, Context.CONNECTIVITY_SERVICE}, // NetworkInfoCollector.getWifiInterfaceName
        {2070080787, Context.CONNECTIVITY_SERVICE}, // NetworkInfoCollector.getProxySettings
        {1445463159, Context.CONNECTIVITY_SERVICE}, // NetworkInfoCollector.getMobileIpv6
        {531416011, Context.CONNECTIVITY_SERVICE}, // NetworkInfoCollector.getWifiIpv6
        {516891893, Context.CONNECTIVITY_SERVICE}, // NetworkInfoCollector.getWifiGateway
        {1976764979, Context.WIFI_SERVICE}, // NetworkInfoCollector.getWifiGateway: WifiManager
        {349042833, Context.CONNECTIVITY_SERVICE}, // NetworkInfoCollector.getWifiNetmask
        {274160817, Context.INPUT_SERVICE}, // selnera HardwareInfoCollector: InputManager
        {2056673248, Context.SENSOR_SERVICE}, // HardwareInfoCollector: SensorManager
        {1206358961, Context.SENSOR_SERVICE}, // HardwareInfoCollector: SensorManager
        {933901456, Context.TELEPHONY_SERVICE}, // selnera ReflectiveIdReader.readImei: TelephonyManager
        {7110292, Context.LOCATION_SERVICE}, // selnera LocationCollector: LocationManager
        {1051807729, Context.SENSOR_SERVICE}, // SensorRecorder.registerSensor: SensorManager
        {1764618571, Context.VIBRATOR_SERVICE}, // PdfFlutterPlugin.onAttachedToActivity: Vibrator
        {1774057171, Context.ACTIVITY_SERVICE}, // SessionTracker.buildDeviceReport: ActivityManager
        {512999765, Context.CONNECTIVITY_SERVICE}, // DetectorTask's upload kind: ConnectivityManager
    };

    private HostSetup() {
    }

    /**
     * Registers the services on the context's own ContextImpl and on the application's, and gives
     * the device a gravity sensor.
     */
    public static void services(Context context) {
        for (Context c : new Context[] {context, context.getApplicationContext()}) {
            Context base = c;
            while (base instanceof ContextWrapper) base = ((ContextWrapper) base).getBaseContext();
            ShadowContextImpl shadow = Shadow.extract(base);
            for (Object[] row : SERVICES) {
                shadow.setSystemService(StringTable.lookup((Integer) row[0]), base.getSystemService((String) row[1]));
            }
            SensorManager sensors = (SensorManager) base.getSystemService(Context.SENSOR_SERVICE);
            if (sensors.getDefaultSensor(Sensor.TYPE_GRAVITY) == null) {
                ((ShadowSensorManager) Shadow.extract(sensors)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
            }
        }
        riskService(context);
    }

    /** Waits until the monitor's track thread has done what was queued before. */
    public static void flush(TelemetryMonitor monitor) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        monitor.track(() -> {
            done.countDown();
            return null;
        });
        done.await(60, TimeUnit.SECONDS);
    }

    /**
     * A bind of the app's own RDService (declared in the manifest) reaches the real service's binder,
     * as Android would: the connect callback is posted on the main looper. Other binds stay as they are.
     */
    private static void riskService(Context context) {
        Intent intent = new Intent(context, RDService.class);
        Shadows.shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), Robolectric.buildService(RDService.class, intent).create().get().onBind(intent));
    }

    /**
     * Runs the job on another thread while the main looper idles (so a callback posted there, such as
     * a service connection, arrives), until the job ends.
     */
    public static void offMainThread(Runnable job) throws InterruptedException {
        Thread worker = new Thread(job);
        worker.start();
        while (worker.isAlive()) {
            ShadowLooper.idleMainLooper();
            worker.join(10);
        }
    }

    /**
     * The SDK's telemetry reporter (a process-wide singleton) made again on this test's
     * application, with its base URL, which it asks the native side for, the given server's.
     */
    public static SdkTelemetryReporter reporter(Application app, String baseUrl) throws Exception {
        GuardianSdk.initGuardianSDK(app);
        FaceNativeBridge.applyConfig("{\"readRawId\":\"" + baseUrl + "\"}");
        Field instance = SdkTelemetryReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        SdkTelemetryReporter earlier = (SdkTelemetryReporter) instance.get(null);
        // what an earlier session still has queued is written before the next one starts
        if (earlier != null) flush(earlier);
        instance.set(null, null);
        return SdkTelemetryReporter.getInstance();
    }

    /** The gravity sensor reports y m/s² along the screen's long side: 9.8 held upright, 0 lying flat. */
    public static void tilt(float y) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ((ShadowSensorManager) Shadow.extract(sensors)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)).setValues(new float[] {0, y, 0}).build());
    }

    /** LaunchActivity built with the intent and attached to its context, ready for create(). */
    public static ActivityController<LaunchActivity> launch(Intent intent) {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent);
        services(controller.get());
        return controller;
    }
}
