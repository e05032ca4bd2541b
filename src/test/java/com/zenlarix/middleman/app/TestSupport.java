package com.zenlarix.middleman.app;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Test helpers: the back end on the app's configured port, waiting, and a WebView shadow that keeps every script. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A server on the port of R.string.url answering the safe-domain and version posts with the given bodies. */
    public static MockWebServer backend(final String safeJson, final String versionJson) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Paths are matched by prefix, so query strings or deeper paths still get the
                // canned body; anything else gets 404.
                if (path.startsWith("/api/safeurl")) {
                    return new MockResponse().setBody(safeJson);
                }
                if (path.startsWith("/api/version")) {
                    return new MockResponse().setBody(versionJson);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The server takes the port of the app's configured base URL, so the app reaches it
        // unchanged; that URL must name an explicit port.
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort());
        return server;
    }

    /** Runs the main looper until the condition holds (background threads get time between rounds); fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds with a 50 ms sleep each allow about 10 s of waiting, plus the time spent
        // idling.
        for (int i = 0; i < 200; i++) {
            // The main looper is drained before each check, so results that background threads
            // post back are seen in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets queued work settle without a condition. */
    public static void settle() throws Exception {
        // Ten fixed rounds of about 0.5 s in all; nothing is checked, so slower background work
        // may still be running afterwards.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** FileProvider caches its roots statically, but each test has its own storage folders. */
    public static void resetFileProvider() throws Exception {
        // This reads the private static cache by name, which is why get(null) works; clearing it
        // makes the next lookup rebuild the roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static RecordingWebView shadowWeb(WebView webView) {
        return Shadow.extract(webView);
    }

    /** Keeps every evaluated script and the last post, which ShadowWebView does not. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> scripts = new ArrayList<>();
        public String postedUrl;
        public byte[] postedData;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Still delegates, so ShadowWebView's own bookkeeping and callback handling keep
            // working.
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }

        /**
         * Substring match over every script since creation or the last clear of the list.
         */
        public boolean evaluated(String part) {
            for (String script : scripts) {
                if (script.contains(part)) {
                    return true;
                }
            }
            return false;
        }
    }
}
