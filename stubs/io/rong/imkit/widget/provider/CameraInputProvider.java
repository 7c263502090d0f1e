// Stand-in for the RongCloud IMKit SDK: the input bar's entry that sends a photo taken with the camera.
package io.rong.imkit.widget.provider;

import android.content.Intent;
import android.provider.MediaStore;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super("拍照", new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }
}
