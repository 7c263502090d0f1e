/*
 * Shows and submits an advisor's authentication form: skill checkboxes, a written introduction and
 * photo attachments, capped at maxAttachments slots while editing, each uploaded under a key drawn
 * from a pool the server issues. onCreate registers for events, requests the key pool and either
 * renders the Advisor passed in the intent or asks the server for it. Results arrive
 * asynchronously through onNotify, which fills the form, refills the key pool, recycles keys of
 * failed uploads and locks the form after a successful submit. The auth status decides
 * editability: UNAUTH and FAILED allow editing and submitting, while CHECKING and PASSED show
 * read-only data. attachViews, pendingQiniuKeys and qiniuKeyUrlMap are shared by the attachment
 * handlers, the upload step and the submit step.
 */
package com.dorralia.ui.advisor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Advisor;
import com.dorralia.model2.AuthStatus;
import com.dorralia.ui.Camera1ProxyActivity;
import com.dorralia.ui.ImageSelectProxyActivity;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements NotifyReceiver so EventCenter can deliver API responses to onNotify; registration
 * lasts from onCreate to onDestroy.
 */
public class AdvisorAuthActivity extends Activity implements NotifyReceiver {

    /**
     * Icon edge length passed to DensityUtil.getPixelValue in applyCheckBoxIcons; the converted
     * value becomes both width and height of each checkbox's left drawable.
     */
    private final int iconSize = 15;
    private CheckBox claimsLossBox;
    private CheckBox claimsMedicalBox;
    private CheckBox claimsLawBox;
    private CheckBox claimsOthersBox;
    private CheckBox salesCarBox;
    private CheckBox salesAccidentBox;
    private CheckBox salesMedicalBox;
    private CheckBox salesChildrenBox;
    private CheckBox salesEndowmentBox;
    private CheckBox salesLifeBox;
    private CheckBox salesFinancialBox;
    private EditText introductionInput;

    private LinearLayout maskLayout;
    private Button submitButton;
    private GridLayout attachGrid;
    /**
     * Attachment slots in the same order as their children in attachGrid, so every add or remove
     * must update both together. While editing, the handlers keep an empty 'add' slot last until
     * maxAttachments slots exist.
     */
    private List<AuthAttachItem> attachViews;
    /**
     * Auth data from the intent or from GET_ADVISOR_AUTH_INFO; its status is changed locally after
     * a successful submit.
     */
    private Advisor authInfo;

    /**
     * Request codes for startActivityForResult; onActivityResult ignores any other code.
     */
    private final int requestPickPhoto = 0x111;
    private final int requestTakePhoto = 0x112;

    /**
     * Slot whose dialog started the picker or camera. It is set in the same click handler that
     * starts the activity, so it is in place before onActivityResult puts the returned image into
     * it.
     */
    private AuthAttachItem pendingAttachView = null;
    /**
     * Upper bound on attachment slots while editing; the delete handler uses this count to tell
     * whether all slots were full.
     */
    private final int maxAttachments = 6;

    /**
     * Key-to-URL map from the GET_QINIU_KEY_TOKEN event; uploadAttachImage looks up the URL for
     * the key it uses. Each such event replaces the whole map.
     */
    private Map<String, String> qiniuKeyUrlMap = new HashMap<String, String>();
    /**
     * Pool of unused upload keys. It is filled from qiniuKeyUrlMap and drained by
     * uploadAttachImage. It is refilled when a slot is deleted or an upload fails, so the key is
     * reused instead of dropped.
     */
    private List<String> pendingQiniuKeys = new ArrayList<String>();

    /**
     * Resizes only the left compound drawable to a square of the given pixel size and sets it back
     * beside the unchanged top, right and bottom drawables. setCompoundDrawables keeps the bounds
     * set here rather than the drawable's intrinsic size.
     */
    private void setCheckBoxIconSize(CheckBox checkBox, int iconPixelSize){
        Drawable drawable = checkBox.getCompoundDrawables()[0];
        drawable.setBounds(0, 0, iconPixelSize, iconPixelSize);
        checkBox.setCompoundDrawables(drawable, checkBox.getCompoundDrawables()[1], checkBox.getCompoundDrawables()[2], checkBox.getCompoundDrawables()[3]);
    }

