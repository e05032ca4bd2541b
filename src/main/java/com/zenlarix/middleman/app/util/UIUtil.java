/*
 * Hides the navigation bar in sticky immersive mode, and shares a local image through a system
 * chooser using a FileProvider content URI.
 */
package com.zenlarix.middleman.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

public class UIUtil {

    //隐藏虚拟导航栏, 从边缘滑动时临时显示
    public static void hideBottomUIMenu(Activity activity) {
        // Sets these flags as the whole value, so flags set earlier, such as a light status bar,
        // are cleared.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //系统分享本地图片
    public static void ShareImgUI(Activity activity, String localpath) {
        // The authority must match a provider declared by the app; getUriForFile throws
        // IllegalArgumentException if the path is outside that provider's configured roots.
        Uri uri = FileProvider.getUriForFile(activity, "com.zenlarix.middleman.app.fileProvider", new File(localpath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the receiving app temporary read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享图片"));
    }
}
