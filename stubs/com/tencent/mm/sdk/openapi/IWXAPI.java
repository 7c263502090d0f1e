// Stand-in for the WeChat open SDK: plays an installed WeChat. Sign-in and share requests are logged and answered
// through the app's <package>.wxapi.WXEntryActivity (sign-in with a new auth code); pay requests get no answer, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

public class IWXAPI {
    private static final String ERR_CODE = "wx_err_code";
    private static final String AUTH_CODE = "wx_auth_code";

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        Log.i("IWXAPI", "registerApp " + appId);
        return true;
    }

    /**
     * This is always true here, while the SDK reports whether WeChat is really installed.
     */
    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean isWXAppSupportAPI() {
        return true;
    }

    public boolean sendReq(BaseReq req) {
        Log.i("IWXAPI", "sendReq " + req.getClass().getName() + " " + req.transaction);
        if (req instanceof PayReq) {
            return true;
        }
        Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
        if (req instanceof SendAuth.Req) {
            // The code is a fresh random string, while WeChat issues a code that the app's server
            // exchanges for an access token.
            answer.putExtra(AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
        }
        context.startActivity(answer);
        return true;
    }

    /** Hands an answer started by sendReq to the handler; false for an intent holding none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        if (intent.hasExtra(AUTH_CODE)) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(AUTH_CODE);
            resp = auth;
        }
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
