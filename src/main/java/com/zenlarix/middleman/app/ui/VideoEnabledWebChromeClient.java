/*
 * Swaps a WebView's normal layout for a full-screen video layout when the page shows a custom
 * view, and swaps back when the page hides it. videoViewCallback records which state is active.
 * Page titles and file chooser requests are forwarded to host callbacks. The file chooser callback
 * is supplied at construction. The fullscreen and title callbacks are optional setters, checked
 * for null before each use.
 */
package com.zenlarix.middleman.app.ui;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> uploadMsg);
    }

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    public interface TitleChangeCallBack {
        void change(WebView webView, String title);
    }

    /**
     * Normal content; made invisible, not gone, while video plays.
     */
    private final View nonVideoLayout;
    /**
     * Parent that receives the WebView's custom video view, sized to match it.
     */
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final OpenFileChooserCallBack callBack;
    private ToggledFullscreenCallback toggledFullscreenCallback;
    private TitleChangeCallBack titleChangeCallBack;
    // 非空表示正在全屏播放
    private CustomViewCallback videoViewCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView, OpenFileChooserCallBack callBack) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.callBack = callBack;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    public void setTitleChangeCallBack(TitleChangeCallBack titleChangeCallBack) {
        this.titleChangeCallBack = titleChangeCallBack;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        // Storing the callback marks full-screen mode; onHideCustomView uses it both as that flag
        // and to notify WebView.
        videoViewCallback = callback;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Without an active video a hide request does nothing, so repeated hides are harmless.
        if (videoViewCallback == null) {
            return;
        }
        videoLayout.removeAllViews();
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Tells WebView its custom view has been removed; the field is cleared afterwards so the
        // next show starts fresh.
        videoViewCallback.onCustomViewHidden();
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // WebView shows this view while video is buffering.
        return loadingView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (titleChangeCallBack != null) {
            titleChangeCallBack.change(view, title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true claims the request, so the host must later invoke filePathCallback,
        // passing null if the user cancels.
        callBack.showFileChooserCallBack(filePathCallback);
        return true;
    }

    // 5.0 以下的隐藏接口
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }
}
