/*
 * Hosts the app's main web page in a VideoEnabledWebView and links it to native features. At
 * startup it checks for an app update, loads the configured index page and fetches extra trusted
 * URL prefixes. It also registers local and network broadcast receivers, and after a delay opens
 * any page named in the launching push notification. URLs the page tries to load pass through a
 * hook that sends payment, phone, SMS, PDF, download and off-domain links to other apps or
 * activities. Page scripts call native code through the JavaScriptObject bridge named "ydwf", and
 * native code answers by running page functions through invokeJs. Shared state includes the "DAKA"
 * preferences, lastvalidurl, isFristLoad and the scanimage fields used by the long-press image
 * flow.
 */
package com.zenlarix.middleman.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.constants.MyConstant;
import com.zenlarix.middleman.app.download.DonwloadSaveImg;
import com.zenlarix.middleman.app.listener.OnReceiverMessageListener;
import com.zenlarix.middleman.app.message.NetBroadcastReceiver;
import com.zenlarix.middleman.app.system.XVApp;
import com.zenlarix.middleman.app.ui.AndroidBug5497Workaround;
import com.zenlarix.middleman.app.ui.JSInvokeCallback;
import com.zenlarix.middleman.app.ui.OnRequestPageFinished;
import com.zenlarix.middleman.app.ui.OnRequestPageStarted;
import com.zenlarix.middleman.app.ui.OnRequestUrlBefore;
import com.zenlarix.middleman.app.ui.VideoEnabledWebChromeClient;
import com.zenlarix.middleman.app.ui.VideoEnabledWebView;
import com.zenlarix.middleman.app.ui.WFWebViewClient;
import com.zenlarix.middleman.app.update.UpdateManager;
import com.zenlarix.middleman.app.util.DataCleanManager;
import com.zenlarix.middleman.app.util.FileUtils;
import com.zenlarix.middleman.app.util.ICallBack;
import com.zenlarix.middleman.app.util.ImageUtil;
import com.zenlarix.middleman.app.util.NavigationBarUtil;
import com.zenlarix.middleman.app.util.NetUtil;
import com.zenlarix.middleman.app.util.NetworkType;
import com.zenlarix.middleman.app.util.NotchScreenUtil;
import com.zenlarix.middleman.app.util.OSRom;
import com.zenlarix.middleman.app.util.PermissionManager;
import com.zenlarix.middleman.app.util.StatusBarUtil;
import com.zenlarix.middleman.app.util.UIUtil;
import com.zenlarix.middleman.app.widget.ActionSheetDialog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnReceiverMessageListener so that GeneralReceiver can forward every local broadcast
 * it receives to onRecMessage on this activity.
 */
