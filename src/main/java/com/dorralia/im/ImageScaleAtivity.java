package com.dorralia.im;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorralia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen chat picture from "photo" (a local or remote Uri), or from "thumbnail" when there is
 * no photo. A tap switches between fitting the screen and the picture's own size.
 */
public class ImageScaleAtivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scale);

		final ImageView imageView = (ImageView) findViewById(R.id.image_scale_view);
		Uri photo = getIntent().getParcelableExtra("photo");
		if (photo == null) {
			photo = getIntent().getParcelableExtra("thumbnail");
		}
		if (photo != null) {
			ImageLoader.getInstance().displayImage(photo.toString(), imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageView.setScaleType(imageView.getScaleType() == ImageView.ScaleType.FIT_CENTER
						? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_CENTER);
			}
		});
	}
}
