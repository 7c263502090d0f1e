/*
 * Shows a splash screen, then decides where the app opens. onCreate records the start time, reads
 * an optional notice id from a VIEW intent, and either routes at once when a cookie is stored or
 * starts a visitor login. In the visitor login case, routing waits for the VISITOR_LOGIN_SUCCESS
 * event delivered to onNotify. The activity registers with EventCenter in onCreate and unregisters
 * in onDestroy.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.dorralia.R;
import com.dorralia.model2.UserType;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.AppInfo;
import com.dorralia.util.ApiClient;

import java.util.List;

public class SplashActivity extends Activity implements NotifyReceiver {

    /**
     * Minimum time in milliseconds the splash stays visible on the normal launch path, counted
     * from startTimeMillis.
     */
    private static int splashDelayMillis = 2000;

    /**
     * Set only from the "id" query parameter of an ACTION_VIEW intent; null or empty selects the
     * normal launch path in navigateOnStart.
     */
    private   String noticeId;

    /**
     * Set in onCreate before any visitor login, so time spent waiting for login counts against the
     * splash delay.
     */
    private long startTimeMillis;

    private void parseIntentNoticeId(){
        Intent intent = getIntent();
        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri uri = intent.getData();
            if(uri != null){
                noticeId = uri.getQueryParameter("id");
            }
        }
    }

    private void navigateOnStart(){
        if(TextUtils.isEmpty(noticeId)){
            int newVersionCode = AppInfo.getVersionCode();
            boolean isNewVersion = false;
            // The new version code is saved right away, so the guide screen appears once per
            // version change rather than on every start.
            if(newVersionCode != CookieUtil.getVersionCode()){
                isNewVersion = true;
                CookieUtil.setVersionCode(newVersionCode);
            }

            final Intent target = new Intent();
            if (CookieUtil.isFirstUse() || isNewVersion) { //需要进入引导界面
                target.setClass(SplashActivity.this, GuideActivity.class);
            } else {
                target.setClass(SplashActivity.this, MainActivity.class);
                // Reuses an existing MainActivity instance and clears any activities above it
                // instead of stacking a second copy.
                target.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // Keep the splash screen visible for whatever remains of the delay
            long spendTime = System.currentTimeMillis() - startTimeMillis;
            // Example: 500 ms elapsed gives a 1500 ms wait; a login that took 2500 ms gives 2000 -
            // 2500 < 0, clamped to 0, so the jump happens immediately.
            long newSplashDelayMillis = splashDelayMillis - spendTime < 0 ? 0: splashDelayMillis - spendTime;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(target);
                    SplashActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                    SplashActivity.this.finish();
                }
            }, newSplashDelayMillis);
        }else{
            // With a notice id there is no delay; MainActivity is placed under the notice screen
            // so going back from it lands in the main screen.
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent noticeIntent;
            if(LoginManager.getInstance().isLogin()){
                noticeIntent = new Intent(this, NoticeDetailActivity.class);
            }else{
                noticeIntent = new Intent(this, LoginActivity.class);
                // When the user is not logged in, the login screen receives both this jump marker
                // and the notice id set below, so it can continue to the notice afterwards.
                noticeIntent.putExtra("EXTRA_KEY_LOGIN_SUCCESS_JUMP_PAGE", "messageenterapp");
            }
            noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            noticeIntent.putExtra("EXTRA_KEY_TEAM_NOTICE_ID", noticeId);

            startActivities(new Intent[]{mainIntent,noticeIntent});
            SplashActivity.this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            SplashActivity.this.finish();
        }
    }

    @Override
    public Resources getResources() {
        // Replaces the configuration with default values on every call, so resources load with
        // default settings such as font scale 1, regardless of the device's settings.
        Resources res =  super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics() );
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registered before loginAsVisitor is called, so the login result event cannot arrive
        // before this receiver exists.
        EventCenter.instance().addReceiver(this);

        parseIntentNoticeId();
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        if("https://www.app.example".endsWith(".cn")){
            OnlineConfigAgent.getInstance().setDebugMode(true);
        }
        AnalyticsConfig.enableEncrypt(true);

        TextView version = (TextView)this.findViewById(R.id.splash_tv_version);
        version.setText(String.format(getResources().getString(R.string.splash_version), AppInfo.getVersion()));
        startTimeMillis = System.currentTimeMillis();
        // A stored cookie means no login is needed; otherwise navigation happens only when
        // VISITOR_LOGIN_SUCCESS is received.
        if(!CookieUtil.getCookie().isEmpty()) {
            navigateOnStart();
        }else{
            ApiClient.getInstance().loginAsVisitor();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType eventType, List<Object> data) {
        switch (eventType) {
            case COOKIE_EXPIRED:
                // The stale cookie is dropped and the user marked logged out before a fresh
                // visitor login, whose success leads back into navigateOnStart.
                CookieUtil.clearCookie();
                LoginManager.getInstance().setStatus(UserType.NOT_LOGIN);
                ApiClient.getInstance().loginAsVisitor();
                break;
            case VISITOR_LOGIN_SUCCESS:
                navigateOnStart();
                break;
            case VISITOR_LOGIN_FAILED:
                // The first data element is cast to String as the message; on failure the activity
                // stays on the splash screen, since nothing here navigates.
                if(data != null){
                    ToastUtil.showMessage(((String)data.get(0)));
                }else{
                    ToastUtil.showMessage(R.string.error_no_response);
                }
                break;
            case NO_RESPONSE:
                ToastUtil.showMessage(R.string.error_no_response);
                break;
            default:
                break;
        }
    }
}
