/*
 * Converts bitmaps to and from base64 text, and decodes large images from a file or content uri at
 * a reduced size. The reduced-size readers first decode only the bounds, then pick a power-of-two
 * sample size with calculateInSampleSize, and finally decode the pixels. It also stores the
 * portrait url in PrefUtil.
 */
package com.dorralia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.dorralia.ZHBApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Images to and from base64 text, and images read at a reduced size.
 */
public class Base64Util {

	public static String encodeBase64String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the JPEG as close to the bitmap as JPEG allows. NO_WRAP gives a single
		// line with no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Returns null for empty or undecodable text.
	 */
	public static Bitmap decodeBase64String(String base64String) {
		if (base64String == null || base64String.isEmpty()) {
			return null;
		}
		try {
			// Base64.DEFAULT also accepts text that contains line breaks. decodeByteArray gives
			// null when the bytes are not an image, and bad base64 throws, which the catch turns
			// into null.
			byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keeps the signed-in user's portrait url where the chat screens read it.
	 */
	public static void setPortraitUrl(String url) {
		// Stored under the key "avatar_url" in PrefUtil's file, so CookieUtil.clearCache leaves it
		// in place.
		PrefUtil.putString(ZHBApplication.getInstance(), "avatar_url", url);
	}

	public static Bitmap decodeSampledBitmapFromFile(Resources res, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Returns null if the uri can't be read.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Resources res, Uri uri, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = ZHBApplication.getInstance().getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The stream has to be opened again because the bounds pass has already consumed the
			// first one.
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = ZHBApplication.getInstance().getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The largest power of two that keeps both sides at least as big as asked.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// With a 4000x3000 image and a request of 1000x700: 2 gives 2000x1500 and 4 gives
		// 1000x750, both large enough, while 8 gives 500 wide, which is too small. The result is
		// 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
