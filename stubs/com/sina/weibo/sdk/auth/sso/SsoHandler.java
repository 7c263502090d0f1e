// Stand-in for the Weibo SDK: plays Weibo's sign-in page, answering each sign-in with a new user id and a token valid for a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Shows no page and never cancels or fails; it calls onComplete at once, while the SDK answers
     * after the user acts.
     */
    public void authorize(WeiboAuthListener listener) {
        Log.i("SsoHandler", "authorize");
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())));
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", String.valueOf(24 * 60 * 60));
        listener.onComplete(values);
    }

    /** authorize answers at once, so no answer comes back through an activity. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
