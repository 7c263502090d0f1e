/*
 * Shows a score as five star images inflated from a layout, each set to a full, half or empty
 * drawable. The constructor caches the five ImageViews once. setScore then maps the score onto
 * half-star steps: a value within threshold of a whole number shows that many full stars, and a
 * value strictly between two such bands shows a half star after the full ones.
 */
package com.dorralia.ui.advisor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorralia.R;

/**
 * 自定义星级评价控件
 */
public class StarScoreLayout extends LinearLayout {
	/**
	 * Stars in display order; setScore writes all five in every branch except the zero-star one.
	 */
	private ImageView firstStar;
	private ImageView secondStar;
	private ImageView thirdStar;
	private ImageView fourthStar;
	private ImageView fifthStar;
	private View root;
	/**
	 * Tolerance around each whole number: with 0.2, scores from 1.8 to 2.2 show two stars, while
	 * scores strictly between 2.2 and 2.8 show two and a half.
	 */
	private final double threshold = 0.2;

	/**
	 * The inflated layout must contain all five star ids; a missing one leaves its field null, and
	 * setScore then throws NullPointerException on that star.
	 */
	public StarScoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		root = LayoutInflater.from(context).inflate(
				R.layout.star_score_layout, this);
		firstStar = (ImageView) root.findViewById(R.id.star_score_iv0);
		secondStar = (ImageView) root.findViewById(R.id.star_score_iv1);
		thirdStar = (ImageView) root.findViewById(R.id.star_score_iv2);
		fourthStar = (ImageView) root.findViewById(R.id.star_score_iv3);
		fifthStar = (ImageView) root.findViewById(R.id.star_score_iv4);
	}

	public void setScore(double score) {
		// Scores at or below 0.2, negatives included, change no image, so the row keeps what it
		// showed before, whether from the layout or from an earlier call.
		if (score <= threshold) { // 0星
			;
		} else if (score > threshold && score < 1 - threshold) { // 半星
			firstStar.setImageResource(R.drawable.icon_star_half);
			secondStar.setImageResource(R.drawable.icon_star_empty);
			thirdStar.setImageResource(R.drawable.icon_star_empty);
			fourthStar.setImageResource(R.drawable.icon_star_empty);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score >= (1 - threshold) && score <= 1 + threshold) { // 1星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_empty);
			thirdStar.setImageResource(R.drawable.icon_star_empty);
			fourthStar.setImageResource(R.drawable.icon_star_empty);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score > (1 + threshold) && score < 2 - threshold) { // 1.5星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_half);
			thirdStar.setImageResource(R.drawable.icon_star_empty);
			fourthStar.setImageResource(R.drawable.icon_star_empty);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score >= (2 - threshold) && score <= 2 + threshold) { // 2星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_full);
			thirdStar.setImageResource(R.drawable.icon_star_empty);
			fourthStar.setImageResource(R.drawable.icon_star_empty);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score > (2 + threshold) && score < 3 - threshold) { // 2.5星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_full);
			thirdStar.setImageResource(R.drawable.icon_star_half);
			fourthStar.setImageResource(R.drawable.icon_star_empty);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score >= (3 - threshold) && score <= 3 + threshold) { // 3星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_full);
			thirdStar.setImageResource(R.drawable.icon_star_full);
			fourthStar.setImageResource(R.drawable.icon_star_empty);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score > (3 + threshold) && score < 4 - threshold) { // 3.5星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_full);
			thirdStar.setImageResource(R.drawable.icon_star_full);
			fourthStar.setImageResource(R.drawable.icon_star_half);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score >= (4 - threshold) && score <= 4 + threshold) { // 4星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_full);
			thirdStar.setImageResource(R.drawable.icon_star_full);
			fourthStar.setImageResource(R.drawable.icon_star_full);
			fifthStar.setImageResource(R.drawable.icon_star_empty);
		} else if (score > (4 + threshold) && score < 5 - threshold) { // 4.5星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_full);
			thirdStar.setImageResource(R.drawable.icon_star_full);
			fourthStar.setImageResource(R.drawable.icon_star_full);
			fifthStar.setImageResource(R.drawable.icon_star_half);
		} else { // 5星
			firstStar.setImageResource(R.drawable.icon_star_full);
			secondStar.setImageResource(R.drawable.icon_star_full);
			thirdStar.setImageResource(R.drawable.icon_star_full);
			fourthStar.setImageResource(R.drawable.icon_star_full);
			fifthStar.setImageResource(R.drawable.icon_star_full);
		}
	}

}
