/*
 * Shared string constants, groups of Android permissions, and a lookup that turns a permission
 * name into a Chinese display label. The lookup map is built on the first call to GetCHPermission
 * and then reused by every later call.
 */
package com.zenlarix.middleman.app.constants;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 静态常量Util
 */
public class MyConstant {

    /** Log tag */
    public static final String LogTag = "yunwei";

    public static final String APP_SHARE_PRE = "DAKA";

    public static final String SHOW_IMAGESCAN_OPTION = "SHOW_IMAGESCAN_OPTION";
    //重新转向webview标识
    public static final String WEBVIEW_REDIRCT = "WEBVIEW_REDIRCT";


    public static final String WXAUTH_LOGIN_CODE = "WXAUTH_LOGIN_CODE";

    public static final String REFRESH_WEB = "REFRESH_WEB";

    public static final String WXAUTH_LOGIN_SUCCESS = "WXAUTH_LOGIN_SUCCESS";

    public static final String PHONENO = "phoneNo";
    public static final String SALECODE = "saleCode";
    public static final String CHANNELID = "channelid";

    public static final String LOGINDATA = "loginData";

    public static final String ACCESS_TOKEN_FLAG = "Access-Token";

    /**
     * The full permission set; the smaller arrays below each cover a single feature, such as the
     * camera, reading images or storage access.
     */
    public static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CLEAR_APP_CACHE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };

    // photo permissions
    public static final String[] photo_permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // img permissions
    public static final String[] img_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    // storage permissions
    public static final String[] storage_rw_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Stays null until the first call to GetCHPermission fills it. It is then shared by all
     * callers for the life of the process.
     */
    public static Map<String, String> data;

    /**
     * Returns the display label for a permission name, for example CAMERA gives "相机". Any name not
     * put into the map below gives null, and so does a null argument.
     */
    public static String GetCHPermission(String per) {
        // Fill the map only once; after that, calls are plain lookups.
        if (data == null) {
            data = new HashMap<>();
            data.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储(写入)");
            data.put(Manifest.permission.INTERNET, "网络");
            data.put(Manifest.permission.ACCESS_COARSE_LOCATION, "获取位置");
            data.put(Manifest.permission.ACCESS_NETWORK_STATE, "网络状态");
            data.put(Manifest.permission.MODIFY_AUDIO_SETTINGS, "修改音频设置");
            data.put(Manifest.permission.READ_PHONE_STATE, "读取手机状态");
            // VIBRATE, GET_ACCOUNTS, READ_LOGS and ACCESS_LOCATION_EXTRA_COMMANDS are stored with
            // an empty label, so they return a non-null empty string rather than null.
            data.put(Manifest.permission.VIBRATE, "");
            data.put(Manifest.permission.READ_CONTACTS, "读取通讯录");
            data.put(Manifest.permission.WRITE_CONTACTS, "修改通讯录");
            data.put(Manifest.permission.GET_ACCOUNTS, "");
            data.put(Manifest.permission.CLEAR_APP_CACHE, "清理缓存");
            data.put(Manifest.permission.CAMERA, "相机");
            data.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储(读取)");
            data.put(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, "修改文件系统");
            data.put(Manifest.permission.ACCESS_WIFI_STATE, "获取WIFI状态");
            data.put(Manifest.permission.READ_LOGS, "");
            data.put(Manifest.permission.ACCESS_FINE_LOCATION, "查找位置");
            data.put(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, "");
        }
        // A HashMap lookup, so a permission added to the arrays above but not put here returns
        // null.
        return data.get(per);
    }
}
