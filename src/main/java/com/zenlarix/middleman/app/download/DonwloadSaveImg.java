/*
 * Fetches an image URL on a new background thread and decodes it to a Bitmap. It hands the Bitmap
 * to ImageUtil.saveImageToGallery, then posts a success or failure toast to the main thread. An
 * exception, an undecodable body and a failed save all end as failure.
 */
package com.zenlarix.middleman.app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zenlarix.middleman.app.util.ImageUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载图片并保存到相册 */
public class DonwloadSaveImg {

    public static void donwloadImg(final Context context, final String imageUrl) {
        new Thread() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                    try (InputStream is = conn.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // decodeStream returns null for data it cannot decode; the && then skips
                        // saving and leaves saved false.
                        saved = bitmap != null && ImageUtil.saveImageToGallery(context, bitmap);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("yunwei", "图片保存失败", e);
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final boolean ok = saved;
                // Toasts must be shown on the main looper, while this code runs on the worker
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ok ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
