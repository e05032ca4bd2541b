/*
 * An activity that takes all its behaviour from the Umeng WeChat callback activity and adds
 * nothing.
 */
package com.zenlarix.middleman.app.dev;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
