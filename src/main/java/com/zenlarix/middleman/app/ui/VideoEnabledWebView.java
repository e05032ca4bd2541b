/*
 * WebView subclass that adds a script runner, whose script can be filled from format arguments,
 * and two clean-up helpers for session cookies and the cache.
 */
package com.zenlarix.middleman.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // args 不为空时按 String.format 填入脚本
    public void invokeJs(String script, Object[] args, final JSInvokeCallback callback) {
        if (args != null) {
            // With args {"a", 3}, "f('%s',%d)" becomes "f('a',3)"; when args is non-null, a
            // literal % in the script must be written as %%.
            script = String.format(script, args);
        }
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // A null callback discards the script result.
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        });
    }

    public void clearExSessionCookie() {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    public void clearAppCache() {
        // true also deletes disk cache files, not just the in-memory cache.
        clearCache(true);
    }
}
