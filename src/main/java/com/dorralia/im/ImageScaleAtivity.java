/*
 * Shows one picture through the shared ImageLoader, passing the Uri as a string so local and
 * remote Uris go through the same call.
 */
package com.dorralia.im;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorralia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen chat picture from "photo" (a local or remote Uri), or from "thumbnail" when there is
 * no photo.
 */
public class ImageScaleAtivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scale);

		ImageView imageView = (ImageView) findViewById(R.id.image_scale_view);
		Uri photo = getIntent().getParcelableExtra("photo");
		if (photo == null) {
			photo = getIntent().getParcelableExtra("thumbnail");
		}
		// With neither extra set, nothing is loaded and the view stays as the layout defines it.
		if (photo != null) {
			ImageLoader.getInstance().displayImage(photo.toString(), imageView);
		}
	}
}
