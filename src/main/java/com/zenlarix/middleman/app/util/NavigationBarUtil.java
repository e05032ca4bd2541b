/*
 * Detects whether a navigation bar takes screen space, reads its height from the system dimension,
 * and lets callers observe a global setting that switches it.
 */
package com.zenlarix.middleman.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;

public class NavigationBarUtil {

    //监听 "navigationbar_is_min" (导航键是否隐藏), minSdk 21 所以只用 Settings.Global
    public static void registerNavigationBarObserver(Context context, ContentObserver observer) {
        // true also reports changes to descendant URIs; the caller is responsible for
        // unregistering the observer.
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"), true, observer);
    }

    //屏幕真实尺寸与可用尺寸不同即有导航栏
    public static boolean isNavigationBarShow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // A real size of 1080x2340 against a usable 1080x2214 differs, so it returns true.
        return !realSize.equals(size);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns 0 when the system defines no such dimension.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
