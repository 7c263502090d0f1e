// Stand-in for the Weibo SDK: what a sign-in asks for (app key, redirect URL, scope); the stand-in's sign-in page needs none of it.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
