package com.selnera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.service.RDService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

/**
 * Gathers environment checks into a bit set plus a JSON object of details. One instance is kept,
 * bound to the first context passed.
 */
public class EnvironmentProbe {

    private Context context = null;
    /**
     * Bits: 1 checkSuFiles, 2 checkPathList, 4 checkSystemProperty, 8 checkExecutableInPath, 0x10
     * and 0x20 from queryRiskService.
     */
    private long flags = 0;
    private JSONObject info = null;

    private static EnvironmentProbe instance = null;

    public static EnvironmentProbe getInstance(Context context) {
        if (instance == null) {
            synchronized (EnvironmentProbe.class) {
                if (instance == null) {
                    instance = new EnvironmentProbe(context);
                }
            }
        }
        return instance;
    }

    private EnvironmentProbe(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringTable.get(1131200502));
        }
        this.context = context;
        flags = 0;
        info = new JSONObject();
    }

    private void checkSuFiles() {
        try {
            File file = new File(crypto.convert(StringTable.get(1568026052)));
            if (file.exists()) {
                flags = flags | 1L;
                info.put(crypto.convert(StringTable.get(1339737605)), crypto.convert(StringTable.get(1568026052)));
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Stops at the first existing path, so info records only that one.
     */
    private void checkPathList(JSONArray list) {
        try {
            for (int i = 0; i < list.length(); ++i) {
                String path = list.getString(i);
                File file = new File(path);
                if (file.exists()) {
                    flags = flags | 2L;
                    info.put(crypto.convert(StringTable.get(865602190)), path);
                    break;
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Blocks the calling thread for up to about 10.1 s (101 polls of 100 ms). Connection callbacks
     * arrive on the main thread, so the service is seen only when this runs on another thread. The
     * one-element array lets the callback hand back the binder.
     */
    private void queryRiskService(JSONArray pathList, JSONArray packageList) {
        try {
            final IdentifierService[] service = {null};

            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    try {
                        service[0] = IdentifierService.IdentifierServiceStub.asInterface(iBinder);
                    } catch (Throwable t) {
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            };

            Intent intent = new Intent(context, RDService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

            // Wait up to about ten seconds for the service to connect
            for (int i = 0; i < 101; ++i) {
                Thread.sleep(100);
                if (service[0] != null) {
                    String paths = null, packages = null;
                    if (pathList != null && pathList.length() > 0) {
                        paths = pathList.toString();
                    }
                    if (packageList != null && packageList.length() > 0) {
                        packages = packageList.toString();
                    }
                    // Null is passed for either list that is missing or empty.
                    int code = service[0].queryCode(paths, packages);
                    if ((code & 1) != 0) {
                        flags = flags | 0x10L;
                    }
                    if ((code & 2) != 0) {
                        flags = flags | 0x20L;
                    }
                    break;
                }
            }
            context.unbindService(connection);
        } catch (Throwable t) {
        }
    }

    private void checkSystemProperty() {
        try {
            String res = SystemUtil.execCommand(crypto.convert(StringTable.get(885135459)));
            // Any non-empty output sets bit 4, and the trimmed output is recorded.
            if (StringUtils.isNotEmpty(res)) {
                flags |= 4L;
                info.put(crypto.convert(StringTable.get(2058447018)), res.trim());
            }
        } catch (Throwable t) {
        }
    }

    private void checkExecutableInPath() {
        try {
            String paths = System.getenv(StringTable.get(302689606));
            if (!StringUtils.isEmpty(paths)) {
                List<String> list = Arrays.asList(paths.split(StringTable.get(1435117041)));
                // The first PATH entry holding a file that both exists and is executable wins.
                for (int i = 0; i < list.size(); ++i) {
                    File file = new File(list.get(i), StringTable.get(1475821331));
                    if (file.exists() && file.canExecute()) {
                        flags |= 8L;
                        info.put(crypto.convert(StringTable.get(1837467166)), file.getAbsolutePath());
                        break;
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Records a detail only and sets no flag bit. Both substrings get the same replacement.
     */
    private void checkPropertyValue() {
        try {
            String value = SystemUtil.readFileToString(crypto.convert(StringTable.get(88928418)));
            if (StringUtils.isNotEmpty(value)) {
                String tmp = value.replace(StringTable.get(624648052), StringTable.get(360577545));
                value = tmp.replace(StringTable.get(14002174), StringTable.get(360577545));
                info.put(crypto.convert(StringTable.get(1256101071)), value);
            }
        } catch (Throwable t) {
        }
    }

    private void checkEmulatorProperty() {
        try {
            // This local shadows the field, hence this.info below. The second file is read only
            // when the first is empty. Markers are tested in order and only the first match is
            // recorded, with no flag bit.
            String info = null;

            info = SystemUtil.readFileToString(crypto.convert(StringTable.get(536460568)));

            if (StringUtils.isEmpty(info)) {
                info = SystemUtil.readFileToString(crypto.convert(StringTable.get(561870606)));
            }
            if (StringUtils.isNotEmpty(info)) {
                if (info.contains(crypto.convert(StringTable.get(1888724687)))) {
                    this.info.put(crypto.convert(StringTable.get(1588092660)), crypto.convert(StringTable.get(1888724687)));
                } else if (info.contains(crypto.convert(StringTable.get(551189776)))) {
                    this.info.put(crypto.convert(StringTable.get(1588092660)), crypto.convert(StringTable.get(551189776)));
                } else if (info.contains(crypto.convert(StringTable.get(318790837)))) {
                    this.info.put(crypto.convert(StringTable.get(1588092660)), crypto.convert(StringTable.get(318790837)));
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Resets flags and info on each call, so results never accumulate. A missing config returns a
     * fixed pair without running any check.
     */
    public JSONObject collect(boolean turnOfRisk) {
        JSONObject probe = new JSONObject();
        try {
            JSONObject config = DeviceIdManager.getInstance(context).getConfigJson(crypto.convert(StringTable.get(617374872)));
            if (config == null) {
                probe.put(StringTable.get(131182359), StringTable.get(419775470));
                probe.put(StringTable.get(1567602482), StringTable.get(1761902024));
                return probe;
            }
            flags = 0;
            info = new JSONObject();

            checkSuFiles();


            JSONArray pathList = null;
            JSONArray packageList = null;

            try {
                // getJSONArray throws when the key is missing or not an array, leaving pathList
                // null.
                pathList = config.getJSONArray(crypto.convert(StringTable.get(355224451)));
                if (pathList != null && pathList.length() > 0) {
                    checkPathList(pathList);
                }
            } catch (Throwable t) {
            }

            checkSystemProperty();

            checkExecutableInPath();

            checkPropertyValue();

            checkEmulatorProperty();

            try {
                packageList = config.getJSONArray(crypto.convert(StringTable.get(2007144560)));
            } catch (Throwable t) {
            }

            // The service is queried only when the switch is on, turnOfRisk is false and at least
            // one list has entries.
            if (DeviceIdManager.getInstance(context).isSwitchOn(StringTable.get(625436898)) && turnOfRisk == false) {
                if ((pathList != null && pathList.length() > 0) || (packageList != null && packageList.length() > 0)) {
                    queryRiskService(pathList, packageList);
                }
            }

            probe.put(StringTable.get(131182359), String.valueOf(flags));
            probe.put(StringTable.get(1567602482), info != null ? info.toString() : StringTable.get(1761902024));

        } catch (Throwable t) {
            Logger.log(t);
            try {
                // Failure replaces both values with fixed ones. The detail value here differs from
                // the missing-config case.
                probe.put(StringTable.get(131182359), StringTable.get(419775470));
                probe.put(StringTable.get(1567602482), StringTable.get(937498249));
            } catch (Throwable tt) {
            }
        }
        return probe;
    }

    /**
     * Copies only names that getPackageInfo resolves. Packages hidden by package-visibility rules
     * count as absent. A missing or empty source list leaves toKey unset, and if none are
     * installed an empty array is written.
     */
    private void copyInstalledPackages(JSONObject from, String fromKey, JSONObject to, String toKey) {
        try {
            JSONArray list = from.getJSONArray(fromKey);
            PackageManager pm = context.getPackageManager();
            if (list.length() > 0) {
                JSONArray out = new JSONArray();
                for (int i = 0; i < list.length(); ++i) {
                    String packageName = list.getString(i);
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = pm.getPackageInfo(packageName, 0);
                    } catch (Throwable t) {
                    }
                    if (packageInfo != null) {
                        out.put(packageName);
                    }
                }
                to.put(toKey, out);
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Each field below is written in its own try, so one failure keeps the rest. A missing config
     * returns a fixed string.
     */
    public String toJsonString() {
        try {
            JSONObject config = DeviceIdManager.getInstance(context).getConfigJson(crypto.convert(StringTable.get(913438847)));
            if (config == null) {
                return StringTable.get(1824228237);
            }
            JSONObject out = new JSONObject();

            copyInstalledPackages(config, crypto.convert(StringTable.get(1558299441)), out, crypto.convert(StringTable.get(130137904)));

            copyInstalledPackages(config, crypto.convert(StringTable.get(1481434450)), out, crypto.convert(StringTable.get(91829317)));

            copyInstalledPackages(config, crypto.convert(StringTable.get(804651023)), out, crypto.convert(StringTable.get(562785393)));

            try {
                String tags = Build.TAGS;
                out.put(StringTable.get(26196506), tags);
            } catch (Throwable t) {
                Logger.log(t);
            }

            try {
                String name = SystemUtil.getSystemProperty(crypto.convert(StringTable.get(1673855297)));
                // An empty property is replaced by a fixed fallback.
                if (StringUtils.isEmpty(name)) {
                    name = StringTable.get(106820432);
                }
                out.put(StringTable.get(188812841), name);
            } catch (Throwable t) {
                Logger.log(t);
            }

            return out.toString();
        } catch (Throwable t) {
            Logger.log(t);
            return StringTable.get(2053377986);
        }

    }

}
