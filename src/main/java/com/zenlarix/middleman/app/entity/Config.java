/*
 * Holds one shared path: a "download" folder at the external storage root.
 */
package com.zenlarix.middleman.app.entity;

import android.os.Environment;

public class Config {

    //下载文件存放目录
    public static String downLoadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
}
