// Stand-in for the Weibo SDK: the share API; the app posts through StatusesAPI, so no share answer ever arrives here.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public class IWeiboShareAPI {

    IWeiboShareAPI() {
    }

    /**
     * Always true, without the SDK's check that a Weibo client is installed.
     */
    public boolean registerApp() {
        return true;
    }

    /** False: the intent holds no answer from a share request. */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        return false;
    }
}
