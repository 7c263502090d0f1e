// Stand-in for the WeChat open SDK: the shared web page with its title and description.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    /**
     * This message takes only a web page, where the SDK's message holds any media object in
     * mediaObject.
     */
    public final WXWebpageObject webpage;
    public String title;
    public String description;

    public WXMediaMessage(WXWebpageObject webpage) {
        this.webpage = webpage;
    }

    /** Only WeChat would show the thumbnail; nothing here does. */
    public void setThumbImage(Bitmap thumb) {
    }
}
