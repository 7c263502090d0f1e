/*
 * Shows a bottom sheet for sharing a team-leader recommendation through WeChat chat, WeChat
 * Moments or SMS. onCreate reads user_id and real_name from the EXTRA_KEY_URL string, registers
 * with EventCenter, then calls setupViews to build the sheet and its click handlers. A WeChat
 * share needs a recommend URL from ApiClient: if it is still empty, the chosen share type is
 * parked in pendingShareType and a generation request is sent. onNotify finishes that share when
 * GENERATE_RECOMMEND_TEAM_LEADER_URL arrives. Every dismissal plays pushOutAnimation, whose end
 * calls finish.
 */
package com.dorralia.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;
import com.dorralia.wxapi.WXShareEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendTeamLeaderActivity extends Activity implements NotifyReceiver {
    private Animation pushInAnimation;
    private Animation pushOutAnimation;
    private FrameLayout darkArea;
    private LinearLayout contentArea;
    private String userId;
    private String realName;
    /**
     * -1 means no share is waiting, 0 means WeChat chat and 1 means Moments; the WeChat click
     * handlers set it and onNotify reads it.
     */
    private int pendingShareType = -1;

    /**
     * Adds the link from ApiClient, the title string and the description formatted with realName,
     * then returns the same intent so callers can pass it straight to startActivity.
     */
    private Intent putShareExtras(Intent intent) {
        intent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL",
                ApiClient.getInstance().getRecommendTeamLeaderUrl());
        intent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE",
                getResources().getString(R.string.recommend_team_leader_wechat_share_title));
        intent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", String.format(getResources().getString(R.string.recommend_team_leader_wechat_share_description), realName));
        return intent;
    }

    /**
     * Creates a new IWXAPI on each call; returns true only when WeChat is installed and reports
     * API support.
     */
    private boolean isWechatAvailable() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    /**
     * Passes share type 0 to WXShareEntryActivity; shareToWechatMoments differs only in passing 1.
     */
    private void shareToWechat() {
        Intent intent = new Intent(this, WXShareEntryActivity.class);
        intent.putExtra("extra_key_wx_share_type", 0);
        startActivity(putShareExtras(intent));
    }

    private void shareToWechatMoments() {
        Intent intent = new Intent(this, WXShareEntryActivity.class);
        intent.putExtra("extra_key_wx_share_type", 1);
        startActivity(putShareExtras(intent));
    }

    /**
     * The format string gets realName first and the link second; the link ends in identify= plus
     * userId, so a userId of 42 gives a link ending in identify=42.
     */
    private String buildShareMessage() {
        String message = getResources().getString(R.string.recommend_team_leader_message_share_content);
        String url = "https://www.insurance-app.example/mobile_user/tj_leader02.html?identify=" + userId;
        return String.format(message, realName, url);
    }

    void setupViews() {
        // Stretching the window to full screen lets the dark area cover everything behind the
        // sheet.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        darkArea = (FrameLayout) findViewById(R.id.dark_area);
        contentArea = (LinearLayout) findViewById(R.id.content_area);
        pushInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        pushOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        pushInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dark area becomes tappable only after the slide-in ends, so a tap during the
                // entry animation cannot start the exit.
                darkArea.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // finish runs only after the slide-out ends, so the sheet visibly leaves before
                // the activity closes.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentArea.startAnimation(pushInAnimation);
        final LinearLayout shareAreaWechatFriends = (LinearLayout) findViewById(R.id.share_area_wechat_friends);
        shareAreaWechatFriends.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Send wechat share intent
                if (isWechatAvailable()) {
                    // Generate url before share
                    if (ApiClient.getInstance().getRecommendTeamLeaderUrl().isEmpty()) {
                        pendingShareType = 1;
                        ApiClient.getInstance().generateRecommendTeamLeaderUrl(userId);
                    } else {
                        shareToWechatMoments();
                        finish();
                    }
                } else {
                    // Without usable WeChat, a toast is shown and the sheet slides away.
                    ToastUtil.showMessage(R.string.error_wechat_not_found);
                    contentArea.startAnimation(pushOutAnimation);
                }
            }
        });
        final LinearLayout shareAreaWechat = (LinearLayout) findViewById(R.id.share_area_wechat);
        shareAreaWechat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Send wechat share intent
                if (isWechatAvailable()) {
                    // Generate url before share
                    if (ApiClient.getInstance().getRecommendTeamLeaderUrl().isEmpty()) {
                        pendingShareType = 0;
                        ApiClient.getInstance().generateRecommendTeamLeaderUrl(userId);
                    } else {
                        shareToWechat();
                        finish();
                    }
                } else {
                    ToastUtil.showMessage(R.string.error_wechat_not_found);
                    contentArea.startAnimation(pushOutAnimation);
                }
            }
        });
        final LinearLayout shareAreaMessage = (LinearLayout) findViewById(R.id.share_area_message);
        shareAreaMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // '分享'按钮被点击
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                shareIntent.putExtra("sms_body", buildShareMessage());
                // When no app can handle the intent, nothing starts and the sheet stays open.
                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                    finish();
                }
            }
        });
        Button shareBtnCancel = (Button) findViewById(R.id.share_btn_cancel);
        shareBtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                contentArea.startAnimation(pushOutAnimation);
            }
        });
        darkArea = (FrameLayout) findViewById(R.id.dark_area);
        darkArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disabling clicks first stops a second tap from restarting the slide-out while it
                // plays.
                darkArea.setClickable(false);
                contentArea.startAnimation(pushOutAnimation);
            }
        });
        EditText etShareContent = (EditText) findViewById(R.id.et_shareContent);
        // The editable preview shows the same description text that the WeChat share sends.
        etShareContent.setText(String.format(getResources().getString(R.string.recommend_team_leader_wechat_share_description), realName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_team_leader);
        // Registering before setupViews ensures the receiver is in place before any click can
        // request link generation.
        EventCenter.instance().addReceiver(this);

        String url = getIntent().getStringExtra("EXTRA_KEY_URL");
        // Each pattern captures the value up to the next "&"; for "...?user_id=7&real_name=a%20b",
        // userId becomes "7" and realName "a%20b". If nothing matches, the field is not set.
        Pattern patternUserId = Pattern.compile("user_id=([^&]+)");
        Matcher matcher = patternUserId.matcher(url);
        if (matcher.find()) {
            userId = matcher.group(1);
        }

        Pattern patternRealName = Pattern.compile("real_name=([^&]+)");
        Matcher matcherRealName = patternRealName.matcher(url);
        if (matcherRealName.find()) {
            // The raw match is stored first, so it remains the value if decoding throws; the
            // decoded result turns "a%20b" into "a b".
            realName = matcherRealName.group(1);

            try {
                realName = URLDecoder.decode(matcherRealName.group(1), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this activity once it is destroyed.
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType eventType, List<Object> params) {
        // Only the link-generation event is handled; with pendingShareType still -1 it does
        // nothing, so a link generated for any other reason starts no share.
        switch (eventType) {
            case GENERATE_RECOMMEND_TEAM_LEADER_URL:
                if (pendingShareType == 0) {
                    shareToWechat();
                    finish();
                } else if (pendingShareType == 1) {
                    shareToWechatMoments();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics session is paused here and resumed in onResume, keeping the two calls
        // paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
