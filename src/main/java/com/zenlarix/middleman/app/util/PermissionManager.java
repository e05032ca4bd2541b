/*
 * Checks a set of runtime permissions, requests them all if any is missing, and reports each one's
 * current state to a callback.
 */
package com.zenlarix.middleman.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    //全部已授权返回 true; 否则发起申请(结果走 onRequestPermissionsResult)并返回 false
    public boolean checkPermission(String[] permissions, int requestCode, Context context, ICallBack callBack) {
        Map<String, Boolean> result = new HashMap<>();
        boolean allGranted = true;
        for (String permission : permissions) {
            //6.0 以下 ContextCompat 按安装时授权返回
            boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            result.put(permission, granted);
            // Once any permission is denied, &= keeps the flag false; an empty array leaves it
            // true and requests nothing.
            allGranted &= granted;
        }
        if (!allGranted) {
            // The context must be an Activity, or this cast throws ClassCastException.
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        // The callback is called synchronously with the states from before the request, even when
        // a request has just been started.
        callBack.call(requestCode, result);
        return allGranted;
    }
}
