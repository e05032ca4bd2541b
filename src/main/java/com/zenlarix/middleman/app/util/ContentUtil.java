/*
 * Builds a share action limited to three share targets, and checks whether any installed app
 * handles a given payment-scheme URI.
 */
package com.zenlarix.middleman.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ContentUtil {

    public static ShareAction initUMShare(Activity activity) {
        return new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ);
    }

    //是否有应用能打开支付宝协议链接
    public static boolean isAliPayInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        // resolveActivity returns null when no activity matches the intent, giving false.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
