/*
 * Tests Home's share board and long-press image menu with native graphics, so that QR codes are
 * really encoded into PNGs and decoded again. Before each test the back end starts, storage
 * permissions are granted, Home is set up and the test waits for the first-run guide; after each
 * test Home is destroyed and the server shut down. toShare is checked for the media fields it
 * builds and for the script sent once a platform is picked. A long press is checked for opening a
 * link decoded from a QR image and for saving a data: image to Pictures.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.TestSupport;
import com.zenlarix.middleman.app.TestSupport.RecordingWebView;
import com.zenlarix.middleman.app.constants.MyConstant;

import java.io.ByteArrayOutputStream;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeShareAndLongPressTest {

    private MockWebServer server;
    private ActivityController<Home> controller;
    private Home home;
    private WebView webView;

    @Before
    public void startHome() throws Exception {
        // The version post answers '{}', the no-version-data case in which the guide awaited below
        // is opened.
        server = TestSupport.backend("{\"flag\":true,\"SAFEURL_LIST\":[]}", "{}");
        // Lets the gallery-save test write to the public Pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyConstant.storage_rw_permissions);
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        webView = (WebView) home.findViewById(R.id.home_webView);
        TestSupport.waitFor(() -> shadowOf(home).getNextStartedActivity() != null); // the first-run guide
    }

    @After
    public void stop() throws Exception {
        controller.destroy(); // else its receiver stays in the process-wide LocalBroadcastManager
        server.shutdown();
    }

    private Object media(String field) {
        // Reads Home's share action's private media object, then one of its fields, by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(home.shareAction, "media"), field);
    }

    /** A PNG of the QR code for text, or a blank square when text is null. */
    private static byte[] png(String text) throws Exception {
        // A 120 by 120 matrix; new BitMatrix(120) leaves every module unset, so the image is plain
        // white.
        BitMatrix matrix = text == null ? new BitMatrix(120) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[120 * 120];
        // Pixel i maps to column i % 120 and row i / 120, e.g. i = 250 is column 10, row 2.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 120, i / 120) ? 0xff000000 : 0xffffffff;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is ignored for PNG, which is lossless.
        Bitmap.createBitmap(pixels, 120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** WebView.performLongClick goes to the absent chromium provider here: call Home's listener as View would. */
    private ShadowAlertDialog longPress(String url) throws Exception {
        // The previous dialog is kept so the wait ends only when a new one is shown, since the
        // menu need not appear synchronously.
        Object before = ShadowAlertDialog.getLatestAlertDialog();
        // Gives the listener an image hit whose extra is the url.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void toShareOpensTheBoardForThePageAndReportsThePickedPlatform() throws Exception {
        ((Home.JavaScriptObject) shadowOf(webView).getJavascriptInterface("ydwf")).toShare("Title", "Text", "http://site/n/7", "http://site/7.png", "7");
        // The media fields are joined by spaces in this order: url, title, description, thumb url.
        assertEquals("http://site/n/7 Title Text http://site/7.png", media("url") + " " + media("title") + " "
                + media("description") + " " + ReflectionHelpers.getField(media("thumb"), "url"));
        // Item 0 of the board is reported to the page as the 'WEIXIN' platform.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(TestSupport.shadowWeb(webView).evaluated("_shareCompleted('7','http://site/n/7','Title','Text','http://site/7.png','1','WEIXIN','')"));
    }

    @Test
    public void longPressOnQrImageOpensTheLinkInTheCode() throws Exception {
        MockWebServer images = new MockWebServer();
        // Queues one response, the PNG encoding the link, for the first request to this server.
        images.enqueue(new MockResponse().setBody(new Buffer().write(png("https://example.com/promo?id=3"))));
        images.start();
        // Menu item 1 decodes the code and opens its text with ACTION_VIEW.
        longPress(images.url("/qr.png").toString()).clickOnItem(1);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/promo?id=3", view.getDataString());
        images.shutdown();
    }

    @Test
    public void longPressOnDataImageWithoutQrOpensNothingAndSavesToTheGallery() throws Exception {
        // A blank square with no code, inlined as a data: URL so that no download is involved.
        String url = "data:image/png;base64," + Base64.encodeToString(png(null), Base64.NO_WRAP);
        longPress(url).clickOnItem(1);
        // When no code is found, no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Item 0 saves the image; a toast confirms it and Pictures ends up holding exactly one
        // file.
        longPress(url).clickOnItem(0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
    }
}
