/*
 * Gathers device and app facts into a JSON string, and starts two token clients, FaceSecDevice and
 * DVTokenClient, reporting progress through listeners. Each token request stores its listener in a
 * field first, then starts the client, and later callbacks read that field, so the remove methods
 * silence any later report. Every report carries the milliseconds since the request began,
 * truncated to int. JSON keys come from table strings, turned into text by fromAscii.
 */
package aai.security;

import format.ElapsedKeyFormatter;

import ai.advance.event.DeviceUtil;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import device.DeviceInfo;

import app.parcel.StringTable;

import com.galbenia.vangogh.face.DVTokenClient;

import face.security.device.api.FaceSecDevice;
import face.security.device.api.FaceSecInitListener;
import face.security.device.api.FaceSecToken;

import util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定接入公司的SDK token
 */

public class AAIDVID {
    /**
     * Read by handleFaceSecInit and notifyFGTokenResult; null means no further FaceSec reports are
     * delivered.
     */
    private AliFGTokenListener mFGTokenListener;
    private DVTokenListener mDVTokenListener;
    /**
     * Kept as a field so the callback object outlives the getAliFGToken call that created it.
     */
    private FaceSecInitListener mFaceSecInitListener;
    /**
     * Reads mDVTokenListener at callback time, so a DV result arriving after removeDVTokenListener
     * is dropped.
     */
    private DVTokenClient.InitResultListener mDVInitResultListener;

    /**
     * Builds the device JSON by calling JsonUtil.put for each fact, with keys decoded through
     * fromAscii. If any step throws, including a key that fromAscii cannot parse, the outer catch
     * stops filling and the fields added so far are still returned.
     */
    public static String buildDeviceInfo(Context context, String appName) {
        JSONObject jsonObject = new JSONObject();

        try {
            JsonUtil.put(jsonObject,   fromAscii((StringTable.get(233701778))), Build.MANUFACTURER);
            JsonUtil.put(jsonObject,    fromAscii((StringTable.get(977689848))), DeviceInfo.getOsVersion());
            JsonUtil.put(jsonObject,         fromAscii((StringTable.get(1966983390))),Build.HARDWARE);
            JsonUtil.put(jsonObject,           fromAscii((StringTable.get(682891017))),Build.BRAND);
            JsonUtil.put(jsonObject,         fromAscii((StringTable.get(1713571627))),Build.CPU_ABI);
            JsonUtil.put(jsonObject,         fromAscii((StringTable.get(586418625))),Build.CPU_ABI2);
            JsonUtil.put(jsonObject,         fromAscii((StringTable.get(1959049804))),Build.MODEL);
            // getScreenSize is called twice here, once for the width and once for the height.
            JsonUtil.put(jsonObject,         fromAscii((StringTable.get(466832051))),getScreenSize(context).first);
            JsonUtil.put(jsonObject,        fromAscii((StringTable.get(1104942762))),getScreenSize(context).second);
            JsonUtil.put(jsonObject,fromAscii((StringTable.get(1745910808))), Environment.getDataDirectory().getTotalSpace());
            JsonUtil.put(jsonObject,    fromAscii((StringTable.get(725938137))),getBootTime());
            JsonUtil.put(jsonObject,        fromAscii((StringTable.get(2074624595))),SystemClock.uptimeMillis());
            JsonUtil.put(jsonObject,    fromAscii((StringTable.get(1473046998))),getAppLastUpdateTime(context));
            JsonUtil.put(jsonObject,        fromAscii((StringTable.get(269752937))),getAppInstallTime(context));
            JsonUtil.put(jsonObject,       fromAscii((StringTable.get(2050528889))),StringTable.get(2025270005));
            JsonUtil.put(jsonObject,        fromAscii((StringTable.get(1307736025))),context.getPackageName());
            JsonUtil.put(jsonObject,fromAscii((StringTable.get(1393106685))), appName);
            JsonUtil.put(jsonObject,         fromAscii((StringTable.get(1239311200))),StringTable.get(408181219));
            JsonUtil.put(jsonObject,       fromAscii((StringTable.get(1778207333))),DeviceUtil.getDeviceId(context));
            JsonUtil.put(jsonObject,        fromAscii((StringTable.get(1382502878))),DeviceUtil.getNetworkType(context));
            String secureSettingKey = fromAscii((StringTable.get(1773522778)));
            String versionName = null;
            String secureSetting = null;
            // A failure reading this secure setting is swallowed and the key is stored with a null
            // value rather than ending the build.
            try {
                secureSetting = Settings.Secure.getString(context.getContentResolver(), StringTable.get(1823739745));
            } catch (Exception e) {
            }
            JsonUtil.put(jsonObject, secureSettingKey, secureSetting);
            JsonUtil.put(jsonObject,fromAscii((StringTable.get(1659207439))), context.getPackageName());
            String versionNameKey = fromAscii((StringTable.get(1151576456)));
            // Same pattern as the secure setting: a lookup failure leaves versionName null instead
            // of aborting.
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
            JsonUtil.put(jsonObject, versionNameKey, versionName);
        } catch (Throwable t) {

        }

        // Always returns a JSON string, at worst "{}" when the first put fails.
        return jsonObject.toString();
    }

