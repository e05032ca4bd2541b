/*
 * Callback through which the receivers pass on each broadcast Intent.
 */
package com.zenlarix.middleman.app.listener;

import android.content.Intent;

/**
 *  广播接收器接收消息监听器
 */
public interface OnReceiverMessageListener {


    public void onRecMessage(Intent intent);
}
