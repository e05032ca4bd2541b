/*
 * Exercises WebViewActivity's image share and save bridge calls under Robolectric in native
 * graphics mode, so real bitmaps are decoded. page builds the activity on a page of the app's own
 * base URL, optionally granting storage first, and returns the "ydwf" bridge object that the tests
 * call as the page would. Results are read back from shadows: permission requests, the share
 * dialog, started intents, toasts, broadcasts and the files in the public pictures directory.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.TestSupport;
import com.zenlarix.middleman.app.TestSupport.RecordingWebView;
import com.zenlarix.middleman.app.constants.MyConstant;

import java.io.File;
import java.nio.file.Files;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndSaveImageTest {

    /**
     * Base64 image used both as a download body and as saveLocalImage input; saved files are
     * compared byte for byte with its decoding.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Public pictures directory where saved images land; the tests count its files.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private WebViewActivity activity;
    private RecordingWebView web;

    private WebViewActivity.JavaScriptObject page(boolean storage) throws Exception {
        TestSupport.resetFileProvider();
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyConstant.storage_rw_permissions);
        }
        // The page is on the app's own base URL, because WebPagesTest shows that foreign pages get
        // no bridge.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", RuntimeEnvironment.getApplication().getString(R.string.url) + "page");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = TestSupport.shadowWeb((WebView) activity.findViewById(R.id.new_webView));
        return (WebViewActivity.JavaScriptObject) web.getJavascriptInterface("ydwf");
    }

    @Test
    public void toShareAsksForStorageAndTheGrantSharesTheSamePage() throws Exception {
        // Without storage, toShare only asks for permission, with request code 231, and shows no
        // share dialog.
        page(false).toShare("Title", "Desc", "http://site/d.png", "http://site/doc", "cb9");
        assertEquals(231, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyConstant.storage_rw_permissions);
        // Replaying the grant with code 231 resumes the same share and opens the share dialog.
        activity.onRequestPermissionsResult(231, MyConstant.storage_rw_permissions, new int[]{0, 0});
        // Choosing item 1 completes the share, and the page's callback gets the cb9 id, the
        // original arguments and the channel chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(web.evaluated("_shareCompleted('cb9','http://site/doc','Title','Desc','http://site/d.png','1','WEIXIN_CIRCLE','')"));
    }

    @Test
    public void shareImageSharesTheImageAndShareLocalImageStartsSystemShareThroughFileProvider() throws Exception {
        WebViewActivity.JavaScriptObject ydwf = page(true);
        ydwf.shareImage("http://site/poster.png");
        // The URL is read by reflection from the share action's media object.
        assertEquals("http://site/poster.png", ReflectionHelpers.getField(ReflectionHelpers.getField(activity.shareAction, "media"), "url"));

        File file = new File(Environment.getExternalStorageDirectory(), "local.png");
        file.getParentFile().mkdirs();
        file.createNewFile();
        ydwf.shareLocalImage(file.getAbsolutePath());
        // The started intent carries the send intent in EXTRA_INTENT, so the send intent is taken
        // from there.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file under external storage is shared as a content URI under the file provider's
        // external path, not as a file URI.
        assertEquals("content://com.zenlarix.middleman.app.fileProvider/external/local.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void saveImageDownloadsIntoTheGalleryAndToastsTheOutcome() throws Exception {
        MockWebServer images = new MockWebServer();
        // MockWebServer serves queued responses in order whatever the path, so the first save gets
        // the image and the second gets 404.
        images.enqueue(new MockResponse().setBody(new Buffer().write(Base64.decode(PNG, Base64.DEFAULT))));
        images.enqueue(new MockResponse().setResponseCode(404));
        images.start();
        WebViewActivity.JavaScriptObject ydwf = page(true);

        ydwf.saveImage(images.url("/a.png").toString());
        // The download finishes asynchronously; the success toast marks its end.
        TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pictures.list().length);
        ydwf.saveImage(images.url("/missing.png").toString());
        TestSupport.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed download adds no file, so the count stays at one.
        assertEquals(1, pictures.list().length);
        images.shutdown();
    }

    @Test
    public void saveLocalImageWritesTheDecodedPictureAndScansItButNothingForBadBase64() throws Exception {
        WebViewActivity.JavaScriptObject ydwf = page(true);
        // Inputs are a data URI, bare base64, and invalid base64 after the prefix; waiting for
        // each progress dialog to close keeps the saves from overlapping.
        for (String input : new String[]{"data:image/png;base64," + PNG, PNG, "data:image/png;base64,@@not-base64@@"}) {
            ydwf.saveLocalImage(input);
            Dialog progress = ShadowDialog.getLatestDialog();
            TestSupport.waitFor(() -> !progress.isShowing());
        }
        // Only the two valid inputs produce files.
        assertEquals(2, pictures.list().length);
        for (File file : pictures.listFiles()) {
            assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(file.toPath()));
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            // Every saved file must also have had a media-scan broadcast for its file URI;
            // filterEquals compares the action and the data.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(scan::filterEquals));
        }
    }
}
