package com.selnera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbenia.vangogh.bridge.crypto;

import app.parcel.StringTable;

/**
 * WebView that loads an inline page and passes an IP string from page script back through the
 * callback. JavaScript must be enabled for the bridge to be reachable.
 */
public class FingerprintWebView extends WebView {

    private final IpCallback callback;

    public interface IpCallback {
        void onIp(String ip);
    }

    public static IpCallback getCallback(FingerprintWebView view) {
        return view.callback;
    }

    /**
     * The view leaves its parent before teardown. After destroy() it must not be used again.
     * Failures are swallowed.
     */
    public void destroyView() {

        Logger.logInfo(StringTable.get(314591110));

        try {
            ViewGroup viewParent = (ViewGroup) getParent();

            if (viewParent != null) {
                viewParent.removeView(this);
            }

            this.stopLoading();
            this.clearHistory();
            this.clearCache(true);
            this.loadUrl(StringTable.get(1660239692));
            this.setVisibility(View.GONE);
            super.onDetachedFromWindow();
            this.destroy();
        } catch (Throwable e) {
            // silent
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public FingerprintWebView(final Context context, final IpCallback cb) {
        super(context);
        callback = cb;
        this.getSettings().setJavaScriptEnabled(true);
        this.addJavascriptInterface(new IpReceiver(), StringTable.get(1030629529));
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                FingerprintWebView.this.loadUrl(StringTable.get(1805196325));
            }
        });

        String html =
                crypto
                        .convert(StringTable.get(1348722012));

        this.loadData(html, StringTable.get(1374782223), StringTable.get(190183014));
    }

    /**
     * Object exposed to page script. The constructor is private, so only this view creates it.
     */
    public class IpReceiver {

        private IpReceiver() {
        }

        /**
         * Called from page script, not on the UI thread. Null or empty input is replaced by a
         * default string. A null callback is ignored, and callback exceptions are swallowed.
         */
        @JavascriptInterface
        public void receiveIP(String ip) {
            try {
                if (callback != null) {
                    if (StringUtils.isEmpty(ip)) {
                        ip = StringTable.get(539171264);
                    }
                    callback.onIp(ip);
                }
            } catch (Throwable e) {
                // silent
            }
        }
    }
}
