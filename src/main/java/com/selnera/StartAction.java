/*
 * Process-wide singleton holding the token state, a fetched configuration string, and the
 * listeners that receive the init result. Tokens are written once through setToken and
 * setBackupToken and then kept. loadToken and isBlocked both go through refreshToken. refreshToken
 * schedules at most one background fetch per process via the fetching flag, and until that fetch
 * marks itself ready it answers from preferences. The configuration string is a list of key/value
 * entries that lookupEntry searches. notifyResult reports the init code on a new thread after
 * asking UploadScheduler for the next item.
 */
package com.selnera;

import android.content.Context;

import com.galbenia.vangogh.bridge.config;
import com.galbenia.vangogh.face.DVTokenClient;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.parcel.StringTable;

public class StartAction {
    public boolean flagged;
    public String emptyValue = StringTable.decode(1856330466);
    public byte[] configBytes = null;
    public byte[] configBytesAlt = null;
    public long lastFetchTime = 0;
    public long lastCheckTime = 0;
    public long startTime = 0;
    public boolean initialized = false;
    public boolean running = false;
    private AtomicBoolean fetching = new AtomicBoolean(false);
    private boolean enabled = false;
    private String token = this.emptyValue;
    private String backupToken = this.emptyValue;
    private String cachedValue = null;
    /**
     * Volatile, so the executor thread's markReady(true) is visible to refreshToken callers on
     * other threads. Nothing resets it, so once set, refreshToken keeps returning cachedValue.
     */
    private volatile boolean ready = false;
    public DVTokenClient.InitResultListener resultListener = null;
    public DVTokenClient.InitResultWithExceptionListener resultListenerWithException = null;
    public CyclicBarrier barrier = new CyclicBarrier(2);
    public String defaultToken = this.emptyValue;
    /** The config request's times per host, in ms, as JSON (RequestSender). */
    public String requestTimings;
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static StartAction instance = new StartAction();

