/*
 * Checks that a string holds only base-64 characters, decodes it and writes the bytes to a new
 * file named by the current time in milliseconds, in the public Pictures directory. The extension
 * is chosen from the header bytes, .png or .jpg.
 */
package com.zenlarix.middleman.app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    //base64 图片保存到公共 Pictures 目录, 返回文件绝对路径
    public static String savePicture(Context context, String base64) throws Exception {
        //android Base64.decode 会静默跳过非法字符, 所以先校验
        if (!base64.matches("[A-Za-z0-9+/=\\s]*")) {
            throw new IllegalArgumentException("bad base-64");
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // An empty or whitespace-only string decodes to zero bytes and is rejected here.
        if (bytes.length == 0) {
            throw new IllegalArgumentException("empty image");
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is not checked; a missing directory surfaces as an exception from
        // FileOutputStream.
        dir.mkdirs();
        //PNG 文件头为 0x89 'P' 'N' 'G', 其余按 jpg 命名
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        File file = new File(dir, System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getAbsolutePath();
    }
}
