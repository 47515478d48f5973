/*
 * Sends a one-time device report when start() is called, in a single shared instance. Start checks
 * two tokens held by StartAction, saves some environment values to global storage, then decides
 * whether a report is due. If it is, it collects device info, encodes it, waits for the network,
 * and has a worker thread send it while the calling thread blocks on StartAction's barrier. When
 * the first response succeeds, the worker sets flagged. The caller then builds a second payload
 * into configBytesAlt and meets the barrier again so the worker can send it. Outcomes go to
 * StartAction.notifyResult as numeric codes.
 */
package com.selnera;

import android.content.Context;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.bridge.storage;
import com.galbenia.vangogh.util.ExceptionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import format.StringBuilderUtils;
import app.parcel.StringTable;

public class DeviceReporter
{
    /**
     * Volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed reporter.
     */
    private static volatile DeviceReporter instance;
    /**
     保存全局的Context
     */
    private Context context = null;

    /**
     * Set by start() each time both tokens are present. fillParams and hasDeviceChanged read it,
     * and it may be null before the first such start.
     */
    private Map<String, String> bizExtras;
    /**
     * Only fillParams reads this, and only when its boolean argument is true.
     */
    private String inputToken = StringTable.get(1254451625);

    /**
     * 返回Context
     */
    public static Context getContext(DeviceReporter reporter)
    {
        // The worker Runnables in upload() use this to reach the enclosing reporter's context.
        return reporter.context;
    }

    private static final String TAG = ConstHolder.cachedValue;

