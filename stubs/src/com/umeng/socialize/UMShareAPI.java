// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (plain stand-in, not the vendor's code).
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Entry point of the share SDK. The stand-in starts no activity for result, so results handed
 * back here are only logged.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs, unlike Umeng, which hands results to the share listener.
        Log.d("yunwei", "UMShareAPI onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
