/*
 * Receives WeChat's replies when the app is opened for them, hands each one to the WeChat SDK to
 * dispatch, and closes at once without showing anything. The SDK calls onResp on this object from
 * handleIntent, so any EventCenter message is sent before finish. Only sign-in replies become
 * events, and the reply's errCode chooses which one.
 */
package com.dorralia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat calls this activity back with its answer. A sign-in answer goes out through EventCenter:
 * GET_WECHAT_LOGIN_CODE with the code, WECHAT_LOGIN_CANCELLED, WECHAT_LOGIN_AUTH_DENIED, or
 * WECHAT_LOGIN_FAILED with a message. Other answers (shares) are dropped.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // Finishing right after dispatch means this activity never stays on screen or in the back
        // stack.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest reply rather than the one that first
        // created the activity.
        setIntent(intent);
        // api is always set here, because Android runs onCreate before any onNewIntent on the same
        // instance.
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        // One list carries the single argument for both the code and the failure message; the
        // cancel and denied events are sent with null instead.
        List<Object> args = new ArrayList<Object>();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                args.add(((SendAuth.Resp) resp).code);
                EventCenter.instance().sendMessage(EventType.GET_WECHAT_LOGIN_CODE, args);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_CANCELLED, null);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_AUTH_DENIED, null);
                break;
            default:
                // When errStr is null a fixed Chinese message is used, so the failure event always
                // carries exactly one string.
                args.add(resp.errStr == null ? "微信授权失败" : resp.errStr);
                EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_FAILED, args);
                break;
        }
    }
}
