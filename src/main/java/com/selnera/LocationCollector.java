package com.selnera;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.parcel.StringTable;

public class LocationCollector {
    /**
     * Blocks the caller for up to 3000 ms waiting for one location fix, delivered on a private
     * HandlerThread whose looper is quit on every path. The map holds either coordinates or status
     * entries for no permission, timeout or error.
     */
    public static Map<String, String> collectLocation(Context context) {
        String timeoutValue = StringTable.get(841587527);
        String noPermissionValue = StringTable.get(532734076);
        String errorValue = StringTable.get(1477523189);
        String longitudeStatusKey = StringTable.get(2061900047);
        String latitudeStatusKey = StringTable.get(1505835490);
        HashMap<String, String> hashMap = new HashMap<>();
        final Map map = hashMap;
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        HandlerThread handlerThread = new HandlerThread(StringTable.get(1147727936));
        handlerThread.start();
        final Looper looper = handlerThread.getLooper();
        try {
            // Proceeds when at least one of the two permissions is held.
            if (!DeviceChecks.lacksPermission(context, StringTable.get(1126081248)) || !DeviceChecks.lacksPermission(context, StringTable.get(1958110088))) {
                final LocationManager locationManager = (LocationManager) context.getSystemService(StringTable.get(7110292));
                Criteria criteria = new Criteria();
                // Asks for coarse accuracy and low power. Passing true to getBestProvider
                // considers enabled providers only.
                criteria.setAccuracy(2);
                criteria.setPowerRequirement(1);
                String bestProvider = locationManager.getBestProvider(criteria, true);
                final String str2 = errorValue;
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        String failedValue = StringTable.get(696784743);
                        String longitudeValue = StringTable.get(183861247);
                        String latitudeKey = StringTable.get(434192322);
                        String longitudeKey = StringTable.get(1088081991);
                        try {
                            if (location != null) {
                                map.put(latitudeKey, String.valueOf(location.getLatitude()));
                                longitudeValue = String.valueOf(location.getLongitude());
                            } else {
                                Logger.log(StringTable.get(127311352));
                                // A null location stores the same default text under both
                                // coordinate keys.
                                map.put(latitudeKey, longitudeValue);
                            }
                            map.put(longitudeKey, longitudeValue);
                        } catch (Throwable th) {
                            Logger.error(th);
                            map.put(latitudeKey, failedValue);
                            map.put(longitudeKey, failedValue);
                        } finally {
                            try {
                                locationManager.removeUpdates(this);
                                // The map is written before countDown, so the caller sees those
                                // writes once await returns true.
                                countDownLatch.countDown();
                                looper.quitSafely();
                            } catch (Throwable unused) {
                            }
                        }
                    }

                    @Override
                    public void onStatusChanged(String str, int i, Bundle bundle) {
                    }

                    @Override
                    public void onProviderEnabled(String str) {
                    }

                    @Override
                    public void onProviderDisabled(String str) {
                    }
                };
                try {
                    // A null provider from getBestProvider makes this throw
                    // IllegalArgumentException, not SecurityException. The outer catch turns that
                    // into error entries.
                    locationManager.requestLocationUpdates(bestProvider, 0, 0.0f, listener, looper);
                } catch (SecurityException e2) {
                    Logger.error(e2);
                    map.put(latitudeStatusKey, str2);
                    map.put(longitudeStatusKey, str2);
                    // Releasing the latch here makes the await below return at once.
                    countDownLatch.countDown();
                    looper.quitSafely();
                }
                // On timeout the listener is unregistered and the looper stopped so the thread can
                // end.
                if (!countDownLatch.await(3000, TimeUnit.MILLISECONDS)) {
                    Logger.log(StringTable.get(1085883683));
                    map.put(latitudeStatusKey, timeoutValue);
                    map.put(longitudeStatusKey, timeoutValue);
                    try {
                        locationManager.removeUpdates(listener);
                    } catch (Throwable unused) {
                    }
                    looper.quitSafely();
                }
                return hashMap;
            }
            Logger.log(StringTable.get(1424154574));
            hashMap.put(latitudeStatusKey, noPermissionValue);
            hashMap.put(longitudeStatusKey, noPermissionValue);
            looper.quitSafely();
            countDownLatch.countDown();
            return hashMap;
        } catch (Throwable th) {
            Logger.error(th);
            hashMap.put(latitudeStatusKey, errorValue);
            hashMap.put(longitudeStatusKey, errorValue);
            looper.quitSafely();
            return hashMap;
        }
    }
}
