/*
 * Forwards WebView navigation and page lifecycle events to optional hooks set through its setters;
 * a hook left null is skipped. When the main document fails to load, it loads a configured error
 * page.
 */
package com.zenlarix.middleman.app.ui;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WFWebViewClient extends WebViewClient {
    private OnRequestUrlBefore requestUrlBefore;
    private OnRequestPageStarted onRequestPageStarted;
    private OnRequestPageFinished onRequestPageFinished;
    /**
     * URL loaded into the view on a main-frame error; set it before pages load.
     */
    private String errorPage;

    public void setRequestUrlBefore(OnRequestUrlBefore requestUrlBefore) {
        this.requestUrlBefore = requestUrlBefore;
    }

    public void setOnRequestPageStarted(OnRequestPageStarted onRequestPageStarted) {
        this.onRequestPageStarted = onRequestPageStarted;
    }

    public void setOnRequestPageFinished(OnRequestPageFinished onRequestPageFinished) {
        this.onRequestPageFinished = onRequestPageFinished;
    }

    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // With no hook, returning false lets WebView load the URL itself.
        if (requestUrlBefore == null) {
            return false;
        }
        // A true result from the hook means it handled the URL, and WebView stops this navigation.
        return requestUrlBefore.load(view, request.getUrl().toString(), request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (onRequestPageStarted != null) {
            onRequestPageStarted.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (onRequestPageFinished != null) {
            onRequestPageFinished.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // 只有主页面加载失败时才显示错误页
        if (request.isForMainFrame()) {
            Log.e("yunwei", "onReceivedError:" + request.getUrl() + " " + error.getDescription());
            // Loading the error page is a new navigation, so the page-started and page-finished
            // hooks fire for it too.
            view.loadUrl(errorPage);
        }
    }
}
