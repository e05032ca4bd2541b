/*
 * Logs the action of each broadcast it gets and passes the whole Intent to one listener set
 * through setOnReceiverMessageListener. Without a listener the broadcast is only logged.
 */
package com.zenlarix.middleman.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenlarix.middleman.app.listener.OnReceiverMessageListener;

/**
 *
 * 通用广播接收器，用于接收一般性的数据包
 *
 */
public class GeneralReceiver extends BroadcastReceiver {

    /**
     * Only one listener is kept: setting a new one replaces the old, and setting null stops
     * forwarding.
     */
    private OnReceiverMessageListener onReceiverMessageListener;


    public void setOnReceiverMessageListener(OnReceiverMessageListener onReceiverMessageListener) {
        this.onReceiverMessageListener = onReceiverMessageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("yunwei", "GeneralReceiver:" + intent.getAction());

            if (onReceiverMessageListener != null) {
                onReceiverMessageListener.onRecMessage(intent);
            }

    }
}
