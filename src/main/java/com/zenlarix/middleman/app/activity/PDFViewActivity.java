/*
 * Downloads a PDF from the URL in the launching intent's "url" extra and shows each page as a
 * full-width image. onCreate starts download. Its OkHttp callback runs off the UI thread and
 * streams the response body into a cache file. On success it posts render to the UI thread. render
 * opens the file with PdfRenderer and appends one ImageView per page to pages, in page order.
 * Network, HTTP status, I/O and rendering errors all end in fail, which logs the error and shows a
 * short toast on the UI thread.
 */
package com.zenlarix.middleman.app.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zenlarix.middleman.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** PDF 预览：先下载到缓存目录，再逐页渲染成图片 */
public class PDFViewActivity extends AppCompatActivity {

    /**
     * Receives one ImageView per rendered page, added in page order.
     */
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect when the window and content
        // view are created.
        setTheme(R.style.HomeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        pages = findViewById(R.id.pdf_pages);
        download(getIntent().getStringExtra("url"));
    }

    private void download(String url) {
        // Every download writes the same cache file, so opening another PDF overwrites the
        // previous one on disk.
        final File file = new File(getCacheDir(), "view.pdf");
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException so it takes the same fail path as a
                    // read error, instead of the error body being saved as the PDF.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    // render touches views, so it is posted to the UI thread; both streams are
                    // already closed here because the try-with-resources block has ended.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            render(file);
                        }
                    });
                } catch (IOException e) {
                    fail(e);
                }
            }
        });
    }

    private void render(File file) {
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            // Bitmap width is the screen width and each height follows the page ratio: a 612x792
            // page on a 1080px screen gives 1080*792/612 = 1397 px after integer division.
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is opened, rendered and closed before the next one, since PdfRenderer
                // allows only one open page at a time.
                PdfRenderer.Page page = renderer.openPage(i);
                // 按屏幕宽度等比缩放，白底
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView iv = new ImageView(this);
                // Lets the ImageView's bounds follow the bitmap's aspect ratio.
                iv.setAdjustViewBounds(true);
                iv.setImageBitmap(bitmap);
                pages.addView(iv);
            }
            renderer.close();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(final Exception e) {
        // fail is reached from both the OkHttp thread and the UI thread, so the toast is always
        // posted through runOnUiThread.
        Log.e("yunwei", "PDF加载失败", e);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PDFViewActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
