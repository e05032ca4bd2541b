/*
 * Shows one web page in a WebView, loading the "url" extra by GET or by a form-encoded POST built
 * from the JSON in the "nsdata" extra. webWebConfig installs a WFWebViewClient whose URL hook
 * sends payment, telephone, SMS, download and PDF links to other activities. The same hook closes
 * the screen with a local broadcast when the site's domain is reached, and decides per page
 * whether the "ydwf" JavaScript bridge is attached. Through that bridge, JavaScriptObject, page
 * scripts store and read strings in the "DAKA" preferences, share or save images, reload the page,
 * or close the view. The back key and the left button step back through page history before
 * finishing.
 */
package com.zenlarix.middleman.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.constants.MyConstant;
import com.zenlarix.middleman.app.download.DonwloadSaveImg;
import com.zenlarix.middleman.app.ui.JSInvokeCallback;
import com.zenlarix.middleman.app.ui.OnRequestPageFinished;
import com.zenlarix.middleman.app.ui.OnRequestUrlBefore;
import com.zenlarix.middleman.app.ui.VideoEnabledWebChromeClient;
import com.zenlarix.middleman.app.ui.WFWebViewClient;
import com.zenlarix.middleman.app.util.ContentUtil;
import com.zenlarix.middleman.app.util.FileUtils;
import com.zenlarix.middleman.app.util.UIUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements VideoEnabledWebChromeClient.OpenFileChooserCallBack {


    /**
     * Navigation bar title, replaced by each non-null title reported to the chrome client's title
     * callback.
     */
    TextView textView_title;
    /**
     * The URL from the launching intent; toreloadweb reloads it with loadUrl, so a page first
     * opened by POST is reloaded by GET without its body.
     */
    String webUrl;

    private AlertDialog dialog;

    private boolean isAllowAlipayContinue = false;

    /**
     * Only the first back event (repeat count 0) is handled here: it steps back in WebView history
     * when possible, otherwise it finishes. Repeated back events from a held key, and all other
     * keys, fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("yunwei", "KeyDown-->" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (webView.canGoBack() == true) {
                webView.goBack();


                return true;
            } else {

                finish();

                return true;
            }
        } else {
            Log.d("yunwei", "KeyDown-other->" + keyCode);

        }


        return super.onKeyDown(keyCode, event);

    }


    /**
     * Builds the screen, wires both title-bar buttons, configures the WebView, then starts the
     * first load from the intent extras.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.HomeTheme);
        setContentView(R.layout.activity_web_view);

        getWindow().setBackgroundDrawable(getDrawable(R.drawable.bk));

        ImageButton rightButton = findViewById(R.id.right_button);

        webView = findViewById(R.id.new_webView);

        textView_title = findViewById(R.id.navigation_title);


        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
            }
        });

        ImageButton leftButton = findViewById(R.id.left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Asks the page's webkit_back_history() for a verdict. A result of "-1" steps the
                // page history back one entry; any other result finishes the activity.
                webView.invokeJs("javascript:webkit_back_history()", null, new JSInvokeCallback() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.e("yunwei", "javascript:webkit_back_history_return:" + s);

                        if ("-1".equals(s)) {


                            // Formats to window.history.go('-1');, passing -1 as a quoted string
                            // argument.
                            String goback = String.format("window.history.go('%d');", -1);
                            webView.invokeJs(goback, null, new JSInvokeCallback() {
                                @Override
                                public void onReceiveValue(String s) {
                                    Log.e("yunwei", "window.history.go:" + s);
                                }
                            });

                        } else {
                            WebViewActivity.this.finish();
                        }
                    }
                });

            }
        });

        shareAction = ContentUtil.initUMShare(this);

        // 配置webView
        webWebConfig(webView);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The launching intent must carry extras. method and nsdata may be absent; a missing
        // method means the else branch loads by GET.
        final String url = getIntent().getExtras().getString("url");
        final String method = getIntent().getExtras().getString("method");
        final String nsdata = getIntent().getExtras().getString("nsdata");


        webUrl = url;

        // Case-insensitive, so "post" and "Post" also post; null or any other method loads by GET.
        if ("POST".equalsIgnoreCase(method)) {
            if (nsdata != null && !nsdata.isEmpty()) {
                try {
                    // Builds an x-www-form-urlencoded body in the order keys() yields them. Values
                    // are URL-encoded as UTF-8 but keys are not, so {"a":"x y","b":"1"} becomes
                    // a=x+y&b=1. The counter i adds "&" after every pair except the last, taking
                    // names().length() as the total.
                    JSONObject ob = new JSONObject(nsdata);

                    Iterator<String> iter = ob.keys();
                    String str = "";
                    int i = 0;
                    while (iter.hasNext()) {
                        String key = iter.next();
                        str += String.format("%s=%s", key, URLEncoder.encode(ob.getString(key), "utf-8"));
                        if (i < ob.names().length() - 1) {
                            str += "&";
                        }
                        i++;
                    }

                    final byte[] postData = str.getBytes("UTF-8");

                    // The load is queued on the view's message queue rather than started inside
                    // onCreate.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.postUrl(url, postData);
                        }
                    });

                    // Skips the fallback below. On a JSON or encoding failure, the stack trace is
                    // printed and control falls through to a POST with no body.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached when nsdata is null, empty or unparsable: posts to url with a null body.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.postUrl(url, null);
                }
            });


        } else {
            webView.loadUrl(url);
        }
    }


    /**
     * Configures the client, the chrome client and the settings, and attaches or removes the ydwf
     * bridge for the first URL. Runs once from onCreate, before any load starts.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void webWebConfig(WebView webView) {
        // 代理网页相关事件
        WFWebViewClient client = new WFWebViewClient();
        // 重写网页请求前的事件
        client.setRequestUrlBefore(new OnRequestUrlBefore() {
            // Branches are tested in order and the first match wins. bAns true marks the URL as
            // intercepted, as the invalid-address branch logs, and false lets the page load in
            // this window. Every scheme-specific branch leaves bAns true.
            @Override
            public boolean load(WebView view, String url, WebResourceRequest request) {
                Log.e("yunwei", "--web--url--->" + url);
                boolean bAns = true;

                // Hands the URL to whatever app handles this scheme via ACTION_VIEW; the WebView
                // does not load it.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent mIntent = new Intent();
                    mIntent.setAction("android.intent.action.VIEW");
                    mIntent.setData(Uri.parse(url));
                    startActivity(mIntent);  //微信支付
                } else if (ContentUtil.isAliPayInstalled(WebViewActivity.this) && url.startsWith("alipays://platformapi/startApp?")) {

                    Intent mIntent = new Intent();
                    mIntent.setAction("android.intent.action.VIEW");
                    mIntent.setData(Uri.parse(url));
                    startActivity(mIntent);  //跳支付宝APP
                    isAllowAlipayContinue = false;
                } else if (!isAllowAlipayContinue && ContentUtil.isAliPayInstalled(WebViewActivity.this) && url.startsWith("https://mclient.alipay.com/h5Continue")) {

                    Log.d("yunwei", "禁止使用web支付");
                    isAllowAlipayContinue = true;
                } else if (url.startsWith("alipay://alipayclient/?")) {
                    Intent mIntent = new Intent();
                    mIntent.setAction("android.intent.action.VIEW");
                    mIntent.setData(Uri.parse(url));
                    startActivity(mIntent);  //跳支付宝APP
                } else if (url.startsWith(getString(R.string.epolicyurl))) {
                    Intent mIntent = new Intent();
                    mIntent.setAction("android.intent.action.VIEW");
                    mIntent.setData(Uri.parse(url));
                    startActivity(mIntent);
                } else if (url.startsWith("tel:") || url.startsWith("unsafe:tel:")) {

                    String targetURL = url;
                    if (targetURL.contains("unsafe:")) {
                        targetURL = url.replace("unsafe:", "");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                    startActivity(intent);
                } else if (url.startsWith("sms:") || url.startsWith("unsafe:sms:")) {

                    String targetURL = url;
                    if (targetURL.contains("unsafe:")) {
                        targetURL = url.replace("unsafe:", "");
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                    startActivity(intent);
                } else if (url.startsWith(getString(R.string.domain)) && !url.contains("#/login") && !url.contains("#/userSet-del")) {
                    if (url != null) {
                        Log.d("yunwei", "closeView-url:" + url);
                        Intent intent = new Intent();
                        intent.setAction("WEBVIEW_REDIRCT");
                        intent.putExtra("redirect_url", url);
                        intent.setComponent(new ComponentName("com.zenlarix.middleman.app", "com.zenlarix.middleman.app.message.GeneralReceiver"));
                        LocalBroadcastManager.getInstance(WebViewActivity.this).sendBroadcast(intent);
                    }


                    WebViewActivity.this.finish();
                    bAns = false;
                } else {
                    // Loopback hosts, and any scheme other than http or https that no earlier
                    // branch took, are intercepted. Such URLs neither load nor open another app.
                    // Precedence makes the test a || b || (!c && !d).
                    if (url.startsWith("http://127.0.0.1") || url.startsWith("http://localhost")
                            || !url.startsWith("http://") && !url.startsWith("https://")) {
                        Log.d("yunwei", "--拦截无效地址-->" + url);
                        bAns = true;
                    } else {

                        // The marker needs a leading "&", so it matches only when downType follows
                        // another query parameter; "?downType=downLoad" is not caught.
                        if (url.contains("&downType=downLoad")) {
                            Intent mIntent = new Intent();
                            mIntent.setAction("android.intent.action.VIEW");
                            mIntent.setData(Uri.parse(url));
                            startActivity(mIntent);  //跳外链
                            bAns = true;
                        } else if (url.contains("&downType=view")) {

                            // The full URL goes to PDFViewActivity under the "url" extra, and this
                            // page stays where it is.
                            Intent viewIntent = new Intent(WebViewActivity.this, PDFViewActivity.class);
                            Bundle data = new Bundle();

                            data.putString("url", url);
                            viewIntent.putExtras(data);
                            startActivity(viewIntent);
                            bAns = true;
                        } else {
                            // 页面在本窗口打开: 本站页面挂 ydwf, 第三方页面不挂
                            if (isOwnPage(url)) {
                                // The bridge choice is made for every navigation that reaches this
                                // branch; webWebConfig makes the same choice for the first URL.
                                view.addJavascriptInterface(new JavaScriptObject(WebViewActivity.this), "ydwf");
                            } else {
                                view.removeJavascriptInterface("ydwf");
                            }
                            bAns = false;
                        }
                    }
                }
                return bAns;
            }
        });


        // 页面加载完成事件
        client.setOnRequestPageFinished(new OnRequestPageFinished() {
            // Runs after each page load finishes, so cookies are saved once per page.
            @Override
            public boolean onPageFinished(WebView view, String url) {
                // 操作相关逻辑
                saveCookieInfo();

                return false;
            }
        });

        // 错误页面加载资源
        client.setErrorPage(getString(R.string.errorPage));

        // 设置代理
        webView.setWebViewClient(client);


        // The WebView itself is passed as the non-video layout, along with the videoLayout
        // container and a freshly inflated loading view. The activity is also passed as the
        // file-chooser callback.
        View nonVideoLayout = findViewById(R.id.new_webView);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, WebViewActivity.this.webView, this);

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen hides the status bar, keeps the screen on and dims system
                // bars. Leaving clears both flags and restores normal bar visibility.
                if (fullscreen) {
                    Toast.makeText(WebViewActivity.this, "进入全屏模式", Toast.LENGTH_SHORT).show();

                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // |= adds each flag while keeping the window's other flags; the &= ~ lines
                    // below clear only these two.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }

                } else {
                    Toast.makeText(WebViewActivity.this, "取消全屏", Toast.LENGTH_SHORT).show();

                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                }

            }
        });


        webChromeClient.setTitleChangeCallBack(new VideoEnabledWebChromeClient.TitleChangeCallBack() {
            @Override
            public void change(WebView webView, String title) {
                // Null titles are ignored, so the previous title stays shown.
                if (title != null) {
                    textView_title.setText(title);
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);

        // Consuming the long press stops the WebView's default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebChromeClient(webChromeClient);


        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes loads go to the network and ignore cached copies; the same mode is
        // set again below.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);


        // Pages loaded from file: URLs may not read other files or reach any other origin.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, https pages may not load http subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        String userAgent = webView.getSettings().getUserAgentString();


        // Keeps the platform user agent and appends the app's marker after a space, so servers can
        // recognise this client.
        webView.getSettings().setUserAgentString(userAgent + " " + getString(R.string.userAgent));

        webView.getSettings().setDomStorageEnabled(true);
        // getDir creates a private app directory named after "cache" with the platform's "app_"
        // prefix.
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(new JavaScriptObject(this), "ydwf");

        // createInstance must come before getInstance, which throws IllegalStateException
        // otherwise.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();


        webView.addJavascriptInterface(new JavaScriptObject(this), "ydwf");
        // 第三方页面不带 ydwf
        if (!isOwnPage(getIntent().getExtras().getString("url"))) {
            webView.removeJavascriptInterface("ydwf");
        }

        // setAllowUniversalAccessFromFileURLs exists from API 16. On older systems it is looked up
        // by reflection, and a failed lookup or call is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


        }


    }


    // 本站页面: 与 R.string.domain 同协议、同主机与端口
    private boolean isOwnPage(String url) {
        // Compares scheme case-insensitively and the encoded authority (user info, host and port)
        // as text. A host written in another case still matches, but an explicit default port does
        // not. A URL with no authority, such as about:blank, counts as a third-party page.
        Uri own = Uri.parse(getString(R.string.domain));
        Uri page = Uri.parse(url);
        return own.getScheme().equalsIgnoreCase(page.getScheme()) && own.getEncodedAuthority().equalsIgnoreCase(page.getEncodedAuthority());
    }

    public class JavaScriptObject {
        Context mContxt;

        public JavaScriptObject(Context c) {
            mContxt = c;
        }

        @JavascriptInterface
        public void closeApp(String str) {
            Log.e("yunwei", "关闭app");
            // Ends the whole process, not only this activity; str is not used.
            System.exit(0);

        }


        @JavascriptInterface
        public void setLocalInfo(String key, String value) {
            Log.e("yunwei", "要保存的key - " + key + "," + ",value = " + value);
            try {
                // Same "DAKA" file that getLocalInfo reads and removeCookie edits. commit writes
                // synchronously, and any exception is only logged.
                SharedPreferences mySharePerferences = getSharedPreferences("DAKA", MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharePerferences.edit();
                editor.putString(key, value);
                editor.commit();
            } catch (Exception ex) {
                Log.e("yunwei", "保存数据抛出的异常 - " + ex.toString());
            }
        }

        /**
         * Returns nothing to the caller. The value reaches the page later, through a call to its
         * global callBackLocalInfo. A missing key yields "", and stored text a"b arrives as the
         * literal "a\"b".
         */
        @JavascriptInterface
        public void getLocalInfo(String key) {
            try {
                Log.e("yunwei", "要获取的ey - " + key);

                SharedPreferences mySharePerferences = getSharedPreferences("DAKA", MODE_PRIVATE);


                String value = mySharePerferences.getString(key, "");

                Log.e("yunwei", "获取到的value - " + value);

                // Pass the stored value as an escaped string literal
                final String localInfoFunc = "callBackLocalInfo(" + JSONObject.quote(value) + ")";

                Log.e("yunwei", "要返回的json - " + localInfoFunc);

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.invokeJs(String.format("javascript:%s", localInfoFunc), null, new JSInvokeCallback() {
                            @Override
                            public void onReceiveValue(String value) {

                                Log.d("yunwei", String.format("callBackDeviceToken-onReceiveValue:%s", value));
                            }
                        });

                    }
                });


            } catch (Exception ex) {
                Log.e("yunwei", "取数据抛出的异常 - " + ex.toString());
            }


        }

        /**
         * Sends the same WEBVIEW_REDIRCT broadcast as the URL hook. A null URL skips the
         * broadcast, but the activity still finishes.
         */
        @JavascriptInterface
        public void closeView(String redirect_url) {
            if (redirect_url != null) {
                Log.d("yunwei", "closeView-url:" + redirect_url);
                Intent intent = new Intent();
                intent.setAction("WEBVIEW_REDIRCT");
                intent.putExtra("redirect_url", redirect_url);
                intent.setComponent(new ComponentName("com.zenlarix.middleman.app", "com.zenlarix.middleman.app.message.GeneralReceiver"));
                LocalBroadcastManager.getInstance(WebViewActivity.this).sendBroadcast(intent);
            }

            WebViewActivity.this.finish();

        }

        @JavascriptInterface
        public void toreloadweb() {
            // Reloads the original launch URL, not the page currently shown.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(webUrl);
                }
            });
        }

        /**
         * shareInfo is filled before the permission check, so the data is kept even when the check
         * fails. The share panel opens only when checkPermission returns true.
         */
        @JavascriptInterface
        public void toShare(String title, String desc, String imgUrl, String linkUrl, String callBackMsg) {
            ((WebViewActivity) mContxt).shareInfo.initData(callBackMsg, title, desc, linkUrl, imgUrl);

            //首先检测权限
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW))
                return;

            showSharePlan(((WebViewActivity) mContxt).shareInfo);


        }

        @JavascriptInterface
        public void shareImage(String imgUrl) {
            // Without storage permission the call just returns; otherwise sharedImage shares the
            // image at imgUrl.
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW))
                return;

            sharedImage(imgUrl);

        }

        @JavascriptInterface
        public void shareLocalImage(String imgUrl) {
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW))
                return;

            // Unlike shareImage, the image reference is handed to UIUtil.ShareImgUI.
            UIUtil.ShareImgUI(WebViewActivity.this, imgUrl);

        }

        @JavascriptInterface
        public void saveImage(String imgUrl) {
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW))
                return;

            // With permission granted, the image at imgUrl is downloaded and saved by
            // DonwloadSaveImg.
            DonwloadSaveImg.donwloadImg(mContxt, imgUrl);

        }

        @JavascriptInterface
        public void saveLocalImage(String base64ImageData) {
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW))
                return;

            String base64 = base64ImageData;

            // Strips a data-URL header: for data:image/png;base64,XYZ only XYZ, the text after the
            // first comma, is kept. Input without a comma passes unchanged.
            if (base64ImageData != null && base64ImageData.contains(",")) {
                base64 = base64ImageData.split(",")[1];

            }

            final ProgressDialog mSaveDialog = ProgressDialog.show(WebViewActivity.this, "", "图片正在保存中，请稍等...", true);

            final String fbase64 = base64;

            // The background thread writes the decoded picture, then broadcasts
            // ACTION_MEDIA_SCANNER_SCAN_FILE for the file so the media scanner indexes it. The
            // one-second pause keeps the dialog visible. The dialog is dismissed after the try
            // block, whether or not saving threw.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String mp = FileUtils.savePicture(WebViewActivity.this, fbase64);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(mp);
                        final Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        sendBroadcast(intent);

                        Thread.sleep(1000);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    mSaveDialog.dismiss();
                }
            }).start();

        }

        @JavascriptInterface
        public void removeCookie(String name) {

            Log.d("yunwei", "removeCookie:" + name);

            // Removes a key from the "DAKA" preferences written by setLocalInfo, not from the
            // WebView's cookie store.
            SharedPreferences setpre = getSharedPreferences("DAKA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setpre.edit();
            editor.remove(name);
            editor.commit();
        }


    }

}