    /**
     * Only the context passed on the first call is kept, and later calls ignore their argument. A
     * null context on the first call makes the constructor throw.
     */
    public static DeviceReporter getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (DeviceReporter.class)  // 二检+加锁
            {
                if (instance == null)
                {
                    instance = new DeviceReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * 提供Start启动 供外部调用
     *
     * @param extras 扩展字段
     * @param token  外部传入token
     */
    public void start(Map<String, String> extras, String token)
    {
        // Holds a nanoTime stamp until the worker replaces it with the milliseconds elapsed since
        // this point.
        StartAction.getInstance().lastFetchTime = System.nanoTime();
        // Both tokens must be non-empty. Otherwise code 8 is reported, and extras, environment and
        // globals are left untouched.
        if (StringUtils.isEmpty(StartAction.getInstance().getToken()) || StringUtils.isEmpty(StartAction.getInstance().getBackupToken()))
        {
            StartAction.getInstance().notifyResult(context, 8, null, token);
            return;
        }
        this.bizExtras = extras;

        // Environment values are stored before upload runs. Globals and collector state are reset
        // only after upload returns, which on the success path is after the caller's second
        // barrier meet, while the worker's second send may still be running.
        storeEnvironment();
        upload(token);
        resetGlobals();
        DeviceInfoCollector.reset();
    }

    private DeviceReporter(Context paramContext)
    {
        if (paramContext == null)
        {
            throw new IllegalArgumentException(StringTable.get(1086863493));
        }
        this.context = paramContext;
    }

    /**
     发送上传请求
     */
    private void upload(String paramString)
    {
        String errorTag = StringTable.get(776737151);
        // With the switch off, the run ends reporting code 0 and sends nothing.
        if (!DeviceIdManager.getInstance(context).isSwitchOn(StringTable.get(326690730)))
        {
            StartAction.getInstance().notifyResult(context, 0, null, paramString);
            return;
        }
        // Upload continues only when isBlocked returns true; a false result ends the run with code
        // 0.
        if (!StartAction.getInstance().isBlocked(context))
        {
            StartAction.getInstance().notifyResult(context, 0, null, paramString);
            return;
        }
        // 上传策略
        if (ConfigRules.isInDateWindow(context) || ConfigRules.matchesRuleList(context))
        {
            // Inside the date window or rule list, needsRenewal alone decides. Otherwise
            // computeFlags decides and also records its reasons in
            // DeviceInfoCollector.launchCount.
            if (!needsRenewal()) {
                StartAction.getInstance().notifyResult(context, 0, null, paramString);
                return;
            }
        } else if (!computeFlags())
        {
            StartAction.getInstance().notifyResult(context, 0, null, paramString);
            return;
        }
        // 收集设备信息
        Map<String, String> rawInfo = DeviceInfoCollector.getDeviceInfoMap(context);
        // fillParams writes into this copy, so the map returned by the collector gets no token or
        // business fields.
        Map<String, String> deviceInfo = new HashMap<String, String>();
        deviceInfo.putAll(rawInfo);
        // 参数组装, 转化json字符串
        fillParams(deviceInfo, false);
        String jsonStr = Codec.toJson(deviceInfo).toString();
        // A null pack or null data gives code 1, and any other non-zero pack code is passed on as
        // the result. In both cases nothing is sent.
        ByteCodec.ParseResult cipherPack = ByteCodec.encode(jsonStr, 1);
        if ((cipherPack == null) || (cipherPack.data == null)) {
            StartAction.getInstance().notifyResult(context, 1, null, paramString);
            return;
        }
        if (cipherPack.code != 0)
        {
            StartAction.getInstance().notifyResult(context, cipherPack.code, null, paramString);
            return;
        }
        long startNanos = System.nanoTime();
        // 最多等待60秒网络可用
        int idx = 0;
        // Polls the network once a second for at most 60 checks. For example, if the network
        // appears on the third check, idx is 2 and the loop breaks.
        while (idx < 60)
        {
            if ((DeviceChecks.getInstance().isNetworkAvailable(context)))
            {
                break;
            }
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {}
            idx++;
        }
        // idx reaches 60 only when no check succeeded, about 60 seconds. Code 13 is reported,
        // configBytes is not set and no worker is started.
        if (idx >= 60)
        {
            StartAction.getInstance().notifyResult(context, 13, null, paramString);
            return;
        }
        // Milliseconds spent waiting, e.g. 2,000,000,000 ns gives 2000, stored under a fixed
        // preference key.
        long cost = (System.nanoTime() - startNanos) / 1000000L;
        PreferenceStore.putLong(context, StringTable.get(1902764045), cost);
        // The encoded payload reaches the worker through this shared field, and the worker clears
        // it after the first send.
        StartAction.getInstance().configBytes = cipherPack.data;
        // The dispatch executor only hands the real work to workExecutor. If that hand-off throws,
        // the error is saved and logged.
        ExecutorHolder.getInstance().dispatchExecutor.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    ExecutorHolder.getInstance().workExecutor.execute(new Runnable()
                    {
                        public void run()
                        {
                            String key = StringTable.get(1730254290);
                            String val = StringTable.get(625560913);
                            String msg = StringTable.get(1967189522);
                            // Set once this worker goes on to meet the calling thread at the barrier.
                            boolean met = false;
                            try
                            {
                                HashMap<String, String> headerMap = new HashMap<String, String>();
                                headerMap.put(key, val);
                                headerMap.put(StringTable.get(1507461672), val);
                                // Briefly holds a nanoTime stamp; the assignment after the send
                                // turns it into the request duration.
                                StartAction.getInstance().lastCheckTime = System.nanoTime();
                                DisplayContextFactory response = RequestSender.sendTimed(headerMap, StartAction.getInstance().configBytes, DeviceReporter.getContext(DeviceReporter.this));
                                // 纳秒换算为毫秒
                                StartAction.getInstance().lastCheckTime = (System.nanoTime() - StartAction.getInstance().lastCheckTime) / 1000000L;
                                StartAction.getInstance().configBytes = null;
                                // The response is parsed into status, error and extra, and a zero
                                // status lets the scheduler apply it as the new config.
                                ProbeReport config = new ProbeReport(DeviceReporter.getContext(DeviceReporter.this), response);
                                if (config.status == 0) {
                                    UploadScheduler.getInstance(DeviceReporter.getContext(DeviceReporter.this)).applyConfig(config);
                                }
                                long toUploadNs = System.nanoTime();
                                // Total time since start() in milliseconds, e.g. stamps
                                // 1,000,000,000 and 1,750,000,000 ns give 750.
                                StartAction.getInstance().lastFetchTime = (toUploadNs - StartAction.getInstance().lastFetchTime) / 1000000L;
                                StartAction.getInstance().notifyResult(DeviceReporter.getContext(DeviceReporter.this), config.status, config.error, paramString);
                                // Set only after the result is reported, so the catch block adds
                                // its own barrier meet only for a throw before this point.
                                met = true;
                                // On a non-zero status, flagged false and one meet let the caller
                                // skip building the second payload.
                                if (config.status != 0)
                                {
                                    StartAction.getInstance().flagged = false;
                                    StartAction.getInstance().barrier.await();
                                    return;
                                }
                                // On success the worker meets the caller twice: the first meet
                                // releases it to build the second payload, and the second waits
                                // until configBytesAlt has been written.
                                StartAction.getInstance().flagged = true;
                                // 等待调用线程准备好第二次上传的数据
                                StartAction.getInstance().barrier.await();
                                StartAction.getInstance().barrier.await();
                                // The second report is sent only when the response carried a
                                // non-empty extra and the caller's encode succeeded, since a
                                // failed encode leaves configBytesAlt null.
                                if (StringUtils.isNotEmpty(config.extra)) {
                                    if (StartAction.getInstance().configBytesAlt != null)
                                    {
                                        HashMap<String, String> reportData = new HashMap<String, String>();
                                        reportData.put(key, val);
                                        reportData.put(StringTable.get(1203508754), config.extra);
                                        DisplayContextFactory backupResp = RequestSender.sendSecondary(reportData, StartAction.getInstance().configBytesAlt, DeviceReporter.getContext(DeviceReporter.this));
                                        // Logs the prefixed response body, or a fixed message when
                                        // the secondary send returned null.
                                        Logger.log(backupResp != null ? new StringBuilder(msg).append(backupResp.body).toString() : StringTable.get(474295671));
                                        StartAction.getInstance().configBytesAlt = null;
                                    }
                                }
                            }
                            catch (Throwable errx)
                            {
                                // Errors are saved under a fixed tag with the context, then
                                // logged.
                                ExceptionUtil.saveException(StringTable.get(1569995347), errx, DeviceReporter.getContext(DeviceReporter.this));
                                Logger.logError(errx);
                                // A throw before the barrier still meets the calling thread there
                                // once, with no second report, so start() returns.
                                if (!met)
                                {
                                    StartAction.getInstance().flagged = false;
                                    try
                                    {
                                        StartAction.getInstance().barrier.await();
                                    }
                                    catch (Throwable ignored) {}
                                }
                            }
                        }
                    });
                }
                catch (Throwable err)
                {
                    ExceptionUtil.saveException(StringTable.get(917215192), err, DeviceReporter.getContext(DeviceReporter.this));
                    Logger.logError(err);
                }
            }
        });
        // Collected on the calling thread while the first request is in flight.
        Map<String, String> baseParams = DeviceInfoCollector.collectDeviceInfo(this.context);
        try
        {
            // First meeting with the worker, reached once the worker has stored its outcome in
            // flagged.
            StartAction.getInstance().barrier.await();
        }
        catch (Throwable errx)
        {
            ExceptionUtil.saveException(errorTag, errx, this.context);
            Logger.logError(errx);
        }
        // Read only after the first meet, so it holds the value the worker set before its await.
        if (StartAction.getInstance().flagged)
        {
            // 构建第二次上传的参数
            String lastCheckMs = StringBuilderUtils.concat(new StringBuilder(), StartAction.getInstance().lastCheckTime, StringTable.get(5928648));
            baseParams.put(StringTable.get(1506565547), lastCheckMs);
            String token = StartAction.getInstance().defaultToken;
            baseParams.put(StringTable.get(2121111947), token);
            String fetchMs = StringBuilderUtils.concat(new StringBuilder(), StartAction.getInstance().lastFetchTime, StringTable.get(5928648));
            baseParams.put(StringTable.get(1655500515), fetchMs);
            String devKey = crypto.convert(StringTable.get(1283459682));
            // Values read from scheduler globals are put in as they are, even when empty or null.
            String bukv = UploadScheduler.getInstance(context).readGlobal(devKey);
            baseParams.put(StringTable.get(902572194), bukv);
            String bmkv = crypto.convert(StringTable.get(955081162));
            String bmval = UploadScheduler.getInstance(context).readGlobal(bmkv);
            baseParams.put(StringTable.get(310695737), bmval);
            HashMap<String, String> params = new HashMap<String, String>();
            params.putAll(baseParams);
            fillParams(params, false);
            String jsonStrx = Codec.toJson(params).toString();
            // This payload uses encode mode 0, unlike mode 1 for the first. Any failure stores
            // null, so the worker skips the second send.
            cipherPack = ByteCodec.encode(jsonStrx, 0);
            if ((cipherPack != null) && (cipherPack.data != null) && (cipherPack.code == 0)) {
                StartAction.getInstance().configBytesAlt = cipherPack.data;
            } else {
                StartAction.getInstance().configBytesAlt = null;
            }
            try
            {
                // Second meeting, which releases the worker to send configBytesAlt.
                StartAction.getInstance().barrier.await();
            }
            catch (Throwable errx)
            {
                ExceptionUtil.saveException(errorTag, errx, this.context);
                Logger.logError(errx);
            }
        }
    }

    /**
     参数填充
     */
    private void fillParams(Map<String, String> map, boolean paramBoolean)
    {
        // Adds the two StartAction tokens under fixed keys, each only when non-empty.
        if (StringUtils.isNotEmpty(StartAction.getInstance().getToken()))
        {
            String primaryIdKey = StringTable.get(219794408);
            map.put(primaryIdKey, StartAction.getInstance().getToken());
        }
        if (StringUtils.isNotEmpty(StartAction.getInstance().getBackupToken()))
        {
            String secondaryIdKey = StringTable.get(146748292);
            map.put(secondaryIdKey, StartAction.getInstance().getBackupToken());
        }
        // Both calls in this class pass false, so neither adds inputToken.
        if ((paramBoolean) && (StringUtils.isNotEmpty(this.inputToken)))
        {
            String itk = StringTable.get(1967874320);
            map.put(itk, this.inputToken);
        }
        // put 业务传入custom fields
        String userBizTagKey;
        String userBiz;
        if ((this.bizExtras != null) && (!this.bizExtras.isEmpty()))
        {
            // Works on a copy so removing the tag key leaves bizExtras unchanged for
            // hasDeviceChanged.
            Map<String, String> userBusinessFacts = new HashMap<String, String>(this.bizExtras);
            userBizTagKey = StringTable.get(2031739582);
            userBiz = userBusinessFacts.get(userBizTagKey);
            // A non-empty value under the tag key gets its own field and is dropped from the copy.
            // An empty value stays in the copy and goes into the JSON below.
            if ((userBusinessFacts.containsKey(userBizTagKey)) && (!StringUtils.isEmpty(userBiz)))
            {
                map.put(StringTable.get(1422567520), userBiz);
                userBusinessFacts.remove(userBizTagKey);
            }
            // Whatever custom fields remain are sent together as one JSON string under a separate
            // key.
            if (!userBusinessFacts.isEmpty())
            {
                userBiz = Codec.toJson(userBusinessFacts).toString();
                if (StringUtils.isNotEmpty(userBiz))
                {
                    map.put(StringTable.get(70501754), userBiz);
                }
            }
        }
    }

    /**
     计算并更新标志位
     */
    private boolean computeFlags()
    {
        String key = StringTable.get(1996426901);
        String globalSetFlag = crypto.convert(key);
        // An empty value read from this global counts as a reason to report, as does the scheduler
        // being nearly exhausted.
        String mNt = UploadScheduler.getInstance(context).readGlobal(globalSetFlag);
        boolean nearP2Limit = UploadScheduler.getInstance(context).isNearlyExhausted();
        boolean devChanged = hasDeviceChanged();
        boolean goodGate = isTimeExpired();
        boolean recentFlag = (StringUtils.isEmpty(mNt)) || (nearP2Limit);
        // One bit per reason, 1 for device changed, 2 for time expired and 4 for the global or
        // limit case. For example, a changed device with an expired time gives 3.
        DeviceInfoCollector.launchCount = (devChanged ? 1 : 0) | (goodGate ? 2 : 0) | (recentFlag ? 4 : 0);
        // hasDeviceChanged runs before this test and always, so the new hash is stored even when
        // another reason already applies.
        return (devChanged) || (goodGate) || (recentFlag);
    }

    /**
     判断时间是否超时
     */
    private boolean isTimeExpired()
    {
        // The stored value is a deadline in milliseconds. A negative value counts as never set and
        // expires at once, and so does any deadline already past.
        long key = PreferenceStore.getLong2(context, StringTable.get(322729955));
        if (key < 0L) {
            return true;
        }
        if (System.currentTimeMillis() > key) {
            return true;
        }
        return false;
    }

    /**
     检查设备信息是否有过变化
     */
    private boolean hasDeviceChanged()
    {
        // Hashes the device info and compares the hash with the one saved last time. When the
        // saved one differs or is missing, the new hash is saved and true is returned.
        Map deviceInfo = DeviceInfoCollector.getDeviceInfoMap(context);
        TreeMap filteredDeviceInfo = new TreeMap();
        DeviceIdManager deviceIdManager = DeviceIdManager.getInstance(context);
        String dlKey = crypto.convert(StringTable.get(1180964875));
        JSONObject dlJson = deviceIdManager.getConfigJson(dlKey);
        JSONArray arr = null;
        // An optional key list from the device config limits which info fields take part in the
        // hash.
        if (dlJson != null) {
            arr = dlJson.optJSONArray(crypto.convert(StringTable.get(1516549147)));
        }

        if (arr != null)
        {
            String key;
            String val;
            for (int i = 0; i < arr.length(); i++)
            {
                key = arr.optString(i);
                // This special entry stands for the business extras, hashed as JSON of a
                // key-sorted copy so their order is fixed.
                if (key.equals(StringTable.get(1011487119)))  // 业务传入
                {
                    if ((this.bizExtras != null) && (!this.bizExtras.isEmpty()))
                    {
                        TreeMap biz = new TreeMap(this.bizExtras);
                        String bizJson = Codec.toJson(biz).toString();
                        filteredDeviceInfo.put(StringTable.get(1011487119), bizJson);
                    }
                }
                else if (StringUtils.isNotEmpty(key))
                {
                    val = (String) deviceInfo.get(key);
                    // Listed keys with an empty or absent value are left out, so they don't affect
                    // the hash.
                    if (StringUtils.isNotEmpty(val))
                    {
                        filteredDeviceInfo.put(key, val);
                    }
                }
            }
            // Without a key list, the whole collected map is hashed instead.
            deviceInfo = filteredDeviceInfo;
        }
        String contentHash = DigestUtil.hashStringHex(Codec.toJson(deviceInfo).toString());
        // An empty hash counts as changed and nothing is saved.
        if (StringUtils.isEmpty(contentHash)) {
            return true;
        }
        String lastContentHashKey = StringTable.get(123074144);
        String curContentHashKey = PreferenceStore.getString2(context, lastContentHashKey);
        // On the first run no hash is saved yet, so the new one is stored and true returned.
        if (!StringUtils.isEmpty(curContentHashKey)) {
            if (curContentHashKey.equals(contentHash))
            {
                String unchangedMsg = StringTable.get(401268356);
                Logger.log(unchangedMsg);
                return false;  // 下面不再put
            }
            String changedMsg = StringTable.get(1225004789);
            Logger.log(changedMsg);
        }
        PreferenceStore.putString(context, lastContentHashKey, contentHash);
        return true;
    }

    /**
     检查是否需要刷新
     */
    private boolean needsRenewal()
    {
        String savedTimeKey = StringTable.get(884532139);
        long savedTime = PreferenceStore.getLong2(context, savedTimeKey);

        // 还未初始化|是否超过1个月(2592000000毫秒 = 1000 * 60 * 60 * 24 * 30)
        boolean isTimeOver = ((savedTime < 0L) || (System.currentTimeMillis() > savedTime + 2592000000L));
        String mNtKey = crypto.convert(StringTable.get(496058179));
        String mNt = UploadScheduler.getInstance(context).readGlobal(mNtKey);

        boolean dataOver = UploadScheduler.getInstance(context).isNearlyExhausted();
        // Any one reason is enough: an empty global value, a nearly exhausted scheduler, or an
        // expired or unset timestamp.
        return (StringUtils.isEmpty(mNt)) || (dataOver) || (isTimeOver);
    }

    /**
     重置标志位
     */
    private void resetGlobals()
    {
        // Writes the same fixed value to three global keys after each upload attempt.
        String key = crypto.convert(StringTable.get(1639732345));
        storage.globalSet(key, StringTable.get(1303248881), 0);

        key = crypto.convert(StringTable.get(1643919460));
        storage.globalSet(key, StringTable.get(1303248881), 0);

        key = crypto.convert(StringTable.get(548562207));
        storage.globalSet(key, StringTable.get(1303248881), 0);
    }

    /**
     保存外置存储路径等环境信息
     */
    private void storeEnvironment()
    {
        try
        {
            // A non-empty file content is stored lowercased under a global key.
            String fileContent = SystemUtil.readFileToString(crypto.convert(StringTable.get(2021564683)));
            if (StringUtils.isNotEmpty(fileContent))
            {
                fileContent = fileContent.toLowerCase();
                String fileContentKey = crypto.convert(StringTable.get(1529296137));
                storage.globalSet(fileContentKey, fileContent, 0);
            }

            // The app's external files directory may be null when no storage is available; then
            // its path is not stored.
            File sdcard = context.getExternalFilesDir(null);
            if (sdcard != null)
            {
                String filePath = sdcard.getAbsolutePath();
                if (StringUtils.isNotEmpty(filePath))
                {
                    String filePathKey = crypto.convert(StringTable.get(369788239));
                    storage.globalSet(filePathKey, filePath, 0);
                }
            }
        }
        catch (Throwable err) {}
    }

    /**
     判断是否满足上传的时间条件
     */
    public boolean shouldUpload()
    {
        try
        {
            // Inside the date window or rule list, a separate timestamp must be at least 30 days
            // old. Otherwise the shared deadline check decides.
            if ((ConfigRules.isInDateWindow(context)) || (ConfigRules.matchesRuleList(context)))
            {
                // 上次记录后是否已满1个月
                long lastReportTimestamp = PreferenceStore.getLong2(context, StringTable.get(1127491578));
                if (lastReportTimestamp < 0L) {
                    return true;
                }
                // With last report L, this is true once the current time passes L + 2592000000.
                if (System.currentTimeMillis() > 2592000000L + lastReportTimestamp) {
                    return true;
                }
                return false;
            }
            return isTimeExpired();
        }
        catch (Throwable localThrowable) {}
        // Any error during the checks counts as no upload due.
        return false;
    }
}
