// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (plain stand-in, not the vendor's code).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An image to share, given by its url, with the compression the share should use.
 */
public class UMImage {

    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
