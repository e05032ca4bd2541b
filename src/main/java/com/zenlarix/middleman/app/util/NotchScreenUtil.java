/*
 * Returns a notch height in pixels using one rule per device vendor: a reflective call into a
 * vendor class, a fixed pixel value, a dp value converted to pixels, or a system dimension lookup.
 */
package com.zenlarix.middleman.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

//各厂商刘海高度(px)
public class NotchScreenUtil {

    //华为: HwNotchSizeUtil.getNotchSize() 返回 {宽, 高}
    public static int getNotchSizeAtHuawei(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // A static method invoked with a null receiver; a missing class, a missing method or a
            // cast error is caught and gives 0.
            int[] size = (int[]) util.getMethod("getNotchSize").invoke(null);
            return size[1];
        } catch (Exception e) {
            Log.e("yunwei", "getNotchSizeAtHuawei: " + e);
            return 0;
        }
    }

    //OPPO 官方说明刘海高度固定 80px
    public static int getNotchSizeAtOppo() {
        return 80;
    }

    //vivo 官方说明刘海高度 27dp
    public static int getNotchSizeAtVivo(Context context) {
        // Converts dp to pixels with rounding: at density 3.0 this gives 81 px.
        return Math.round(27 * context.getResources().getDisplayMetrics().density);
    }

    public static int getNotchInScreenXiaoMi(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("notch_height", "dimen", "android");
        // 0 when the dimension does not exist, as on other systems.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
