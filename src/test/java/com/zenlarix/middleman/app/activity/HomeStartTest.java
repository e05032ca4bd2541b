/*
 * Checks what a fresh Home sets up against a back end whose version post returns no data. After an
 * activity has been started, it verifies that the WebView loaded url plus index, that the user
 * agent ends with the app's suffix and that the ydwf bridge is registered. It also checks that
 * file-URL access and mixed content are off, that XVApp.DTMAP holds a device token and that the
 * started activity is the Introduction guide.
 */
package com.zenlarix.middleman.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.TestSupport;
import com.zenlarix.middleman.app.TestSupport.RecordingWebView;
import com.zenlarix.middleman.app.system.XVApp;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class HomeStartTest {

    private MockWebServer server;
    private ActivityController<Home> controller;

    @After
    public void stop() throws Exception {
        server.shutdown();
        controller.destroy();
    }

    @Test
    public void startLoadsIndexRegistersBridgeAndOpensGuideWhenNoVersionData() throws Exception {
        // '{}' carries no version data, the case in which Home opens the guide.
        server = TestSupport.backend("{\"flag\":true,\"SAFEURL_LIST\":[]}", "{}");
        controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        WebView webView = (WebView) home.findViewById(R.id.home_webView);
        final RecordingWebView web = TestSupport.shadowWeb(webView);

        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks rather than takes, so the intent is still there for the check at the end.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        assertEquals(home.getString(R.string.url) + home.getString(R.string.index), web.getLastLoadedUrl());
        // The app's agent string is appended to the default after a space rather than replacing
        // it.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" " + home.getString(R.string.userAgent)));
        assertNotNull(web.getJavascriptInterface("ydwf"));
        WebSettings settings = webView.getSettings();
        // Both file-URL cross-access settings must be off.
        assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // Set during Home's start, so it must exist once the guide has opened.
        assertNotNull(XVApp.DTMAP.get("deviceToken"));
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Introduction.class.getName(), guide.getComponent().getClassName());
    }
}