    /**
     * Renders the form for the given status. The non-UNAUTH branches read from the authInfo field,
     * so both callers pass authInfo itself, and attachGrid and attachViews must already exist. It
     * ends with updateStatusView, which locks the controls for CHECKING and PASSED.
     */
    private void loadAuthInfo(Advisor advisor) {
        // check auth status and display info:
        // 1. unauth: add an empty attachment slot;
        // 2. checking: show skills, introduction, & attachments;
        // 3. failed: show skills, introduction, & attachments, allow edit & re-submit;
        // 4. passed: show skills, introduction, & attachments;
        // 5. both checking and passed display not editable info
        AuthStatus authStatus = advisor.getAuthStatus();
        // A new applicant starts with a single empty slot; filling it adds the next one in
        // onActivityResult.
        if (authStatus == AuthStatus.UNAUTH){
            AuthAttachItem itemView = createAttachView();
            attachGrid.addView(itemView);
            attachViews.add(itemView);
        } else {
            introductionInput.setText(authInfo.getIntroduction());
            checkSkills(authInfo.getSkills());
            List<String> urlList = authInfo.getUrlList();
            // Read-only states rebuild one slot per stored URL; a null list leaves the grid empty,
            // and updateStatusView then hides the attachment area.
            if (authInfo.getAuthStatus() == AuthStatus.CHECKING || authInfo.getAuthStatus() == AuthStatus.PASSED) {
                // display image only, no delete button
                if (urlList != null) {
                    ImageLoader imageLoader = ImageLoader.getInstance();

                    // ImageLoader setup
                    DisplayImageOptions displayOption = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    for (String s : urlList) {
                        AuthAttachItem attachItem = createAttachView();
                        ImageView attachImg = (ImageView) attachItem.findViewById(R.id.advisor_auth_attach_item_img);
                        // Slots showing an image use FIT_XY, while createAttachView leaves empty
                        // slots at CENTER.
                        attachImg.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageLoader.displayImage(s, attachImg, displayOption);
                        attachItem.setClickable(false);
                        // no delete button
                        ImageView deleteButton = (ImageView) attachItem.findViewById(R.id.advisor_auth_attach_item_delete_btn);
                        deleteButton.setVisibility(View.GONE);

                        attachGrid.addView(attachItem);
                        attachViews.add(attachItem);
                    }
                }
            } else {
                // failed, add 1 more attachment button for re-submit
                AuthAttachItem itemView = createAttachView();
                attachGrid.addView(itemView);
                attachViews.add(itemView);
            }
        }
        updateStatusView(authStatus);
    }

    /**
     * Sets editability from the status. CHECKING and PASSED disable every checkbox, the
     * introduction, the submit button and each slot, and they hide the delete buttons and hint
     * texts; UNAUTH and FAILED leave everything enabled. It runs after loadAuthInfo builds the
     * slots and again after a successful submit, so it works on the slots already in attachViews.
     */
    private void updateStatusView(AuthStatus authStatus){
        // checking status
        boolean clickable = true;
        if (authStatus == AuthStatus.CHECKING || authStatus == AuthStatus.PASSED) {
            clickable = false;
            ((TextView)findViewById(R.id.advisor_auth_tv_add_attachment)).setText(R.string.advisor_auth_attachment);
            ((TextView)findViewById(R.id.advisor_auth_tv_attachment_limit)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.advisor_auth_attach_intro)).setVisibility(View.GONE);
            LinearLayout attachArea = (LinearLayout)findViewById(R.id.advisor_auth_attachment_area);
            // With no slots to show, the whole attachment area is hidden instead of leaving an
            // empty grid.
            if (attachViews.size() != 0) {
                for (AuthAttachItem view : attachViews ) {
                    view.setEnabled(false);
                    ((ImageView) view.findViewById(R.id.advisor_auth_attach_item_delete_btn)).setVisibility(View.GONE);
                }
            } else {
                attachArea.setVisibility(View.GONE);
            }
        }

        // enable or disable all controls
        claimsLossBox.setEnabled(clickable);
        claimsMedicalBox.setEnabled(clickable);
        claimsLawBox.setEnabled(clickable);
        claimsOthersBox.setEnabled(clickable);

        salesCarBox.setEnabled(clickable);
        salesAccidentBox.setEnabled(clickable);
        salesMedicalBox.setEnabled(clickable);
        salesChildrenBox.setEnabled(clickable);
        salesEndowmentBox.setEnabled(clickable);
        salesLifeBox.setEnabled(clickable);
        salesFinancialBox.setEnabled(clickable);