public class Home extends BaseActivity implements OnReceiverMessageListener {
    private NetBroadcastReceiver netBroadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private GeneralReceiver generalReceiver;
    PermissionManager permissionManager;
    /**
     * URL prefixes matched with startsWith by checkSafeDomain. onCreate adds the site URL first,
     * initUI adds the fixed scheme prefixes, and initSafeDomainConfig later adds server-supplied
     * prefixes, skipping any already present.
     */
    private List<String> safe_domainList = new ArrayList<>();
    /**
     * Stays true until a page finishes loading while a stored Access-Token exists. At that point
     * the stored login values are copied into cookies once and the page is reloaded.
     */
    private boolean isFristLoad = true;
    /**
     * Static, so the WeChat API object is created and registered once per process and reused by
     * later Home instances. threeLogin sends its auth requests through it.
     */
    private static IWXAPI iwxapi;//微信API
    private View loadingLayout;
    /**
     * Throttle flag for previewContont. While it is true, further requests to open a
     * WebViewActivity are dropped; it resets one second after it was set.
     */
    private boolean isLimitOpenView = false;
    /**
     * Last http or https URL that finished loading. toreloadweb reloads it, and falls back to the
     * home page while it is still empty.
     */
    private String lastvalidurl = "";
    private String apkUpdateUrl;
    /**
     * Update message built by start(). It is kept in a field so onRequestPermissionsResult can
     * send it to handler_version after the storage permission prompt is answered.
     */
    private Message msg;
    //扫描二维码
    private String scanimageUrl = null;
    /**
     * Bitmap of the long-pressed image, plus the QR text decoded from it below. Both stay set
     * until the options dialog uses them or is cancelled, and then all scan fields are reset to
     * null.
     */
    private Bitmap scanimageBitmap = null;
    private String scanimageQRText = null;
    /**
     * Carries the long-pressed image URL under "url". It is kept so onRequestPermissionsResult can
     * resend it to handler_image_scan if storage permission had to be requested first.
     */
    private Message scanimageMsg = null;
    /**
     * Runs on the main looper the activity is built on. A message whose "close" flag is true hides
     * the loading overlay; any other message shows it, which also schedules an automatic hide
     * after 10 seconds.
     */
    private Handler loadingViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.getData().getBoolean("close")) {
                closeLoadingView();
            } else {
                showLoadingView();
            }
        }
    };

    /**
     * Only the first back-key event, with repeat count 0, is taken over; held-key repeats and
     * other keys go to the default handling. Returning true stops the system from finishing the
     * activity while the page decides whether it can go back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("yunwei", "KeyDown-->" + keyCode);

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Leaving fullscreen video in landscape: back first restores portrait before the page
            // is asked to navigate.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            webView.invokeJs("javascript:webkit_back_history()", null, new JSInvokeCallback() {
                @Override
                public void onReceiveValue(String back) {
                    // The page function's result arrives as text. A Java null, the literal "null"
                    // or "-1" means the page has no history left, so the app is sent to the
                    // background.
                    if ("-1".equals(back) || back == null || "null".equals(back)) {
                        showExit();
                    }
                }
            });
            Log.d("yunwei", "KeyDown-back->" + keyCode);
            return true;
        } else {
            Log.d("yunwei", "KeyDown-other->" + keyCode);
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * moveTaskToBack keeps the activity and its web page alive instead of finishing them, so
     * reopening the app returns to the same page.
     */
    private void showExit() {
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SOFT_INPUT_ADJUST_PAN pans the window for the keyboard instead of resizing it;
        // AndroidBug5497Workaround below then adjusts the layout for the page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_home);
        safe_domainList.add(getString(R.string.url));
        start();
        initUI();
        AndroidBug5497Workaround.assistActivity(this);
        webView = findViewById(R.id.home_webView);
        webWebConfig(webView);
        home();
        webView.clearExSessionCookie();
        webView.clearAppCache();
        clearCache();
        loadingLayout = findViewById(R.id.loadingViewImage);
        regToWx();
        // 在应用的被完全关闭后启动App时，获取启动的Intent
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                routepage(getNotifyUrl(getIntent()));
            }
        }, 2000);
    }

    //从推送附加数据中读取要打开的页面
    private String getNotifyUrl(Intent intent) {
        Bundle bundle = intent.getExtras();
        String open_url = null;
        if (bundle != null) {
            String extras = null;
            if (bundle != null) {
                extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            }
            if (extras != null) {
                try {
                    JSONObject json = new JSONObject(extras);
                    open_url = json.getString("open_url");
                    Log.d("yunwei", String.format("open_url:%s", open_url));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return open_url;
    }

    /**
     * The WeChat API is created only when the static field is still null, but both receivers are
     * registered on every call. onDestroy must unregister them again.
     */
    private void regToWx() {
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wxappid), true);
            iwxapi.registerApp(getString(R.string.wxappid));
        }
        //注册广播 来接收微信的登录回调事件
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        generalReceiver = new GeneralReceiver();
        // Each action listed here reaches onRecMessage through GeneralReceiver; an action not
        // listed is never delivered to this activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("WXAUTH_LOGIN_SUCCESS");
        intentFilter.addAction("WEBVIEW_REDIRCT");
        intentFilter.addAction("REFRESH_WEB");
        intentFilter.addAction("SHOW_IMAGESCAN_OPTION");
        generalReceiver.setOnReceiverMessageListener(this);
        localBroadcastManager.registerReceiver(generalReceiver, intentFilter);
        //网络变更
        Log.d("yunwei", "reg netBroadcastReceiver");
        // System connectivity broadcast. When NetUtil reports no network, a toast is shown and the
        // error page is loaded. Other network types do not reload the previous page here;
        // toreloadweb does that when the page asks.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netBroadcastReceiver = new NetBroadcastReceiver();
        netBroadcastReceiver.setOnReceiverMessageListener(new OnReceiverMessageListener() {
            @Override
            public void onRecMessage(Intent intent) {
                NetworkType type = NetUtil.getNetworkType(Home.this);
                Log.d("yunwei", type.name());
                if (NetworkType.NETWORK_NO.equals(type)) {
                    Toast.makeText(Home.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    // The load is posted to the web view so it runs on the UI thread, whichever
                    // thread delivered the broadcast.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(getString(R.string.errorPage));
                        }
                    });
                }
            }
        });
        registerReceiver(netBroadcastReceiver, filter);
    }

    /**
     * The 10-second timer always fires, so the overlay cannot stay up if the page never calls
     * didFinishLoad. An earlier close from the page is harmless, because hiding twice changes
     * nothing.
     */
    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoadingView();
            }
        }, 10000);

    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in regToWx, before the superclass tears down the
        // activity.
        localBroadcastManager.unregisterReceiver(generalReceiver);
        unregisterReceiver(netBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * that has one; loadingViewHandler and showLoadingView's timer both run on the main thread.
     */
    private void closeLoadingView() {
        //使用handler更新ui
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        routepage(getNotifyUrl(intent));
        Log.e("home-onNewIntent", "111111");
    }

    private void routepage(String open_url) {
        if (open_url != null && !open_url.equals("")) {

            final String script = String.format("window.locationHref(%s);", JSONObject.quote(open_url));

            webView.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("yunwei", "window.location.href-script:" + script);
                    webView.invokeJs(script, null, new JSInvokeCallback() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("yunwei", "window.location.href-return:" + value);
                        }
                    });
                }
            });

        }

    }

    /**
     * 跳转到权限设置界面
     */
    private void goToAppSetting() {
        // Opens this app's system details screen. The answer returns through onActivityResult with
        // REQUEST_CODE_PERMISSIONS.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
    }

    /**
     * The index URL is R.string.url followed directly by R.string.index, with no separator added.
     * Every call also starts another safe-domain fetch, including the toreloadweb fallback.
     */
    private void home() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(getString(R.string.url) + getString(R.string.index));
            }
        });
        //初始化安全域名配置
        initSafeDomainConfig();
    }

    /**
     * Loads an arbitrary URL in the main web view, posted so it runs on the UI thread.
     */
    private void fromOpenUrl(final String from_openurl) {
        //路由传入
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(from_openurl);
            }
        });

    }

    /**
     * Wires in the URL-intercepting client, the fullscreen video chrome client, the long-press
     * image handler, the web settings and the "ydwf" JavaScript bridge. All of it is in place
     * before home()'s posted load runs.
     */
    private void webWebConfig(VideoEnabledWebView webView) {
        WFWebViewClient wfWebViewClient = new WFWebViewClient();
        wfWebViewClient.setOnRequestPageStarted(new OnRequestPageStarted() {
            @Override
            public void onPageStarted(WebView view, String url) {
                Log.d("yunwei", "url==onPageStarted===>" + url);

            }
        });
        wfWebViewClient.setRequestUrlBefore(new OnRequestUrlBefore() {
            @Override
            public boolean load(WebView view, String url, WebResourceRequest request) {
                Log.e("yunwei", "url--->" + url);
                if (url != null) {
                    // 检测微信支付的URL
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent wechatintent = new Intent();
                        wechatintent.setAction(Intent.ACTION_VIEW);
                        wechatintent.setData(Uri.parse(url));
                        startActivity(wechatintent);
                        return true;
                    } else if (url.startsWith("alipays://platformapi/startApp?")) {
                        //调用支付宝的服务
                        Intent alipayintent = new Intent();
                        alipayintent.setAction(Intent.ACTION_VIEW);
                        alipayintent.setData(Uri.parse(url));
                        startActivity(alipayintent);
                        return true;
                    }
                    // Pages may prefix schemes with "unsafe:". Every occurrence of it is removed,
                    // so unsafe:tel:123 dials tel:123.
                    if (url.startsWith("tel:") || url.startsWith("unsafe:tel:")) {
                        String targerUrl = url;
                        if (url.contains("unsafe:")) {
                            targerUrl = url.replace("unsafe:", "");
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targerUrl));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith(getString(R.string.epolicyurl))) {
                        //电子保单浏览PDF
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("sms:") || url.startsWith("unsafe:sms:")) {
                        String targerUrl = url;
                        if (url.contains("unsafe:")) {
                            targerUrl = url.replace("unsafe:", "");
                        }
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targerUrl));
                        startActivity(mIntent);
                        return true;
                    } else if (url.endsWith(".pdf") || url.endsWith("target=_pdf")) {
                        //PDF 文件链接
                        Intent intent = new Intent(Home.this, PDFViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }
                    //微软的office viewer
                    else if (url.contains("officeapps.live.com")) {
                        Intent intent = new Intent(Home.this, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }
                    //浏览保单
                    else if (url.contains("downtype=view&filetype=epolicy")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    //下载文件类 按content-type分别打开
                    else if (url.contains("/file-server/files/download/")) {
                        try {
                            final String currentUrl = url;
                            OkHttpClient client = new OkHttpClient();
                            Request request_clint = new Request.Builder().url(url).build();
                            Call call = client.newCall(request_clint);
                            call.enqueue(new com.squareup.okhttp.Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {

                                }

                                @Override
                                public void onResponse(Response response) {
                                    String contenttype = response.header("Content-Type");
                                    if (contenttype == null) {
                                        return;
                                    }
                                    if (contenttype.toLowerCase().startsWith("application/pdf")) {
                                        //pdf
                                        toUrl = currentUrl;
                                        Intent intent = new Intent(Home.this, PDFViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", currentUrl);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(Home.this, WebViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", currentUrl);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                    Headers headers = response.headers();
                                    Log.i("yunwei", headers.toString());
                                }
                            });
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    }
                    //登录页及非本域名的链接在新窗口打开
                    else if (url.contains("#/login") || url.contains("#/userSet-del")
                            || !url.startsWith(getString(R.string.domain)) && !url.startsWith("about:blank") && !url.startsWith("file:")) {
                        Log.e("yunwei", "=====previewContont===URL=======>" + url);
                        previewContont(url, request.getMethod(), null);
                        return true;
                    } else if (url.contains("&downType=downLoad")) {
                        //下载
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.contains("&downType=view")) {
                        Intent intent = new Intent(Home.this, PDFViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });
        // Only http and https URLs update lastvalidurl, so about:blank or file: pages never become
        // the reload target.
        wfWebViewClient.setOnRequestPageFinished(new OnRequestPageFinished() {
            @Override
            public boolean onPageFinished(WebView view, String url) {
                if (url != null && !url.equals("") && (url.startsWith("http:") || url.startsWith("https:"))) {
                    lastvalidurl = url;
                }
                Log.d("yunwei", "OnRequestPageFinishe:" + url);
                SharedPreferences defaultsp = getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
                String accesstoken = defaultsp.getString("Access-Token", "");
                String salecode = defaultsp.getString("saleCode", "");
                String channelid = defaultsp.getString("channelid", "");
                String loginData = defaultsp.getString("loginData", "");
                String phoneNo = defaultsp.getString("phoneNo", "");
                // With no stored token the method returns early and skips callBackDeviceToken, so
                // each later page finish checks again until a token exists. With a token the flag
                // is cleared before reload(), so the reload's own finish does not write the
                // cookies again.
                if (isFristLoad) {
                    Log.e("yunwei", "====accesstoken=1==>");
                    if (accesstoken == null || accesstoken.isEmpty()) {
                        return false;
                    }
                    Log.e("yunwei", "====accesstoken==2=>");
                    //写入第一步的验证信息
                    setCookies("Access-Token", accesstoken);
                    setCookies("saleCode", salecode);
                    setCookies("channelid", channelid);
                    setCookies("loginData", loginData);
                    setCookies("phoneNo", phoneNo);
                    isFristLoad = false;
                    view.reload();
                }
                //回调deviceToken
                callBackDeviceToken();
                return false;
            }
        });

        wfWebViewClient.setErrorPage(getString(R.string.errorPage));
        webView.setWebViewClient(wfWebViewClient);
        //视频播放支持 全屏
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        View loadingVideoView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingVideoView, webView, this);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen forces landscape if portrait, hides the status bar, keeps
                // the screen on and dims system bars. Leaving reverses each step, so the two
                // branches must stay symmetric.
                if (fullscreen) {
                    Toast.makeText(Home.this, "进入" + "全屏模式", Toast.LENGTH_SHORT).show();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    Toast.makeText(Home.this, "取消" + "横屏", Toast.LENGTH_SHORT).show();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        // Only image hit types are handled, and every path returns false so the WebView's own
        // long-press handling still runs. The image URL is stored, and the storage permission is
        // checked before decoding starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int type = 0;
                Log.d("yunwei", "onLongClick");


                if (v instanceof WebView) {
                    WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                    if (null != result) {
                        type = result.getType();
                        if (type == WebView.HitTestResult.IMAGE_TYPE
                                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            // 这里，已经拿到图片的url了
                            scanimageUrl = result.getExtra();
                            if (scanimageUrl == null || scanimageUrl.isEmpty()) {
                                return false;
                            }
                            //获取权限
                            permissionManager = new PermissionManager();
                            scanimageMsg = new Message();
                            Bundle b = new Bundle();
                            b.putString("url", scanimageUrl);
                            scanimageMsg.setData(b);
                            // If permission is not granted yet, the request result arrives in
                            // onRequestPermissionsResult, which sends the stored scanimageMsg
                            // instead of this listener.
                            boolean permisson_results = permissionManager.checkPermission(MyConstant.storage_rw_permissions, storage_rw_permissions_scanimage_Code, Home.this, new ICallBack() {
                                @Override
                                public void call(int requestCode, Map result) {

                                }
                            });
                            if (!permisson_results) {
                                return false;
                            }
                            Log.d("yunwei", "onLongClick--result-->" + scanimageUrl);
                            // Posting first and then sending means the scan handler runs after
                            // this long-click callback has returned.
                            handler_image_scan.post(new Runnable() {
                                @Override
                                public void run() {
                                    //启动
                                    handler_image_scan.sendMessage(scanimageMsg);
                                }
                            });
                        }
                    }
                }
                Log.d("yunwei", "onLongClick----->");
                return false;
            }
        });
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes loads go to the network instead of the HTTP cache, even though the
        // app cache is enabled with a path and size below.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false,
        webView.getSettings().setJavaScriptEnabled(true);//是否允许执行js，默认为false。设置true时，会提醒可能造成XSS漏洞
        webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webView.getSettings().setDatabaseEnabled(true);//是否允许数据库存储API，默认false
        webView.getSettings().setGeolocationEnabled(true);//是否启动地理定位
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setAllowFileAccess(true); //设置可以访问文件
        webView.getSettings().setLoadsImagesAutomatically(true); //设置自动下载加载图片
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        //不允许 file 页面的 js 读取其他本地文件
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        //不允许 file 页面的 js 跨域
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        String ua = webView.getSettings().getUserAgentString();
        // The app marker is appended after a space to the WebView's default user agent, so servers
        // see both the default string and R.string.userAgent.
        webView.getSettings().setUserAgentString(ua + " " + getString(R.string.userAgent));
        webView.getSettings().setDomStorageEnabled(true); // 开启DOM storage API功能
        // 1024 * 1024 * 30 = 31,457,280 bytes, or 30 MB.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 30); // 设置缓存最大容量
        String dir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(dir); // 设置缓存路径
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages. The setter only exists from API 21, hence
            // the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Exposes JavaScriptObject to every page in this view as window.ydwf. Its annotated
        // methods are called on a WebView background thread, which is why they post UI work
        // through webView.post or a Handler.
        webView.addJavascriptInterface(new JavaScriptObject(this), "ydwf");
        webView.addJavascriptInterface(new JavaScriptObject(this), "ydwf");

    }

    /**
     * Reads the bundle built in start(). It stores the download URL in apkUpdateUrl for the commit
     * button, then shows the update dialog on the main thread.
     */
    private Handler handler_version = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            apkUpdateUrl = msg.getData().getString("downloadURL");
            final boolean isMustUpdate = msg.getData().getBoolean("ismustupdate");
            final String versionName = msg.getData().getString("versionName");
            Log.i("PDCF", "handler  检查版本" + apkUpdateUrl);
            Log.d("yunwei", "isMustUpdate-->" + isMustUpdate);
            showVerisonDialog(versionName, msg.getData().getString("describe"), isMustUpdate);
        }

    };

    /**
     * Both resend paths run whatever the user chose in the prompt, so the update dialog or image
     * scan proceeds once the prompt is answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storage_rw_permissions_update_Code) {
            handler_version.sendMessage(msg);
        }
        if (requestCode == storage_rw_permissions_scanimage_Code) {
            handler_image_scan.sendMessage(scanimageMsg);
        }
    }

    /**
     * The token from XVApp.DTMAP goes between single quotes without escaping. Token abc gives
     * callBackDeviceToken('abc', '1'); an absent token becomes the text null through
     * String.format.
     */
    private void callBackDeviceToken() {
        final String deviceIdfunc = String.format("callBackDeviceToken('%s', '%s');", XVApp.DTMAP.get("deviceToken"), "1");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.invokeJs(String.format("javascript:%s", deviceIdfunc), null, new JSInvokeCallback() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("yunwei", String.format("callBackDeviceToken-onReceiveValue:%s", value));
                    }
                });
            }
        });
    }

    /**
     * Each action is tested separately, so one intent could trigger only the branch matching its
     * action.
     */
    @Override
    public void onRecMessage(Intent intent) {
        Log.d("yunwei", "onRecMessage" + intent.getAction());
        if ("WXAUTH_LOGIN_SUCCESS".equals(intent.getAction())) {
            final String auth_code = intent.getStringExtra("WXAUTH_LOGIN_CODE");
            final String state = intent.getStringExtra("state");
            Log.d("yunwei", "weixin-auth-code received");
            // Hands the WeChat auth code, the configured app id, the fixed type "WEIXIN" and the
            // returned state to the page, for example
            // threeLoginCallback('code','appid','WEIXIN','st');.
            final String func = String.format("threeLoginCallback('%s','%s','%s','%s');", auth_code, getString(R.string.wxappid), "WEIXIN", state);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String script = String.format("javascript:%s", func);
                    Log.e("yunwei", "threeLoginCallback-script");
                    webView.invokeJs(script, null, new JSInvokeCallback() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("yunwei", "threeLoginCallback-return:" + value);
                        }
                    });

                }
            });
        }
        if ("WEBVIEW_REDIRCT".equals(intent.getAction())) {
            //路由控制
            String redirect_url = intent.getExtras().getString("redirect_url");
            if (redirect_url != null) {
                routepage(redirect_url);
            }
        }
        if ("REFRESH_WEB".equals(intent.getAction())) {
            webView.reload();
        }
        if ("SHOW_IMAGESCAN_OPTION".equals(intent.getAction())) {
            // optionItemId is an array resource id for the dialog items; handler_image_scan sends
            // R.array.imageScanOptions.
            showImageScanOptions(intent.getExtras().getInt("optionItemId"));
        }
    }

    /**
     * Runs the given page function on the UI thread and discards its return value.
     */
    private void JsclearCacheCompleted(final String func, String msg) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.invokeJs(String.format("javascript:%s", func), null, new JSInvokeCallback() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        });
    }

    //清理应用缓存目录和文件
    private void clearCache() {
        // Uses DataCleanManager on the internal cache, external cache and files locations, on each
        // onCreate.
        DataCleanManager.cleanInternalCache(this);
        DataCleanManager.cleanExternalCache(this);
        DataCleanManager.cleanFiles(this);
    }

    /**
     * Setting FLAG_FULLSCREEN hides the status bar; showStatusBar clears the same bit.
     */
    private void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

    }

    private void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    //初始化安全网页信任地址
    private void initUI() {
        //友盟推送协议
        safe_domainList.add("umeng:");
        //电话拨号 短信
        safe_domainList.add("tel:");
        safe_domainList.add("sms:");
        //微信支付 宝支付
        safe_domainList.add("weixin://wap/pay?");
        safe_domainList.add("alipays://platformapi/startApp?");
        //沉浸式状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明-
        StatusBarUtil.setTranslucentStatus(this);
        //状态栏白色-》暗色
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setBackgroundDrawable(getDrawable(R.drawable.bk));

    }

    //检测当前域名安全
    private boolean checkSafeDomain(String url) {
        if (url == null) {
            return false;
        }

        for (String sitem : safe_domainList) {
            Log.e("yunwei", "safeurl=====>" + sitem);
            if (url.startsWith(sitem)) {
                Log.e("yunwei", "safeurl===true==>" + sitem);
                return true;
            }
        }

        return false;
    }

    //同步安全域名设置配置
    private void initSafeDomainConfig() {
        String safeUrl = getString(R.string.safeapi);
        try {
            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            Request request = new Request.Builder()
                    .url(safeUrl)
                    .post(RequestBody.create(JSON, "{\"APPCODE\":\"huibao\"}"))
                    .build();
            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Response response) {
                    if (response.code() != 200) return;
                    try {
                        String bodyresult = response.body().string();
                        JSONObject bodybject = new JSONObject(bodyresult);
                        if (!bodybject.getBoolean("flag")) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        JSONArray array = bodybject.getJSONArray("SAFEURL_LIST");
                        if (array == null || array.length() == 0) {
                            return;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Log.e("yunwei", object.getString("SAFEDOMAIN"));
                            if (!safe_domainList.contains(object.getString("SAFEDOMAIN"))) {
                                safe_domainList.add(object.getString("SAFEDOMAIN"));
                            }
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(0);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any message shows the non-cancelable sheet about the security configuration. Its retry item
     * only calls initSafeDomainConfig, even when start()'s failure sent the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new ActionSheetDialog(Home.this).builder().setTitle("安全配置检查信息初始化失败,建议【重新获取】。如果【取消】将无法使用未授权的域名访问！").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("取消", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {

                }
            }).addSheetItem("重新获取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    initSafeDomainConfig();
                }
            }).show();
        }

    };

    @Override
    public void onResume() {
        Log.e("yunwei", "------onResume-----");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("yunwei", "------onPause-----");
        //webview 失去焦点后 保存cookies
        saveCookieInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("yunwei", "------onStop-----");
    }

    private Button verison_btn_commit;
    private Button version_btn_cancel;
    private TextView tv_versioncode;
    private TextView tv_versioninfo;

    private AlertDialog updateVersionDialog;

    /**
     * The dialog view is inflated once and reused; later calls only refresh the texts and the
     * cancel button state. setCancelable(false) keeps back and outside touches from closing it, so
     * when a must-update disables cancel, only the update button remains.
     */
    private void showVerisonDialog(String versionname, String versioninfo, boolean isMustUpdate) {
        if (updateVersionDialog == null) {
            View customView = getLayoutInflater().inflate(R.layout.activity_verison_update, null);
            customView.setBackgroundColor(Color.TRANSPARENT);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(customView)
                    .setCancelable(false);

            customView.setBackground(new ColorDrawable(Color.TRANSPARENT));

            updateVersionDialog = builder.create();
            updateVersionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            //初始化界面
            verison_btn_commit = customView.findViewById(R.id.btn_commit);
            version_btn_cancel = customView.findViewById(R.id.btn_cancel);
            tv_versioncode = customView.findViewById(R.id.tv_versioncode);
            tv_versioninfo = customView.findViewById(R.id.tv_verisoninfo);
            verison_btn_commit.setOnClickListener(verison_btn_commit_click);
            version_btn_cancel.setOnClickListener(verison_btn_cancel_click);
        }
        //写入新版本信息
        tv_versioncode.setText(versionname);
        tv_versioninfo.setText(versioninfo);
        if (isMustUpdate) {
            version_btn_cancel.setEnabled(false);
        } else {
            version_btn_cancel.setEnabled(true);
        }
        updateVersionDialog.show();
    }

    /**
     * The download runs on a new thread, with UpdateManager updating the progress dialog. After a
     * two-second pause the APK is installed and the progress dialog dismissed.
     */
    View.OnClickListener verison_btn_commit_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ProgressDialog pd = new ProgressDialog(Home.this);    //进度条对话框
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("正在下载更新");
            pd.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        File file = UpdateManager.getFileFromServer(apkUpdateUrl, pd);
                        sleep(2000);
                        installApk(file);
                        pd.dismiss(); //结束掉进度条对话框
                    } catch (Exception e) {
                        e.printStackTrace();
                        pd.dismiss(); //下载或安装失败也结束进度条, 更新对话框仍在, 可再点更新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Home.this, "更新下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        }
    };
    /**
     * Closes the update dialog; cancel is disabled when the update is mandatory.
     */
    View.OnClickListener verison_btn_cancel_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateVersionDialog.cancel();
        }
    };

    private void toIntro() {
        startActivity(new Intent(this, Introduction.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns -1 if the package lookup fails, so any server version number of 0 or more then
     * counts as newer in start().
     */
    public int getAppVersionCode() {
        int versionCode = -1;
        try {
            PackageManager pManager = getPackageManager();
            PackageInfo packageInfo = pManager.getPackageInfo(
                    getPackageName(), 0);
            Log.i("PDCF", getPackageName());
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }


    protected void installApk(File file) {

        //更新后重新展示介绍页
        try {
            SharedPreferences sp = getSharedPreferences(getString(R.string.ydwf_sharedinfo), Activity.MODE_PRIVATE);
            sp.edit().putBoolean("FIRST", true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, so this branch carries only the read grant; starting
            // from this activity's context needs no new-task flag.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.zenlarix.middleman.app.fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);

    }

    /**
     * Opens the intro only on the first call after FIRST was set, since isShowIntroPage clears the
     * flag while answering.
     */
    private void redirectTo() {
        if (isShowIntroPage()) {
            toIntro();
            overridePendingTransition(R.anim.fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Non-cancelable network sheet. Exit finishes the activity; the other item re-checks the
     * network and shows this sheet again while still offline. That path ends in redirectTo only
     * and does not repeat the version check.
     */
    private void showInfoDialog() {
        new ActionSheetDialog(this).builder()
                .setTitle(String.format(" %s 检查到您的网络异常，无法访问网络。请连接网络后重试!", getString(R.string.app_name)))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).addSheetItem("退出程序", ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        finish();
                    }
                }).addSheetItem("我已经连接网络", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {

                        redirectToWithCheckNet();
                    }
                }).show();
    }

    private void redirectToWithCheckNet() {
        if (NetUtil.isOpenNetwork(this)) {
            redirectTo();
        } else {
            showInfoDialog();
        }
    }

    /**
     * Posted to the main thread, so it runs after onCreate has assigned webView. With no network
     * it shows the offline sheet; otherwise a thread enqueues the version request. The response
     * reaches the page as doCheckVersionResult(1 or 0, name), and the intro is shown when no
     * update is needed or the response cannot be parsed.
     */
    private void start() {
        //检查版本更新
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (NetUtil.isOpenNetwork(Home.this)) {
                    try {
                        new Thread() {
                            public void run() {
                                OkHttpClient client = new OkHttpClient();
                                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                                Request request = new Request.Builder()
                                        .url(getString(R.string.versionUrl))
                                        .post(RequestBody.create(JSON, "{\"PLATFORM\":\"1\"}"))
                                        .build();
                                //请求
                                client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                                    @Override
                                    public void onFailure(Request request, IOException e) {

                                        e.printStackTrace();
                                        handler.sendEmptyMessage(0);
                                    }

                                    @Override
                                    public void onResponse(Response response) {
                                        try {
                                            if (response.code() == 200) {
                                                String bodyresult = response.body().string();
                                                JSONObject bodybject = new JSONObject(bodyresult);
                                                Log.e("yunwei", "version:" + bodybject);

                                                // A response without "data" skips the update check
                                                // and goes straight to the intro decision.
                                                if (!bodybject.has("data")) {
                                                    redirectTo();
                                                    return;
                                                }
                                                JSONArray array = bodybject.getJSONArray("data");

                                                // An empty data array returns without calling
                                                // redirectTo or telling the page.
                                                if (array == null || array.length() == 0) {
                                                    return;
                                                }
                                                JSONObject object = array.getJSONObject(0);
                                                int versioncode = object.getInt("VERSION_NUM");
                                                final String versionname = object.getString("VERSION_CODE");
                                                String versioninfo = object.getString("TEXT");
                                                String durl = object.getString("DURL");
                                                // These getString calls discard their values, but
                                                // they throw when a key is missing, which sends the
                                                // whole response to the catch and redirectTo.
                                                object.getString("NAME");
                                                object.getString("PLATFORM");

                                                String publish_time = object.getString("PUBLISH_TIME");
                                                object.getString("STATUS");
                                                object.getString("APP_CODE");
                                                int mustUpdate = object.getInt("MUSTUPDATE");
                                                Log.i("PDCF", "检查版本" + versionname);
                                                // Compares the server's numeric VERSION_NUM with the
                                                // installed versionCode. Example: server 12 against
                                                // installed 11 takes the update path; 11 against 11
                                                // does not.
                                                if (versioncode > getAppVersionCode()) {
                                                    Log.i("PDCF", "发现新版本");
                                                    msg = new Message();
                                                    // 把消息发送到主线程
                                                    Bundle b = new Bundle();
                                                    b.putInt("versionCode", versioncode);
                                                    b.putString("versionName", versionname);
                                                    b.putString("downloadURL", durl);
                                                    b.putString("updateTime", publish_time);
                                                    b.putString("describe", versioninfo);
                                                    // MUSTUPDATE must be exactly 1 to make the update
                                                    // mandatory; any other number makes it optional.
                                                    b.putBoolean("ismustupdate", mustUpdate == 1 ? true : false);
                                                    msg.setData(b);
                                                    Log.i("sendMessage-start", "发现新版本");
                                                    //检测是否有下载文件权限
                                                    permissionManager = new PermissionManager();
                                                    boolean permisson_results = permissionManager.checkPermission(MyConstant.storage_rw_permissions, storage_rw_permissions_update_Code, Home.this, new ICallBack() {
                                                        @Override
                                                        public void call(int requestCode, Map result) {

                                                        }
                                                    });
                                                    // When permission is not yet granted, the stored msg
                                                    // is sent later from onRequestPermissionsResult.
                                                    if (permisson_results) {
                                                        handler_version.sendMessage(msg);
                                                    }
                                                    Log.i("sendMessage-end", "发现新版本");
                                                    webView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //回调版本信息
                                                            webView.invokeJs("javascript:doCheckVersionResult(1," + JSONObject.quote(versionname) + ");", null, new JSInvokeCallback() {
                                                                @Override
                                                                public void onReceiveValue(String value) {

                                                                }
                                                            });
                                                        }
                                                    });

                                                } else {
                                                    redirectTo();
                                                    webView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            webView.invokeJs("javascript:doCheckVersionResult(0," + JSONObject.quote(versionname) + ");", null, new JSInvokeCallback() {
                                                                @Override
                                                                public void onReceiveValue(String value) {

                                                                }
                                                            });
                                                        }
                                                    });

                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            redirectTo();
                                        }
                                    }
                                });
                            }
                        }.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showInfoDialog();

                }
            }
        });
    }

    /**
     * FIRST defaults to true on a fresh install. The first call flips it to false with a
     * synchronous commit and returns true; later calls return false until installApk sets it
     * again.
     */
    private boolean isShowIntroPage() {
        SharedPreferences sp = getSharedPreferences(getString(R.string.ydwf_sharedinfo), Activity.MODE_PRIVATE);
        Boolean first = sp.getBoolean("FIRST", true);
        if (first) {
            sp.edit().putBoolean("FIRST", false).commit();
            return true;
        }
        return false;
    }

    private boolean checkNetwork() {
        return NetUtil.isOpenNetwork(getBaseContext());
    }

    /**
     * On API 28 and above the notch height is read from a ROM-specific helper and stays 0 on other
     * ROMs. When the navigation bar shows, the bottom margin is its height. If cutouts are not
     * drawn into, the top margin becomes the notch height; otherwise the notch is subtracted from
     * the bottom margin. Example: bar 126, notch 80, cutout mode not NEVER gives bottomMargin 46,
     * topMargin 0. When the bar hides, only the bottom margin resets and navigationBarHeight is
     * just logged.
     */
    @Override
    public void onNavigationChanged(int showing, int navigationBarHeight) {


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.nonVideoLayout).getLayoutParams();
        int notchheight = 0;
        //异形屏幕处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp_window = getWindow().getAttributes();
            Log.e("yunwei", "lp.layoutInDisplayCutoutMode---->" + lp_window.layoutInDisplayCutoutMode);
            if (OSRom.isEmui()) {
                Log.d("yunwei", "isEmui");
                notchheight = NotchScreenUtil.getNotchSizeAtHuawei(this);
            } else if (OSRom.isOppo()) {
                notchheight = NotchScreenUtil.getNotchSizeAtOppo();
            } else if (OSRom.isVivo()) {
                notchheight = NotchScreenUtil.getNotchSizeAtVivo(this);
            } else if (OSRom.isMiui()) {
                notchheight = NotchScreenUtil.getNotchInScreenXiaoMi(this);
            }
        }
        if (showing == 1) {
            int height = NavigationBarUtil.getNavigationBarHeight(this);
            Log.e("yunwei", "更新布局-增加:" + height);
            //改进加入刘海
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp_window = getWindow().getAttributes();
                Log.e("yunwei", "lp.layoutInDisplayCutoutMode---->" + lp_window.layoutInDisplayCutoutMode);
                if (lp_window.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER) {
                    lp.topMargin = notchheight;
                    Log.e("yunwei", "更新布局-notchheight:" + notchheight);
                    Log.e("yunwei", "更新布局-增加-刘海:" + height);
                } else {
                    height = height - notchheight;
                    Log.e("yunwei", "更新布局-增加-刘海:" + "0");
                    Log.e("yunwei", "更新布局-notchheight:" + notchheight);
                    lp.topMargin = 0;
                }
            }

            lp.bottomMargin = height;
            findViewById(R.id.nonVideoLayout).setLayoutParams(lp);
        } else {
            lp.bottomMargin = 0;
            Log.e("yunwei", "更新布局-全屏:" + navigationBarHeight);
            findViewById(R.id.nonVideoLayout).setLayoutParams(lp);
        }
    }

    /**
     * Forwards each received intent to the listener set by regToWx. Intents arriving before a
     * listener is set are dropped.
     */
    public class GeneralReceiver extends BroadcastReceiver {
        private OnReceiverMessageListener onReceiverMessageListener;

        public void setOnReceiverMessageListener(OnReceiverMessageListener onReceiverMessageListener) {
            this.onReceiverMessageListener = onReceiverMessageListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("yunwei", "GeneralReceiver:" + intent.getAction());
            if (onReceiverMessageListener != null) {
                onReceiverMessageListener.onRecMessage(intent);
            }
        }
    }

    /**
     * Opens a URL in WebViewActivity with its HTTP method and POST data, at most once per second.
     * Example: calls at 0 ms and 400 ms open one screen, while a call at 1,200 ms opens another
     * because the flag was reset at 1,000 ms.
     */
    private void previewContont(final String url, final String method, final String postData) {
        Handler handler = new Handler();
        if (isLimitOpenView) {
            return;
        }
        if (!isLimitOpenView) {
            isLimitOpenView = true;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("yunwei", "--isLimitOpenView---false");
                isLimitOpenView = false;
            }
        }, 1000);
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("method", method);
        bundle.putString("nsdata", postData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    //Js脚本交互类
    public class JavaScriptObject {
        Context mContxt;

        public JavaScriptObject(Context c) {
            mContxt = c;
        }

        @JavascriptInterface
        public void shareImage(String image_url) {//分享图片功能
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW)) {
                return;
            }
            sharedImage(image_url);
        }

        @JavascriptInterface
        public void closeApp(final String message) {
            Log.e("yunwei", "关闭app");
            System.exit(0);
        }

        @JavascriptInterface
        public void saveImage(final String imageUrl) {//存储图片实现
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW)) {
                return;
            }
            DonwloadSaveImg.donwloadImg(mContxt, imageUrl);
        }

        // 注射javascript接口移动应用方法
        @JavascriptInterface
        public void setLocalInfo(String key, String value) {

            Log.e("yunwei", "要保存的key - " + key);

            try {
                SharedPreferences defaultsp = getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
                SharedPreferences.Editor ed = defaultsp.edit();
                ed.putString(key, value);
                ed.commit();
            } catch (Exception e) {
                Log.e("yunwei", "保存数据抛出的异常 - " + e.toString());
            }
        }

        @JavascriptInterface
        public void setAlias(final String alisaName) {
            JPushInterface.setAlias(Home.this, 1, alisaName);
            JPushInterface.init(Home.this);
        }

        @JavascriptInterface
        public void removeAlias() {
            JPushInterface.deleteAlias(Home.this, 1);
            JPushInterface.init(Home.this);
        }

        @JavascriptInterface
        public void setTags(final String tagstr) {
            Log.i("jiguang", String.valueOf(tagstr));
            Set<String> tagsset = new LinkedHashSet<String>();
            if (tagstr != null) {
                String[] strings = tagstr.split("\\|");
                for (String tag : strings) {
                    tagsset.add(tag);
                    Log.d("yunwei", "tag:" + tag);
                }
                JPushInterface.setTags(Home.this, 1, JPushInterface.filterValidTags(tagsset));
            }
        }

        @JavascriptInterface
        public void removeTags(final String tagstr) {
            Log.i("jiguang", String.valueOf(tagstr));
            Set<String> tagsset = new LinkedHashSet<String>();
            if (tagstr != null) {
                String[] strings = tagstr.split("\\|");
                for (String tag : strings) {
                    tagsset.add(tag);
                }
                JPushInterface.deleteTags(Home.this, 1, tagsset);
                JPushInterface.init(Home.this);
            }
        }

        @JavascriptInterface
        public void cleanTags() {
            JPushInterface.cleanTags(Home.this, 1);
            JPushInterface.init(Home.this);
        }

        //页面加载完成后关闭加载视图
        @JavascriptInterface
        public void didFinishLoad() {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("close", true);
                    msg.setData(data);
                    loadingViewHandler.sendMessage(msg);
                }
            });

        }

        @JavascriptInterface
        public void threeLogin(String type, String state) {
            //生成微信登录请求
            if ("WEIXIN".equals(type)) {
                //获取code
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                req.state = state;//用于保持请求和回调的状态，授权请求或原样带回
                iwxapi.sendReq(req);//微信SDK向微信发送请求
            }

        }

        //读取本地存储的值并回调给页面
        @JavascriptInterface
        public void getLocalInfo(String key) {
            try {
                Log.e("yunwei", "要获取的ey - " + key);
                SharedPreferences defaultsp = getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
                String value = defaultsp.getString(key, "");
                final String json = "callBackLocalInfo(" + JSONObject.quote(value) + ")";
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.invokeJs(String.format("javascript:%s", json), null, new JSInvokeCallback() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d("yunwei", String.format("callBackDeviceToken-onReceiveValue:%s", value));
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Log.e("yunwei", "取数据抛出的异常 - " + e.toString());
            }
        }

        //打开一个新view
        @JavascriptInterface
        public void openView(String sUrl, String method, final String clientData, final String nsdata) {
            previewContont(sUrl, method, nsdata);
        }

        @JavascriptInterface
        public void doCheckVersion() {
            start();
        }

        @JavascriptInterface
        public void removeCookie(String key) {
            Log.d("yunwei", "removeCookie:" + key);
            SharedPreferences defaultsp = getSharedPreferences("DAKA", Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = defaultsp.edit();
            ed.remove(key);
            ed.commit();
        }

        @JavascriptInterface
        public void toreloadweb() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.clearCache(true);
                }
            });
            if (NetworkType.NETWORK_NO.equals(NetUtil.getNetworkType(Home.this))) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(getString(R.string.errorPage));
                    }
                });
            } else if (lastvalidurl != null && !lastvalidurl.equals("")) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("yunwei", String.format("lastvalidurl:%s", lastvalidurl));
                        webView.loadUrl(lastvalidurl);
                    }
                });

            } else {
                home();
            }
        }

        @JavascriptInterface
        public void clearCache() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.clearCache(true);
                }
            });
            JsclearCacheCompleted("clearCacheCompleted()", "缓存已清理");
        }

        @JavascriptInterface
        public void getAppCacheSize() {
            try {
                String cacheSize = DataCleanManager.getTotalCacheSize(mContxt);
                //回调函数
                JsclearCacheCompleted("callBackAppCacheSize('" + cacheSize + "');", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void toShare(String title, String content, String url, String imgUrl, String newsId) {
            shareInfo.initData(newsId, title, content, url, imgUrl);
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW)) {
                return;
            }
            showSharePlan(shareInfo);
        }

        @JavascriptInterface
        public void shareLocalImage(String localpath) {
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW)) {
                return;
            }
            UIUtil.ShareImgUI(Home.this, localpath);
        }

        @JavascriptInterface
        public void saveLocalImage(String base64Source) {
            if (!checkPermission(MyConstant.storage_rw_permissions, REQUEST_CODE_UM_SHARE_RW)) {
                return;
            }
            String base64 = base64Source;
            if (base64Source != null && base64Source.contains(",")) {
                String[] sources = base64Source.split(",");
                base64 = sources[1];
            }
            final ProgressDialog mSaveDialog = ProgressDialog.show(Home.this, "", "图片正在保存中，请稍等...", true);
            //保存图片并通知媒体库扫描
            final String base = base64;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String sdCardDir = FileUtils.savePicture(Home.this, base);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(sdCardDir));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mSaveDialog.dismiss();
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //长按图片后加载图片并显示操作选项
    private Handler handler_image_scan = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String rawUrl = msg.getData().getString("url");
            Log.d("yunwei", "url--->" + rawUrl);
            if (rawUrl.startsWith("data:")) {
                // Takes the Base64 payload after the comma: "data:image/png;base64,XXXX" yields
                // "XXXX".
                String originalImageUrl = rawUrl.split(",")[1];
                byte[] decode = Base64.decode(originalImageUrl, Base64.DEFAULT);
                scanimageBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                scanimageQRText = ImageUtil.decodeQRCode(scanimageBitmap);
                Intent intent = new Intent();
                intent.setAction("SHOW_IMAGESCAN_OPTION");
                intent.putExtra("optionItemId", R.array.imageScanOptions);
                intent.setComponent(new ComponentName("com.zenlarix.middleman.app", "com.zenlarix.middleman.app.GeneralReceiver"));
                LocalBroadcastManager.getInstance(Home.this).sendBroadcast(intent);
                return;
            }
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(rawUrl).build();
            Call call = client.newCall(request);
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d("yunwei", "onFailure--->" + e.getMessage());
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        InputStream is = response.body().byteStream();
                        scanimageBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        scanimageQRText = ImageUtil.decodeQRCode(scanimageBitmap);
                        Log.d("yunwei", "optionItemId--->" + R.array.imageScanOptions);
                        Intent intent = new Intent();
                        intent.setAction("SHOW_IMAGESCAN_OPTION");
                        intent.putExtra("optionItemId", R.array.imageScanOptions);
                        intent.setComponent(new ComponentName("com.zenlarix.middleman.app", "com.zenlarix.middleman.app.GeneralReceiver"));
                        LocalBroadcastManager.getInstance(Home.this).sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    };

    /**
     * Item 0 saves scanimageBitmap to the gallery and item 1 opens the decoded QR text. Both read
     * the fields filled by handler_image_scan and clear them once they have been used.
     */
    public void showImageScanOptions(int optionItemId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new ReOnCancelListener());
        // Dismissing the dialog without choosing clears all three scan fields, so a later long
        // press starts fresh.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d("yunwei", "onCancelOptions-->");
                scanimageBitmap = null;
                scanimageQRText = null;
                scanimageUrl = null;
            }
        });
        builder.setItems(optionItemId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Does nothing if no bitmap was decoded.
                    if (scanimageBitmap == null) return;
                    if(ImageUtil.saveImageToGallery(Home.this, scanimageBitmap)){
                        Toast.makeText(Home.this, "保存成功", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(Home.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                    scanimageBitmap = null;
                    scanimageQRText = null;
                    scanimageUrl = null;
                }
                if (which == 1) {
                    if (scanimageQRText == null || scanimageQRText.isEmpty()) {
                        return;
                    }
                    // Only http or https QR text opens an external viewer. Other text leaves the
                    // scan fields as they are.
                    if (scanimageQRText.startsWith("http://") || scanimageQRText.startsWith("https://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(scanimageQRText));
                        startActivity(intent);
                        scanimageBitmap = null;
                        scanimageQRText = null;
                        scanimageUrl = null;
                    }

                }
                Log.d("yunwei", "onClickOptions-->" + which);
            }
        });
        builder.show();

    }

}
