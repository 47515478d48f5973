package com.selnera;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.galbenia.vangogh.face.DVTokenClient;
import com.galbenia.vangogh.storage.local.DVJS2Native;
import com.galbenia.vangogh.util.ExceptionUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.TreeMap;

import app.parcel.StringTable;

/**
 * Process-wide entry point that holds the application context, runs SDK start-up off the calling
 * thread and answers token queries.
 */
public class DVTokenManager {

    private static volatile DVTokenManager instance;

    private Context appContext = null;
    private DVJS2Native jsBridge = null;

    public static Context getAppContext(DVTokenManager manager) {
        return manager.appContext;
    }

    /**
     * Static bridge to the private openLockFile; the result may be null, so callers must check it.
     */
    public static RandomAccessFile openLockFileFor(DVTokenManager manager, Context context) {
        return manager.openLockFile(context);
    }

    /**
     * Only the first call creates the instance. Later calls ignore their context argument, so that
     * first caller must pass an Application.
     */
    public static DVTokenManager getInstance(Context context) {
        if (instance == null) {
            synchronized(DVTokenManager.class) {
                if (instance == null) {
                    instance = new DVTokenManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Any Context that is not an Application is rejected with IllegalArgumentException.
     */
    private DVTokenManager(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(StringTable.get(1403108552));
        } else {
            this.appContext = context;
        }
    }

    // Opens the lock file in external storage, falling back to the internal files dir.
    private RandomAccessFile openLockFile(Context context) {
        String mode = StringTable.get(1072253320);
        String fileName = StringTable.get(1399790911);
        RandomAccessFile lockFile = null;

        try {
            // A null external dir returns null at once. Only an exception thrown inside this block
            // reaches the internal-dir fallback.
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir == null) {
                return null;
            }

            File file = new File(externalDir, fileName);
            lockFile = new RandomAccessFile(file, mode);
        } catch (Throwable e) {
            Logger.logError(e);

            try {
                // The fallback resolves the directory from the stored application context, not
                // from the context argument.
                File filesDir = appContext.getApplicationContext().getFilesDir();
                String path = filesDir.getPath();
                File file = new File(path, fileName);
                lockFile = new RandomAccessFile(file, mode);
            } catch (Throwable e1) {
                Logger.logError(e1);
            }
        }

        // Null when both attempts fail.
        return lockFile;
    }

    public boolean init(String token, String backupToken, Map<String, String> params, DVTokenClient.InitResultListener listener) {
        return initSdk(token, backupToken, params, listener);
    }

    /**
     * Returns false and schedules nothing when isExcludedProcess reports false. Otherwise the work
     * is queued and true is returned before it runs, so the outcome reaches the caller only
     * through the listener.
     */
    public boolean initSdk(final String token, final String backupToken, final Map<String, String> params, final DVTokenClient.InitResultListener listener) {
        Logger.logDebug(ConstHolder.cachedValue, StringTable.get(913879511));
        if (!DeviceInfoHelper.getInstance().isExcludedProcess(appContext)) {
            return false;
        } else {
            ExecutorHolder.getInstance().executor.execute(new Runnable() {
                public void run() {
                    String key = StringTable.get(1321236227);
                    String emptyValue = StringTable.get(1998817541);
                    FileLock fileLock = null;
                    RandomAccessFile randomAccessFile = null;
                    FileChannel fileChannel = null;
                    try {
                        // lock() blocks this executor thread until no other holder of the same
                        // file has it. If the file, channel or lock cannot be had, the work below
                        // still runs without the lock.
                        randomAccessFile = openLockFile(appContext);
                        if (randomAccessFile != null) {
                            fileChannel = randomAccessFile.getChannel();
                            if (fileChannel != null) {
                                fileLock = fileChannel.lock();
                            }
                        }
                    }
                    catch (Throwable e) {
                        Logger.logError(e);
                    }
                    try {
                        // These fields are set before the native library loads, so they stay set
                        // even when loading or any later step throws.
                        StartAction.getInstance().running = true;
                        StartAction.getInstance().setToken(token);
                        StartAction.getInstance().setBackupToken(backupToken);
                        StartAction.getInstance().resultListener = listener;
                        StartAction.getInstance().resultListenerWithException = null;
                        ExecutorHolder.getInstance().reportExecutor.execute(new Runnable() {
                            public void run() {
                                ExceptionUtil.reportException(appContext);
                            }
                        });
                        // A load failure goes to the catch below and reports code 11 to the
                        // listener.
                        System.loadLibrary(StringTable.get(633421247));
                        String paramValue = emptyValue;
                        if (params != null) {
                            paramValue = params.get(StringTable.get(982708859));
                            if (paramValue == null) {
                                paramValue = emptyValue;
                            }
                        }

                        String paramsHash = emptyValue;
                        if (params != null) {
                            // Sorting by key makes the hash independent of the map's iteration
                            // order, so equal params give equal hashes. A null key makes TreeMap
                            // throw, which ends in code 11.
                            TreeMap sortedParams = new TreeMap(params);
                            String hash = Codec.encode(sortedParams).toString();
                            hash = DigestUtil.hashStringHex(hash);
                            if (hash != null) {
                                paramsHash = hash;
                            }
                        }

                        String storedHash = emptyValue;
                        String stored = PreferenceStore.getString2(appContext, key);
                        if (stored != null) {
                            storedHash = stored;
                        }

                        // A missing stored value and a missing or null hash both fall back to
                        // emptyValue, so those cases compare as equal.
                        boolean unchanged = storedHash.equals(paramsHash);
                        // A new hash is written only when it differs. An empty hash clears any
                        // stored one instead.
                        if (StringUtils.isNotEmpty(paramsHash)) {
                            if (!unchanged) {
                                PreferenceStore.putString(appContext, key, paramsHash);
                            }
                        } else if (PreferenceStore.contains2(appContext, key)) {
                            PreferenceStore.remove(appContext, key);
                        }

                        // The reporter start is skipped, and code 0 is sent, only when all four
                        // checks pass. Any other case restarts the reporter with the current
                        // params.
                        if (StartAction.getInstance().initialized) {
                            if (!DeviceReporter.getInstance(appContext).shouldUpload()) {
                                if (!UploadScheduler.getInstance(appContext).isNearlyExhausted()) {
                                    if (unchanged) {
                                        StartAction.getInstance().notifyResult(appContext, 0, null, paramValue);
                                        return;
                                    }
                                }
                            }
                        }

                        DeviceReporter.getInstance(appContext).start(params, paramValue);
                    } catch (Throwable e) {
                        Logger.logError(e);
                        ExceptionUtil.saveException(StringTable.get(1182876803), e, appContext);
                        if (listener != null) {
                            listener.onResult(emptyValue, 11);
                        }
                    } finally {
                        // Released in reverse order of acquisition. An exception here is only
                        // logged, so it never reaches the listener.
                        try {
                            if (fileLock != null) {
                                fileLock.release();
                            }

                            if (fileChannel != null) {
                                fileChannel.close();
                            }

                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                        } catch (Throwable e) {
                            Logger.logError(e);
                        }

                    }

                }
            });
            return true;
        }
    }


    /**
     * Always answers on a new thread. When the listener is non-null, every path, including an
     * exception, calls it exactly once.
     */
    public void fetchToken(final DVTokenClient.GetDVTokenListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String fallbackToken = StringTable.get(952100937);

                try {
                    if (!DeviceInfoHelper.getInstance().isExcludedProcess(appContext)) {
                        if (listener != null) {
                            listener.onResult(fallbackToken);
                        }
                        return;
                    }

                    boolean running = StartAction.getInstance().running;
                    if (running) {
                        // An empty value from the scheduler falls back to the encoded payload.
                        String token = UploadScheduler.getInstance(appContext).getCurrentUrl();
                        if (StringUtils.isEmpty(token)) {
                            token = DeviceInfoCollector.getEncodedPayload(appContext);
                        }

                        if (listener != null) {
                            listener.onResult(token);
                        }
                        return;
                    }

                    if (listener != null) {
                        listener.onResult(fallbackToken);
                    }
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onResult(fallbackToken);
                    }
                }

            }
        }).start();
    }


    /**
     * Does nothing when isExcludedProcess reports false.
     */
    public void cacheIp(String domain) {
        if (!DeviceInfoHelper.getInstance().isExcludedProcess(appContext)) {
        } else {
            EndpointPool.getInstance(appContext).setDomain(domain);
        }
    }

    /**
     * One bridge is created per manager and then reused for every later WebView. Any failure,
     * including the library load, returns false.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public boolean bindWebView(WebView webView) {
        if (webView == null) {
            return false;
        } else {
            try {
                System.loadLibrary(StringTable.get(154630533));
                if (jsBridge == null) {
                    jsBridge = new DVJS2Native(appContext, webView);
                }

                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(jsBridge, StringTable.get(1365057830));
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /**
     * Synchronous variant of fetchToken. Unlike fetchToken, an empty scheduler value returns the
     * default string rather than the encoded payload. Exceptions are saved and also return the
     * default.
     */
    public String getToken() {
        String fallbackToken = StringTable.get(41303179);
        try {
            if(!DeviceInfoHelper.getInstance().isExcludedProcess(appContext) || !StartAction.getInstance().running) {
                return fallbackToken;
            }

            String token = UploadScheduler.getInstance(appContext).getCurrentUrl();
            if(!StringUtils.isEmpty(token))
                return token;

        } catch(Throwable t) {
            ExceptionUtil.saveException(StringTable.get(746032275), t, appContext);
        }

        return fallbackToken;
    }
}
