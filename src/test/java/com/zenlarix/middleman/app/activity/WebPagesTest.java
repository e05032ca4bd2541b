/*
 * Drives Home and WebViewActivity under Robolectric by calling their WebView client, chrome client
 * and "ydwf" bridge directly, as the page would. start builds Home and waits until the backend has
 * seen both startup requests, so no test races them. A second MockWebServer, files, serves the PDF
 * and download responses that each test queues in order. click feeds a synthetic GET to the
 * activity's shouldOverrideUrlLoading, and tests read its returned flag together with the next
 * started intent. Scripts and loads are read from RecordingWebView, and stored values from the
 * DAKA shared preferences.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.TestSupport;
import com.zenlarix.middleman.app.TestSupport.RecordingWebView;
import com.zenlarix.middleman.app.system.XVApp;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Home's page (links, storage and cookies, reload, network loss, back), the secondary page WebViewActivity and
 * PDFViewActivity's download (PdfRenderer is native and cannot run under Robolectric; its rendering is not tested).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebPagesTest {

    /**
     * Foreign-domain URL, used wherever a page outside the app's own site is needed.
     */
    private static final String NEWS = "https://other.example.com/news";

    private MockWebServer server;
    /**
     * Separate server for files and downloads; every test starts and stops it, and queued
     * responses are served in order.
     */
    private final MockWebServer files = new MockWebServer();
    private ActivityController<Home> controller;
    private Home home;
    private WebView webView;
    private RecordingWebView web;
    private Home.JavaScriptObject bridge;
    private String site;

    @Before
    public void start() throws Exception {
        // Safe list allowed and empty version data, so no sheet or update dialog gets in the way.
        server = TestSupport.backend("{\"flag\":true,\"SAFEURL_LIST\":[]}", "{\"data\":[]}");
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        webView = (WebView) home.findViewById(R.id.home_webView);
        web = TestSupport.shadowWeb(webView);
        bridge = (Home.JavaScriptObject) web.getJavascriptInterface("ydwf");
        site = home.getString(R.string.url);
        files.start();
        // Two requests means both startup calls answered by the bodies above have arrived.
        TestSupport.waitFor(() -> server.getRequestCount() == 2);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        files.shutdown();
        controller.destroy();
    }

    /** A GET navigation from the page, handed to the client the activity set on its WebView. */
    private static boolean click(WebView webView, final String url) {
        // Minimal request for a user tap in the main frame; only the URL varies.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // True means the activity took the link itself, for example by starting an activity, and
        // false lets the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    private static Intent next() {
        // Removes and returns the next queued activity start, or null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> activity, String url, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        // Target activities receive the link in the "url" extra.
        assertEquals(url, intent.getStringExtra("url"));
    }

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebViewActivity open(String url) {
        // Opens as GET; the POST path is covered by homeOpenViewPostsNsdataAsUrlEncodedForm.
        return open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url).putExtra("method", "GET"));
    }

    private static WebView web(WebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.new_webView);
    }

    private SharedPreferences daka() {
        return home.getSharedPreferences("DAKA", Context.MODE_PRIVATE);
    }

    private void finishPage(String url) {
        // Calls the client's onPageFinished directly, then idles the main looper so work it posted
        // has run before the asserts.
        web.getWebViewClient().onPageFinished(webView, url);
        ShadowLooper.idleMainLooper();
    }

    private File openPdf(Intent intent) {
        // PDFViewActivity downloads into view.pdf in its cache directory, and the file is returned
        // so tests can poll it.
        return new File(Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get().getCacheDir(), "view.pdf");
    }

    @Test
    public void pdfLinkOpensPdfViewWhichDownloadsItAndOwnDomainLinkStays() throws Exception {
        // Real PDF bytes from the stubs, so the downloaded file can be compared byte for byte.
        byte[] pdf = Files.readAllBytes(new File("stubs/host/data/files/guide.pdf").toPath());
        files.enqueue(new MockResponse().setHeader("Content-Type", "application/pdf").setBody(new Buffer().write(pdf)));
        String url = files.url("/files/guide.pdf").toString();
        // A .pdf link is taken by the activity and handed to PDFViewActivity.
        assertTrue(click(webView, url));
        Intent intent = next();
        assertOpens(PDFViewActivity.class, url, intent);
        File file = openPdf(intent);
        // The download is asynchronous, so the test waits for the full size before comparing
        // contents.
        TestSupport.waitFor(() -> file.length() == pdf.length);
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        assertEquals("/files/guide.pdf", files.takeRequest().getPath());

        // An own-site link returns false and starts nothing, so the home WebView loads it itself.
        assertFalse(click(webView, site + "list.html#/orders"));
        assertNull(next());
    }

    @Test
    public void failedPdfDownloadTellsTheUser() throws Exception {
        files.enqueue(new MockResponse().setResponseCode(404));
        // A 404 answer leaves no file and shows the failure toast.
        File file = openPdf(new Intent().putExtra("url", files.url("/files/missing.pdf").toString()));
        TestSupport.waitFor(() -> "文件加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());
        // Reset so the wait below matches the second failure's toast and not the first.
        ShadowToast.reset();
        // An unresolvable host fails with the same toast.
        openPdf(new Intent().putExtra("url", "http://nohost.invalid/guide.pdf"));
        TestSupport.waitFor(() -> "文件加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void telSmsAndPayLinksOpenOnlyAViewIntent() {
        // The unsafe: prefix is dropped, and tel and sms links become ACTION_VIEW intents on the
        // bare URI.
        assertTrue(click(webView, "unsafe:tel:10086"));
        Intent tel = next();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:10086", tel.getDataString());
        assertTrue(click(webView, "unsafe:sms:10086"));
        assertEquals("sms:10086", next().getDataString());
        // Payment-app scheme links pass through unchanged as exactly one view intent each.
        for (String pay : new String[] {"weixin://wap/pay?prepayid=wx1", "alipays://platformapi/startApp?appId=2"}) {
            assertTrue(click(webView, pay));
            assertEquals(pay, next().getDataString());
            assertNull(next());
        }
    }

    @Test
    public void loginAndForeignLinksOpenOneWebViewActivityPerSecond() {
        String login = site + "index.html#/login";
        // The own-site login route opens in a WebViewActivity instead of loading in Home.
        assertTrue(click(webView, login));
        assertOpens(WebViewActivity.class, login, next());

                // A second link within the same second is consumed but starts nothing; one second
                // later the same link opens.
                assertTrue(click(webView, NEWS));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(click(webView, NEWS));
        assertOpens(WebViewActivity.class, NEWS, next());
    }

    @Test
    public void fileServerDownloadOpensByContentType() throws Exception {
        // The content type decides the target: PDF with a charset parameter still opens
        // PDFViewActivity, while text/html opens a WebViewActivity.
        files.enqueue(new MockResponse().setHeader("Content-Type", "application/pdf;charset=UTF-8"));
        files.enqueue(new MockResponse().setHeader("Content-Type", "text/html"));
        // The one-element array lets the wait lambda keep the intent it found.
        Intent[] started = new Intent[1];
        String pdf = files.url("/file-server/files/download/7").toString();
        assertTrue(click(webView, pdf));
        TestSupport.waitFor(() -> (started[0] = next()) != null);
        assertOpens(PDFViewActivity.class, pdf, started[0]);

        String page = files.url("/file-server/files/download/8").toString();
        assertTrue(click(webView, page));
        // The type is fetched asynchronously, so each start is awaited.
        TestSupport.waitFor(() -> (started[0] = next()) != null);
        assertOpens(WebViewActivity.class, page, started[0]);
    }

    @Test
    public void localInfoIsKeptInDakaAndCalledBackQuoted() {
        // Quotes are stored raw in DAKA.
        bridge.setLocalInfo("userName", "say \"hi\"");
        assertEquals("say \"hi\"", daka().getString("userName", null));
        bridge.getLocalInfo("userName");
        // The callback is posted to the main looper, and the value reaches the page as a quoted,
        // escaped string.
        ShadowLooper.idleMainLooper();
        assertTrue(web.scripts.contains("javascript:callBackLocalInfo(\"say \\\"hi\\\"\")"));
        bridge.removeCookie("userName");
        // removeCookie also deletes the DAKA entry.
        assertFalse(daka().contains("userName"));
    }

    @Test
    public void firstLoadWritesSavedCookiesBackReloadsOnceAndSendsDeviceToken() {
        // A saved token is written into the page's cookies on the first finish; channelid was
        // never saved, so it is not written.
        daka().edit().putString("Access-Token", "tok1").commit();
        finishPage(site + "index.html");
        assertTrue(web.scripts.contains("window.putCookie('Access-Token','tok1');"));
        assertFalse(web.evaluated("window.putCookie('channelid'"));
        // The first finish reloads once; the second finish below neither writes cookies nor
        // reloads again.
        assertEquals(1, web.getReloadInvocations());
        // The device token from XVApp.DTMAP is passed to the page together with '1'.
        assertTrue(web.scripts.contains("javascript:callBackDeviceToken('" + XVApp.DTMAP.get("deviceToken") + "', '1');"));

        // Clearing the scripts lets the second finish's scripts be checked on their own.
        web.scripts.clear();
        finishPage(site + "index.html");
        assertFalse(web.evaluated("window.putCookie"));
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void cookiesAreReadIntoDakaOnPageFinishAndOnPause() {
        WebView pageView = web(open(NEWS));
        RecordingWebView page = TestSupport.shadowWeb(pageView);
        // On page finish, the secondary page asks for each of the five cookie keys below.
        page.getWebViewClient().onPageFinished(pageView, NEWS);
        ShadowLooper.idleMainLooper();
        for (String key : new String[] {"Access-Token", "saleCode", "channelid", "loginData", "phoneNo"}) {
            assertTrue(key, page.scripts.contains("window.getCookie('" + key + "');"));
        }
        // The last callback answers phoneNo, and the JSON string is unquoted before it is stored.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"13800000000\"");
        assertEquals("13800000000", daka().getString("phoneNo", null));

        // Pausing Home makes it read phoneNo from its own page as well.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertTrue(web.scripts.contains("window.getCookie('phoneNo');"));
        // A null answer leaves the stored value in place.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("13800000000", daka().getString("phoneNo", null));
    }

    @Test
    public void toreloadwebReloadsLastHttpPageAndDidFinishLoadHidesLoadingView() {
        View loading = home.findViewById(R.id.loadingViewImage);
        // The loading image stays visible until the page calls didFinishLoad.
        assertEquals(View.VISIBLE, loading.getVisibility());
        bridge.didFinishLoad();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, loading.getVisibility());

        String errorPage = home.getString(R.string.errorPage);
        // The error page is skipped, so toreloadweb reloads the last http page finished before it.
        finishPage(site + "list.html");
        finishPage(errorPage);
        bridge.toreloadweb();
        ShadowLooper.idleMainLooper();
        assertEquals(site + "list.html", web.getLastLoadedUrl());

        // With no active network, toreloadweb loads the error page instead.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge.toreloadweb();
        ShadowLooper.idleMainLooper();
        assertEquals(errorPage, web.getLastLoadedUrl());
    }

    @Test
    public void losingTheNetworkShowsNoNetworkAndLoadsErrorPage() {
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A connectivity broadcast with no network shows the no-network toast and loads the error
        // page.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(home.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.errorPage), web.getLastLoadedUrl());
    }

    @Test
    public void backAsksPageHistoryAndMovesTaskBackOnMinusOne() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed, and the page is asked through its history function; the answer arrives
        // through the evaluateJavascript callback.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:webkit_back_history()", web.scripts.get(web.scripts.size() - 1));
        // An answer of 1 means the page went back itself, while -1 below moves the task to the
        // back.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("-1");
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    @Test
    public void getLoadsUrlAndPageTitleReachesNavigationTitle() {
        WebViewActivity activity = open(NEWS);
        WebView webView = web(activity);
        // A GET open loads the URL directly.
        assertEquals(NEWS, shadowOf(webView).getLastLoadedUrl());
        // The title that the chrome client receives becomes the navigation title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "新闻详情");
        assertEquals("新闻详情", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
    }

    @Test
    public void homeOpenViewPostsNsdataAsUrlEncodedForm() throws Exception {
        // Each nsdata key becomes a URL-encoded form field in its order; "A 1&2" becomes A+1%262.
        bridge.openView("https://pay.example.com/order", "POST", "", "{\"orderId\":\"A 1&2\",\"name\":\"张三\"}");

        RecordingWebView page = TestSupport.shadowWeb(web(open(next())));
        // The postUrl call happens asynchronously.
        TestSupport.waitFor(() -> page.postedUrl != null);
        assertEquals("https://pay.example.com/order", page.postedUrl);
        assertEquals("orderId=A+1%262&name=" + URLEncoder.encode("张三", "UTF-8"), new String(page.postedData, "UTF-8"));
    }

    @Test
    public void ownDomainLinkAndCloseViewCloseAndRouteHome() throws Exception {
        WebViewActivity activity = open(NEWS);
        String detail = site + "index.html#/detail?id=3";
        // An own-site link from a secondary page finishes it and hands the URL, quoted as JSON, to
        // Home's page through locationHref.
        click(web(activity), detail);
        assertTrue(activity.isFinishing());
        TestSupport.waitFor(() -> web.scripts.contains("window.locationHref(" + JSONObject.quote(detail) + ");"));

        WebViewActivity second = open(site + "index.html#/login");
        String mine = site + "index.html#/mine";
        ((WebViewActivity.JavaScriptObject) shadowOf(web(second)).getJavascriptInterface("ydwf")).closeView(mine);
        assertTrue(second.isFinishing());
        TestSupport.waitFor(() -> web.scripts.contains("window.locationHref(" + JSONObject.quote(mine) + ");"));
    }

    @Test
    public void bridgeIsOnlyOnOwnPagesAndMixedContentIsBlocked() {
        WebView news = web(open(NEWS));
        // A foreign page gets no bridge and never allows mixed content.
        assertNull(shadowOf(news).getJavascriptInterface("ydwf"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, news.getSettings().getMixedContentMode());
        WebView login = web(open(site + "index.html#/login"));
        assertNotNull(shadowOf(login).getJavascriptInterface("ydwf"));
        // Leaving for a foreign link returns false, so the WebView loads it, and the bridge is
        // removed from the page.
        assertFalse(click(login, NEWS));
        assertNull(shadowOf(login).getJavascriptInterface("ydwf"));
    }

    @Test
    public void backGoesBackWhenItCanElseCloses() {
        WebViewActivity activity = open(NEWS);
        RecordingWebView page = TestSupport.shadowWeb(web(activity));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The shadow decides canGoBack, so both branches of back can be driven.
        page.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }
}
