/*
 * Hook called by WFWebViewClient with the view and URL when a page starts loading.
 */
package com.zenlarix.middleman.app.ui;

import android.webkit.WebView;

public interface OnRequestPageStarted {
    void onPageStarted(WebView view, String url);
}
