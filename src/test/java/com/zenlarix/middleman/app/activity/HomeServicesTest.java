/*
 * Exercises services that Home builds around its WebView, against a mock back end that is started
 * before each test and shut down after it. The areas covered are push-notification routing into
 * the page and the ydwf bridge (push alias and tags, WeChat login, cache size and clearing).
 * Full-screen custom views and the top and bottom margins for the navigation bar and display
 * cutouts are covered too. CountingWebView replaces the WebView shadow and records each script
 * Home evaluates, so routed() and evaluated() can read what Home told the page. Each test calls
 * startHome before it uses home, web or ydwf.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.TestSupport;
import com.zenlarix.middleman.app.TestSupport.RecordingWebView;
import com.zenlarix.middleman.app.util.NavigationBarUtil;
import com.zenlarix.middleman.app.wxapi.WXEntryActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeServicesTest.CountingWebView.class)
public class HomeServicesTest {

    /** Counts clearCache calls (ShadowWebView keeps only a flag, which Home's start already sets). */
    @Implements(WebView.class)
    public static class CountingWebView extends RecordingWebView {
        /**
         * Counts only clears that include disk files; clearCache(false) leaves it unchanged.
         */
        int cacheClears;

        @Implementation
        @Override
        protected void clearCache(boolean includeDiskFiles) {
            cacheClears += includeDiskFiles ? 1 : 0;
            super.clearCache(includeDiskFiles);
        }
    }

    /**
     * Broadcast action for an opened notification; push() adds the app's package as its category.
     */
    private static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private ActivityController<Home> controller;
    private Home home;
    private CountingWebView web;
    private Home.JavaScriptObject ydwf;

    @Before
    public void backend() throws Exception {
        // The first post answers with a true flag and an empty list, and the version post with an
        // empty data array.
        server = TestSupport.backend("{\"flag\":true,\"SAFEURL_LIST\":[]}", "{\"data\":[]}");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        // Null when a test has already destroyed the activity itself, as the navigation-bar test
        // does.
        if (controller != null) {
            controller.destroy();
        }
    }

    private void startHome(Intent intent) {
        controller = Robolectric.buildActivity(Home.class, intent).setup();
        home = controller.get();
        // The cast holds because @Config installs CountingWebView as the WebView shadow.
        web = (CountingWebView) TestSupport.shadowWeb((WebView) home.findViewById(R.id.home_webView));
        // The object Home registered for the page under the name ydwf; the tests call its methods
        // directly, as page script would.
        ydwf = (Home.JavaScriptObject) web.getJavascriptInterface("ydwf");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent push(String action, String openUrl) {
        // With openUrl the extra is the JSON {"open_url":...}; with null no extra is added at all.
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        return openUrl == null ? intent : intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"open_url\":\"" + openUrl + "\"}");
    }

    /** The URLs Home routed to, decoded from its window.locationHref(...) scripts. */
    private List<String> routed() throws Exception {
        List<String> urls = new ArrayList<>();
        for (String script : web.scripts) {
            if (script.startsWith("window.locationHref(")) {
                urls.add(new JSONArray("[" + script.substring(20, script.lastIndexOf(')')) + "]").getString(0));
            }
        }
        return urls;
    }

    @Test
    public void openedNotificationStartsHomeWhichRoutesToOpenUrlAtStartAndOnNewIntent() throws Exception {
        // Without open_url, the receiver starts nothing.
        app.sendBroadcast(push(OPENED, null));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(push(OPENED, "http://localhost/#/news?id=1"));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        // Home is started from a non-activity context, so FLAG_ACTIVITY_NEW_TASK must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        startHome(started);
        // Advances looper time by 2 s instead of running only pending tasks, so posts delayed
        // during start also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("http://localhost/#/news?id=1"), routed());

        // A second notification arrives through onNewIntent while Home is open and adds a route
        // after the first.
        controller.newIntent(push(OPENED, "http://localhost/#/order?id=2"));
        idle();
        assertEquals(Arrays.asList("http://localhost/#/news?id=1", "http://localhost/#/order?id=2"), routed());
    }

    @Test
    public void bridgeAliasAndTagsReachThePushClient() throws Exception {
        startHome(null);
        // The alias and tags are read back from the "jpush" preferences file.
        SharedPreferences jpush = app.getSharedPreferences("jpush", 0);
        ydwf.setAlias("agent007");
        // Tags are split on '|'; "bad tag" is dropped, so only vip and sh_01 are stored.
        ydwf.setTags("vip|bad tag|sh_01");
        assertEquals("agent007", jpush.getString("alias", null));
        assertEquals(new HashSet<>(Arrays.asList("vip", "sh_01")), jpush.getStringSet("tags", null));

        ydwf.removeTags("vip");
        ydwf.removeAlias();
        assertEquals(new HashSet<>(Arrays.asList("sh_01")), jpush.getStringSet("tags", null));
        assertFalse(jpush.contains("alias"));

        // Adding and then clearing ends with an empty set, not a missing key.
        ydwf.setTags("vip|上海");
        ydwf.cleanTags();
        assertTrue(jpush.getStringSet("tags", null).isEmpty());
    }

    @Test
    public void threeLoginSendsAuthRequestThroughTheWeChatSdk() throws Exception {
        startHome(null);
        // The SDK only talks to a com.tencent.mm signed with the certificate it holds.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The constant is private, hence reflection; its value becomes the only signature of the
        // fake package.
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        // "WEIXIN" selects the WeChat path, and "s-1" becomes the auth request's state.
        ydwf.threeLogin("WEIXIN", "s-1");
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("s-1", req.getStringExtra("_wxapi_sendauth_req_state"));
        // The content extra carries the app id from R.string.wxappid.
        assertEquals("weixin://sendreq?appid=" + home.getString(R.string.wxappid), req.getStringExtra("_mmessage_content"));
    }

    /**
     * Only errCode varies; the code and state are the values the ERR_OK callback must echo.
     */
    private static SendAuth.Resp resp(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "c0de";
        resp.state = "s-1";
        return resp;
    }

    @Test
    public void weChatAnswerReachesHomeAndRefusalsOnlyToast() throws Exception {
        startHome(null);
        // Only create() is run; onResp is invoked directly on the entry activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(resp(BaseResp.ErrCode.ERR_OK));
        idle();
        // On success, threeLoginCallback receives the code, app id, platform and state in that
        // order.
        assertTrue(web.evaluated("threeLoginCallback('c0de','" + home.getString(R.string.wxappid) + "','WEIXIN','s-1')"));

        // Cleared so that the absence check at the end sees only scripts from the two refusals.
        web.scripts.clear();
        entry.onResp(resp(BaseResp.ErrCode.ERR_USER_CANCEL));
        // Cancel and denial each show their own string resource as a toast.
        assertEquals(home.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        entry.onResp(resp(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals(home.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(web.evaluated("threeLoginCallback"));
    }

    /**
     * Writes size zero bytes, creating any missing parent folders first.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
    }

    @Test
    public void startEmptiesCacheDirsAndBridgeReportsAndClearsCache() throws Exception {
        write(new File(app.getCacheDir(), "img/a.png"), 100);
        write(new File(app.getExternalCacheDir(), "b.tmp"), 100);
        write(new File(app.getFilesDir(), "c/d.json"), 100);
        startHome(null);
        // Start empties all three folders, nested folders included, since img and c must be gone
        // too.
        assertEquals(0, app.getCacheDir().list().length + app.getExternalCacheDir().list().length + app.getFilesDir().list().length);

        // 1536 + 512 = 2048 bytes, reported as '2.0KB', so the size adds both cache folders and
        // counts 1024 bytes to the KB.
        write(new File(app.getCacheDir(), "img/a.png"), 1536);
        write(new File(app.getExternalCacheDir(), "b.tmp"), 512);
        ydwf.getAppCacheSize();
        idle();
        assertTrue(web.evaluated("callBackAppCacheSize('2.0KB')"));

        // Measured against a baseline rather than zero, so only the bridge's own clear is counted.
        int clears = web.cacheClears;
        ydwf.clearCache();
        idle();
        assertEquals(clears + 1, web.cacheClears);
        assertTrue(web.evaluated("clearCacheCompleted()"));
    }

    @Test
    public void customViewGoesFullScreenAndBack() throws Exception {
        startHome(null);
        View page = home.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) home.findViewById(R.id.videoLayout);
        View video = new View(home);
        final boolean[] hidden = {false};
        // Both flags must be set while the video shows and both must be cleared afterwards.
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // The lambda is the CustomViewCallback; hiding must invoke it, which sets hidden[0].
        web.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        assertEquals(fullScreen, home.getWindow().getAttributes().flags & fullScreen);

        web.getWebChromeClient().onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0, home.getWindow().getAttributes().flags & fullScreen);
    }

    /** A shown navigation bar makes the real display taller than the app area; Home then regains focus. */
    private RelativeLayout.LayoutParams focusWithBar(boolean shown) {
        // A real height 100 px above the app height stands for a shown bar, and equal heights
        // stand for none.
        Display display = home.getWindowManager().getDefaultDisplay();
        shadowOf(display).setRealHeight(display.getHeight() + (shown ? 100 : 0));
        // The margins are read after this focus change.
        controller.windowFocusChanged(true);
        return (RelativeLayout.LayoutParams) home.findViewById(R.id.nonVideoLayout).getLayoutParams();
    }

    @Test
    public void navigationBarSetsBottomMarginAndTheRomNotchIsApplied() throws Exception {
        startHome(null);
        // A positive bar height is needed, or the margin checks below would prove nothing.
        int bar = NavigationBarUtil.getNavigationBarHeight(home);
        assertTrue(bar > 0);
        assertEquals(bar, focusWithBar(true).bottomMargin);
        assertEquals(0, focusWithBar(false).bottomMargin);

        // With this manufacturer string the top margin stays 0 and the bottom margin shrinks by 80
        // px from the bar height.
        ShadowBuild.setManufacturer("OPPO");
        RelativeLayout.LayoutParams lp = focusWithBar(true);
        assertEquals(0, lp.topMargin);
        assertEquals(bar - 80, lp.bottomMargin);

        // With this manufacturer string and the cutout mode NEVER, the top margin becomes 27 dp in
        // pixels (81 at density 3.0) and the bottom margin is the full bar.
        ShadowBuild.setManufacturer("vivo");
        WindowManager.LayoutParams attrs = home.getWindow().getAttributes();
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        home.getWindow().setAttributes(attrs);
        lp = focusWithBar(true);
        assertEquals(Math.round(27 * home.getResources().getDisplayMetrics().density), lp.topMargin);
        assertEquals(bar, lp.bottomMargin);

        // Home registers exactly one observer on this global setting while it is alive, and
        // destroy must remove it.
        Uri setting = Settings.Global.getUriFor("navigationbar_is_min");
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(setting).size());
        controller.destroy();
        // Nulled so that the @After step does not destroy the activity a second time.
        controller = null;
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(setting).isEmpty());
    }
}
