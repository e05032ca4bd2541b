/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the launching intent to the SDK
 * handle with this activity as handler, and the SDK then calls onReq or onResp. onResp shows a
 * toast for any failed response, and for a successful login response passes the returned code and
 * state to the rest of the app as an in-process broadcast.
 */
package com.zenlarix.middleman.app.wxapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.zenlarix.middleman.app.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler{

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("yunwei", "WXEntryActivity-onCreate");
        // The app id comes from a string resource; any exception while the intent is handled is
        // printed and swallowed, so the activity still finishes creating.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wxappid), false);
        try{
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch(Exception e){
            e.printStackTrace();
        }
        // Called only after the intent is handled, so onReq or onResp run before the parent's own
        // onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("yunwei", "WXEntryActivity-onNewIntent");

        // Replacing the stored intent makes later getIntent calls return this newest launch
        // intent.
        setIntent(intent);
        // Unlike in onCreate, this call is not wrapped in a try, so its exceptions propagate.
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are only logged.
     */
    public void onReq(BaseReq req) {
        Log.d("yunwei", "WXEntryActivity-onReq");
    }

    public void onResp(BaseResp resp) {
        Log.d("yunwei", "WXEntryActivity-onResp");
        int result;

        // Maps the code to a message resource, for example ERR_USER_CANCEL to errcode_cancel; any
        // unlisted code falls to errcode_unknown.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }


        // Every code other than ERR_OK only shows a toast and sends nothing.
        if(resp.errCode != BaseResp.ErrCode.ERR_OK){
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }else{

            int type = resp.getType();
            // Only a login answer is cast to SendAuth.Resp; other successful responses are ignored.
            if (type == ConstantsAPI.COMMAND_SENDAUTH){
                SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                String code = sendAuthResp.code;
                String state = sendAuthResp.state;


                Intent it = new Intent();
                it.putExtra("WXAUTH_LOGIN_CODE",code);
                it.putExtra("state",state);
                it.setAction("WXAUTH_LOGIN_SUCCESS");
                it.setComponent(new ComponentName("com.zenlarix.middleman.app", "com.zenlarix.middleman.app.message.GeneralReceiver"));

                // Only receivers registered with this LocalBroadcastManager for the
                // WXAUTH_LOGIN_SUCCESS action, in this process, get the intent.
                LocalBroadcastManager.getInstance(this).sendBroadcast(it);
            }

        }

    }
}
