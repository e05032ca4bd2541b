/*
 * Drives Home under Robolectric against a MockWebServer on the port of the app's configured base
 * URL. It checks the safe-domain-list request with its retry sheet, and the version check that
 * leads to the update dialog, the APK download and the installer intent. Each test sets
 * safeAnswers and versionJson before calling startHome, because building the activity starts
 * Home's requests. The dispatcher reads those fields on the server thread, which is why they are a
 * concurrent queue and volatile fields. The wait helpers poll Robolectric shadows until an
 * asynchronous result appears, and stop tears down the server and the activity after each test.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.TestSupport;
import com.zenlarix.middleman.app.TestSupport.RecordingWebView;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class HomeVersionTest {

    /**
     * Safe-list answer given once safeAnswers is drained: flag true with an empty list, after
     * which the tests below see no retry sheet.
     */
    private static final String SAFE_OK = "{\"flag\":true,\"SAFEURL_LIST\":[]}";
    /**
     * Only the length of this body matters: 3000 bytes, checked against the progress dialog's max
     * and progress and against the size behind the installer URI.
     */
    private static final byte[] APK = new byte[3000];

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers handed out one per safe-list request, in the order queued, so a test can script the
     * first calls made during setup.
     */
    private final Queue<MockResponse> safeAnswers = new ConcurrentLinkedQueue<>();
    /**
     * Raw body of every safe-list request, so tests can count the retries and check what was sent.
     */
    private final Queue<String> safeBodies = new ConcurrentLinkedQueue<>();
    /**
     * Body served for /api/version; tests change it between checks while the server thread reads
     * it.
     */
    private volatile String versionJson = "{}";
    /**
     * When true the APK path answers 404, so one download can fail and the next can succeed.
     */
    private volatile boolean apkMissing;
    private MockWebServer server;
    private ActivityController<Home> controller;
    private Home home;
    private RecordingWebView web;

    @After
    public void stop() throws Exception {
        // server and controller are set only by startHome, so every test must call it or this
        // teardown fails.
        server.shutdown();
        controller.destroy();
    }

    private void startHome() throws Exception {
        TestSupport.resetFileProvider();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/safeurl")) {
                    // The body is recorded before an answer is chosen, so dropped and refused
                    // calls are counted too.
                    safeBodies.add(request.getBody().readUtf8());
                    MockResponse answer = safeAnswers.poll();
                    // Once the queue is empty, every later call gets SAFE_OK; two queued failures
                    // mean the third call succeeds.
                    return answer != null ? answer : new MockResponse().setBody(SAFE_OK);
                }
                if (request.getPath().startsWith("/api/version")) {
                    return new MockResponse().setBody(versionJson);
                }
                if (request.getPath().equals("/files/app.apk")) {
                    return apkMissing ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(APK));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The port is parsed from R.string.url so that requests aimed at the configured base URL
        // reach this server.
        server.start(Uri.parse(app.getString(R.string.url)).getPort());
        // setup runs create, start and resume, so Home's startup requests go out here with the
        // answers already queued.
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        web = TestSupport.shadowWeb(home.findViewById(R.id.home_webView));
    }

    /**
     * Builds a one-entry version response. For example, version(2, 1) gives VERSION_NUM 2,
     * VERSION_CODE "2.0", TEXT "note 2", a DURL on this server's /files/app.apk and MUSTUPDATE 1.
     */
    private String version(int num, int mustUpdate) {
        return "{\"data\":[{\"VERSION_NUM\":" + num + ",\"VERSION_CODE\":\"" + num + ".0\",\"TEXT\":\"note " + num
                + "\",\"DURL\":\"" + app.getString(R.string.url) + "files/app.apk\",\"NAME\":\"mm\",\"PLATFORM\":\"1\","
                + "\"PUBLISH_TIME\":\"2026-12-01\",\"STATUS\":\"1\",\"APP_CODE\":\"huibao\",\"MUSTUPDATE\":" + mustUpdate + "}]}";
    }

    /**
     * Blocks until the home WebView has evaluated a script matching part, such as Home's
     * doCheckVersionResult verdict.
     */
    private void waitForScript(final String part) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.evaluated(part);
            }
        });
    }

    /**
     * Waits for a showing dialog other than previous, so that after a retry click the new sheet is
     * not mistaken for the dismissed one; pass null for the first dialog.
     */
    private Dialog waitForDialog(final Dialog previous) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != previous && d.isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until an activity start is queued, then removes it, so the next call sees the
     * following start.
     */
    private Intent waitForStart() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** The sheet's rows: title first, then the items. */
    private ViewGroup sheetRows(Dialog sheet) {
        return (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Checks the retry sheet: a visible title starting with the failure message, then the cancel
     * row and the retry row, each with its fixed text and colour.
     */
    private void assertSheet(Dialog sheet) {
        ViewGroup rows = sheetRows(sheet);
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("安全配置检查信息初始化失败"));
        assertEquals(View.VISIBLE, rows.getChildAt(0).getVisibility());
        assertEquals("取消", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals(Color.parseColor("#FD4A2E"), ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        assertEquals("重新获取", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals(Color.parseColor("#037BFF"), ((TextView) rows.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void failedOrRefusedSafeDomainListOffersRetry() throws Exception {
        // The first safe-list call drops the connection and the second answers flag false, so both
        // a transport failure and a refusal must show the sheet.
        safeAnswers.add(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        safeAnswers.add(new MockResponse().setBody("{\"flag\":false}"));
        startHome();

        Dialog failed = waitForDialog(null);
        assertSheet(failed);
        // Row 2 is retry; it sends a new request and replaces the sheet.
        sheetRows(failed).getChildAt(2).performClick();
        Dialog refused = waitForDialog(failed);
        assertFalse(failed.isShowing());
        assertSheet(refused);
        // The two bodies are the startup call and the one retry, and both carry the same app-code
        // JSON.
        assertEquals(2, safeBodies.size());
        for (String body : safeBodies) {
            assertEquals("{\"APPCODE\":\"huibao\"}", body);
        }

        // Row 1 is cancel; after it no request is sent, so the count stays at two.
        sheetRows(refused).getChildAt(1).performClick();
        TestSupport.settle();
        assertFalse(refused.isShowing());
        assertEquals(2, safeBodies.size());
    }

    @Test
    public void newerVersionOpensDialogDownloadsAndStartsInstaller() throws Exception {
        // Storage is granted up front so Home shows the update dialog directly; the last test
        // covers the case where it must ask first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        versionJson = version(2, 1);
        startHome();

        Dialog update = waitForDialog(null);
        // Version 2 is newer, so Home reports 1 and the new version code to the page.
        waitForScript("doCheckVersionResult(1,\"2.0\")");
        assertEquals("2.0", ((TextView) update.findViewById(R.id.tv_versioncode)).getText().toString());
        assertEquals("note 2", ((TextView) update.findViewById(R.id.tv_verisoninfo)).getText().toString());
        // MUSTUPDATE 1 disables cancel.
        assertFalse(update.findViewById(R.id.btn_cancel).isEnabled());

        // With the APK missing, the progress dialog closes and a failure toast appears, while the
        // update dialog stays up for another try.
        apkMissing = true;
        update.findViewById(R.id.btn_commit).performClick();
        // Right after the click, the latest dialog is the download's progress dialog.
        Dialog failed = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !failed.isShowing() && "更新下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.isShowing());
        apkMissing = false;
        update.findViewById(R.id.btn_commit).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Intent install = waitForStart();
        assertEquals(APK.length, progress.getMax());
        assertEquals(APK.length, progress.getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        // The installer gets a content URI from the app's file provider, and the stream length
        // behind it proves the whole body was written.
        assertEquals("content://com.zenlarix.middleman.app.fileProvider", apk.getScheme() + "://" + apk.getAuthority());
        assertEquals(APK.length, app.getContentResolver().openInputStream(apk).available());
        // By the time the installer starts, FIRST is true in the shared preferences named by
        // R.string.ydwf_sharedinfo.
        assertTrue(app.getSharedPreferences(app.getString(R.string.ydwf_sharedinfo), Activity.MODE_PRIVATE)
                .getBoolean("FIRST", false));
    }

    @Test
    public void sameVersionAnswersZeroWithoutGuideAgainAndRecheckAsksPermissionFirst() throws Exception {
        startHome();
        // On a first start Home opens Introduction; taking that start off the queue lets the later
        // null check see only new starts.
        assertEquals(Introduction.class.getName(), waitForStart().getComponent().getClassName());
        versionJson = version(1, 0);
        Home.JavaScriptObject bridge = (Home.JavaScriptObject) web.getJavascriptInterface("ydwf");
        // The bridge method is called directly, as the page would call it.
        bridge.doCheckVersion();
        waitForScript("doCheckVersionResult(0,\"1.0\")");
        // The same version answers 0 and starts nothing, so the guide is not shown again.
        assertNull(shadowOf(app).peekNextStartedActivity());

        versionJson = version(3, 0);
        bridge.doCheckVersion();
        waitForScript("doCheckVersionResult(1,\"3.0\")");
        // Version 3 is newer, but storage is not granted, so no dialog appears yet and Home asks
        // for permission with request code 3000.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3000, shadowOf(home).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Replaying the grant with the same code 3000 makes Home show the update dialog it held
        // back.
        home.onRequestPermissionsResult(3000, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Dialog update = waitForDialog(null);
        assertEquals("3.0", ((TextView) update.findViewById(R.id.tv_versioncode)).getText().toString());
        // MUSTUPDATE 0 leaves cancel enabled.
        assertTrue(update.findViewById(R.id.btn_cancel).isEnabled());
    }
}
