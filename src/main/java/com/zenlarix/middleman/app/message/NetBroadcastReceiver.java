/*
 * Logs each broadcast's action under the GeneralReceiver label and forwards the Intent to the
 * single listener, if one is set.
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
public class NetBroadcastReceiver extends BroadcastReceiver {

    private OnReceiverMessageListener onReceiverMessageListener;


    public void setOnReceiverMessageListener(OnReceiverMessageListener onReceiverMessageListener) {
        this.onReceiverMessageListener = onReceiverMessageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("yunwei", "GeneralReceiver:" + intent.getAction());

            // The listener is called synchronously inside onReceive, so it must finish before the
            // receiver returns. Without a listener the broadcast is dropped after logging.
            if (onReceiverMessageListener != null) {
                onReceiverMessageListener.onRecMessage(intent);
            }

    }
}
