package com.selnera;

import android.app.Application;
import com.galbenia.vangogh.bridge.config;
import com.galbenia.vangogh.bridge.storage;
import com.galbenia.vangogh.face.DVTokenClient;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import start.HostSetup;

/**
 * The device-fingerprint SDK's singletons keep the first context they get, and each test has its
 * own application: this starts them anew on the test's application, with empty native stores.
 */
public final class SdkHost {
    private SdkHost() {
    }

    public static Application start() throws Exception {
        for (Class<?> c : new Class<?>[] {DVTokenManager.class, DeviceReporter.class, EndpointPool.class, UploadScheduler.class,
                DeviceIdManager.class, EnvDetector.class, EnvironmentProbe.class, EnvironmentDetector.class, DebugDetector.class,
                HardwareInfoCollector.class, DVTokenClient.class}) {
            field(c, "instance").set(null, null);
        }
        Constructor<StartAction> fresh = StartAction.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        field(StartAction.class, "instance").set(null, fresh.newInstance());
        field(ReaderFactory.class, "primaryReaderCache").set(null, null);
        field(ReaderFactory.class, "secondaryReaderCache").set(null, null);
        ((Map<?, ?>) field(storage.class, "VALUES").get(null)).clear();
        ((Map<?, ?>) field(config.class, "ENTRIES").get(null)).clear();
        DeviceInfoCollector.reset();
        Application app = RuntimeEnvironment.getApplication();
        HostSetup.services(app);
        return app;
    }

    /** Runs init and waits for its listener: "token code", or null when init was refused or nothing came. */
    static String init(Application app) throws InterruptedException {
        String[] got = {null};
        CountDownLatch done = new CountDownLatch(1);
        boolean started = DVTokenClient.getInstance(app).initToken("app-key", "backup-key", null, (token, code) -> {
            got[0] = token + " " + code;
            done.countDown();
        });
        return started && done.await(90, TimeUnit.SECONDS) ? got[0] : null;
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
