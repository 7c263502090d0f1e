/*
 * Converts dp values to pixels, looks up a province's city array by its position in
 * R.array.province, and turns full-width characters into half-width ones. The province lookup and
 * getPixelValue use the application singleton, so no Context is needed.
 */
package com.dorralia.util;

import android.content.Context;
import android.content.res.Resources;

import com.dorralia.R;
import com.dorralia.ZHBApplication;

/**
 * Sizes in pixels, the city list of a province, and full-width text made half-width.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 15 dp at density 1.5 is
		// 22.5, plus 0.5 gives 23.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getPixelValue(int dp) {
		return dip2px(ZHBApplication.getInstance(), dp);
	}

	/**
	 * The string array of cities for a province of R.array.province: "province_city_" and the
	 * province's index there. 0 if the name isn't in that array.
	 */
	public static int getResIdByProvinceName(String provinceName) {
		Resources res = ZHBApplication.getInstance().getResources();
		String[] provinces = res.getStringArray(R.array.province);
		for (int i = 0; i < provinces.length; i++) {
			// The match is exact and case-sensitive against the resource strings. The first match
			// wins.
			if (provinces[i].equals(provinceName)) {
				// getIdentifier returns 0 when no array named like "province_city_3" exists, the
				// same as for an unknown province.
				return res.getIdentifier("province_city_" + i, "array", ZHBApplication.getInstance().getPackageName());
			}
		}
		return 0;
	}

	/**
	 * Full-width letters, digits, signs and spaces become their half-width forms.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 is the ideographic (full-width) space, and it maps to an ASCII space.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