        // setFocusable(false) stops typing in the introduction while its text stays visible.
        introductionInput.setFocusable(clickable);
        submitButton.setEnabled(clickable);
        submitButton.setBackgroundResource(clickable?R.drawable.common_btn_bg:R.drawable.common_gray_btn_bg);
        // The button label follows the status; UNAUTH and FAILED share the plain submit label.
        switch (authStatus){
            case UNAUTH:
            case FAILED:
                submitButton.setText(R.string.common_submit);
                break;
            case CHECKING:
                submitButton.setText(R.string.mine_advisor_auth_checking);
                break;
            case PASSED:
                submitButton.setText(R.string.mine_advisor_auth_passed);
                break;
        }
    }

    /**
     * Sends the bitmap, Base64-encoded, under the slot's key. A slot that already has a key reuses
     * it when its image is replaced, so no second key is taken from the pool. Otherwise the next
     * pooled key is taken and stored on the slot, and submit later collects it from there.
     */
    private void uploadAttachImage(AuthAttachItem view, Bitmap bitmap) {
        if (view != null) {
            String qiniuKey;
            if (view.getQiniuKey() == null || view.getQiniuKey().isEmpty()) {
                qiniuKey = pollPendingQiniuKey();
                view.setQiniuKey(qiniuKey);
            } else {
                qiniuKey = view.getQiniuKey();
            }
            // The upload URL is the one issued with this key in the GET_QINIU_KEY_TOKEN result.
            String qiniuUrl = qiniuKeyUrlMap.get(qiniuKey);
            ApiClient.getInstance().uploadImageToQiniu(qiniuKey, qiniuUrl, Base64Util.encodeBase64String(bitmap));
        }
    }

    /**
     * Checks each box whose code appears in the stored skills string. For example, '1002,2005'
     * checks claimsMedicalBox and salesEndowmentBox. Boxes whose codes are absent keep their
     * current state. The codes match the ones buildSkillsString writes.
     */
    private void checkSkills(String skillsCode) {
        if (skillsCode.contains("1001"))
            claimsLossBox.setChecked(true);
        if (skillsCode.contains("1002"))
            claimsMedicalBox.setChecked(true);
        if (skillsCode.contains("1003"))
            claimsLawBox.setChecked(true);
        if (skillsCode.contains("1004"))
            claimsOthersBox.setChecked(true);
        if (skillsCode.contains("2001"))
            salesCarBox.setChecked(true);
        if (skillsCode.contains("2002"))
            salesAccidentBox.setChecked(true);
        if (skillsCode.contains("2003"))
            salesMedicalBox.setChecked(true);
        if (skillsCode.contains("2004"))
            salesChildrenBox.setChecked(true);
        if (skillsCode.contains("2005"))
            salesEndowmentBox.setChecked(true);
        if (skillsCode.contains("2006"))
            salesLifeBox.setChecked(true);
        if (skillsCode.contains("2007"))
            salesFinancialBox.setChecked(true);
    }

    /**
     * The mask covers the form while a request is outstanding; the response events in onNotify
     * hide it again.
     */
    private void setMaskVisible(boolean visible) {
        if (maskLayout != null) {
            maskLayout.setVisibility(visible ? LinearLayout.VISIBLE : LinearLayout.GONE);
        }
    }
    /**
     * Looks up the views, wires the expand, back and submit handlers, then fills the form.
     * attachViews is created first because loadAuthInfo and the slot handlers add to it.
     */
    private void initViews() {
        attachViews = new ArrayList<AuthAttachItem>();
        claimsLossBox = (CheckBox)findViewById(R.id.advisor_auth_claims_type_loss);
        claimsMedicalBox = (CheckBox)findViewById(R.id.advisor_auth_claims_type_medical);
        claimsLawBox = (CheckBox)findViewById(R.id.advisor_auth_claims_type_law);
        claimsOthersBox = (CheckBox)findViewById(R.id.advisor_auth_claims_type_others);
        salesCarBox = (CheckBox)findViewById(R.id.advisor_auth_sales_type_car);
        salesAccidentBox = (CheckBox)findViewById(R.id.advisor_auth_sales_type_accident);
        salesMedicalBox = (CheckBox)findViewById(R.id.advisor_auth_sales_type_medical);
        salesChildrenBox = (CheckBox)findViewById(R.id.advisor_auth_sales_type_children);
        salesEndowmentBox = (CheckBox)findViewById(R.id.advisor_auth_sales_type_endowment);
        salesLifeBox = (CheckBox)findViewById(R.id.advisor_auth_sales_type_life);
        salesFinancialBox = (CheckBox)findViewById(R.id.advisor_auth_sales_type_financial);
        // Runs only after every checkbox has been looked up, since it resizes each one's icon.
        applyCheckBoxIcons();
        introductionInput = (EditText)findViewById(R.id.advisor_auth_et_introduction);

        // top mask
        maskLayout = (LinearLayout)findViewById(R.id.advisor_auth_mask);

        submitButton = (Button)findViewById(R.id.advisor_auth_btn_submit);

        final RelativeLayout claimsTitle = (RelativeLayout)findViewById(R.id.advisor_auth_claims_title);
        final RelativeLayout salesTitle = (RelativeLayout)findViewById(R.id.advisor_auth_sales_title);
        final LinearLayout claimsTypesLayout = (LinearLayout) findViewById(R.id.advisor_auth_claims_types);
        final LinearLayout salesTypesLayout = (LinearLayout) findViewById(R.id.advisor_auth_sales_types);

        // Tapping a section title toggles its list between VISIBLE and GONE and swaps the expander
        // image to match.
        claimsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = (ImageView) findViewById(R.id.advisor_auth_calims_expander);
                if (claimsTypesLayout.getVisibility() == View.VISIBLE) {
                    claimsTypesLayout.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.expander_normal);
                } else {
                    claimsTypesLayout.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.expander_expand);
                }
            }
        });

        salesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = (ImageView) findViewById(R.id.advisor_auth_sales_expander);
                if (salesTypesLayout.getVisibility() == View.VISIBLE) {
                    salesTypesLayout.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.expander_normal);
                } else {
                    salesTypesLayout.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.expander_expand);
                }

            }
        });

        // back button
        ImageButton backButton = (ImageButton) findViewById(R.id.advisor_auth_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // use auth info passed in the intent, else request it
        attachGrid = (GridLayout)findViewById(R.id.advisor_auth_attach_grid);
        // attachGrid is assigned just above because loadAuthInfo adds slots to it. Without intent
        // data the info is requested instead; GET_ADVISOR_AUTH_INFO later calls loadAuthInfo and
        // hides the mask shown here.
        if (authInfo != null) {
            loadAuthInfo(authInfo);
        } else {
            ApiClient.getInstance().getAdvisorAuthInfo();
            setMaskVisible(true);
        }

        // submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String skills = buildSkillsString();
                String introduction = introductionInput.getText().toString();
                // Validation order: at least one skill first, then an introduction of 20 or more
                // characters. For example, a 19-character text shows the too-short toast and sends
                // nothing.
                if (skills != null && !skills.isEmpty()){
                    if (introduction.length() >= 20) {
                        // Only slots with a key are sent. This leaves out the empty 'add' slot and
                        // any slot whose key onNotify cleared after a failed upload. The mask
                        // stays until ADVISOR_AUTH_INFO_SUBMIT_SUCCESS or NO_RESPONSE arrives.
                        List<String> qiniuKeyList = new ArrayList<String>();
                        for (AuthAttachItem item : attachViews) {
                            if (item.getQiniuKey() != null && !item.getQiniuKey().isEmpty())
                                qiniuKeyList.add(item.getQiniuKey());
                        }
                        ApiClient.getInstance().submitAdvisorAuthInfo(skills, introduction, qiniuKeyList);
                        setMaskVisible(true);
                    } else {
                        ToastUtil.showMessage(R.string.error_advisor_auth_intro_too_short);
                    }
                } else{
                    ToastUtil.showMessage(R.string.error_advisor_auth_skill_not_select);
                }
            }
        });
    }

    /**
     * Builds an attachment slot with its handlers but does not add it anywhere; callers add it to
     * both attachGrid and attachViews. Tapping the slot offers gallery or camera, and the chosen
     * image later fills this slot through pendingAttachView.
     */
    private AuthAttachItem createAttachView() {
        final AuthAttachItem itemView = new AuthAttachItem(AdvisorAuthActivity.this, null);
        // click image view action
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(AdvisorAuthActivity.this);
                builder.setMessage(R.string.advisor_auth_add_attachment);
                builder.setPositiveButton(R.string.common_select_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent in = new Intent(AdvisorAuthActivity.this,  ImageSelectProxyActivity.class);
                        startActivityForResult(in, requestPickPhoto);
                        // set pending view
                        pendingAttachView = itemView;
                        // close dialog
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.common_take_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent in = new Intent(AdvisorAuthActivity.this, Camera1ProxyActivity.class);
                        startActivityForResult(in, requestTakePhoto);
                        pendingAttachView = itemView;
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // delete attachment
        ImageView deleteButton = (ImageView)itemView.findViewById(R.id.advisor_auth_attach_item_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A deleted slot's key returns to the pool so the next upload can use it.
                String qiniuKey = itemView.getQiniuKey();
                if (qiniuKey != null && !qiniuKey.isEmpty())
                    pendingQiniuKeys.add(itemView.getQiniuKey());
                attachViews.remove(itemView);
                attachGrid.removeView(itemView);
                // if all slots were filled before the removal, add a new empty attachment slot
                if (attachViews.size() == maxAttachments - 1) { // before remove, maxAttachments attachments
                    AuthAttachItem lastAttachItem = attachViews.get(maxAttachments - 2); // maxAttachments - 1 attachments, the last one
                    ImageView deleteImage = (ImageView) lastAttachItem.findViewById(R.id.advisor_auth_attach_item_delete_btn);
                    if (deleteImage.getVisibility() != View.GONE) { // the last one holds an attachment, add new empty attachment button
                        AuthAttachItem itemView = createAttachView();

                        attachGrid.addView(itemView);
                        attachViews.add(itemView);
                    }
                }
            }
        });

        ImageView attachImg = (ImageView) itemView.findViewById(R.id.advisor_auth_attach_item_img);
        // Empty slots center their placeholder image; onActivityResult and loadAuthInfo switch to
        // FIT_XY once a photo is shown.
        attachImg.setScaleType(ImageView.ScaleType.CENTER);

        return itemView;
    }

    /**
     * Converts iconSize once and applies the result to all eleven skill checkboxes.
     */
    private void applyCheckBoxIcons(){
        int pixelSize = DensityUtil.getPixelValue(iconSize);
        setCheckBoxIconSize(claimsLossBox, pixelSize);
        setCheckBoxIconSize(claimsMedicalBox, pixelSize);
        setCheckBoxIconSize(claimsLawBox, pixelSize);
        setCheckBoxIconSize(claimsOthersBox, pixelSize);
        setCheckBoxIconSize(salesCarBox, pixelSize);
        setCheckBoxIconSize(salesAccidentBox, pixelSize);
        setCheckBoxIconSize(salesMedicalBox, pixelSize);
        setCheckBoxIconSize(salesChildrenBox, pixelSize);
        setCheckBoxIconSize(salesEndowmentBox, pixelSize);
        setCheckBoxIconSize(salesLifeBox, pixelSize);
        setCheckBoxIconSize(salesFinancialBox, pixelSize);
    }

    /**
     * Adds every key of the latest map to the pool. Keys already pooled are not removed, so a
     * repeated event appends the new set after them.
     */
    private void collectQiniuKeys() {
        for (String key : qiniuKeyUrlMap.keySet()) {
            pendingQiniuKeys.add(key);
        }
    }

    /**
     * Takes the oldest pooled key, the first in the list, and removes it; returns null when the
     * pool is empty.
     */
    private String pollPendingQiniuKey() {
        String result = null;
        if (pendingQiniuKeys.size() > 0) {
            result = pendingQiniuKeys.get(0);
            pendingQiniuKeys.remove(result);
        }
        return result;
    }

    /**
     * Joins the codes of checked boxes in fixed order with commas. For example, with claimsLossBox
     * and salesCarBox checked it builds '1001,2001,', which the trim below turns into '1001,2001'.
     * With nothing checked the result is the empty string, which submit rejects.
     */
    private String buildSkillsString(){
        String skills = "";
        if(claimsLossBox.isChecked()){
            skills += "1001,";
        }
        if(claimsMedicalBox.isChecked()){
            skills += "1002,";
        }
        if(claimsLawBox.isChecked()){
            skills += "1003,";
        }
        if(claimsOthersBox.isChecked()){
            skills += "1004,";
        }
        if(salesCarBox.isChecked()){
            skills += "2001,";
        }
        if(salesAccidentBox.isChecked()){
            skills += "2002,";
        }
        if(salesMedicalBox.isChecked()){
            skills += "2003,";
        }
        if(salesChildrenBox.isChecked()){
            skills += "2004,";
        }
        if(salesEndowmentBox.isChecked()){
            skills += "2005,";
        }
        if(salesLifeBox.isChecked()){
            skills += "2006,";
        }
        if(salesFinancialBox.isChecked()){
            skills += "2007,";
        }
        // Drops the trailing comma; the empty string is left as it is.
        if(skills.length() > 1){
            skills = skills.substring(0, skills.length() - 1);
        }
        return skills;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or any result other than RESULT_OK such as a cancelled
        // picker, leave the form unchanged.
        if (requestCode == requestPickPhoto || requestCode == requestTakePhoto) { // only process the two
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = null;
                if (data != null) {
                    // A file path extra is preferred over a URI extra. Either way, the image is
                    // decoded downsampled with the 200 and 120 arguments before it is displayed
                    // and uploaded.
                    if (data.getStringExtra("extra_key_image_path") != null) {
                        String path = data.getStringExtra("extra_key_image_path");
                        bitmap = Base64Util.decodeSampledBitmapFromFile(getResources(), path, 200, 120);  // compress
                    } else if (data.getExtras().get("extra_key_image_uri") != null) {
                        Uri selectedImage = (Uri) data.getExtras().get("extra_key_image_uri");
                        bitmap = Base64Util.decodeSampledBitmapFromUri(getResources(), selectedImage, 200, 120);    // compress
                    }
                }

                // Without a decoded bitmap or a pending slot, nothing is shown or uploaded.
                if (pendingAttachView != null && bitmap != null) {
                    ImageView attachImg = (ImageView) pendingAttachView.findViewById(R.id.advisor_auth_attach_item_img);

                    attachImg.setScaleType(ImageView.ScaleType.FIT_XY);
                    attachImg.setImageBitmap(bitmap);

                    uploadAttachImage(pendingAttachView, bitmap);

                    ImageView deleteButton = (ImageView) pendingAttachView.findViewById(R.id.advisor_auth_attach_item_delete_btn);
                    // A hidden delete button marks a slot that was empty until now. Showing it
                    // turns the slot into a filled one and, while fewer than maxAttachments slots
                    // exist, appends the next empty slot. Replacing the image in an already filled
                    // slot adds nothing.
                    if (deleteButton.getVisibility() == View.GONE) {
                        deleteButton.setVisibility(View.VISIBLE);
                        // add new attach if can
                        if (attachViews.size() < maxAttachments) {
                            AuthAttachItem itemView = createAttachView();
                            attachGrid.addView(itemView);
                            attachViews.add(itemView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisor_auth);

        // Registered before the first requests are sent so their responses reach onNotify.
        EventCenter.instance().addReceiver(this);

        // request qiniu keys for attachment upload
        ApiClient.getInstance().getQiniuKeyTokenAdvisor();
        // The intent extra is read before initViews because initViews chooses between rendering it
        // and requesting it.
        authInfo = (Advisor) getIntent().getSerializableExtra("extra_key_advisor_auth");

        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters so events arriving after the activity ends no longer reach it.
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType type, List<Object> paramList) {
        switch (type) {
            case NO_RESPONSE:   // no matter what, if get no response, hide the mask
                setMaskVisible(false);
                break;
            case GET_QINIU_KEY_TOKEN:
                if (paramList.get(0) != null) {
                    // The new map replaces the old one and its keys are appended to the pool; a
                    // null payload leaves both as they are.
                    qiniuKeyUrlMap = (Map<String, String>) paramList.get(0);
                    collectQiniuKeys();
                }
                break;
            case QINIU_UPLOAD_FAILED:
            {
                String key = (String) paramList.get(0);
                // A failed key goes back to the pool and is cleared from the slot that held it, so
                // submit omits that image and the next upload can use the key.
                pendingQiniuKeys.add(key);
                for (AuthAttachItem item : attachViews) {
                    if (key != null && key.equals(item.getQiniuKey()))
                        item.setQiniuKey(null);
                }

                break;
            }
            case GET_ADVISOR_AUTH_INFO:
                // Renders the fetched info; this is the path taken when the intent carried none.
                authInfo = (Advisor) paramList.get(0);
                loadAuthInfo(authInfo);
                setMaskVisible(false);
                break;
            case ADVISOR_AUTH_INFO_SUBMIT_SUCCESS:
                setMaskVisible(false);
                // The status is switched locally to CHECKING instead of being fetched again, and
                // updateStatusView then locks the form.
                authInfo.setAuthStatus(AuthStatus.CHECKING); // update local status
                updateStatusView(AuthStatus.CHECKING);
                break;
        }
    }
}
