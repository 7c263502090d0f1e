/*
 * A single button moves on to MainActivity and closes the intro so that back does not return to
 * it.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorralia.R;

/**
 * First-run / new-version intro, opened by SplashActivity. Its button goes on to the main screen
 * the way SplashActivity does and closes the intro.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the task and drops
                // the screens above it, rather than starting a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Applied right after startActivity so the slide replaces the default opening
                // animation.
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                finish();
            }
        });
    }
}
