/*
 * Hook called by WFWebViewClient when a page finishes loading; WFWebViewClient does not use the
 * returned boolean.
 */
package com.zenlarix.middleman.app.ui;

import android.webkit.WebView;

public interface OnRequestPageFinished {
    boolean onPageFinished(WebView view, String url);
}
