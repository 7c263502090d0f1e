/*
 * Acts as an invisible relay: onCreate fires the gallery pick, and onActivityResult turns the
 * answer into either an activity result for the caller or an EventCenter message, then finishes.
 * The route depends only on getCallingActivity, which is non-null only when this screen was
 * started for a result.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the gallery as soon as it is created. Started for a result, it hands the picked image
 * back like Camera1ProxyActivity: "extra_key_image_path" for a file, "extra_key_image_uri"
 * otherwise. Started plainly, it sends the pick through EventCenter like CameraProxyActivity:
 * SELECT_ID_CARD_PHOTO, or SELECT_PORTRAIT_PHOTO / SELECT_TEAM_LOGO_PHOTO for the
 * "extra_key_image_type" IMAGE_TYPE_PORTRAIT / IMAGE_TYPE_TEAM_LOGO (the _PATH events for files).
 */
public class ImageSelectProxyActivity extends Activity {

    /**
     * Code paired with the gallery request; onActivityResult handles only results that carry it.
     */
    private int requestCode = 18;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // uri is null on cancel, failure or an empty reply, and every later branch depends on
            // it.
            Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
            String path = (uri != null && "file".equals(uri.getScheme())) ? uri.getPath() : null;
            if (getCallingActivity() != null) {
                Intent resultData = new Intent();
                if (path != null) {
                    resultData.putExtra("extra_key_image_path", path);
                } else if (uri != null) {
                    resultData.putExtra("extra_key_image_uri", uri);
                }
                // RESULT_OK always comes with one of the two extras.
                setResult(uri != null ? resultCode : Activity.RESULT_CANCELED, resultData);
            } else if (uri != null) {
                List<Object> objectList = new ArrayList<>();
                // Receivers get one argument, either a String path or the Uri, matching the event
                // chosen below.
                objectList.add(path != null ? path : uri);
                String imageType = getIntent().getStringExtra("extra_key_image_type");
                if ("IMAGE_TYPE_PORTRAIT".equals(imageType)) {
                    EventCenter.instance().sendMessage(path != null ? EventType.SELECT_PORTRAIT_PHOTO_PATH : EventType.SELECT_PORTRAIT_PHOTO, objectList);
                } else if ("IMAGE_TYPE_TEAM_LOGO".equals(imageType)) {
                    EventCenter.instance().sendMessage(path != null ? EventType.SELECT_TEAM_LOGO_PHOTO_PATH : EventType.SELECT_TEAM_LOGO_PHOTO, objectList);
                } else {
                    EventCenter.instance().sendMessage(path != null ? EventType.SELECT_ID_CARD_PHOTO_PATH : EventType.SELECT_ID_CARD_PHOTO, objectList);
                }
            }
            // Finishes on every outcome, including a cancelled pick, so the empty relay never
            // stays on screen.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }
}
