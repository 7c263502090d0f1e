/*
 * Runs the real-name verification screen, where the user enters a name, ID number, province-city
 * and ID card photo, then submits them. onCreate registers the activity with EventCenter, then
 * takes the Applicant from the intent or requests it through ApiClient. Server replies and photo
 * results come back through onNotify, which fills the form, stores photos and switches the status
 * view. CookieUtil holds the current ID card photo path, shared by saveIdCardPhoto, the submit
 * handler, the photo download and the rename after a successful submit. A touch-swallowing mask
 * covers the screen from each request until its answering event.
 */
package com.dorralia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.AuthStatus;
import com.dorralia.model2.Applicant;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.CacheUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class NameAuthActivity extends BaseActivity implements NotifyReceiver {

	private EditText nameEditText, idNumberEditText;
	private TextView cityTextView;
	private ImageView idCardImageView;
	private LinearLayout maskLayout;
	/**
	 * Null until it comes from the intent extra or a GET_NAME_AUTH_INFO event. The click listeners
	 * set in fillAuthInfo read its status at click time, not when they are created.
	 */
	private Applicant applicant;
	/**
	 * Resource id of the city string array for the current province. Set by fillAuthInfo and by
	 * the province picker, then read by the nested city dialog.
	 */
	private int provinceResId = 0;
	
	private TextView reasonTextView;
	private TextView authTimeTextView;
	private ImageView arrowImageView;
	
	/**
	 * Fixed name, so each newly chosen photo overwrites the previous local copy at the same path.
	 */
	private final String photoFileName = "resize.jpg";

	// Saves the chosen ID card photo as a JPEG and remembers its path.
	private void saveIdCardPhoto(Bitmap bitmap) {
		// The path is recorded before the write. The submit handler later decodes the photo from
		// this path. A write failure is only printed.
		String filePath = CacheUtil.generateDCIMPhotoPath(photoFileName);
		CookieUtil.setIDCardPhotoFilePath(filePath);
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses between the submit button and the read-only status button, and sets whether the
	 * fields can be edited. UNAUTH only hides the reason and shows submit. PASSED and CHECKING
	 * lock both text fields, grey all three texts with the fixed color and hide the city arrow.
	 * FAILED unlocks the fields and puts the server remark in the reason text.
	 */
	private void updateAuthStatusView(AuthStatus status) {
		Button btn = (Button)findViewById(R.id.nameauth_btn_submit);
		Button btnStatus = (Button)findViewById(R.id.nameauth_btn_status);
		switch (status) {				
			case UNAUTH:
				reasonTextView.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);
				btnStatus.setVisibility(View.GONE);
				break;
			case FAILED:
				btn.setVisibility(View.VISIBLE);
				btnStatus.setVisibility(View.GONE);
				reasonTextView.setText(applicant.getRemark());
				nameEditText.setFocusable(true);
				idNumberEditText.setFocusable(true);
				nameEditText.setTextColor(getResources().getColor(R.color.common_et_hint_color));
				idNumberEditText.setTextColor(getResources().getColor(R.color.common_et_hint_color));
				cityTextView.setTextColor(getResources().getColor(R.color.common_et_hint_color));
				arrowImageView.setVisibility(View.VISIBLE);
				break;
			case PASSED:
				btn.setVisibility(View.GONE);
				btnStatus.setText(R.string.mine_name_auth_passed);
				btnStatus.setVisibility(View.VISIBLE);
				// Only the PASSED branch hides the auth time view.
				authTimeTextView.setVisibility(View.GONE);
				nameEditText.setFocusable(false);
				idNumberEditText.setFocusable(false);
				nameEditText.setTextColor(Color.parseColor("#aaaaaa"));
				idNumberEditText.setTextColor(Color.parseColor("#aaaaaa"));
				cityTextView.setTextColor(Color.parseColor("#aaaaaa"));
				arrowImageView.setVisibility(View.GONE);
				reasonTextView.setVisibility(View.GONE);
				break;		
			case CHECKING:				
				btn.setVisibility(View.GONE);
				btnStatus.setText(R.string.mine_name_auth_checking);
				btnStatus.setVisibility(View.VISIBLE);
				nameEditText.setFocusable(false);
				idNumberEditText.setFocusable(false);
				nameEditText.setTextColor(Color.parseColor("#aaaaaa"));
				idNumberEditText.setTextColor(Color.parseColor("#aaaaaa"));
				cityTextView.setTextColor(Color.parseColor("#aaaaaa"));
				arrowImageView.setVisibility(View.GONE);
				reasonTextView.setVisibility(View.GONE);				
				break;
		}
	}
	
	private void setMaskVisible(boolean visible) {		
		maskLayout.setVisibility(visible ? View.VISIBLE : View.GONE);	
	}
	
	/**
	 * Accepts exactly 18 characters (17 digits plus a digit or x/X) or exactly 15 digits. For
	 * example, "12345678901234567X" passes, while a 16-digit string fails on length alone.
	 */
	private boolean isValidIdNumber(String idNumber) {
		if (idNumber.length() == 18) {
			return idNumber.matches("\\d{17}[\\dxX]") ? true : false;
		}
		else if (idNumber.length() == 15) {
			return idNumber.matches("\\d{15}") ? true : false;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Binds every field used elsewhere. onCreate runs it before fillAuthInfo, which depends on
	 * these views.
	 */
	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.nameauth_title);	
		
		nameEditText = (EditText)findViewById(R.id.nameauth_et_realname);
		
		idNumberEditText = (EditText)findViewById(R.id.nameauth_et_id_number);
		
		cityTextView = (TextView)findViewById(R.id.nameauth_tv_city);
		
		idCardImageView = (ImageView)findViewById(R.id.nameauth_iv_idcard);
		
		maskLayout = (LinearLayout)findViewById(R.id.nameauth_mask);
		
		arrowImageView = (ImageView)findViewById(R.id.nameauth_arrow_city);
		
		reasonTextView = (TextView)findViewById(R.id.tv_nameauth_reason);
		
		authTimeTextView = (TextView)findViewById(R.id.tv_name_auth_time);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
			}
		});
		
		Button submitBtn = (Button)findViewById(R.id.nameauth_btn_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: name, ID format, city, then photo. The first failure shows
				// a toast and stops.
				if (nameEditText.getText().toString().isEmpty()) {
					ToastUtil.showMessage(R.string.error_id_real_name_invalid);					
					return;
				}
				if (!isValidIdNumber(idNumberEditText.getText().toString())) {
					ToastUtil.showMessage(R.string.error_id_number_invalid);
					return;
				}
				
				if (TextUtils.isEmpty(cityTextView.getText().toString().trim())){
					ToastUtil.showMessage(R.string.error_city_not_select);
					return;
				}
				// city text has the form "province-city"
				String provinceCity = cityTextView.getText().toString();
				// The photo must decode from the stored path. An empty path or an undecodable file
				// leaves the string empty, which shows the "photo not selected" toast instead of
				// sending.
				String idCardPhotoBase64String = "";
				String filePath = CookieUtil.getIDCardPhotoFilePath();
				if (!filePath.isEmpty() ) { 
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					if (bitmap != null) {
						idCardPhotoBase64String = Base64Util.encodeBase64String(bitmap);
					}
				}						
				if (!idCardPhotoBase64String.isEmpty()) {
					// Province and city come from splitting the city text on "-": "A-B" gives "A"
					// and "B". The mask stays up until a NAME_AUTH_INFO_SUBMIT_SUCCESS or
					// NAME_AUTH_INFO_SUBMIT_FAILED event hides it.
					ApiClient.getInstance().submitNameAuthInfo(nameEditText.getText().toString(), idNumberEditText.getText().toString(), provinceCity.split("-")[0], provinceCity.split("-")[1], idCardPhotoBase64String);
					setMaskVisible(true);
				}
				else {
					ToastUtil.showMessage(R.string.error_photo_not_selected);
				}
			}
		});		
		
		// the mask swallows all touches while a request is running
		maskLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Returning true consumes every touch, so nothing under the mask reacts.
				return true;
			}
		});
	}	

	/**
	 * Does nothing when applicant is null. The city text is set only when both the province and
	 * the city are non-blank.
	 */
	private void fillAuthInfo() {
		if (applicant != null) {
			nameEditText.setText(applicant.getName());
			idNumberEditText.setText(applicant.getIdNumber());
			if(!TextUtils.isEmpty(applicant.getProvince().trim()) &&
				!TextUtils.isEmpty(applicant.getCity().trim())){
				cityTextView.setText(applicant.getProvince()+"-"+applicant.getCity());
			}
			// Computed here as well, so the stored province has a city array id even before the
			// picker is opened.
			provinceResId = DensityUtil.getResIdByProvinceName(applicant.getProvince());
			
			
			updateAuthStatusView(applicant.getStatus());			
			RelativeLayout l = (RelativeLayout)findViewById(R.id.nameauth_city_item);
			l.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The city can be changed only while unverified or failed.
					if (applicant.getStatus() == AuthStatus.UNAUTH || applicant.getStatus() == AuthStatus.FAILED) {
						showProvincePicker();
					}
				}
			});
			// This local variable hides the field of the same name. If the server photo name
			// matches the cached file name, ignoring case, the local file is shown. Otherwise the
			// photo is requested and arrives as an UPDATE_ID_CARD_PHOTO event.
			String photoFileName = CookieUtil.getIDCardPhotoFileName();
			if (!photoFileName.isEmpty() && applicant.getPhotoName().equalsIgnoreCase(photoFileName)) {
				idCardImageView.setImageURI(Uri.fromFile(new File(CookieUtil.getIDCardPhotoFilePath())));
			}
			else {
				ApiClient.getInstance().getIdcardPhoto();
			}
			idCardImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Photos can be replaced only while unverified or failed.
					if (applicant.getStatus() == AuthStatus.UNAUTH || applicant.getStatus() == AuthStatus.FAILED) {
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(NameAuthActivity.this);
						builder.setMessage(R.string.nameauth_upload_photo);
						builder.setPositiveButton(R.string.common_take_photo, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// No activity result is awaited here; onNotify handles the photo
								// events.
								Intent intent = new Intent(NameAuthActivity.this, CameraProxyActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.common_select_photo, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {					
								Intent intent = new Intent(NameAuthActivity.this, ImageSelectProxyActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			});
		}
		
	}
	
	/**
	 * Two-level picker: choosing a province from R.array.province opens a second list from that
	 * province's city array. Choosing a city writes "province-city" into the city text.
	 */
	private void showProvincePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(NameAuthActivity.this);
		builder.setItems(R.array.province, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] provinces = getResources().getStringArray(R.array.province);
				// Bounds check on the tapped index before reading the array.
				if (which < provinces.length) {
					final String provinceName = provinces[which];
					provinceResId = DensityUtil.getResIdByProvinceName(provinceName);
					AlertDialog.Builder builder = new AlertDialog.Builder(NameAuthActivity.this);
					builder.setItems(provinceResId, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reads the field, which this picker set just before showing this
							// dialog.
							String[] cites = NameAuthActivity.this.getResources().getStringArray(provinceResId);
							if (which < cites.length) {
								String provinceCity = provinceName+"-"+cites[which];
								cityTextView.setText(provinceCity);
							}
						}
					});
					builder.show();
				}
			}
		});
		builder.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before any request means replies sent during loading reach onNotify.
		EventCenter.instance().addReceiver(this);
		setContentView(R.layout.activity_name_auth);
		
		applicant = (Applicant) getIntent().getSerializableExtra("extra_key_name_auth");
		initViews();
		if (applicant != null) {
			fillAuthInfo();
		}
		else {
			// With no applicant passed in, the form stays masked until GET_NAME_AUTH_INFO arrives.
			ApiClient.getInstance().getNameAuthInfo();
			setMaskVisible(true);
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops notifications to this activity once it is destroyed.
		EventCenter.instance().removeReceiver(this);
	}
		
	@Override
	public void onNotify(EventType type, List<Object> params) {
		// Each case reads params by position, as noted per event.
		switch (type) {				
			case GET_NAME_AUTH_INFO:
				// A null applicant is ignored, and the mask then stays visible.
				if (params.get(0) != null) {
					applicant = (Applicant)params.get(0);
					fillAuthInfo();
					setMaskVisible(false);					
				}
				break;
			case UPDATE_ID_CARD_PHOTO:
				// params[0] is the server file name and params[1] the Base64 photo. The photo is
				// saved under that name, its path is stored, and it is then reloaded from disk for
				// display.
				String fileName = (String)params.get(0);
				String photoBase64String = (String)params.get(1);
				try {
					Bitmap bitmap = Base64Util.decodeBase64String(photoBase64String);
					String filePath = CacheUtil.generateDCIMPhotoPath(fileName);
					CookieUtil.setIDCardPhotoFilePath(filePath);
					FileOutputStream fos = new FileOutputStream(filePath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					
					bitmap = BitmapFactory.decodeFile(filePath);
					if (bitmap != null) {
						idCardImageView.setImageBitmap(bitmap);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case NAME_AUTH_INFO_SUBMIT_SUCCESS:
				// rename the local photo to the name given by the server
				String photoName = (String)params.get(0);
				String folder = CookieUtil.getIDCardPhotoFileFolder();
				File oldFile = new File(folder, CookieUtil.getIDCardPhotoFileName());
				File newFile = new File(folder, photoName);
				oldFile.renameTo(newFile);
				CookieUtil.setIDCardPhotoFilePath(newFile.getAbsolutePath());
				// Refreshes the applicant from the server, while the view switches to CHECKING
				// right away.
				ApiClient.getInstance().getNameAuthInfo();
				
				updateAuthStatusView(AuthStatus.CHECKING);
				setMaskVisible(false);
				break;
			case NAME_AUTH_INFO_SUBMIT_FAILED:
				// Shows the server message when params are present, otherwise a generic failure
				// text.
				if (params != null) {
					ToastUtil.showMessage((String)params.get(0));
				}
				else {
					ToastUtil.showMessage(R.string.error_info_submit_failed);
				}
				setMaskVisible(false);
				break;	
			case TAKE_ID_CARD_PHOTO:			
			case SELECT_ID_CARD_PHOTO:
				try {
					Uri uri = (Uri)params.get(0);
					// Decoded with a 300 by 200 sampling request, then shown and saved as the
					// local photo used for the next submit.
					Bitmap bitmap = Base64Util.decodeSampledBitmapFromUri(getResources(), uri, 300, 200);
					if (bitmap != null) {
						idCardImageView.setImageBitmap(bitmap);
						saveIdCardPhoto(bitmap);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SELECT_ID_CARD_PHOTO_PATH:
				try {
					String photoPath = (String)params.get(0);
					// Same as the URI case, but decoding from a file path.
					Bitmap bitmap = Base64Util.decodeSampledBitmapFromFile(getResources(), photoPath, 300, 200);
					if (bitmap != null) {
						idCardImageView.setImageBitmap(bitmap);
						saveIdCardPhoto(bitmap);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
