package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BaseBundle;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.bridge.storage;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

public class EnvironmentDetector {
    private static EnvironmentDetector instance = null;
    private Context context = null;
    private long flags = 0;
    private JSONObject result = null;

    public static EnvironmentDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (EnvironmentDetector.class) {
                if (instance == null) {
                    instance = new EnvironmentDetector(context);
                }
            }
        }
        return instance;
    }

    private void addAppLabel() {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(StringTable.get(219438115));
            java.util.List<ResolveInfo> launcherApps = packageManager.queryIntentActivities(intent, 128);

            for (ResolveInfo info : launcherApps) {
                ApplicationInfo ai = info.activityInfo.applicationInfo;
                BaseBundle metaData = ai.metaData;
                if (metaData != null && metaData.get(crypto.convert(StringTable.get(828181035))) != null) {
                    String label = (String)packageManager.getApplicationLabel(ai);
                    flags |= 0x40;
                    result.put(crypto.convert(StringTable.get(1651736865)), label != null ? label: ai.packageName);
                    return;
                }
            }
        }
        catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    private void addInstalledPackage(JSONArray packageNames) {
        try {
            PackageManager pm = context.getPackageManager();
            if (packageNames != null) {
                for (int i = 0; i < packageNames.length(); ++i) {
                    String packageName = packageNames.getString(i);
                    PackageInfo pi = null;
                    try {
                        pi = pm.getPackageInfo(packageName, 0);
                    }
                    catch (Throwable t) {

                    }
                    if (pi != null) {
                        flags |= 1;
                        result.put(crypto.convert(StringTable.get(561548752)), packageName);
                        return;
                    }
                }
            }
        }
        catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    private EnvironmentDetector(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringTable.get(1298928926));
        }

        this.context = context;

        flags = 0;
        result = new JSONObject();
    }

    private void checkStorageValues(JSONArray filteredItems, boolean alternateKey) {
        String keyword = storage.globalGet(crypto.convert(alternateKey ? StringTable.get(1198681131) : StringTable.get(769149647)), 0);
        if (StringUtils.isEmpty(keyword))
            return;
        try {
            for (int j = 0; j < filteredItems.length(); ++j) {
                String filteredItem = filteredItems.getString(j);
                if (keyword.contains(filteredItem.toLowerCase())) {
                    flags |= (1 << 1);
                    result.put(crypto.convert(StringTable.get(1816833377)), filteredItem);
                    break;
                }
            }
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    private void checkSystemClassOne() {
        String key = StringTable.get(1688753899);
        try {
            ClassLoader.getSystemClassLoader().loadClass(crypto.convert(StringTable.get(964854781))).newInstance();
            flags |= (1 << 4);
            result.put(crypto.convert(key), StringTable.get(416348476));
        }
        catch (InstantiationException e) {
            flags |= (1 << 4);
            try {
                result.put(crypto.convert(key), StringTable.get(1679661470));
            } catch (Throwable t) {
            }
        }
        catch (IllegalAccessException e) {
            flags |= (1 << 4);
            try {
                result.put(crypto.convert(key), StringTable.get(1745568152));
            } catch (Throwable t) {
            }
        }
        catch (ClassNotFoundException e) {
        }
        catch (Throwable t) {
        }
    }

    private void checkSystemClassTwo() {
        String key = StringTable.get(1536708531);
        try {
            ClassLoader.getSystemClassLoader().loadClass(crypto.convert(StringTable.get(1678294535))).newInstance();
            flags |= (1 << 3);
            result.put(crypto.convert(key), StringTable.get(498721487));
        }
        catch (InstantiationException e) {
            flags |= (1 << 3);
            try {
                result.put(crypto.convert(key), StringTable.get(1979669789));
            } catch (Throwable t) {
            }
        }
        catch (IllegalAccessException e) {
            flags |= (1 << 3);
            try {
                result.put(crypto.convert(key), StringTable.get(401016227));
            } catch (Throwable t) {
            }
        }
        catch (ClassNotFoundException e) {
        }
        catch (Throwable t) {

        }
    }

    private void checkStackTrace() {
        String ownerClass = StringTable.get(1285443853);
        try {
            throw new Exception();
        }
        catch (Throwable t) {
            try {
                StackTraceElement[] elements = t.getStackTrace();
                int matchCount = 0;
                for (StackTraceElement e : elements) {
                    String clazzName = e.getClassName();
                    String key = clazzName + StringTable.get(719260507);
                    String separator = StringTable.get(1049480687);
                    if (key.toLowerCase().contains(StringTable.get(252526807))) {
                        result.put(crypto.convert(StringTable.get(1632087765)), e.getClassName() + separator + e.getMethodName());
                        flags |= (1 << 2);
                        break;
                    }
                    String countedClass = StringTable.get(758757396);
                    String matchKey = StringTable.get(262558037);
                    // the counted class only counts on its second appearance
                    if (e.getClassName().equals(crypto.convert(countedClass)) && ++matchCount == 2) {
                        result.put(crypto.convert(matchKey), crypto.convert(StringTable.get(136672370)));
                        flags |= (1 << 2);
                        break;
                    } else if (e.getClassName().equals(crypto.convert(StringTable.get(486406263))) && e.getMethodName().equals(StringTable.get(1058388684))) {
                        result.put(crypto.convert(matchKey), e.getClassName() + separator + e.getMethodName());
                        flags |= (1 << 2);
                        break;
                    } else if (e.getClassName().equals(crypto.convert(ownerClass)) && e.getMethodName().equals(StringTable.get(1098915818))) {
                        result.put(crypto.convert(StringTable.get(345912745)), e.getClassName() + separator + e.getMethodName());
                        flags |= (1 << 2);
                        break;
                    } else if (e.getClassName().equals(crypto.convert(ownerClass)) && e.getMethodName().equals(crypto.convert(StringTable.get(1957240304)))) {
                        result.put(crypto.convert(StringTable.get(907227842)), e.getClassName() + separator + e.getMethodName());
                        flags |= (1 << 2);
                        break;
                    }
                }
            }
            catch (Throwable throwable) {
            }
        }
    }

    public JSONObject collectInfo(boolean alternateKey) {
        String fail = StringTable.get(1395400762);
        String status = StringTable.get(1135919267);
        String result = StringTable.get(2099912900);
        String ret = StringTable.get(130776399);
        JSONObject resultObj = new JSONObject();
        try {
            JSONObject config = DeviceIdManager.getInstance(context).getConfigJson(crypto.convert(StringTable.get(1743786876)));
            if (config == null) {
                resultObj.put(status, fail);
                resultObj.put(result, ret);
                return resultObj;
            }
            flags = 0;
            this.result = new JSONObject();
            try {
                JSONArray installedPackages = config.getJSONArray(crypto.convert(StringTable.get(1052805170)));
                if (installedPackages != null && installedPackages.length() > 0)
                    addInstalledPackage(installedPackages);
            }
            catch (Throwable t) {

            }
            try {
                JSONArray filteredItems = config.getJSONArray(crypto.convert(StringTable.get(423460822)));
                if (filteredItems != null && filteredItems.length() > 0)
                    checkStorageValues(filteredItems, alternateKey);
            }
            catch (Throwable t) {

            }
            try {
                JSONArray suspiciousStrings = config.getJSONArray(crypto.convert(StringTable.get(1387162752)));
                if (suspiciousStrings != null && suspiciousStrings.length() > 0)
                    checkSuspiciousStrings(suspiciousStrings);
            } catch (Throwable t) {

            }
            checkStackTrace();
            checkSystemClassTwo();
            checkSystemClassOne();
            addAppLabel();
            resultObj.put(status, String.valueOf(flags));
            if (this.result != null)
                ret = this.result.toString();
            resultObj.put(result, ret);
            return resultObj;
        }
        catch (Throwable t) {
            Logger.logThrowable(t);
        }

        try {
            resultObj.put(status, fail);
            resultObj.put(result, StringTable.get(189341879));
        }
        catch (Throwable t) {

        }
        return resultObj;
    }

    private void checkSuspiciousStrings(JSONArray items) {
        try {
            for (int i = 0; i < items.length(); ++i) {
                String ret = items.getString(i);
                if (FileUtils.fileExists(ret)) {
                    flags |= (1 << 5);
                    result.put(crypto.convert(StringTable.get(253902277)), ret);
                    return;
                }
            }
        }
        catch (Throwable t) {

        }
    }
}
