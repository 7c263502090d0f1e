/*
 * Lets the user fill four image slots for an order, upload each picture to Qiniu storage, and
 * submit the order. On create it asks ApiClient for the order's existing image URLs and for a map
 * of upload keys to tokens. The answers arrive later through onNotify, which is registered with
 * EventCenter from onCreate until onDestroy. Tapping a slot stores it as currentImageView and
 * opens a take-or-pick dialog. onActivityResult then decodes the returned picture, shows it, and
 * uploads it under the key whose position matches that slot. Upload results fill
 * uploadedImageKeys, which the submit button checks to decide whether to ask for confirmation
 * first.
 */
package com.dorralia.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.Base64Util;
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadCertificateActivity extends BaseActivity implements NotifyReceiver {
    /**
     * Both request codes lead to the same decode-and-upload path in onActivityResult; any other
     * code or a non-OK result is ignored there.
     */
    private final int pickImageRequestCode = 0x0111;
    private final int takePhotoRequestCode = 0x0112;
    /**
     * Replaced as a whole by each GET_QINIU_KEY_TOKEN event. Its iteration order decides which key
     * belongs to which slot, because collectImageKeys copies the keys in that order.
     */
    private LinkedHashMap<String, String> keyTokenMap;
    /**
     * Index 0 to 3 maps to idCardFrontView, idCardBackView, carLicenseFrontView and
     * carLicenseBackView, both in uploadBitmap and in the QINIU_UPLOAD_FAILED handler.
     */
    private List<String> imageKeys;
    /**
     * A Set, so uploading the same slot twice counts once toward the four uploads that let submit
     * skip its confirmation dialog.
     */
    private Set<String> uploadedImageKeys;
    private String orderId;
    /**
     * Replaced by GET_CERT_IMAGE_URL. showCertImages reads indexes 0 to 3, so a non-empty list
     * needs at least four entries.
     */
    private List<String> certImageUrls;
    private LinearLayout maskView;
    private ImageView idCardFrontView;
    private ImageView idCardBackView;
    private ImageView carLicenseFrontView;
    private ImageView carLicenseBackView;
    /**
     * Set by the click listener before the dialog opens and read when the picture comes back. It
     * decides both which view shows the bitmap and which key the upload uses.
     */
    private ImageView currentImageView;
    private Button submitButton;

    public UploadCertificateActivity() {
        certImageUrls = new ArrayList<String>();
        keyTokenMap = new LinkedHashMap<String, String>();
        imageKeys = new ArrayList<String>();
        uploadedImageKeys = new HashSet<String>();
    }

    /**
     * Chooses the key by comparing currentImageView with the four slot views by identity, then
     * uploads the bitmap as Base64 with that key's token. The upload needs exactly four keys.
     * Otherwise the preview is cleared, a new key/token request is sent so a later attempt can
     * succeed, and a failure toast is shown.
     */
    private void uploadBitmap(final Bitmap bitmap) {
        String key = "";
        if (imageKeys != null && imageKeys.size() == 4) {
            if (currentImageView == idCardFrontView) {
                key = imageKeys.get(0);
            } else if (currentImageView == idCardBackView) {
                key = imageKeys.get(1);
            } else if (currentImageView == carLicenseFrontView) {
                key = imageKeys.get(2);
            } else if (currentImageView == carLicenseBackView) {
                key = imageKeys.get(3);
            }
            String token = keyTokenMap.get(key);
            ApiClient.getInstance().uploadImageToQiniu(key, token, Base64Util.encodeBase64String(bitmap));
        } else {
            currentImageView.setImageBitmap(null);
            ApiClient.getInstance().getQiniuKeyTokenLicense(orderId);
            ToastUtil.showMessage(R.string.error_upload_image_failed);
        }
    }

    /**
     * @param visible Boolean
     * @Description: set mask to show or hide
     */
    private void setMaskVisible(boolean visible) {
        // Looked up lazily because onCreate shows the mask before initViews runs.
        if (maskView == null) {
            maskView = (LinearLayout) findViewById(R.id.mask);
        }
        maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.upload_cert_title);

        idCardFrontView = (ImageView) findViewById(R.id.iv_idcard_1);
        idCardBackView = (ImageView) findViewById(R.id.iv_idcard_2);
        carLicenseFrontView = (ImageView) findViewById(R.id.iv_car_license_1);
        carLicenseBackView = (ImageView) findViewById(R.id.iv_car_license_2);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // One listener serves all four slots; the clicked view itself identifies the slot.
        View.OnClickListener imageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentImageView = (ImageView) view;
                // 跳转至选择直接拍照或选照片
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(UploadCertificateActivity.this);
                builder.setMessage(R.string.upload_cert_title);
                builder.setPositiveButton(R.string.common_take_photo, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UploadCertificateActivity.this, Camera1ProxyActivity.class);
                        // The dialog is dismissed only after the camera activity is launched. Its
                        // result returns with takePhotoRequestCode.
                        startActivityForResult(intent, takePhotoRequestCode);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.common_select_photo, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UploadCertificateActivity.this, ImageSelectProxyActivity.class);
                        startActivityForResult(intent, pickImageRequestCode);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        };

        idCardFrontView.setOnClickListener(imageClickListener);
        idCardBackView.setOnClickListener(imageClickListener);
        carLicenseFrontView.setOnClickListener(imageClickListener);
        carLicenseBackView.setOnClickListener(imageClickListener);

        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UploadCertificateActivity.this.finish();
                UploadCertificateActivity.this.overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts only uploads confirmed during this session, not images that
                // already exist on the server. For example, with three uploads the user must
                // confirm; with four, the order is submitted at once.
                if (uploadedImageKeys.size() < 4) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(UploadCertificateActivity.this);
                    builder.setMessage(UploadCertificateActivity.this.getResources().getString(R.string.upload_cert_dialog_msg));
                    builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The outcome arrives later in onNotify as SUBMIT_CERTIFECATE_SUCCESS
                            // or SUBMIT_CERTIFECATE_FAILED.
                            ApiClient.getInstance().submitCertificate(orderId);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    ApiClient.getInstance().submitCertificate(orderId);
                }
            }
        });
    }

    /**
     * RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves bitmap
     * memory. Images are cached both in memory and on disk. A null or empty URL leaves its slot
     * unchanged.
     */
    private void showCertImages() {
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Indexes are read directly, so a list with fewer than four entries throws
        // IndexOutOfBoundsException here.
        if (certImageUrls.get(0) != null && !certImageUrls.get(0).isEmpty()) {
            ImageLoader.getInstance().displayImage(certImageUrls.get(0), idCardFrontView, options);
        }
        if (certImageUrls.get(1) != null && !certImageUrls.get(1).isEmpty()) {
            ImageLoader.getInstance().displayImage(certImageUrls.get(1), idCardBackView, options);
        }
        if (certImageUrls.get(2) != null && !certImageUrls.get(2).isEmpty()) {
            ImageLoader.getInstance().displayImage(certImageUrls.get(2), carLicenseFrontView, options);
        }
        if (certImageUrls.get(3) != null && !certImageUrls.get(3).isEmpty()) {
            ImageLoader.getInstance().displayImage(certImageUrls.get(3), carLicenseBackView, options);
        }
    }

    private void collectImageKeys() {
        // Clearing first stops a second token response from appending to the old keys, which would
        // make the size check in uploadBitmap fail.
        imageKeys.clear();
        for (Map.Entry<String, String> entry : keyTokenMap.entrySet()) {
            String key = entry.getKey();
            imageKeys.add(key);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == pickImageRequestCode || requestCode == takePhotoRequestCode) && resultCode == RESULT_OK) {
            if (data != null) {
                Bitmap bitmap = null;
                String imageFilePath;
                Uri imageUri;

                // A file path extra takes priority, and the Uri extra is used only when there is
                // no path. Both are decoded with sampling toward 600 by 400 to keep memory low.
                if (data.getStringExtra("extra_key_image_path") != null) {
                    imageFilePath = data.getStringExtra("extra_key_image_path");
                    if (imageFilePath != null && !imageFilePath.isEmpty()) {
                        bitmap = Base64Util.decodeSampledBitmapFromFile(getResources(), imageFilePath, 600, 400);
                    }
                } else if (data.getExtras().get("extra_key_image_uri") != null) {
                    imageUri = (Uri) data.getExtras().get("extra_key_image_uri");
                    if (imageUri != null) {
                        bitmap = Base64Util.decodeSampledBitmapFromUri(getResources(), imageUri, 600, 400);
                    }
                }

                if (currentImageView != null && bitmap != null) {
                    // Cancels any pending server-image load for this view so that a late load
                    // cannot overwrite the new picture.
                    ImageLoader.getInstance().cancelDisplayTask(currentImageView);
                    currentImageView.setImageBitmap(bitmap);
                    // The preview is shown before the upload result arrives; QINIU_UPLOAD_FAILED
                    // clears it again if the upload fails.
                    uploadBitmap(bitmap);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the requests are sent means their responses cannot arrive before this
        // receiver exists.
        EventCenter.instance().addReceiver(this);
        setContentView(R.layout.activity_upload_certificate);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("EXTRA_KEY_ORDER_ID");
        // Without an order id no requests are made and the mask stays hidden.
        if (orderId != null && !orderId.isEmpty()) {
            ApiClient.getInstance().getCertImageUrlList(orderId);
            ApiClient.getInstance().getQiniuKeyTokenLicense(orderId);
            // The mask stays up until GET_QINIU_KEY_TOKEN, GET_QINIU_KEY_TOKEN_FAILED or
            // NO_RESPONSE hides it; the URL response does not hide it.
            setMaskVisible(true);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType eventType, List<Object> args) {
        switch (eventType) {
            case NO_RESPONSE:
                setMaskVisible(false);
                break;
            case GET_CERT_IMAGE_URL:
                certImageUrls = (List<String>) args.get(0);
                // Submit is enabled as soon as one URL is non-empty, meaning at least one image
                // already exists on the server.
                if (certImageUrls.size() > 0) {
                    showCertImages();
                    for (String i : certImageUrls) {
                        if (i != null && !i.isEmpty()) {
                            submitButton.setEnabled(true);
                            break;
                        }
                    }
                }
                break;
            case SUBMIT_CERTIFECATE_SUCCESS:
                if (args.get(0) != null) {
                    String msg = (String) args.get(0);
                    ToastUtil.showMessage(msg);
                }

                Intent intent = new Intent(this, WebViewActivity.class);
                // CLEAR_TOP brings an existing WebViewActivity forward and clears the activities
                // above it. This activity then finishes itself as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("extra_key_webview_url", "https://www.insure-portal.example/uniorderlist.html");
                intent.putExtra("extra_key_webview_title", getResources().getString(R.string.common_back_to_order_list));
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                finish();
                break;
            case SUBMIT_CERTIFECATE_FAILED:
                // This is the only case that also guards against null args before reading the
                // message.
                if (args != null && args.get(0) != null) {
                    String msg = (String) args.get(0);
                    ToastUtil.showMessage(msg);
                } else {
                    ToastUtil.showMessage(R.string.error_common_submit_failed);
                }
                break;

            case GET_QINIU_KEY_TOKEN:
                if (args.get(0) != null) {
                    // Replacing the map is followed by a rebuild of imageKeys. The mask is hidden
                    // whether or not a map arrived.
                    keyTokenMap = (LinkedHashMap<String, String>) (args.get(0));
                    collectImageKeys();
                }
                setMaskVisible(false);
                break;
            case QINIU_UPLOAD_SUCCESS:
                submitButton.setEnabled(true);
                String key = (String) args.get(0);
                // The key stays counted even if a later upload to the same slot fails.
                uploadedImageKeys.add(key);
                ToastUtil.showMessage(R.string.error_upload_image_success);
                break;
            case QINIU_UPLOAD_FAILED:
                String uploadedKey = (String) args.get(0);
                ToastUtil.showMessage(R.string.error_upload_image_failed);
                // The returned key is compared without regard to case against the four slot keys
                // to find which preview to clear. This requires imageKeys to hold four entries.
                if (uploadedKey.equalsIgnoreCase(imageKeys.get(0))) {
                    idCardFrontView.setImageBitmap(null);
                } else if (uploadedKey.equalsIgnoreCase(imageKeys.get(1))) {
                    idCardBackView.setImageBitmap(null);
                } else if (uploadedKey.equalsIgnoreCase(imageKeys.get(2))) {
                    carLicenseFrontView.setImageBitmap(null);
                } else if (uploadedKey.equalsIgnoreCase(imageKeys.get(3))) {
                    carLicenseBackView.setImageBitmap(null);
                }
                break;
            case GET_QINIU_KEY_TOKEN_FAILED:
                setMaskVisible(false);
                break;
            default:
                break;
        }
    }
}
