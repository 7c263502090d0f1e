/*
 * Shows a province picker that slides up from the bottom and returns the tapped province's short
 * name to the caller. setupViews builds the grid at runtime from the province_short_name string
 * array and places each name in one of four horizontal rows, which are then added to the grid
 * container. There are three ways out: tapping a province, the cancel button, or the dark area
 * around the panel. Each one first sets the activity result and then starts exitAnimation, and the
 * activity finishes only in that animation's end callback, so the result is set before finish
 * runs. Umeng analytics is told of each resume and pause.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.util.DensityUtil;

/**
 * 市场价格-选择省份界面
 */
public class ProvinceSelectActivity extends Activity {
	
	/**
	 * Entry slide, played once on contentArea while the views are built.
	 */
	private Animation enterAnimation;
	/**
	 * Exit slide shared by all three close paths; its listener finishes the activity when the
	 * slide ends.
	 */
	private Animation exitAnimation;
	private LinearLayout contentArea;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province);
		
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Must run after setContentView, because every findViewById here looks up views from
	 * activity_select_province.
	 */
	private void setupViews() {
		// Forces the window to fill the screen in both directions, whatever size the layout or
		// theme would otherwise give it.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		contentArea = (LinearLayout)findViewById(R.id.mainprice_provinceview_content_area);
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_fast);
		exitAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		exitAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Finishing here rather than in the click handlers lets the exit slide play out
				// before the activity closes.
				ProvinceSelectActivity.this.finish();
			}
		});
		
		contentArea.startAnimation(enterAnimation);
		
		LinearLayout grid = (LinearLayout)findViewById(R.id.mainprice_provinceview_province_grid);
		
		String[] provinces = getResources().getStringArray(R.array.province_short_name);
	
		// Four rows of eight cells hold the first 32 names, but any name past index 23 falls into
		// the fourth row, so a longer array only makes that row longer.
		LinearLayout line1 = new LinearLayout(this, null, 0);
		LinearLayout line2 = new LinearLayout(this, null, 0);
		LinearLayout line3 = new LinearLayout(this, null, 0);
		LinearLayout line4 = new LinearLayout(this, null, 0);
		
		// One params object is set on all four rows, giving each row full width, content height
		// and a top margin of getPixelValue(6).
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, DensityUtil.getPixelValue(6), 0, 0);
		line1.setLayoutParams(layoutParams);
		line2.setLayoutParams(layoutParams);
		line3.setLayoutParams(layoutParams);
		line4.setLayoutParams(layoutParams);

		// All cells share a weight of 1.0, so the cells in one row split its width evenly, each
		// with a getPixelValue(2) margin on every side.
		LinearLayout.LayoutParams gridViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		int margin = DensityUtil.getPixelValue(2);
		gridViewParams.setMargins(margin, margin, margin, margin);
		for (int i=0;i<provinces.length;i++) {
			TextView province = new TextView(this);
			province.setText(provinces[i]);
			province.setLayoutParams(gridViewParams);
			province.setBackgroundResource(R.drawable.province_select_item_btn_bg);
			province.setTextSize(16f);
			province.setGravity(Gravity.CENTER);
			province.setTextColor(Color.parseColor("#000000"));
			province.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The label is sent back under extra_key_province as the CharSequence text of
					// the tapped view, not as an entry read from the provinces array.
					intent.putExtra("extra_key_province", ((TextView)v).getText());
					ProvinceSelectActivity.this.setResult(RESULT_OK, intent);
					contentArea.startAnimation(exitAnimation);
				}
			});
			
			// 每行8个省份
			float line = i/8.0f;
			// Worked example: i = 7 gives 0.875 and goes to row one; i = 8 gives 1.0 and goes to
			// row two; i = 23 gives 2.875 and goes to row three; i = 24 or higher lands in row
			// four.
			if (line < 1.0f) {
				line1.addView(province);
			}
			else if (line < 2.0f) {
				line2.addView(province);
			}
			else if (line < 3.0f) {
				line3.addView(province);
			}
			else {
				line4.addView(province);
			}
		}
		
		// An invisible cell with the same weighted params is appended to row four. INVISIBLE views
		// still take layout space, so this cell claims one share of that row's width.
		TextView province = new TextView(this);
		province.setBackgroundResource(R.drawable.province_select_item_btn_bg);
		province.setLayoutParams(gridViewParams);
		province.setTextSize(16f);
		province.setVisibility(View.INVISIBLE);
		line4.addView(province);
		
		// Rows are added in order, so row one sits at the top of the grid.
		grid.addView(line1);
		grid.addView(line2);
		grid.addView(line3);
		grid.addView(line4);
		
		Button cancelBtn = (Button)findViewById(R.id.mainprice_provinceview_btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel returns RESULT_CANCELED with no data, so the caller's onActivityResult
				// receives a null Intent.
				ProvinceSelectActivity.this.setResult(RESULT_CANCELED, null);
				contentArea.startAnimation(exitAnimation);
			}
		});
		
		FrameLayout darkArea = (FrameLayout)findViewById(R.id.mainprice_provinceview_dark_area);
		darkArea.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping outside the panel behaves exactly like the cancel button.
				ProvinceSelectActivity.this.setResult(RESULT_CANCELED, null);
				contentArea.startAnimation(exitAnimation);
			}
		});
	}
}
