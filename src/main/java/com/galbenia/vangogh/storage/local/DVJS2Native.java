/*
 * Exposes two methods to JavaScript in a WebView that request a device token and report the
 * outcome to a page callback. Each method reads two fingerprints from StartAction and checks them.
 * It also checks the caller's host against EndpointPool's primary address, and if any check fails
 * it posts an error script to the page. It then parses optional geo JSON into a map and hands
 * everything to DVTokenClient. The asynchronous result becomes a script naming the callback, which
 * is posted to the WebView. initLongToken and initToken differ only in the DVTokenClient method
 * they call and the strings they use.
 */
package com.galbenia.vangogh.storage.local;

import text.TextUtil;

import format.ElapsedKeyFormatter;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.face.DVTokenClient;
import com.selnera.Codec;
import com.selnera.Logger;
import com.selnera.StartAction;
import com.selnera.UploadScheduler;
import com.selnera.EndpointPool;
import com.selnera.StringUtils;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.parcel.StringTable;

public class DVJS2Native {
    /**
     * Accepts one JavaScript identifier or a dotted chain of them. For example "app.onToken"
     * matches, but "alert(1)" and "a..b" do not. The callback is concatenated into evaluated
     * script, so only names of this shape are ever spliced in.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    private Context mContext;
    /**
     * Target for every generated script; each evaluation goes through post so it runs on the
     * WebView's own thread.
     */
    private WebView mWebView;

    /**
     * Null and empty strings fail, since the pattern needs at least one identifier character.
     */
    private static boolean isCallbackName(String callback) {
        return callback != null && CALLBACK_NAME.matcher(callback).matches();
    }

    public DVJS2Native(Context context ,WebView webView){
        this.mContext = context;
        this.mWebView = webView;
    }

    /**
     * WebView calls this from page JavaScript on a background thread, not the UI thread. The outer
     * catch logs any failure instead of letting it propagate back into the JavaScript bridge.
     */
    @JavascriptInterface
    public void initLongToken(String callback, final String sdkHostUrl, final String geoDataStr){
        try {
            // Computed once and captured by the token lambda, which still needs it after this
            // method has returned.
            final boolean callbackValid = isCallbackName(callback);
            String reason = StringTable.decode(990578825);
            String fingerPrint = StartAction.getInstance().getToken();
            String backupFingerPrint = StartAction.getInstance().getBackupToken();
            // Each failing check below overwrites reason, so when several checks fail only the
            // text from the last one reaches the page.
            boolean paramsError = false;
            if (StringUtils.isEmpty(fingerPrint) || StringUtils.isEmpty(backupFingerPrint)) {
                paramsError = true;
                reason = StringTable.decode(225650624);
            }

            if (StringUtils.isEmpty(sdkHostUrl)) {
                paramsError = true;
                reason = StringTable.decode(445686116);
            }

            final String currentHostUrl = EndpointPool.getInstance(this.mContext).getPrimaryAddress();
            if (StringUtils.isEmpty(currentHostUrl)) {
                paramsError = true;
                reason = StringTable.decode(1909915619);
            }

            if (!StringUtils.isEqual(currentHostUrl, sdkHostUrl)) {
                paramsError = true;
                reason = StringTable.decode(660616787);
            }

            // The error script is posted only for a valid callback name; in both cases execution
            // continues to the token request.
            if (paramsError && callbackValid) {
                String code = StringTable.decode(1359230058) + reason + StringTable.decode(770536419) + callback + StringTable.decode(2079798086);
                Logger.log(StringTable.decode(1854146325) + code);
                // evaluateJavascript must run on the WebView's thread, hence post; the result
                // callback is null because the return value is not read.
                this.mWebView.post(() -> mWebView.evaluateJavascript(code, null));
            }

            Map<String, String> geoDataMap = null;
            // Malformed geo JSON is logged and leaves geoDataMap null rather than aborting the
            // request; an empty geoDataStr passes null to Codec.toMap.
            try {
                JSONObject geoDataJson = StringUtils.isNotEmpty(geoDataStr) ? new JSONObject(geoDataStr) : null;
                geoDataMap = Codec.toMap(geoDataJson);
            } catch (Throwable e) {
                Logger.log(StringTable.decode(758489157) + e);
            }
            // The lambda runs when DVTokenClient finishes, possibly on another thread. A nonzero
            // taskError is formatted into the message, while zero leaves the default message.
            DVTokenClient.getInstance(this.mContext).initDeviceToken(fingerPrint, backupFingerPrint, geoDataMap, (token, taskError) -> {
                // An empty did and an empty token both fall back to the same default string, so
                // the script always receives three parts joined by separator.
                String did = UploadScheduler.getInstance(this.mContext).readGlobal(crypto.convert(StringTable.decode(1156167982)));
                if (StringUtils.isEmpty(did)) {
                    did = StringTable.decode(779659798);
                }

                if (StringUtils.isEmpty(token)) {
                    token = StringTable.decode(779659798);
                }

                String message = StringTable.decode(779659798);
                if (taskError != 0) {
                    message = ElapsedKeyFormatter.format(taskError, StringTable.decode(1095210805));
                }

                String separator = StringTable.decode(112882287);
                String jsCode = TextUtil.builderOf(StringTable.decode(979726441), token, separator, did, separator)
                        .append(message).append(StringTable.decode(1682718728)).append(callback)
                        .append(StringTable.decode(2141152277)).toString();
                // The script is built first but dropped when the callback name failed validation,
                // so an invalid name never gets a response.
                if (!callbackValid) {
                    return;
                }
                Logger.log(StringTable.decode(1778073704) + jsCode);
                this.mWebView.post(() -> mWebView.evaluateJavascript(jsCode, null));

            });
        } catch (Throwable e) {
            Logger.log(StringTable.decode(1743326202) + e);
        }
    }


