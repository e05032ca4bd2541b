/*
 * Handles JPush broadcasts. It writes every extra to the log, then branches on the Intent action.
 * Most branches only log. The notification-opened branch starts Home with the push extras copied
 * in, and any exception is swallowed.
 */
package com.zenlarix.middleman.app.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenlarix.middleman.app.activity.Home;

/**
 * 自定义接收器
 */
public class JGuangReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Everything runs inside one try block, so if getExtras returns null, the method ends
        // through the empty catch below and the broadcast is ignored.
        try {
            Bundle bundle = intent.getExtras();
            String title =  bundle.getString("cn.jpush.android.TITLE");
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            // Logs each extra key, then its value turned to text with String.valueOf, so a null
            // value prints as "null".
            for (String key : bundle.keySet()) {
                Log.i("yunwei", key);
                Log.e("yunwei", String.valueOf(bundle.get(key)));
            }

            Log.i("yunwei",  "MyReceiver接收到的消息内容： title: "+title+" message: "+message+bundle.keySet().toString());

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d("yunwei", "[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d("yunwei", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d("yunwei", "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the notification id extra is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d("yunwei", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d("yunwei", "[MyReceiver] 用户点击打开了通知");

                // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start Home from here. The whole push Bundle is copied so Home can read the same
                // extras.
                Intent i = new Intent(context, Home.class);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d("yunwei", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            }else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())){
                // Defaults to false when the connection-change extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE",false);
                Log.w("yunwei", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Log.d("yunwei", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){

        }

    }



}
