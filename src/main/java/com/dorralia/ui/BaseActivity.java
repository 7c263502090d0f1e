package com.dorralia.ui;

import android.app.Activity;

/**
 * Common parent of the app's screens. The screens use only the Activity API through it.
 */
public class BaseActivity extends Activity {
}
