package com.selnera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import app.parcel.StringTable;

/**
 * Eagerly created singleton. Every getter is synchronized on it and returns a fallback string from
 * the table instead of throwing.
 */
public class DeviceInfoHelper {
    private static DeviceInfoHelper instance = new DeviceInfoHelper();

    public static DeviceInfoHelper getInstance() {
        return instance;
    }

    public synchronized String getDefaultValue() {
        return StringTable.get(569140339);
    }

    public synchronized String getFilesDirPath(Context context) {
        try {
            String absolutePath = context.getFilesDir().getAbsolutePath();
            if (StringUtils.isEmpty(absolutePath)) {
                return StringTable.get(214779013);
            }
            return absolutePath;
        } catch (Throwable th) {
            Logger.error(th);
            return StringTable.get(1784149510);
        }
    }

    public synchronized String getFirstInstallTime(Context context) {
        try {
            // Appending the string turns the install time, in milliseconds since the epoch, into
            // text.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime + StringTable.get(202729963);
        } catch (Throwable th) {
            Logger.error(th);
            return StringTable.get(94028138);
        }
    }

    public synchronized String getLastUpdateTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime + StringTable.get(756984628);
        } catch (Throwable th) {
            Logger.error(th);
            return StringTable.get(883918224);
        }
    }

    public synchronized String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (Throwable th) {
            Logger.error(th);
            return StringTable.get(39701019);
        }
    }

    public synchronized String getVersionName(Context context) {
        try {
            // There is no empty check here, so a package without a version name returns null, not
            // the fallback.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable th) {
            Logger.error(th);
            return StringTable.get(2084714661);
        }
    }

    public synchronized String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (StringUtils.isEmpty(packageInfo.packageName)) {
                return StringTable.get(1239094259);
            }
            return packageInfo.packageName;
        } catch (Throwable th) {
            Logger.error(th);
            return StringTable.get(1736225248);
        }
    }

    public synchronized String getProcessName(Context context) {
        try {
            int myPid = android.os.Process.myPid();
            // The current process is found by matching its pid. A null list or no match gives one
            // fallback, and an empty process name gives another.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(StringTable.get(442457531))).getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.pid == myPid) {
                        if (StringUtils.isEmpty(runningAppProcessInfo.processName)) {
                            return StringTable.get(1083643395);
                        }
                        return runningAppProcessInfo.processName;
                    }
                }
            }
            return StringTable.get(899273519);
        } catch (Throwable th) {
            Logger.error(th);
            return StringTable.get(751561871);
        }
    }

    /**
     * A process name equal to one table value always yields false. Otherwise an empty or listed
     * package name, or an empty or listed process name, yields true. Failing that, the result is
     * true only when the process name equals the package name. Any exception yields true.
     */
    public boolean isExcludedProcess(Context context) {
        synchronized (this) {
            try {
                // These getters lock the monitor already held here. Java monitors are reentrant,
                // so the nested calls do not block.
                String packageName = getPackageName(context);
                String processName = getProcessName(context);
                if (!StringUtils.isNotEmpty(processName) || !processName.equals(StringTable.get(580646256))) {
                    if (StringUtils.isEmpty(packageName) || packageName.equals(StringTable.get(360007207)) || packageName.equals(StringTable.get(566115433)) || StringUtils.isEmpty(processName) || processName.equals(StringTable.get(2014830298))) {
                        return true;
                    }
                    return packageName.equals(processName);
                }
            } catch (Throwable unused) {
                return true;
            }
        }
        return false;
    }
}
