/*
 * Hook that WFWebViewClient consults before a navigation, receiving the URL as a string together
 * with the request.
 */
package com.zenlarix.middleman.app.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface OnRequestUrlBefore {
    // 返回 true 表示已处理，不再加载
    boolean load(WebView view, String url, WebResourceRequest request);
}