    public static StartAction getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        return this.token;
    }

    public synchronized String getBackupToken() {
        return this.backupToken;
    }

    /**
     * Returns the value stored under one decoded key in the refreshed configuration. It returns
     * null when enabled is false, the context is null, the token is empty, no configuration is
     * available, or an exception occurs.
     */
    public String loadToken(Context context) {
        if (!this.enabled) {
            return null;
        }
        if (context == null) {
            return null;
        }
        try {
            if (StringUtils.isEmpty(this.token)) {
                return null;
            }
            String refreshConfig = refreshToken(context);
            if (StringUtils.isEmpty(refreshConfig)) {
                return null;
            }
            return lookupEntry(refreshConfig, StringTable.decode(287879223));
        } catch (Throwable th) {
            Logger.logError(th);
            return null;
        }
    }

    /**
     * Never returns null: a null preference yields one decoded default, and a read failure yields
     * another.
     */
    public synchronized String getPersistedToken(Context context) {
        String string;
        try {
            string = PreferenceStore.getString2(context, StringTable.decode(1483472530));
        } catch (Throwable th) {
            Logger.logError(th);
            string = StringTable.decode(1047706560);
        }
        if (string == null) {
            return StringTable.decode(430475166);
        }
        return string;
    }

    /**
     * Defaults to blocked. A missing precondition, an absent configuration, a missing entry or an
     * exception all give true. Only an entry that parses to the integer 0 returns false. A
     * non-numeric entry throws NumberFormatException, which is caught and also counts as blocked.
     */
    public boolean isBlocked(Context context) {
        if (!this.enabled) {
            return true;
        }
        if (context == null) {
            return true;
        }
        try {
            if (StringUtils.isEmpty(this.token)) {
                return true;
            }
            String refreshConfig = refreshToken(context);
            if (!StringUtils.isEmpty(refreshConfig)) {
                String lookupEntry = lookupEntry(refreshConfig, StringTable.decode(933474971));
                if (StringUtils.isEmpty(lookupEntry)) {
                    return true;
                }
                return Integer.parseInt(lookupEntry) != 0;
            }
            return true;
        } catch (Throwable th) {
            Logger.logError(th);
            return true;
        }
    }

    /**
     * Write-once: a non-empty value is stored only while backupToken is still empty, so later
     * calls cannot overwrite it. An empty or null argument is ignored.
     */
    public synchronized void setBackupToken(String str) {
        try {
            if (!StringUtils.isEmpty(str) && !StringUtils.isNotEmpty(this.backupToken)) {
                this.backupToken = str;
            }
        } catch (Throwable th) {
            Logger.logError(th);
        }
    }

    /**
     * Splits the configuration into entries with one decoded separator, then splits each entry
     * into key and value with another. Only entries with exactly two parts count, and both parts
     * are trimmed. The first entry whose key equals str2 wins. Empty inputs, no match, or an
     * exception give null.
     */
    private String lookupEntry(String str, String str2) {
        if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(str2)) {
            try {
                String[] split = str.split(StringTable.decode(1156773549));
                for (String str3 : split) {
                    String[] split2 = str3.split(StringTable.decode(1729598971));
                    if (split2.length == 2 && split2[0].trim().equals(str2)) {
                        return split2[1].trim();
                    }
                }
                return null;
            } catch (Throwable th) {
                Logger.logError(th);
                return null;
            }
        }
        return null;
    }

    public void notifyResult(final Context context, final int i, final Throwable th, final String str) {
        // Records success, meaning code 0, before the background thread notifies anyone.
        this.initialized = i == 0;
        // Listeners are captured now, so replacing them after this call does not change who hears
        // this result.
        final DVTokenClient.InitResultListener initResultListener = this.resultListener;
        final DVTokenClient.InitResultWithExceptionListener initResultWithExceptionListener = this.resultListenerWithException;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jSONObject;
                try {
                    // If fetchNext throws, the thread returns without calling either listener.
                    jSONObject = UploadScheduler.getInstance(context).fetchNext(str);
                } catch (Throwable th2) {
                    Logger.logError(th2);
                    return;
                }
                String str2 = StringTable.decode(2062462508);
                try {
                    if (jSONObject != null) {
                        String optString = jSONObject.optString(StringTable.decode(631781880), str2);
                        boolean optBoolean = jSONObject.optBoolean(StringTable.decode(336687498), false);
                        if (StringUtils.isEmpty(optString)) {
                            optString = str2;
                        }
                        int i2 = i;
                        // A success code becomes 25 when the fetched object's boolean flag is
                        // true; non-zero codes pass through unchanged. Only one listener is
                        // called, and InitResultListener takes precedence when both are set.
                        if (i2 == 0 && optBoolean) {
                            i2 = 25;
                        }
                        if (initResultListener != null) {
                            initResultListener.onResult(optString, i2);
                            return;
                        }
                        if (initResultWithExceptionListener != null) {
                            initResultWithExceptionListener.onResult(optString, i2, th);
                            return;
                        }
                        return;
                    }
                    // With no object fetched, the listeners receive the decoded default string and
                    // the original code, without the 25 substitution.
                    Logger.log(StringTable.decode(1301772960));
                    if (initResultListener != null) {
                        initResultListener.onResult(str2, i);
                        return;
                    }
                    if (initResultWithExceptionListener != null) {
                        initResultWithExceptionListener.onResult(str2, i, th);
                    }
                } catch (Throwable th4) {
                    Logger.logError(th4);
                }
            }
        });
        thread.start();
    }

    /**
     * A non-empty value is persisted. An empty or null value instead removes a stored entry when
     * the contains check finds one.
     */
    public synchronized void saveToken(Context context, String str) {
        if (context == null) {
            return;
        }
        try {
            if (StringUtils.isNotEmpty(str)) {
                PreferenceStore.putString(context, StringTable.decode(1834377728), str);
            } else if (PreferenceStore.contains2(context, StringTable.decode(2006804247))) {
                PreferenceStore.remove(context, StringTable.decode(1145490536));
            }
        } catch (Throwable th) {
            Logger.logError(th);
        }
    }

    /**
     * Follows the same write-once rule as setBackupToken: the first non-empty value sticks.
     */
    public synchronized void setToken(String str) {
        try {
            if (!StringUtils.isEmpty(str) && !StringUtils.isNotEmpty(this.token)) {
                this.token = str;
            }
        } catch (Throwable th) {
            Logger.logError(th);
        }
    }

    private StartAction() {
        // startTime is set 100000 ms (100 s) before the moment of construction.
        long currentTimeMillis = System.currentTimeMillis() - 100000;
        this.startTime = currentTimeMillis;
        this.initialized = false;
        this.running = false;
    }

    /**
     * Returns the freshly fetched cachedValue once ready is set, and otherwise the value currently
     * in preferences. Only the first call ever schedules the background job, because fetching is
     * never set back to false. The preference read in the return path runs on the caller's thread.
     */
    private String refreshToken(final Context context) {
        if (context == null) {
            return null;
        }
        try {
        if (this.fetching.compareAndSet(false, true)) {
            ExecutorHolder.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    String timeKey = StringTable.decode(1707579375);
                    long currentTimeMillis;
                    long lastTime;
                    try {
                        currentTimeMillis = System.currentTimeMillis();
                        lastTime = PreferenceStore.getLong2(context, timeKey);
                    } catch (Throwable th) {
                        Logger.logError(th);
                        return;
                    }
                    String valueKey = StringTable.decode(1298008583);
                    // A stored time later than now gives a negative difference, which also counts
                    // as fresh. For example, a lastTime 10000 ms ahead gives -10000, which is at
                    // most 86400000, so the cached value is reused.
                    try {
                        // the stored value is reused for a day before it is fetched again
                        if (lastTime >= 0 && currentTimeMillis - lastTime <= 86400000) {
                            StartAction.cacheValue(StartAction.this, PreferenceStore.getString2(context, valueKey));
                        } else {
                            // The fetch time is stored before the remote call, so in a later
                            // process a failed call still waits a full day before the next
                            // attempt.
                            PreferenceStore.putLong(context, timeKey, currentTimeMillis);
                            String testVangogh = config.testVangogh(StartAction.tokenOf(StartAction.this));
                            StartAction.cacheValue(StartAction.this, testVangogh);
                            if (StringUtils.isNotEmpty(testVangogh)) {
                                PreferenceStore.putString(context, valueKey, testVangogh);
                            } else {
                                // An empty fetch result clears the stored value, so a later cached
                                // read does not return an older configuration.
                                PreferenceStore.remove(context, valueKey);
                            }
                        }
                        // Runs only if no exception escaped earlier, so a failed fetch leaves
                        // refreshToken answering from preferences.
                        StartAction.markReady(StartAction.this, true);
                    } catch (Throwable th) {
                        Logger.logError(th);
                    }
                }
            });
        }
        return this.ready ? this.cachedValue : PreferenceStore.getString2(context, StringTable.decode(2071294511));
        } catch (Throwable th3) {
            Logger.logError(th3);
            return null;
        }
    }

    /**
     * These static helpers let the anonymous runnable write and read private fields of the
     * enclosing instance; each returns the value it handled.
     */
    public static String cacheValue(StartAction startAction, String str) {
        startAction.cachedValue = str;
        return str;
    }

    public static boolean markReady(StartAction startAction, boolean z) {
        startAction.ready = z;
        return z;
    }

    public static String tokenOf(StartAction startAction) {
        return startAction.token;
    }
}
