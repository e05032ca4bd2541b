/*
 * Compares the device manufacturer string with fixed names, ignoring case.
 */
package com.zenlarix.middleman.app.util;

import android.os.Build;

public class OSRom {

    public static boolean isEmui() {
        return isManufacturer("huawei") || isManufacturer("honor");
    }

    public static boolean isOppo() {
        return isManufacturer("oppo");
    }

    public static boolean isVivo() {
        return isManufacturer("vivo");
    }

    public static boolean isMiui() {
        return isManufacturer("xiaomi");
    }

    private static boolean isManufacturer(String name) {
        // Calling the method on the literal makes a null MANUFACTURER return false instead of
        // throwing.
        return name.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
