// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (plain stand-in, not the vendor's code).
package com.umeng.socialize.bean;

/**
 * Share platforms the app offers.
 */
public enum SHARE_MEDIA {
    /**
     * Far fewer values than Umeng's enum.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ
}
