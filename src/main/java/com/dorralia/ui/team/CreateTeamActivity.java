/*
 * Runs a two-step Android form for creating a team, which can first submit real-name verification.
 * Step one collects identity data (real name, ID number, ID-card photo, "province-city" location)
 * and work details. Step two collects the team name, slogan, intro and logo. Verification info
 * comes from the "extra_key_name_auth" intent extra or is requested through ApiClient. Every
 * asynchronous result reaches onNotify through EventCenter: the verification record, photos, and
 * submit outcomes. If the status is neither PASSED nor CHECKING, submit sends verification first,
 * and its success event then sends the team; otherwise the team is sent directly.
 */
package com.dorralia.ui.team;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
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
import com.dorralia.model2.Applicant;
import com.dorralia.model2.AuthStatus;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.CameraProxyActivity;
import com.dorralia.ui.ImageSelectProxyActivity;
import com.dorralia.ui.widget.ActionItem;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.ui.widget.PopupSelector;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.CacheUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class CreateTeamActivity extends BaseActivity implements NotifyReceiver {

	private LinearLayout step1Area;
	private LinearLayout step2Area;

	private EditText realNameEdit;
	private EditText idCardNumberEdit;
	private ImageView idCardPhotoView;
	private TextView locationText;
	private RelativeLayout locationItem;
	private LinearLayout maskView;
	
	private EditText companyEdit;
	private EditText jobTitleEdit;
	private TextView workYearsText;
	
	private EditText teamNameEdit;
	private EditText sloganEdit;
	private EditText teamIntroEdit;
	private ImageView teamLogoView;
	private TextView teamLogoHintText;
	
	private PopupSelector workYearPopup;
	
	/**
	 * String-array resource id of the chosen province's cities; the province dialog sets it and
	 * the nested city dialog reads it.
	 */
	private int provinceResId = 0;
	/**
	 * A fixed name, so each resized ID-card photo overwrites the same cache file.
	 */
	private final String resizeFileName = "resize.jpg";
	private Applicant nameAuthInfo;
	/**
	 * File path of the current ID-card photo; empty means none, and getPhotoBase64 then returns
	 * "". Resizing, downloading and the rename on verification success all replace it.
	 */
	private String photoPath = "";
	/**
	 * Set once the user takes or picks an ID-card photo, so that a later server download
	 * (UPDATE_ID_CARD_PHOTO) does not replace it.
	 */
	private boolean photoSelected = false;
	/**
	 * Null means no logo was chosen; submitTeamInfo then sends an empty string.
	 */
	private Bitmap teamLogoBitmap;

	/**
	 * Scales to exactly w by w h, ignoring the aspect ratio, so 4000x3000 becomes 300x200. Writes
	 * a JPEG at quality 100 and points photoPath at the file as a side effect. A write error is
	 * only printed, and the scaled bitmap is still returned.
	 */
	private Bitmap resizeAndSavePhoto(Bitmap bitmap, int w, int h) {
		Bitmap rst = Bitmap.createScaledBitmap(bitmap, w, h, true);
		photoPath = CacheUtil.generateDCIMPhotoPath(resizeFileName);
		try {
			FileOutputStream fos = new FileOutputStream(photoPath);
			rst.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * Looks the mask up lazily because onCreate calls this before initViews has bound the views.
	 */
	private void setMaskVisible(boolean v) {
		if (maskView == null) {
			maskView = (LinearLayout) findViewById(R.id.mask);
		}
		if (v) {
			maskView.setVisibility(View.VISIBLE);
		} else {
			maskView.setVisibility(View.GONE);
		}
	}

	/**
	 * Throws on null; every caller passes the result of toString().
	 */
	private boolean isNotEmpty(String str) {
		return !str.isEmpty();
	}

	/**
	 * Binds views and wires listeners. The identity fields are prefilled here only when the record
	 * came with the intent. Otherwise GET_NAME_AUTH_INFO in onNotify calls fillFromNameAuth later,
	 * and that is also where the ID-photo and location listeners get attached.
	 */
	private void initViews() {
		TextView titleText = (TextView) this.findViewById(R.id.tv_title);
		
		titleText.setText(R.string.create_team_title);
		maskView = (LinearLayout) findViewById(R.id.mask);
			
		realNameEdit = (EditText) findViewById(R.id.et_realname);
		idCardNumberEdit = (EditText) findViewById(R.id.et_idcard_number);
		idCardPhotoView = (ImageView) findViewById(R.id.iv_idcard_photo);
		locationText = (TextView) findViewById(R.id.tv_location);
		locationItem = (RelativeLayout) findViewById(R.id.location_item);		
		
		companyEdit = (EditText)findViewById(R.id.et_company);
		jobTitleEdit = (EditText)findViewById(R.id.et_job_title);
		workYearsText = (TextView)findViewById(R.id.tv_work_years);
		
		teamLogoView = (ImageView) findViewById(R.id.iv_team_logo);
		teamNameEdit = (EditText) findViewById(R.id.et_team_name);
		sloganEdit = (EditText) findViewById(R.id.et_slogan);
		teamIntroEdit = (EditText) findViewById(R.id.et_team_intro);
		teamLogoHintText = (TextView) findViewById(R.id.tv_team_logo_hint);
		
		Button btnNext = (Button)findViewById(R.id.btn_next_step);
		Button btnPreviousStep = (Button)findViewById(R.id.btn_previous_step);
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		step1Area = (LinearLayout) findViewById(R.id.step1_area);
		step2Area = (LinearLayout) findViewById(R.id.step2_area);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While step one shows, back leaves the screen with the reverse slide; from step
				// two it returns to step one instead.
				if(step1Area.getVisibility() == View.VISIBLE) {
					CreateTeamActivity.this.finish();
					CreateTeamActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
				} else {
					showStepOne();
				}
			}
		});
		
		if (nameAuthInfo != null) {
			fillFromNameAuth();
		}
		
		// Fills the popup from the same working_years array that the click handler indexes, so the
		// chosen position maps straight back to its text.
		workYearPopup = new PopupSelector(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final String[] years = getResources().getStringArray(R.array.working_years);		
		for(int i=0; i<years.length; i++) {
			ActionItem item = new ActionItem(CreateTeamActivity.this, years[i]);
			workYearPopup.addAction(item);
		}			
		
		workYearPopup.setItemOnClickListener(new PopupSelector.OnItemClickListener() {			
			@Override
			public void onItemClick(ActionItem item, int position) {
				workYearsText.setText(years[position]);
			}
		});
		
		RelativeLayout workYearItem = (RelativeLayout)findViewById(R.id.work_year_item);
		workYearItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				workYearPopup.show(v);
			}
		});
		
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 实名认证未通过
				if (nameAuthInfo != null &&
						nameAuthInfo.getStatus() != AuthStatus.PASSED &&
						nameAuthInfo.getStatus() != AuthStatus.CHECKING) {
					// 检查 真实姓名
					if (realNameEdit.getText().toString().isEmpty()) {
						ToastUtil.showMessage(R.string.error_id_real_name_invalid);
						return;
					}
					// 检查 身份证号
					if(isValidIdNumber(idCardNumberEdit.getText().toString()) == false){
						ToastUtil.showMessage(R.string.error_id_number_invalid);
						return;
					}
					// 检查 身份证头像
					if (getPhotoBase64().isEmpty()) {
						ToastUtil.showMessage(R.string.error_photo_not_selected);
						return;
					}

					// 检查所在地区
					if (locationText.getText().toString().isEmpty()) {
						ToastUtil.showMessage(R.string.error_location_not_selected);
						return;
					}
				}
				
				String company = companyEdit.getText().toString();
				if (company != null && company.length() < 2) {
					ToastUtil.showMessage(R.string.error_company_invalid);
					return;
				}
				
				String jobTitle = jobTitleEdit.getText().toString();
				if (jobTitle != null && jobTitle.length() < 2) {
					ToastUtil.showMessage(R.string.error_job_title_invalid);
					return;
				}
				
				String workYears = workYearsText.getText().toString();
				if (workYears != null && workYears.length() == 0) {
					ToastUtil.showMessage(R.string.error_work_year_not_select);
					return;
				}
				
				showStepTwo();
			}
		});
		
		btnPreviousStep.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showStepOne();
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so a team name made only of spaces is rejected.
				if (isNotEmpty(teamNameEdit.getText().toString().trim()) == false) {
					ToastUtil.showMessage(R.string.error_team_name_invalid);
					return;
				}

				// Without a passed or pending verification, the team is sent only after
				// NAME_AUTH_INFO_SUBMIT_SUCCESS arrives in onNotify.
				if (nameAuthInfo != null &&
					nameAuthInfo.getStatus() != AuthStatus.CHECKING &&
					nameAuthInfo.getStatus() != AuthStatus.PASSED) {
					// 当前未提交实名认证信息
					submitNameAuth();					
				} else {
					// 当前有提交实名认证，尝试去提交团队信息
					submitTeamInfo();
				}

				setMaskVisible(true);
			}
		});
		
		// Shared by the logo image and its hint text. Both options tag the intent with
		// "IMAGE_TYPE_TEAM_LOGO". This activity reads picked images only in onNotify, through the
		// TEAM_LOGO event types.
		OnClickListener chooseTeamLogo = new OnClickListener() {

			@Override
			public void onClick(View arg0) {  
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(CreateTeamActivity.this);
				builder.setMessage(R.string.create_team_select_logo_image);
				builder.setPositiveButton(R.string.common_take_photo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(CreateTeamActivity.this, CameraProxyActivity.class);
								it.putExtra("extra_key_image_type", "IMAGE_TYPE_TEAM_LOGO");
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(it);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.common_select_photo,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(CreateTeamActivity.this, ImageSelectProxyActivity.class);
								it.putExtra("extra_key_image_type", "IMAGE_TYPE_TEAM_LOGO");
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(it);
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			
		};
		
		teamLogoView.setOnClickListener(chooseTeamLogo);
		teamLogoHintText.setOnClickListener(chooseTeamLogo);
	}
	
	/**
	 * Accepts 18 characters made of 17 digits plus a final digit, x or X, or else exactly 15
	 * digits. So 17 digits followed by "x" passes, and 16 digits fails; no checksum is computed.
	 */
	private boolean isValidIdNumber(String idNumber) {
		if (idNumber.length() == 18 && idNumber.matches("\\d{17}[\\dxX]")) {
			return true;
		}

		if (idNumber.length() == 15 && idNumber.matches("\\d{15}")) {
			return true;
		}

		return false;
	}

	/**
	 * Splits the location at its first hyphen, so "A-B" gives province "A" and city "B". A text
	 * with no hyphen would make substring throw. The Next check requires a non-empty location, and
	 * the pickers always write "province-city".
	 */
	private void submitNameAuth() {
		String location = locationText.getText().toString();
		String province = location.substring(0, location.indexOf("-"));
		String city = location.substring(
				location.indexOf("-") + 1,
				location.length());
		ApiClient.getInstance().submitNameAuthInfo(
				realNameEdit.getText().toString(),
				idCardNumberEdit.getText().toString(),
				province,
				city,
				getPhotoBase64());
	}
	
	/**
	 * Gathers step-one data and all of step two for createTeam, then shows the mask until
	 * CREATE_TEAM_SUCCESS or CREATE_TEAM_FAILED arrives.
	 */
	private void submitTeamInfo() {
		String realName = "";
		String province = "";
		String city = "";
		
		// A passed or under-review status takes name and location from the server record, not
		// from the form.
		if (nameAuthInfo != null &&
			(nameAuthInfo.getStatus() == AuthStatus.PASSED ||
			nameAuthInfo.getStatus() == AuthStatus.CHECKING)) {
			// 已进行过实名认证
			realName = nameAuthInfo.getName();
			province = nameAuthInfo.getProvince();
			city = nameAuthInfo.getCity();
		} else {
			// 还未进行实名认证
			realName = realNameEdit.getText().toString();
			// Unlike submitNameAuth, this path checks for the hyphen first; without one, province
			// and city stay empty.
			String location = locationText.getText().toString();
			if (location.indexOf("-") >= 0) {
				province = location.substring(0, location.indexOf("-"));
				city = location.substring(
						location.indexOf("-") + 1,
						location.length());
			}
		}
		
		// Company, job title, years and team name are trimmed; the slogan and intro are sent
		// exactly as typed.
		String logoImage = teamLogoBitmap != null ? Base64Util.encodeBase64String(teamLogoBitmap) : "";
		
		ApiClient.getInstance().createTeam(realName, province, city, companyEdit.getText().toString().trim(), jobTitleEdit.getText().toString().trim(),
				workYearsText.getText().toString().trim(), teamNameEdit.getText().toString().trim(), sloganEdit.getText().toString(), teamIntroEdit.getText().toString(), logoImage);
		
		setMaskVisible(true);
	}

	/**
	 * Prefills the identity fields from the record and attaches the ID-photo and location pickers.
	 * It locks those fields when the record is PASSED or CHECKING. The record's string getters are
	 * called without null checks.
	 */
	private void fillFromNameAuth() {
		if (nameAuthInfo != null) {
			if (nameAuthInfo.getName().isEmpty() == false) {
				realNameEdit.setText(nameAuthInfo.getName());
			}
			if (nameAuthInfo.getIdNumber().isEmpty() == false) {
				idCardNumberEdit.setText(nameAuthInfo.getIdNumber());
			}
			if (nameAuthInfo.getPhotoName().isEmpty() == false) {
				// With a server photo name, the cached local path is reused; if none is cached, a
				// download is requested, and its result arrives as UPDATE_ID_CARD_PHOTO.
				photoPath = CookieUtil.getIDCardPhotoFilePath();
				if (photoPath == null || photoPath.isEmpty()) {
					photoPath = "";
					ApiClient.getInstance().getIdcardPhoto();
				} else {
					String name = photoPath.substring(photoPath
							.lastIndexOf('/') + 1);
					if (!name.isEmpty()) {
						// The cached image is displayed only when its file name matches the
						// server's photo name, ignoring case. photoPath keeps the cached path
						// either way.
						if (nameAuthInfo.getPhotoName().equalsIgnoreCase(name)) {
							idCardPhotoView.setImageURI(Uri.fromFile(new File(
									CookieUtil.getIDCardPhotoFilePath())));
						}
					}
				}
			}

			// Unlike the logo picker, these intents carry no "extra_key_image_type"; results come
			// back as the ID_CARD event types.
			OnClickListener onIdcardPhotoClickListener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {  
					CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(CreateTeamActivity.this);
					builder.setMessage(R.string.nameauth_upload_photo);
					builder.setPositiveButton(R.string.common_take_photo,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent it = new Intent(CreateTeamActivity.this, CameraProxyActivity.class);
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
									startActivity(it);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.common_select_photo,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent it = new Intent(CreateTeamActivity.this, ImageSelectProxyActivity.class);
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
									startActivity(it);
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				
			};
			
			idCardPhotoView.setOnClickListener(onIdcardPhotoClickListener);
			
			TextView idcardPhotoHintText = (TextView)this.findViewById(R.id.tv_idcard_photo_hint);
			idcardPhotoHintText.setOnClickListener(onIdcardPhotoClickListener);
			
			// The location is prefilled only when both province and city are non-empty, which
			// keeps the "province-city" format that the submit code splits.
			if (nameAuthInfo.getProvince().isEmpty() == false && nameAuthInfo.getCity().isEmpty() == false) {
				locationText.setText(nameAuthInfo.getProvince() + "-" + nameAuthInfo.getCity());
			}			
			
			locationItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Two chained dialogs: pick a province, and DensityUtil maps its name to a
					// city-array resource; then pick a city and write "province-city". The which <
					// length guards keep indexes inside each array.
					new AlertDialog.Builder(CreateTeamActivity.this).setItems(R.array.province, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String[] array = getResources().getStringArray(R.array.province);
							if (which < array.length) {
								final String province = array[which];
								provinceResId = DensityUtil.getResIdByProvinceName(province);	
								new AlertDialog.Builder(CreateTeamActivity.this).setItems(provinceResId, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String[] array = getResources().getStringArray(provinceResId);
										if (which < array.length) {
											final String city = array[which];
											final String source = province + "-" + city;
											locationText.setText(source);
										}
									}
								}).show();
							}
						}
					}).show();
				}
			});
			
			// 已通过或审核中，不能再修改
			if (nameAuthInfo.getStatus() == AuthStatus.PASSED ||
				nameAuthInfo.getStatus() == AuthStatus.CHECKING) {
				// Greys out and disables every identity input so a pending or accepted
				// verification cannot be edited.
				realNameEdit.setEnabled(false);
				idCardNumberEdit.setEnabled(false);
				idCardPhotoView.setEnabled(false);
				idCardPhotoView.setClickable(false);
				idcardPhotoHintText.setEnabled(false);
				idcardPhotoHintText.setClickable(false);
				locationItem.setEnabled(false);
				locationItem.setClickable(false);
				
				realNameEdit.setTextColor(getResources().getColor(R.color.common_et_hint_color));
				idCardNumberEdit.setTextColor(getResources().getColor(R.color.common_et_hint_color));
				locationText.setTextColor(getResources().getColor(R.color.common_et_hint_color));				
			} 
			
		}
	}

	/**
	 * Step two becomes visible before its slide-in starts, and step one is hidden only when that
	 * animation ends. Both areas are therefore visible during the transition.
	 */
	private void showStepTwo() {
		step1Area.startAnimation(AnimationUtils.loadAnimation(this, R.anim.common_activity_start_slide_out));
		step2Area.setVisibility(View.VISIBLE);
		
		Animation slideInAnim = AnimationUtils.loadAnimation(this,
				R.anim.common_activity_start_slide_in);
		
		slideInAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				step1Area.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
		step2Area.startAnimation(slideInAnim);
	}
	
	/**
	 * Mirrors showStepTwo: step one becomes visible at once, and step two is hidden when its
	 * slide-out finishes.
	 */
	private void showStepOne() {
		step1Area.setVisibility(View.VISIBLE);
		step1Area.startAnimation(AnimationUtils.loadAnimation(this, R.anim.common_activity_finish_slide_in));
		
		Animation slideOutAnim =	AnimationUtils.loadAnimation(this,
				R.anim.common_activity_finish_slide_out);
		
		slideOutAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				step2Area.setVisibility(View.GONE);
			}
		});
		step2Area.startAnimation(slideOutAnim);
	}
	
	/**
	 * Reads and encodes the file on every call; an empty path yields "".
	 */
	private String getPhotoBase64() {
		return !photoPath.isEmpty() ? Base64Util.encodeBase64String(BitmapFactory
				.decodeFile(photoPath)) : "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before setMaskVisible and initViews look up views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team);
		// Registered before the verification info is requested, so the GET_NAME_AUTH_INFO response
		// can reach onNotify.
		EventCenter.instance().addReceiver(this);
		
		if (getIntent().getSerializableExtra("extra_key_name_auth") != null) {
			nameAuthInfo = (Applicant) getIntent().getSerializableExtra("extra_key_name_auth");
		} else {
			ApiClient.getInstance().getNameAuthInfo();
			setMaskVisible(true);
		}
				
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.instance().removeReceiver(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on step two returns to step one and consumes the key; any other case falls through
		// to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && step2Area.getVisibility() == View.VISIBLE) {
			showStepOne();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles every asynchronous result for this screen; data lists are indexed by position, and
	 * the expected contents depend on the event type.
	 */
	@Override
	public void onNotify(EventType type, List<Object> data) {
		switch (type) {
		case NO_RESPONSE:
			setMaskVisible(false);
			break;
		case GET_NAME_AUTH_INFO:
			// The mask stays up if this event arrives without data.
			if (data != null) {
				nameAuthInfo = (Applicant) data.get(0);
				fillFromNameAuth();
	
				setMaskVisible(false);
			}
			break;
		case UPDATE_ID_CARD_PHOTO:
			// A photo the user chose is kept over the server's copy. data[0] is the server file
			// name and data[1] is its Base64 image.
			if (!photoSelected) {
				String photoName = (String) data.get(0);
				String photoBase64 = (String) data.get(1);
				
				try {
					Bitmap bitmap = Base64Util.decodeBase64String(photoBase64);
					
					// The downloaded file also becomes the photo path used on validation and
					// submit.
					photoPath = CacheUtil.generateDCIMPhotoPath(photoName);
					CookieUtil.setIDCardPhotoFilePath(photoPath);
					
					FileOutputStream fos = new FileOutputStream(photoPath);
					bitmap.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				
					// The image shown is decoded back from the saved file rather than from the
					// downloaded bitmap.
					Bitmap rst = BitmapFactory.decodeFile(photoPath);
					if (rst != null) {
						idCardPhotoView.setImageBitmap(rst);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case NAME_AUTH_INFO_SUBMIT_SUCCESS: {			
			// data[0] is the server's new photo name. The local file is renamed to it in the same
			// folder, for example ".../resize.jpg" becomes ".../" plus that name. If renameTo
			// fails, the old path is stored.
			String newName = (String) data.get(0);			
			File destFile = new File(photoPath);
			String destFilePath = photoPath.substring(0, photoPath.lastIndexOf('/'));
			File renamedFile = new File(destFilePath, newName);
			if (destFile.renameTo(renamedFile)) {
				photoPath = renamedFile.getPath();
			}
			
			CookieUtil.setIDCardPhotoFilePath(photoPath);
			
			realNameEdit.setEnabled(false);
			idCardNumberEdit.setEnabled(false);
			idCardPhotoView.setEnabled(false);
			locationItem.setEnabled(false);

			// Verification is accepted, so the team submission follows directly.
			submitTeamInfo();
			break;
		}
		case NAME_AUTH_INFO_SUBMIT_FAILED:
			if (data != null) {
				// Shows the server's message when one is supplied, otherwise a generic failure
				// string.
				ToastUtil.showMessage((String) data.get(0));
			}	else {
				ToastUtil.showMessage(R.string.error_info_submit_failed);
			}
			
			setMaskVisible(false);
			break;
		case TAKE_ID_CARD_PHOTO:
		case SELECT_ID_CARD_PHOTO:
			try {
				// data[0] is a content Uri. The stream is decoded, stretched to 300x200 and
				// written to the resize file, which becomes the ID photo.
				Uri photoUri = (Uri) data.get(0);
				InputStream inputStream = getContentResolver().openInputStream(photoUri);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				Bitmap rst = resizeAndSavePhoto(bitmap, 300, 200);
				if (rst != null) {
					idCardPhotoView.setImageBitmap(rst);
					photoSelected = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}		
			break;
		
		case SELECT_TEAM_LOGO_PHOTO:
		case TAKE_TEAM_LOGO_PHOTO:
			try {
				Uri photoUri = (Uri) data.get(0);
				// The logo is decoded with 200 by 200 passed as the requested size and kept as a
				// bitmap; it is encoded only at submit time.
				teamLogoBitmap = Base64Util.decodeSampledBitmapFromUri(getResources(), photoUri, 200, 200);
				if (teamLogoBitmap != null && teamLogoView != null) {					
					teamLogoView.setImageBitmap(teamLogoBitmap);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
			
		case SELECT_ID_CARD_PHOTO_PATH:
			try {
				// This local shadows the photoPath field; resizeAndSavePhoto sets the field to the
				// resized copy's path.
				String photoPath = (String)data.get(0);
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
				Bitmap rst = resizeAndSavePhoto(bitmap, 300, 200);
				if (rst != null) {
					idCardPhotoView.setImageBitmap(rst);
					photoSelected = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case SELECT_TEAM_LOGO_PHOTO_PATH:
		case TAKE_TEAM_LOGO_PHOTO_PATH:
			try {
				String photoPath = (String)data.get(0);				
				teamLogoBitmap = Base64Util.decodeSampledBitmapFromFile(getResources(), photoPath, 200, 200);
				if (teamLogoBitmap != null && teamLogoView != null) {					
					teamLogoView.setImageBitmap(teamLogoBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;		
		case CREATE_TEAM_SUCCESS:
			// Moves on to the review-pending screen and finishes this one, so back does not return
			// to the form.
			startActivity(new Intent(this, CreateTeamCheckingActivity.class));
			overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
			this.finish();
			break;
		case CREATE_TEAM_FAILED:
			String msg = (String)data.get(0);
			// An empty server message falls back to the generic submit-failed string.
			if(msg.isEmpty()){
				ToastUtil.showMessage(R.string.error_submit_failed);
			}else{
				ToastUtil.showMessage(msg);
			}
			
			setMaskVisible(false);
			break;
		default:
			break;
		}

	}

}
