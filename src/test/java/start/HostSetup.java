package start;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import app.parcel.LaunchActivity;
import app.parcel.StringTable;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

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
        {1051807729, Context.SENSOR_SERVICE}, // SensorRecorder.registerSensor: SensorManager
    };

    private HostSetup() {
    }

    /** Registers the services on the context's own ContextImpl and on the application's. */
    public static void services(Context context) {
        for (Context c : new Context[] {context, context.getApplicationContext()}) {
            Context base = c;
            while (base instanceof ContextWrapper) base = ((ContextWrapper) base).getBaseContext();
            ShadowContextImpl shadow = Shadow.extract(base);
            for (Object[] row : SERVICES) {
                shadow.setSystemService(StringTable.lookup((Integer) row[0]), base.getSystemService((String) row[1]));
            }
        }
    }

    /** LaunchActivity built with the intent and attached to its context, ready for create(). */
    public static ActivityController<LaunchActivity> launch(Intent intent) {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent);
        services(controller.get());
        return controller;
    }
}
