/*
 * Image helpers built on the media store and ZXing. They build an intent that picks a gallery
 * image and resolve the picked URI to a file path. They also save a Bitmap as JPEG in public
 * Pictures followed by a media-scan broadcast, and read a QR code from a Bitmap.
 */
package com.zenlarix.middleman.app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    //选中图片的本地路径, 取不到返回 null
    public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
        // A cancelled pick can return no intent or no data; both cases return null.
        Uri uri = dataIntent == null ? null : dataIntent.getData();
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path; other URIs are looked up in the DATA column through
        // the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Takes the DATA value of the first row, or null if there is no row; the cursor is
            // closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        boolean saved;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false if the bitmap cannot be encoded; 100 is the highest JPEG
            // quality.
            saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("yunwei", "saveImageToGallery: " + e);
            saved = false;
        }
        if (!saved) {
            // Deleting the partial or empty file means a failed save leaves nothing in Pictures.
            file.delete();
            return false;
        }
        //通知媒体库扫描
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    //识别图片中的二维码, 没有二维码返回 null
    public static String decodeQRCode(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        // One ARGB int per pixel: a 1000x1000 bitmap needs 1,000,000 ints, about 4 MB.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        try {
            // Any decode failure, including finding no code, throws and is caught below, so the
            // method returns null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            Log.d("yunwei", "decodeQRCode: " + e);
            return null;
        }
    }
}
