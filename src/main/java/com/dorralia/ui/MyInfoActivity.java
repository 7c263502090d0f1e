/*
 * Shows and edits the signed-in user's profile: portrait, nickname, province-city location, mobile
 * number, WeChat binding and real-name status. The activity registers itself with EventCenter in
 * onCreate and unregisters in onDestroy, and most data arrives through onNotify as events
 * answering ApiClient calls. onResume requests name-auth and profile data and raises a mask that
 * the name-auth reply lowers. Nickname and mobile are edited in child activities whose results
 * come back through onActivityResult. Location is sent straight from two chained dialogs, while
 * portrait and WeChat changes go out through helper activities or the WeChat SDK and return as
 * events.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorralia.R;
import com.dorralia.model2.Applicant;
import com.dorralia.model2.UserProfile;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.event.EventCenter;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.Base64Util;
import com.dorralia.util.PrefUtil;
import com.dorralia.util.ApiClient;
import com.dorralia.util.DensityUtil;

import java.util.List;

public class MyInfoActivity extends BaseActivity implements
        NotifyReceiver {

    private ImageView portraitView;
    private LinearLayout maskView;

    private TextView nicknameView;
    private TextView locationView;
    private TextView mobileView;
    private TextView wechatView;

    /**
     * Resource id of the city string array for the current province; set from the loaded profile
     * or from the province dialog, and read by the city dialog when an item is picked.
     */
    private int cityArrayResId = 0;

    /**
     * Only dismissed by the back key in onKeyDown.
     */
    private PopupWindow popupWindow;

    /**
     * Latest real-name record from GET_NAME_AUTH_INFO; null until that event arrives, and both the
     * status row and the name-auth click check it.
     */
    private Applicant nameAuthInfo;
    /**
     * Decoded portrait kept between starting an upload and UPLOAD_PORTRAIT_SUCCESS, so the new
     * image can be shown without a reload.
     */
    private Bitmap portraitBitmap;

    /**
     * Request codes (273 and 276) let onActivityResult tell the nickname editor's result from the
     * mobile editor's.
     */
    private final int nicknameRequestCode = 0x111;
    private final int mobileRequestCode = 0x114;


    /*
    * 显示基本用户信息
    */
    private void showPersonalInfo(UserProfile profile) {
        // Each field follows the same rule: an empty value shows a placeholder string in red, a
        // filled one shows the value in gray. For example, an empty province shows the "not
        // selected" text in red, and province P with city C shows "P-C" in gray.
        if (null != profile) {
            nicknameView.setText(profile.getNickname().isEmpty() ? getResources().getString(R.string.myinfo_not_input) : profile.getNickname());

            nicknameView.setTextColor(profile.getNickname().isEmpty() ? getResources().getColor(R.color.common_red) : getResources().getColor(R.color.common_gray_text));
            mobileView.setText(profile.getMobile().isEmpty() ? getResources().getString(R.string.common_not_bind) : profile.getMobile());
            mobileView.setTextColor(profile.getMobile().isEmpty() ? getResources().getColor(R.color.common_red) : getResources().getColor(R.color.common_gray_text));
            locationView.setText(profile.getProvince().isEmpty() ? getResources().getString(R.string.myinfo_not_select) : profile.getProvince() + "-" + profile.getCity());
            locationView.setTextColor(profile.getProvince().isEmpty() ? getResources().getColor(R.color.common_red) : getResources().getColor(R.color.common_gray_text));

            // WeChat is reversed: bound is gray, and the arrow is hidden because the row's click
            // handler does nothing once bound.
            wechatView.setText(profile.isBindWechat() ? R.string.common_already_bind : R.string.common_not_bind);
            wechatView.setTextColor(profile.isBindWechat() ? getResources().getColor(R.color.common_gray_text) : getResources().getColor(R.color.common_red));
            ((ImageView) findViewById(R.id.myinfo_wechat_arrow)).setVisibility(profile.isBindWechat() ? View.INVISIBLE : View.VISIBLE);

        } else {
            // A null profile only clears the texts; colours and the WeChat arrow keep whatever
            // they last showed.
            nicknameView.setText("");
            mobileView.setText("");
            locationView.setText("");
            wechatView.setText("");
        }

        // Keeps the city list in step with the saved province, so it matches the province the row
        // shows.
        if (null != profile && !profile.getProvince().isEmpty()) {
            cityArrayResId = DensityUtil.getResIdByProvinceName(profile.getProvince());
        }

        // 显示头像
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.mine_default_photo)
                .showImageOnFail(R.drawable.mine_default_photo)
                .showImageOnLoading(R.drawable.mine_default_photo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // With a null profile the URI is null, and showImageForEmptyUri makes the loader show the
        // default portrait. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving
        // memory for the cached portrait.
        ImageLoader.getInstance().displayImage(null != profile ? profile.getPortraitUrl() : null, portraitView, options);

        // Records in preferences that a portrait URL has been shown, under the UPDATE_HEADER_IMAGE
        // key.
        if (null != profile && null != profile.getPortraitUrl()){
            PrefUtil.putBoolean(getApplicationContext(), "UPDATE_HEADER_IMAGE", true);
        }

    }


    private void setMaskVisible(boolean active) {
        // Looks up the mask view if it has not been cached yet, so the method does not depend on
        // initViews having run.
        if (null == maskView) maskView = (LinearLayout) findViewById(R.id.myinfo_mask);
        if (active) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.mine_my_info);

        maskView = (LinearLayout) findViewById(R.id.myinfo_mask);
        portraitView = (ImageView) findViewById(R.id.myinfo_iv_portrait);
        nicknameView = (TextView) findViewById(R.id.myinfo_tv_nickname);
        mobileView = (TextView) findViewById(R.id.myinfo_tv_mobile);
        locationView = (TextView) findViewById(R.id.myinfo_tv_location);
        wechatView = (TextView) findViewById(R.id.myinfo_tv_wechat);

        // Fills the screen at once from MainActivity's cached profile; onResume then fetches fresh
        // data, which redraws it through GET_PERSONAL_INFO.
        if (null != MainActivity.getPersonalInfo()) {
            showPersonalInfo(MainActivity.getPersonalInfo());
        }


        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Must follow finish() directly so the closing slide animation replaces the
                // default one.
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });

        ((RelativeLayout) findViewById(R.id.myinfo_location_item)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first dialog's index selects a province from R.array.province; that name
                // picks the city array used by the second dialog.
                new AlertDialog.Builder(MyInfoActivity.this).setItems(R.array.province, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String provinceName = getResources().getStringArray(R.array.province)[which];

                        cityArrayResId = DensityUtil.getResIdByProvinceName(provinceName);

                        new AlertDialog.Builder(MyInfoActivity.this).setItems(cityArrayResId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the cityArrayResId field when the city is clicked, which
                                // is still the array just chosen because the dialogs run one after
                                // another.
                                String cityName = getResources().getStringArray(cityArrayResId)[which];
                                String newLocation = provinceName + "-" + cityName;
                                // The row is updated before the server replies; the outcome
                                // arrives later as UPDATE_PERSONAL_INFO_SUCCESS or
                                // UPDATE_PERSONAL_INFO_FAILED, which only show a toast and leave
                                // the text unchanged.
                                locationView.setText(newLocation);
                                locationView.setTextColor(getResources().getColor(R.color.common_gray_text));
                                ApiClient.getInstance().updatePersonalInfoField("personal_info_type_location", newLocation);
                            }
                        }).show();
                    }
                }).show();
            }
        });
        ((RelativeLayout) findViewById(R.id.myinfo_nickname_item)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor needs the current nickname to prefill, so nothing opens until a
                // profile has been cached.
                if (null != MainActivity.getPersonalInfo()) {
                    Intent intent = new Intent(MyInfoActivity.this, EditInfoActivity.class);
                    intent.putExtra("extra_key_personal_info_edit_type", "personal_info_type_nickname");
                    intent.putExtra("extra_key_personal_info_current_value", MainActivity.getPersonalInfo().getNickname());
                    startActivityForResult(intent, nicknameRequestCode);
                    overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.myinfo_mobile_item)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, ChangeMobileActivity.class);
                startActivityForResult(intent, mobileRequestCode);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });

        // On first creation the record is usually still null; the status row is then filled later
        // by GET_NAME_AUTH_INFO.
        if (null != nameAuthInfo) {
            updateNameAuthStatus();
        }

        ((RelativeLayout) findViewById(R.id.myinfo_nameauth_item)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole record to the name-auth screen; the click is ignored until the
                // record has loaded.
                if (null != nameAuthInfo) {
                    Intent intent = new Intent(MyInfoActivity.this, NameAuthActivity.class);
                    intent.putExtra("extra_key_name_auth", nameAuthInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.myinfo_portrait_item)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(MyInfoActivity.this);
                builder.setMessage(R.string.mine_select_portrait);

                // The positive button takes a photo and the negative one picks from the gallery.
                // Both start proxy activities with startActivity, so the image comes back only
                // through the portrait events handled in onNotify, not through onActivityResult.
                builder.setPositiveButton(R.string.common_take_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MyInfoActivity.this, CameraProxyActivity.class);
                        intent.putExtra("extra_key_image_type", "IMAGE_TYPE_PORTRAIT");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.common_select_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MyInfoActivity.this, ImageSelectProxyActivity.class);
                        intent.putExtra("extra_key_image_type", "IMAGE_TYPE_PORTRAIT");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        ((RelativeLayout) findViewById(R.id.myinfo_wechat_item)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserProfile profile = MainActivity.getPersonalInfo();
                if (profile != null) {
                    // Binding starts only when a profile is loaded and not yet bound. If WeChat is
                    // missing a toast explains this; if registration fails nothing happens and the
                    // mask stays hidden.
                    if (!profile.isBindWechat()) {
                        IWXAPI wxapi = WXAPIFactory.createWXAPI(MyInfoActivity.this, "YOUR_WECHAT_APP_ID", true);
                        if (wxapi.isWXAppInstalled()) {
                            if (wxapi.registerApp("YOUR_WECHAT_APP_ID")) {
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                // Sends the SendAuth request, then raises the mask until a login
                                // success, failure or cancel event comes back.
                                wxapi.sendReq(req);
                                setMaskVisible(true);
                            }
                        }
                        else {
                            ToastUtil.showMessage(R.string.error_wechat_not_found);
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新实名认证状态
     */
    private void updateNameAuthStatus() {
        TextView statusView = (TextView) findViewById(R.id.myinfo_tv_nameauth_status);
        // UNAUTH and FAILED are red because the user still has to act; CHECKING and PASSED are
        // gray.
        switch (nameAuthInfo.getStatus()) {
            case UNAUTH:
                statusView.setText(R.string.mine_name_auth_please_auth);
                statusView.setTextColor(getResources().getColor(R.color.common_red));
                break;
            case CHECKING:
                statusView.setText(R.string.mine_name_auth_checking);
                statusView.setTextColor(getResources().getColor(R.color.common_gray_text));
                break;
            case PASSED:
                statusView.setText(R.string.mine_name_auth_passed);
                statusView.setTextColor(getResources().getColor(R.color.common_gray_text));
                break;
            case FAILED:
                statusView.setText(getString(R.string.mine_name_auth_failed));
                statusView.setTextColor(getResources().getColor(R.color.common_red));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data leave the rows untouched. Both editors return
        // the new value under the same extra key, and the request code decides which row gets it.
        if (resultCode == Activity.RESULT_OK && null != data) {
            String currentValue = data.getStringExtra("extra_key_personal_info_current_value");
            if (requestCode == nicknameRequestCode) {
                nicknameView.setText(currentValue);
                // Resets the colour because the row may still be showing the red "not input"
                // placeholder.
                nicknameView.setTextColor(getResources().getColor(R.color.common_gray_text));
            } else if (requestCode == mobileRequestCode) {
                mobileView.setText(currentValue);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with removeReceiver in onDestroy, so events stop reaching this activity once it is
        // gone.
        EventCenter.instance().addReceiver(this);
        setContentView(R.layout.activity_myinfo);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup first and only leaves the screen when no popup is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && null != popupWindow
                && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onNotify(EventType eventType, List<Object> paramList) {
        switch (eventType) {
            // Marks the row bound at once, then refetches the profile so the next
            // GET_PERSONAL_INFO redraws every field, including the WeChat arrow.
            case WECHAT_LOGIN_SUCCESS: {
                wechatView.setText(R.string.common_already_bind);
                wechatView.setTextColor(getResources().getColor(R.color.common_gray_text));
                ToastUtil.showMessage(R.string.myinfo_wechat_bind_successful);
                ApiClient.getInstance().getPersonalInfo();
            }
            break;
            case WECHAT_LOGIN_FAILED: {
                setMaskVisible(false);
                // The first parameter holds the failure message to show.
                ToastUtil.showMessage((String) paramList.get(0));
            }
            break;
            case GET_PERSONAL_INFO:
                // Casts the first parameter to the profile; showPersonalInfo also handles a null
                // profile.
                UserProfile profile = (UserProfile) (paramList.get(0));
                showPersonalInfo(profile);
                break;
            case UPDATE_PERSONAL_INFO_SUCCESS: {
                ToastUtil.showMessage(R.string.error_update_personal_info_success);
            }
            break;
            case UPDATE_PERSONAL_INFO_FAILED: {
                String errmsg = (String) paramList.get(0);
                // An empty server message falls back to the generic failure string.
                if (!errmsg.isEmpty()) {
                    ToastUtil.showMessage(errmsg);
                } else {
                    ToastUtil.showMessage(R.string.error_update_personal_info_failed);
                }
            }
            break;
            // Clears the mask raised by onResume or the WeChat request when no reply came.
            case NO_RESPONSE: {
                setMaskVisible(false);
            }
            break;
            case GET_NAME_AUTH_INFO: {
                // This reply is what lowers the mask raised in onResume.
                nameAuthInfo = (Applicant) paramList.get(0);
                if (null != nameAuthInfo) {
                    updateNameAuthStatus();
                }
                setMaskVisible(false);
            }
            break;
            case SELECT_PORTRAIT_PHOTO:
            case TAKE_PORTRAIT_PHOTO: {
                try {
                    // Decodes the chosen image at a requested size of 200 by 200, Base64-encodes
                    // it and starts the upload. Any exception, such as a bad cast or a failed
                    // decode, is printed and skipped, so no upload starts.
                    Uri selectedImage = (Uri) paramList.get(0);
                    portraitBitmap = Base64Util.decodeSampledBitmapFromUri(getResources(), selectedImage, 200, 200);
                    if (null != portraitBitmap) {
                        ApiClient.getInstance().uploadPortraitToQiniu(Base64Util.encodeBase64String(portraitBitmap));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case UPLOAD_PORTRAIT_SUCCESS: {
                // Shows the locally decoded bitmap at once, then asks the server for the stored
                // portrait.
                portraitView.setImageBitmap(portraitBitmap);
                ToastUtil.showMessage(R.string.error_portrait_update_success);
                ApiClient.getInstance().getPortrait();
            }
            break;
            case SELECT_PORTRAIT_PHOTO_PATH:
            case TAKE_PORTRAIT_PHOTO_PATH: {
                try {
                    // Same as the URI cases above, but the first parameter is a local file path.
                    String localPortraitPath = (String) paramList.get(0);
                    portraitBitmap = Base64Util.decodeSampledBitmapFromFile(getResources(), localPortraitPath, 200, 200);

                    if (null != portraitBitmap) {
                        ApiClient.getInstance().uploadPortraitToQiniu(Base64Util.encodeBase64String(portraitBitmap));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case QINIU_UPLOAD_FAILED: {
                ToastUtil.showMessage(R.string.error_upload_image_failed);
                break;
            }
            case GET_WECHAT_LOGIN_CODE:
                // The authorization code from the WeChat request is handed to the server to bind
                // the account.
                String wechatCode = (String) paramList.get(0);
                ApiClient.getInstance().bindWechat(wechatCode);
                break;
            case WECHAT_LOGIN_CANCELLED:
                // Lowers the mask raised when the WeChat request was sent.
                setMaskVisible(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen becomes visible, for example on returning from the name-auth
        // screen, so status and profile are always refetched. The mask stays up until
        // GET_NAME_AUTH_INFO or NO_RESPONSE arrives.
        ApiClient.getInstance().getNameAuthInfo();
        ApiClient.getInstance().getPersonalInfo();
        setMaskVisible(true);
    }
}
