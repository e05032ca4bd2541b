/*
 * At application start-up, initialises JPush and stores its registration ID under "deviceToken" in
 * a static map that any code in the process can read.
 */
package com.zenlarix.middleman.app.system;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

public class XVApp extends Application {

    public static Map<String, String> DTMAP = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        //启动推送并记录设备标识
        JPushInterface.init(this);
        DTMAP.put("deviceToken", JPushInterface.getRegistrationID(this));
    }
}
