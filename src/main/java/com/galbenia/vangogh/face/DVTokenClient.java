package com.galbenia.vangogh.face;

import android.content.Context;
import android.webkit.WebView;

import com.selnera.DVTokenManager;

import java.util.Map;

/**
 * The device-fingerprint SDK's public entry: one client per process over DVTokenManager, which
 * takes the application context.
 */
public class DVTokenClient {
    private static DVTokenClient instance;
    private final DVTokenManager manager;

    private DVTokenClient(DVTokenManager manager) {
        this.manager = manager;
    }

    /** Null for a null context. */
    public static synchronized DVTokenClient getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DVTokenClient(DVTokenManager.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    /** The server's domain; the endpoint list is rebuilt from it. */
    public void setDVCustomDomain(String domain) {
        manager.cacheIp(domain);
    }

    /** Starts the SDK with the app key and backup key; the listener gets the token and a code. */
    public boolean initToken(String token, String backupToken, Map<String, String> params, InitResultListener listener) {
        return manager.init(token, backupToken, params, listener);
    }

    public boolean initDeviceToken(String token, String backupToken, Map<String, String> params, InitResultListener listener) {
        return manager.init(token, backupToken, params, listener);
    }

    public void fetchToken(GetDVTokenListener listener) {
        manager.fetchToken(listener);
    }

    public String getToken() {
        return manager.getToken();
    }

    public boolean bindWebView(WebView webView) {
        return manager.bindWebView(webView);
    }

    public interface InitResultListener {
        void onResult(String token, int code);
    }

    public interface InitResultWithExceptionListener {
        void onResult(String token, int code, Throwable error);
    }

    public interface GetDVTokenListener {
        void onResult(String token);
    }
}
