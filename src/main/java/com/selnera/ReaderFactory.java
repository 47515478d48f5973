/*
 * Chooses and memoises two OaidSource instances: a primary one picked through DeviceVendorChecks,
 * and a secondary one backed by GoogleOaidProvider. Each getter builds its reader on first use and
 * then returns the cached object, so the context passed on later calls is ignored. A builder
 * failure or an unavailable reader becomes an EmptyListener. That EmptyListener is cached like a
 * real reader, so selection is not retried after a miss.
 */
package com.selnera;

import android.content.Context;

public class ReaderFactory {
    /**
     * Null until the first primaryReader call. Afterwards it holds whatever createForDevice
     * returned, including an EmptyListener.
     */
    private static OaidSource primaryReaderCache;
    private static OaidSource secondaryReaderCache;

    public static OaidSource primaryReader(Context context) {
        OaidSource oaidSource = primaryReaderCache;
        if (oaidSource != null) {
            return oaidSource;
        }
        OaidSource createForDevice = createForDevice(context);
        primaryReaderCache = createForDevice;
        return createForDevice;
    }

    public static OaidSource secondaryReader(Context context) {
        OaidSource oaidSource = secondaryReaderCache;
        if (oaidSource != null) {
            return oaidSource;
        }
        OaidSource createSettingsReader = createSettingsReader(context);
        secondaryReaderCache = createSettingsReader;
        return createSettingsReader;
    }

    private static OaidSource createSettingsReader(Context context) {
        try {
            GoogleOaidProvider googleOaidProvider = new GoogleOaidProvider(context);
            // A provider that reports itself unavailable is replaced by an EmptyListener, so
            // callers never receive null.
            if (googleOaidProvider.isAvailable()) {
                return googleOaidProvider;
            }
            return new EmptyListener();
        } catch (Throwable th) {
            Logger.logError(th);
            return new EmptyListener();
        }
    }

    /**
     * Checks run top to bottom, and the first match decides the class. A device that passes
     * several predicates gets the earliest reader; for example, one passing both isOpenIdVendor
     * and isSamsungOaidVendor gets an OpenIdProvider. When no predicate matches, the chain ends in
     * null.
     */
    private static OaidSource createForDevice(Context context) {
        OaidSource oaidSource;
        try {
            if (DeviceVendorChecks.isOpenIdVendor() || DeviceVendorChecks.isOpenIdVendorOrAltBrand()) {
                oaidSource = new OpenIdProvider(context);
            } else if (DeviceVendorChecks.isOaidProviderVendorOrAltBrand() || DeviceVendorChecks.hasOaidProviderProperty()) {
                oaidSource = new OaidProvider(context);
            } else if (DeviceVendorChecks.isSamsungOaidVendor()) {
                oaidSource = new SamsungOaidProvider(context);
            } else if (DeviceVendorChecks.matchesVendorOrProperty()) {
                oaidSource = new ContentProviderIdSource(context);
            } else if (DeviceVendorChecks.isReflectiveOaidVendorOrAltBrand() || DeviceVendorChecks.hasReflectiveOaidProperty() || DeviceVendorChecks.isReflectiveOaidVendor()) {
                oaidSource = new ReflectiveOaidSource(context);
            } else if (DeviceVendorChecks.isProviderOaidVendor()) {
                oaidSource = new ProviderOaidSource(context);
            } else {
                oaidSource = DeviceVendorChecks.isProviderIdReaderVendor() ? new ProviderIdReader(context) : (DeviceVendorChecks.isZuiOaidVendorOrAltBrand() || DeviceVendorChecks.isZuiOaidVendor()) ? new ZuiOaidSource(context) : DeviceVendorChecks.isAsusOaidVendor() ? new AsusOaidSource(context) : null;
            }
            // A selected reader that reports unavailable is not replaced by the next candidate in
            // the chain; it falls straight through to EmptyListener.
            if (oaidSource != null && oaidSource.isAvailable()) {
                return oaidSource;
            }
            return new EmptyListener();
        } catch (Throwable th) {
            Logger.logError(th);
            return new EmptyListener();
        }
    }
}
