// Stand-in for the Umeng share SDK's com.umeng.socialize.weixin.view.WXCallbackActivity (plain stand-in, not the vendor's code).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Base of the app's WeChat callback activities; the stand-in adds nothing to Activity.
 */
public class WXCallbackActivity extends Activity {
}