    /**
     * Same checks, posting and callback flow as initLongToken, but it calls
     * DVTokenClient.initToken and uses its own set of strings.
     */
    @JavascriptInterface
    public void initToken(String callback, final String sdkHostUrl, final String geoDataStr){
        try {
            final boolean callbackValid = isCallbackName(callback);
            String reason = StringTable.decode(683250194);
            String fingerPrint = StartAction.getInstance().getToken();
            String backupFingerPrint = StartAction.getInstance().getBackupToken();
            boolean paramsError = false;
            if (StringUtils.isEmpty(fingerPrint) || StringUtils.isEmpty(backupFingerPrint)) {
                paramsError = true;
                reason = StringTable.decode(713016898);
            }

            if (StringUtils.isEmpty(sdkHostUrl)) {
                paramsError = true;
                reason = StringTable.decode(1259144189);
            }

            final String currentHostUrl = EndpointPool.getInstance(this.mContext).getPrimaryAddress();
            if (StringUtils.isEmpty(currentHostUrl)) {
                paramsError = true;
                reason = StringTable.decode(1440188789);
            }

            if (!StringUtils.isEqual(currentHostUrl, sdkHostUrl)) {
                paramsError = true;
                reason = StringTable.decode(256949441);
            }

            if (paramsError && callbackValid) {
                String code = StringTable.decode(2140240255) + reason + StringTable.decode(432435157) + callback + StringTable.decode(1342954720);
                Logger.log(StringTable.decode(85581307) + code);
                this.mWebView.post(() -> mWebView.evaluateJavascript(code, null));
            }

            Map<String, String> geoDataMap = null;
            try {
                JSONObject geoDataJson = StringUtils.isNotEmpty(geoDataStr) ? new JSONObject(geoDataStr) : null;
                geoDataMap = Codec.toMap(geoDataJson);
            } catch (Throwable e) {
                Logger.log(StringTable.decode(166804448) + e);
            }
            DVTokenClient.getInstance(this.mContext).initToken(fingerPrint, backupFingerPrint, geoDataMap, (token, taskError) -> {
                String did = UploadScheduler.getInstance(this.mContext).readGlobal(crypto.convert(StringTable.decode(1108290439)));
                if (StringUtils.isEmpty(did)) {
                    did = StringTable.decode(965679206);
                }

                if (StringUtils.isEmpty(token)) {
                    token = StringTable.decode(965679206);
                }

                String message = StringTable.decode(965679206);
                if (taskError != 0) {
                    message = ElapsedKeyFormatter.format(taskError, StringTable.decode(940878974));
                }

                String separator = StringTable.decode(2451148);
                String jsCode = TextUtil.builderOf(StringTable.decode(2073639056), token, separator, did, separator)
                        .append(message).append(StringTable.decode(1909101935)).append(callback)
                        .append(StringTable.decode(1391301468)).toString();
                if (!callbackValid) {
                    return;
                }
                Logger.log(StringTable.decode(384316764) + jsCode);
                this.mWebView.post(() -> mWebView.evaluateJavascript(jsCode, null));

            });
        } catch (Throwable e) {
            Logger.log(StringTable.decode(910458888) + e);
        }
    }

}
