/*
 * Builds a WeChat web-page share from the launching intent's extras, sends it, then closes. With
 * no image URL the share goes out at once. Otherwise Universal Image Loader fetches the image
 * first, and both its success and failure callbacks end in share, so the screen stays open until
 * the load is over. share reads every text field from getIntent() at the moment it runs.
 */
package com.dorralia.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat: "EXTRA_KEY_SHARE_WECHAT_URL", "_TITLE" and "_DESCRIPTION", with the
 * picture at "EXTRA_KEY_SHARE_IMAGE_URL" as thumbnail when given. "extra_key_wx_share_type" 1
 * shares to Moments, 0 to a chat. WeChat's answer goes to WXEntryActivity.
 */
public class WXShareEntryActivity extends Activity {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        String imageUrl = getIntent().getStringExtra("EXTRA_KEY_SHARE_IMAGE_URL");
        // A missing extra and an empty one are treated alike: the page is shared without a
        // thumbnail.
        if (TextUtils.isEmpty(imageUrl)) {
            share(null);
        } else {
            ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    share(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed download still sends the share, just without a picture.
                    share(null);
                }
            });
        }
    }

    private void share(Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL");
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_TITLE");
        message.description = getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION");
        // createScaledBitmap forces exactly 100 by 100 whatever the source's shape, so a 400 by
        // 240 picture is stretched into a square.
        if (thumb != null) {
            // WeChat takes only a small thumbnail.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds gives each share its own transaction id, as long as
        // the shares are not sent in the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only an extra of exactly 1 picks Moments; a missing extra reads as 0, and 0 or any other
        // number sends to a chat.
        req.scene = getIntent().getIntExtra("extra_key_wx_share_type", 0) == 1
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        // Finishing only after sendReq keeps the activity alive through the asynchronous image
        // load.
        finish();
    }
}
