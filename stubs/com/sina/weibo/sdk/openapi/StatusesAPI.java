// Stand-in for the Weibo SDK: posts a status; with a valid token it logs the post and answers it as JSON, else it fails.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

public class StatusesAPI {
    private final Oauth2AccessToken token;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * Ignores picId, lat and lon and answers at once on the calling thread, while the SDK posts
     * over the network asynchronously.
     */
    public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onWeiboException(new WeiboException("access token is invalid or expired"));
            return;
        }
        Log.i("StatusesAPI", "post by " + token.getUid() + ": " + status + " " + imageUrl);
        listener.onComplete("{\"text\":" + JSONObject.quote(status) + ",\"pic\":" + JSONObject.quote(imageUrl) + "}");
    }
}
