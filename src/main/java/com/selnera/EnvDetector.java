package com.selnera;

import android.content.Context;
import android.net.LocalServerSocket;
import android.text.TextUtils;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.bridge.storage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

/**
 * Holds a bit mask of environment checks as a long; the bits set in this class are 0, 1, 3 and 4,
 * and scan() returns the mask as a decimal string.
 */
public class EnvDetector {
    private static volatile EnvDetector instance = null;
    private LocalServerSocket serverSocket = null;
    private long riskFlags = 0;
    private Context context = null;

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static EnvDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (EnvDetector.class) {
                if (instance == null) {
                    instance = new EnvDetector(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null context is rejected here so that the checks never have to null-check it.
     */
    private EnvDetector(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringTable.decode(1971474196));
        }
        this.context = context;
        riskFlags = 0;
    }

    /**
     * Once a socket binds, it stays open for the life of this instance and later calls return at
     * once, so the name stays taken.
     */
    private void openLocalSocket() {
        if (serverSocket != null) return;
        try {
            String pkg = DeviceInfoHelper.getInstance().getPackageName(context);
            if (pkg == null)
                pkg = StringTable.decode(1896219856);
            String name = DeviceInfoHelper.getInstance().getProcessName(context);
            if (name == null)
                name = StringTable.decode(1896219856);
            // The name joins the token, package and process name, so a bind only collides with
            // another holder of exactly these three values.
            String socketName = StartAction.getInstance().getToken() + pkg + name;
            serverSocket = new LocalServerSocket(socketName);
        } catch (IOException ioe) {
            // A bind failure with the expected message sets bit 3
            String err = ioe.getMessage();
            // Any other message, or a non-IO failure, leaves the mask unchanged.
            if (StringUtils.isNotEmpty(err)) {
                if (err.equals(StringTable.decode(1463375939))) {
                    riskFlags |= 1L << 3;
                }
            }
        } catch (Throwable throwable) {
            Logger.log(throwable);
        }
    }

    /**
     * Sets bit 0 when any configured entry occurs in the files directory path, ignoring case; the
     * first match ends the search.
     */
    private void checkFilesDirPath(JSONArray localListJson) {
        try {
            String filesDir = context.getFilesDir().getPath();
            for (int i = 0; i < localListJson.length(); i++) {
                String item = localListJson.getString(i);
                if (filesDir.toLowerCase().contains(item.toLowerCase())) {
                    riskFlags |= 1L << 0;
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The flag picks which of two storage keys is read; an empty stored value skips the check with
     * no bit set.
     */
    private void checkStorageValues(JSONArray keysArr, boolean readTrueFalse) {
        String storeKey = readTrueFalse ? crypto.convert(StringTable.decode(261866976)) : crypto.convert(StringTable.decode(756972564));
        String storeValue = storage.globalGet(storeKey, 0);
        if (StringUtils.isEmpty(storeValue)) return;
        try {
            for (int i = 0; i < keysArr.length(); i++) {
                String item = keysArr.getString(i);
                // Only the list entry is lowercased; the stored value is compared as stored.
                if (storeValue.contains(item.toLowerCase())) {
                    riskFlags |= 1L << 1;
                    break;
                }
            }
        } catch (Throwable ex) {
            Logger.log(ex);
        }
    }

    /**
     * Returns a fixed string, not a mask, when no config is found. Otherwise the mask is cleared
     * first so that each scan reports only its own findings.
     */
    public String scan(boolean isNew) {
        JSONObject envCfg = DeviceIdManager.getInstance(context).getConfigJson(crypto.convert(StringTable.decode(1934444345)));
        if (envCfg == null)
            return StringTable.decode(1228379465);
        riskFlags = 0;
        try {
            // A missing array throws and skips both list checks; the socket and port checks below
            // still run.
            JSONArray localListJson = envCfg.getJSONArray(crypto.convert(StringTable.decode(485860138)));
            if (localListJson != null && localListJson.length() > 0) {
                checkFilesDirPath(localListJson);
                checkStorageValues(localListJson, isNew);
            }
        } catch (Throwable ignored) {
        }
        // Runs on every scan, but only attempts a bind while no socket is held.
        openLocalSocket();
        checkProcPortMap();
        return String.valueOf(riskFlags);
    }

    /**
     * Every failure, including a missing map key, which throws while unboxing, is swallowed and
     * leaves bit 4 unchanged.
     */
    private void checkProcPortMap() {
        try {
            Map<String, Integer> verMap = SystemUtil.readNumberParts();
            if (verMap != null) {
                int major = verMap.get(StringTable.decode(856011180));
                int dvgKey2 = verMap.get(StringTable.decode(2005761741));
                // The second version part is lowered by 10000 before formatting; for example,
                // 10123 is formatted as 123.
                String searchFlag = String.format(Locale.getDefault(), StringTable.decode(1291354981), major, dvgKey2 - 10000);
                if (!TextUtils.isEmpty(searchFlag)) {
                    String result = SystemUtil.execCommand(StringTable.decode(11531723));
                    if (!TextUtils.isEmpty(result)) {
                        String[] list = result.split(StringTable.decode(315814460));
                        if (list.length > 0) {
                            int magiskCnt = 0;
                            for (int i = 0; i < list.length; i++) {
                                if (list[i].contains(searchFlag)) {
                                    // A separator at index 0, or no separator, counts as absent,
                                    // so the whole line is used.
                                    int pos = list[i].lastIndexOf(StringTable.decode(1758945404));
                                    String version = String.format(Locale.getDefault(),
                                            StringTable.decode(1481897722),
                                            major,
                                            list[i].substring(pos > 0 ? pos + 1 : 0, list[i].length()));
                                    File magiskFile = new File(version);
                                    if (magiskFile.exists()) magiskCnt++;
                                }
                            }

                            // A single existing path is not enough; bit 4 needs at least two.
                            if (magiskCnt > 1) {
                                riskFlags |= 1L << 4;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * get fd link path
     * @return JSON array of the file path and its descriptor's link target, or a fallback string on error
     */
    public String getFdLinkInfo() {
        try {
            String fileName = context.getApplicationInfo().dataDir + File.separator + StringTable.decode(712629282);
            // Opening the stream creates or truncates the file. It stays open until the link is
            // read, so the descriptor number still refers to it.
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                FileDescriptor fd = fos.getFD();
                // Reads the descriptor's integer number through a non-public field by reflection;
                // if the field is not found, the fallback string is returned.
                Field field = fd.getClass().getDeclaredField(StringTable.decode(2009597581));
                field.setAccessible(true);
                int fdNumber = (int) field.get(fd);

                // The path is built from the descriptor number, and the link target shows where
                // the kernel resolves the open file.
                Path symbolicLinkPath = Paths.get(String.format(StringTable.decode(1344646722), fdNumber));
                Path symbolicLink = Files.readSymbolicLink(symbolicLinkPath);
                String symlinkTarget = symbolicLink.toString();

                JSONArray resultArr = new JSONArray();
                resultArr.put(fileName);
                resultArr.put(symlinkTarget);
                return resultArr.toString();
            }
        } catch (Throwable throwable) {
            Logger.log(throwable);
            return StringTable.decode(12375289);
        }
    }

    /**
     * check whether a file under dataDir can be read
     * @return "1" if readable, "0" if not, or a fallback string on error
     */
    public String checkDataDirReadable() {
        try {
            String dataDir = context.getApplicationInfo().dataDir;
            File storageFile = new File(dataDir + File.separator + StringTable.decode(1771109965));
            if (storageFile.canRead()) {
                return String.valueOf(1);
            } else {
                return String.valueOf(0);
            }
        } catch (Throwable throwable) {
            Logger.log(throwable);
            return StringTable.decode(1761571315);
        }
    }
}
