/*
 * Receives the string result of a script run through VideoEnabledWebView.invokeJs.
 */
package com.zenlarix.middleman.app.ui;

public interface JSInvokeCallback {
    void onReceiveValue(String value);
}
