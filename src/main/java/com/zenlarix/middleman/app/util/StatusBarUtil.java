/*
 * Adjusts the status bar: transparency with content drawn beneath it, dark or light icons, a solid
 * color, and whether the content root applies system-window insets.
 */
package com.zenlarix.middleman.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

//minSdk 21, 所以只有 6.0 的亮色状态栏需要判断版本
public class StatusBarUtil {

    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        // An empty content frame leaves nothing to change.
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindows);
        }
    }

    //内容延伸到状态栏下, 状态栏透明
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
        // insets steady as bars toggle; other flags already set are replaced.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor takes effect only while the window draws system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    //dark 为 true 时状态栏文字图标为深色; 6.0 以下不支持返回 false
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is toggled; other flags already set are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which setTranslucentStatus
        // adds.
        activity.getWindow().setStatusBarColor(color);
    }
}
