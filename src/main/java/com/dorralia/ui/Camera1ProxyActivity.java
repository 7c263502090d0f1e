/*
 * Launches the system camera to write a photo into a new file from
 * CacheUtil.generateDCIMPhotoPath, and returns the result to the caller through setResult.
 * onActivityResult checks that the file decodes as an image. A valid file is added to the media
 * store and its file Uri is returned as "extra_key_image_uri", while an invalid or cancelled
 * capture deletes the file. The path is kept in the saved instance state, so a result that arrives
 * after recreation still finds the file.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorralia.util.CacheUtil;

import java.io.File;

public class Camera1ProxyActivity extends Activity {

    private int requestCode = 17;
    private File photoFile = null;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            final Intent resultData = new Intent();
            if (resultCode == Activity.RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding only the bounds checks that the file is an image without loading its
                // pixels. A missing or undecodable file sets outWidth to -1 and is deleted.
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                    options = null;
                }
                if (options == null || options.outWidth <= 0 || options.outHeight <= 0) {
                    photoFile.delete();
                } else {
                    MediaScannerConnection.scanFile(this, new String[]{photoFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    resultData.putExtra("extra_key_image_uri", Uri.fromFile(photoFile));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (photoFile.exists()) {
                    photoFile.delete();
                }
            }
            // The camera's result code is passed through unchanged, so a RESULT_OK whose file
            // failed the check reaches the caller without the Uri extra.
            setResult(resultCode, resultData);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the camera is not started again, and the pending result is still
        // delivered to onActivityResult.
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
