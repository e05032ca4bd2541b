/*
 * Stand-in for the host's part of a start: the Android launcher. Robolectric plays the device;
 * this class starts the back-end stand-in, starts the app as a launcher does (MAIN/LAUNCHER
 * intent to Home; XVApp is created from the manifest), lets it run, and prints what the screen
 * shows. Run: mvn -q test -Dtest=AppLauncher (README).
 */
package com.zenlarix.middleman.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenlarix.middleman.app.R;
import com.zenlarix.middleman.app.activity.Home;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        HttpServer server = BackendServer.start(18763, new File(System.getProperty("backend.data", "stubs/host/data")));
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.setClassName(RuntimeEnvironment.getApplication(), Home.class.getName());
            Activity home = Robolectric.buildActivity(Home.class, launch).setup().get();
            run();
            // 系统的权限弹窗: 用户点"允许"
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            if (request != null) {
                System.out.println("permission asked and granted: " + java.util.Arrays.toString(request.requestedPermissions));
                // Every requested permission is granted without showing anything, unlike Android,
                // where the system dialog waits for the user to choose.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
                run();
            }
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("loaded url: " + shadowOf((android.webkit.WebView) home.findViewById(R.id.home_webView)).getLastLoadedUrl());
            System.out.println("last script: " + shadowOf((android.webkit.WebView) home.findViewById(R.id.home_webView)).getLastEvaluatedJavascript());
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("activity started: " + (started.getComponent() != null ? started.getComponent().getClassName() : started));
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                System.out.println("dialog: " + (dialog.isShowing() ? "showing " : "closed ") + describe(dialog));
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast (latest of " + ShadowToast.shownToastCount() + "): " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop(0);
        }
    }

    // 让网络请求与主线程消息跑完
    private static void run() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder(dialog.getClass().getSimpleName());
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
