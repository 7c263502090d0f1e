/*
 * Shared title-bar and feedback helpers for the notice screens. Subclasses call setupHeader or
 * setupTitleBar after setting a layout that contains btn_back, tv_title and btn_right. They use
 * the toast, dialog and keyboard helpers from their callbacks.
 */
package com.dorralia.ui.team.notice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralia.R;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.widget.MessageDialog;

public class BaseNoticeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Makes the back button visible and wires it to finish the screen; no helper here hides it
	 * again.
	 */
	protected void showBackButton(){
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void showTitle(String str){
		// A null title leaves the current text as it is, while an empty string clears it.
		if(str!=null){
			TextView titleText=(TextView)findViewById(R.id.tv_title);
            titleText.setText(str);
		}
	}
	
	protected void showMessageDialog(String title, String message){
    	MessageDialog dialog = new MessageDialog(BaseNoticeActivity.this, title, message);
    	dialog.show();
    }

	protected void setupTitleBar(boolean showBack, String title){
		// Passing null as the right text leaves the right button untouched.
		setupHeader(showBack, title, null);
	}
	
	protected void setupHeader(boolean showBack, String title, String right){
		if(showBack)
			showBackButton();
		showTitle(title);
		setRightButton(right);
	}
	
	/**
	 * 隐藏键盘
	 */
	protected void hideKeyboard(){
		// Any exception is ignored, including the one raised when no view holds focus and
		// getCurrentFocus returns null.
		try{
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}catch(Exception e){}
	}
	
	protected void setRightButton(String text){
		// Only shows and labels the button; null or empty text does not hide one already shown.
		if(!TextUtils.isEmpty(text)){
			Button rightButton = (Button) findViewById(R.id.btn_right);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(text);
		}
	}
	
	/**
	 * 显示提示语
	 * @param text 提示语文字
	 */
	protected void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
