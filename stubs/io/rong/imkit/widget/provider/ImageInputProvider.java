// Stand-in for the RongCloud IMKit SDK: the input bar's entry that sends a picture picked from the gallery.
package io.rong.imkit.widget.provider;

import android.content.Intent;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super("图片", new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
    }
}
