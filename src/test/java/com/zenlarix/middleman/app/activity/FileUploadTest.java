/*
 * Drives WebViewActivity's file-chooser flow under Robolectric: a chooser is requested from the
 * chrome client, an item in the options dialog is clicked, and an activity result is fed back,
 * while every value the page would receive is collected in answers. The tests cover a gallery
 * pick, including a picked file that no longer exists, and a camera capture that first needs a
 * permission round-trip and gets a FileProvider output Uri. They also cover cancelling at the
 * options dialog and at the picker.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.TestSupport;
import com.zenlarix.middleman.app.constants.MyConstant;
import com.zenlarix.middleman.app.ui.VideoEnabledWebChromeClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    /**
     * Every chooser callback value lands here: a Uri[] on success, or null on cancel or on a pick
     * that yields nothing, so its size counts the answers the page got.
     */
    private final List<Object> answers = new ArrayList<>();
    private WebViewActivity activity;
    private WebView webView;
    private VideoEnabledWebChromeClient chrome;

    @Before
    public void open() throws Exception {
        TestSupport.resetFileProvider();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://localhost/form");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.new_webView);
        // The cast assumes the activity installed a VideoEnabledWebChromeClient on this view.
        chrome = (VideoEnabledWebChromeClient) shadowOf(webView).getWebChromeClient();
    }

    /** The page's file input (Android 5+): picks an item of R.array.options, returns the intent started for result. */
    private Intent choose(int item) {
        // answers::add serves as the ValueCallback<Uri[]>; the FileChooserParams are passed as
        // null.
        chrome.onShowFileChooser(webView, answers::add, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The intent is returned so that receiveResult can match it to its request.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void galleryPickGoesBackToThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyConstant.img_permissions);
        File picked = File.createTempFile("picked", ".png");
        Intent pick = choose(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // With image permissions already granted, item 0 starts an ACTION_PICK at once.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, (Uri[]) answers.get(0));

        // After the file is deleted, the same Uri picked again answers null instead of a
        // one-element array.
        picked.delete();
        shadowOf(activity).receiveResult(choose(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void cameraAfterPermissionGrantSendsThePhotoFromTheFileProviderUriBack() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);

        choose(1);
        // Without photo permissions, the camera option first asks for them with request code 200.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyConstant.photo_permissions);
        // The grant is replayed by hand; each 0 is PERMISSION_GRANTED, one for each permission.
        activity.onRequestPermissionsResult(200, MyConstant.photo_permissions, new int[]{0, 0});
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenlarix.middleman.app.fileProvider", output.getAuthority());
        // The result data is null: the camera wrote to EXTRA_OUTPUT, so the answer must come from
        // the stored file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        // The page gets a file: Uri rather than the content: Uri given to the camera; the two
        // share the file name as their last segment.
        Uri photo = ((Uri[]) answers.get(0))[0];
        assertEquals("file", photo.getScheme());
        assertEquals(output.getLastPathSegment(), photo.getLastPathSegment());
    }

    @Test
    public void cancellingTheOptionsOrBackingOutOfThePickerAnswersNull() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyConstant.img_permissions);
        // This is the older entry point, taking an accept type and a capture string; it shows an
        // options dialog, which the next line cancels.
        chrome.openFileChooser(answers::add, "image/*", "");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Runs the dialog's queued cancel handling before the next chooser opens.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(choose(0), Activity.RESULT_CANCELED, null);
        // One null comes from cancelling the dialog and one from RESULT_CANCELED at the picker.
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
    }
}
