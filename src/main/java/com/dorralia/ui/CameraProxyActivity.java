/*
 * Runs the same capture and check as the proxy that answers through setResult, but finishes itself
 * on every outcome and hands a valid photo to listeners through EventCenter. A valid photo is
 * scanned into the media store and sent as a one-element list holding its file Uri. photoEventType
 * picks the event type from the launching intent. The photo path is kept across recreation in the
 * saved instance state.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.util.CacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Same camera flow, but the photo Uri is delivered through EventCenter as TAKE_ID_CARD_PHOTO
 * rather than by setResult; "extra_key_image_type" IMAGE_TYPE_PORTRAIT or IMAGE_TYPE_TEAM_LOGO
 * sends TAKE_PORTRAIT_PHOTO or TAKE_TEAM_LOGO_PHOTO instead.
 */
public class CameraProxyActivity extends Activity {

    private int requestCode = 17;
    private File photoFile = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding only the bounds checks that the file is an image without loading its
                // pixels. On failure outWidth is -1, so the file is deleted and no event is sent.
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                    options = null;
                }
                if (options == null || options.outWidth <= 0 || options.outHeight <= 0) {
                    photoFile.delete();
                    finish();
                } else {
                    MediaScannerConnection.scanFile(this, new String[]{photoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    Uri uri = Uri.fromFile(photoFile);
                    // Listeners receive the Uri as the only element of this list.
                    List<Object> objectList = new ArrayList<>();
                    objectList.add(uri);
                    EventCenter.instance().sendMessage(photoEventType(), objectList);
                    finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled capture deletes the target file if the camera created one. Any other
                // result code only finishes, leaving the file in place.
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                finish();
            } else {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private EventType photoEventType() {
        // A missing or unrecognised extra falls through to TAKE_ID_CARD_PHOTO. With no extra,
        // getStringExtra returns null, both equals calls are false, and the ID card event is sent.
        String imageType = getIntent().getStringExtra("extra_key_image_type");
        if ("IMAGE_TYPE_PORTRAIT".equals(imageType)) {
            return EventType.TAKE_PORTRAIT_PHOTO;
        } else if ("IMAGE_TYPE_TEAM_LOGO".equals(imageType)) {
            return EventType.TAKE_TEAM_LOGO_PHOTO;
        }
        return EventType.TAKE_ID_CARD_PHOTO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation only the path is restored and the camera is not launched again, so the
        // result of the earlier capture is the one handled.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file_path") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file_path"));
            return;
        }
        photoFile = new File(CacheUtil.generateDCIMPhotoPath(null));
        Uri imageUriFromFile = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromFile);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file_path", photoFile.getAbsolutePath());
        }
    }
}
