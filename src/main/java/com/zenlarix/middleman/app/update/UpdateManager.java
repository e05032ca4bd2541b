/*
 * Downloads a URL into update.apk at the external storage root and reports the bytes written to a
 * ProgressDialog. Network I/O runs on the calling thread.
 */
package com.zenlarix.middleman.app.update;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    /** 下载新版本apk，同时更新进度条 */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        // Only connecting is limited to 5 s; reads keep the connection's default timeout.
        conn.setConnectTimeout(5000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // The dialog max is the Content-Length byte count, so progress meets max once the
            // whole body is written.
            pd.setMax(conn.getContentLength());
            File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
            try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // Progress is the running byte total: after three full 1024-byte reads it is
                    // 3072.
                    pd.setProgress(total);
                }
            }
            return file;
        } finally {
            // Runs on success and on every exception, after the streams have closed.
            conn.disconnect();
        }
    }
}
