package com.galbenia.vangogh.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.selnera.IdentifierService;

import java.io.File;

import org.json.JSONArray;

/**
 * The bound service that EnvironmentProbe asks, from the service's own process, whether any listed
 * path exists (bit 1) or any listed package is installed (bit 2). Either list may be null.
 */
public class RDService extends Service {
    private final IBinder binder = new IdentifierService.IdentifierServiceStub() {
        @Override
        public int queryCode(String pathsJson, String packagesJson) {
            int code = 0;
            try {
                JSONArray paths = pathsJson == null ? new JSONArray() : new JSONArray(pathsJson);
                for (int i = 0; i < paths.length() && code == 0; i++) {
                    if (new File(paths.getString(i)).exists()) code = 1;
                }
                JSONArray packages = packagesJson == null ? new JSONArray() : new JSONArray(packagesJson);
                PackageManager pm = getPackageManager();
                for (int i = 0; i < packages.length() && (code & 2) == 0; i++) {
                    try {
                        pm.getPackageInfo(packages.getString(i), 0);
                        code |= 2;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
            return code;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