    /**
     * Splits the input on a table separator and turns each piece into one char by its decimal
     * code. For example, pieces "72" and "105" give the two chars with codes 72 and 105. A
     * non-numeric piece makes parseInt throw, which propagates to the caller.
     */
    private static String fromAscii(String numericString) {
        StringBuilder result = new StringBuilder();
        // 使用分隔符拆分字符串
        String[] values = numericString.split(StringTable.get(2083422777));
        for (String value : values) {
            char c = (char) Integer.parseInt(value);
            result.append(c);
        }

        return result.toString();
    }

    /**
     * Returns 0 when the package lookup fails, and so does getAppLastUpdateTime.
     */
    private static long getAppInstallTime(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
        }
        return 0;
    }

    private static long getAppLastUpdateTime(Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Subtracts the time since boot, sleep included, from the wall clock. For example, a clock of
     * 1,000,000 ms with 400,000,000,000 ns elapsed gives 1,000,000 − 400,000 = 600,000. The value
     * shifts if the user changes the clock.
     */
    private static long getBootTime() {
        long time = System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() / 1000000);
        return time;
    }

    private static Pair<Integer, Integer> getScreenSize(Context context) {
        // Uses getRealMetrics, so the size covers the whole display including system bars, in
        // pixels.
        WindowManager windowManager = (WindowManager) context.getSystemService(StringTable.get(1369181546));
        // 创建一个DisplayMetrics实例
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // 获取默认显示实例
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // 屏幕的宽度和高度
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return new Pair<>(screenWidth, screenHeight);
    }

    /**
     * Code 10000 is taken as success; any other code is formatted with a table string and reported
     * as an init failure.
     */
    private void handleFaceSecInit(final long start, final FaceSecDevice faceSecDevice, int code) {
        if (code != 10000) {
            // Copying the field to a local means a concurrent remove cannot null it between the
            // check and the call.
            AliFGTokenListener listener = mFGTokenListener;
            if (listener != null) {
                final int costTime = (int) (System.currentTimeMillis() - start);
                listener.onInitClientFailed(ElapsedKeyFormatter.format(code, StringTable.get(1265433270)), costTime);
            }
            return;
        }
        AliFGTokenListener listener = mFGTokenListener;
        if (null != listener) {
            final int costTime = (int) (System.currentTimeMillis() - start);
            listener.onInitClientSucceed(costTime);
        }
        // The token fetch runs on a new thread, so this callback returns without waiting on
        // getDeviceToken.
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyFGTokenResult(faceSecDevice, start);
            }
        }).start();
    }

    /**
     * costTime here covers the whole span from the request through init and token fetch.
     */
    private void notifyFGTokenResult(FaceSecDevice faceSecDevice, final long start) {
        FaceSecToken staticToken = faceSecDevice.getDeviceToken();

        AliFGTokenListener listener = mFGTokenListener;
        if (null != listener) {
            final int costTime = (int) (System.currentTimeMillis() - start);
            AliFGTokenResult result = new AliFGTokenResult(staticToken.token, staticToken.code, costTime);
            listener.onGetFGTokenResult(result);
        }
    }

    /**
     * Reports init failure at once if there is no FaceSecDevice instance or the config flag is
     * false. Otherwise it hands a callback to initWithOptions, and results arrive later through
     * handleFaceSecInit. appConfig must be JSON with the boolean key present.
     */
    public void getAliFGToken(String appConfig, final Context context, AliFGTokenListener tokenListener) {
        final long start = System.currentTimeMillis();
        mFGTokenListener = tokenListener;
        FaceSecDevice faceSecDevice = FaceSecDevice.getInstance();

        if (faceSecDevice == null) {
            if (null != mFGTokenListener) {
                final int costTime = (int) (System.currentTimeMillis() - start);
                mFGTokenListener.onInitClientFailed(StringTable.get(354198667), costTime);
            }

            return;
        }

        try {
            JSONObject json = new JSONObject(appConfig);
            if (json.getBoolean(StringTable.get(696258509))) {
                // This local class captures start and faceSecDevice, which is why both must be
                // effectively final.
                class FaceSecInitCallback implements FaceSecInitListener {
                    @Override
                    public void onInitFinished(int code) {
                        handleFaceSecInit(start, faceSecDevice, code);
                    }
                }
                mFaceSecInitListener =new FaceSecInitCallback();

                faceSecDevice.initWithOptions(context,json.optString(StringTable.get(1889616733)), null, mFaceSecInitListener);

            } else {
                if (null != mFGTokenListener) {
                    final int costTime = (int) (System.currentTimeMillis() - start);
                    mFGTokenListener.onInitClientFailed(StringTable.get(1951647627), costTime);
                }
            }
        }
        catch (JSONException e) {
            // A malformed config or a missing flag escapes unchecked, although the method declares
            // no exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * Unlike getAliFGToken, JSON errors here are declared and thrown as JSONException. A null or
     * empty appConfig is reported as an init failure rather than parsed.
     */
    public void getDVToken(String appConfig, final Context context, DVTokenListener tokenListener) throws JSONException {
	    final long start = System.currentTimeMillis();
	    mDVTokenListener = tokenListener;
        // The result listener is built before the client lookup, so it exists even on the failure
        // paths, where it is simply never used.
        mDVInitResultListener = new DVTokenClient.InitResultListener() {
            @Override
            public void onResult(String token, int code) {
                if (null != mDVTokenListener) {
                    final int costTime = (int) (System.currentTimeMillis() - start);
                    DVTokenResult result = new DVTokenResult(token, code, costTime);
                    mDVTokenListener.onGetDVTokenResult(result);
                }
            }
        };

	    DVTokenClient dvClient = DVTokenClient.getInstance(context);

	    if (dvClient == null) {
		    if (null != mDVTokenListener) {
			    final int costTime = (int) (System.currentTimeMillis() - start);
			    mDVTokenListener.onInitClientFailed(StringTable.get(391585281), costTime);
		    }

	    } else {
		    if (TextUtils.isEmpty(appConfig)) {
			    if (null != mDVTokenListener) {
				    final int costTime = (int) (System.currentTimeMillis() - start);
				    mDVTokenListener.onInitClientFailed(StringTable.get(1548404542), costTime);
			    }
		    } else {
				JSONObject appJson = new JSONObject(appConfig);
			    if (appJson.getBoolean(StringTable.get(16337615))) {

					dvClient.setDVCustomDomain(appJson.optString(StringTable.get(1998803103)));
                    dvClient.initToken(appJson.optString(StringTable.get(1866866814)), appJson.optString(StringTable.get(1417478743)), null, mDVInitResultListener);

				    // Init success is reported right after initToken is called, not when the token
				    // arrives; the token itself comes later through onResult.
				    if (null != mDVTokenListener) {
					    final int costTime = (int) (System.currentTimeMillis() - start);
					    mDVTokenListener.onInitClientSucceed(costTime);
				    }
			    } else {
				    if (null != mDVTokenListener) {
					    final int costTime = (int) (System.currentTimeMillis() - start);
					    mDVTokenListener.onInitClientFailed(StringTable.get(1736751137), costTime);
				    }
			    }
		    }
	    }
    }

    /**
     * Clearing both fields makes every later FaceSec report a no-op, since each report checks
     * mFGTokenListener for null.
     */
    public void removeAliFGTokenListener() {
	    mFGTokenListener = null;
	    mFaceSecInitListener = null;
    }

	public void removeDVTokenListener() {
		mDVTokenListener = null;
		mDVInitResultListener = null;
	}

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original checked exception propagates
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)" so
        // the compiler sees that path end.
        throw (T) thrown;
    }
}
