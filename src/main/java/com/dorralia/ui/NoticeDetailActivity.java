/*
 * Shows one notice or message either as plain text or as a loaded web page, and also opens links
 * tapped inside that text. Links found in the text are rewritten into this app's own message URI,
 * carrying the original address in a uid query parameter. When such a URI launches the screen,
 * bindViews reads uid and loads it in the WebView. Otherwise onCreate takes a Message2 from the
 * intent, or asks ApiClient for one and shows a mask until onNotify receives the result from
 * EventCenter and calls showNotice.
 */
package com.dorralia.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.Message2;
import com.dorralia.model2.MessageType;
import com.dorralia.util.ApiClient;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.NoticeDataManager;
import com.dorralia.util.PrefUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Registers with EventCenter in onCreate and unregisters in onDestroy, so onNotify only gets
 * results while the activity exists.
 */
public class NoticeDetailActivity extends BaseActivity implements NotifyReceiver {

    private WebView webView;
    private ScrollView scrollView;
    private TextView titleView;
    /**
     * Null until it comes from the intent extra or from a detail event; showNotice does nothing
     * while it is null.
     */
    private Message2 message;
    private View maskView;
    /**
     * The address to open, taken from the launching URI's uid parameter; when it is empty, the
     * message path is used instead.
     */
    private String uid;
    /**
     * Only its scheme is compared in bindViews, and its full text is the prefix that linkifyText
     * puts before found links.
     */
    private static final Uri messageUri = Uri.parse("com.dorralia://message_private_url");


    /**
     * 对textview 里的url 链接
     */
    private void linkifyText(TextView tv) {


        Pattern pattern = Pattern
                .compile("(((http\\:\\/\\/)|(https\\:\\/\\/)|(www\\.))[a-zA-Z0-9_\\.]+)");
        String scheme = String.format("%s/?%s=", messageUri.toString(), "uid");
        Linkify.addLinks(tv, pattern, scheme);
    }


    private void setMaskVisible(boolean isVisible) {
        if (isVisible) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }


    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        // The cookie from CookieUtil is set for one fixed host before any page loads, so that
        // host's pages get the app's session.
        CookieSyncManager.createInstance(NoticeDetailActivity.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://www.insurance.example", CookieUtil.getCookie());
        CookieSyncManager.getInstance().sync();
        ImageButton backImageButton = (ImageButton) findViewById(R.id.btn_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });
        // Only a message passed directly in the intent is known here; messages fetched by id are
        // shown later from onNotify.
        if (null != message) {
            showNotice();
        }
    }

    private void showNotice() {
        if (null != message) {
            titleView.setText(message.getMessageType() == MessageType.Notice ? R.string.noticecenter_notice : R.string.noticecenter_message);
            // An empty or blank URL means the message is shown as title, time and body text in the
            // ScrollView, and the WebView is hidden.
            if (TextUtils.isEmpty(message.getUrl().trim())) {
                webView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                TextView tvMsgTitle = (TextView) findViewById(R.id.tv_msg_title);
                tvMsgTitle.setText(message.getTitle());
                TextView tvMsgContent = (TextView) findViewById(R.id.tv_time);
                tvMsgContent.setText(message.getTime());
                TextView tvContent = (TextView) findViewById(R.id.tv_content);
                tvContent.setText(message.getContent());
                // Done after setText, because Linkify adds link spans to the text the view already
                // holds.
                linkifyText(tvContent);
            } else {
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        if (url.indexOf("http") == 0 || url.indexOf("https") == 0 || url.indexOf("www") == 0)
                            view.loadUrl(url);

                        // Returning true keeps navigation inside this WebView instead of passing
                        // the URL to another app.
                        return true;
                    }
                });
                webView.loadUrl(message.getUrl());
            }
        }
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.wv_notice_detail);
        scrollView = (ScrollView) findViewById(R.id.sv_notice_detail);
        titleView = (TextView) findViewById(R.id.tv_title);
        Uri uri = this.getIntent().getData();
        if (null != uri) {
            // Only the scheme is checked, so any host or path with the app scheme is read for uid.
            if (messageUri.getScheme().equals(uri.getScheme())) {
                uid = uri.getQueryParameter("uid");
            }
        }
        if (!TextUtils.isEmpty(uid) && uid.indexOf("www") == 0) {
            uid = "http://" + uid;
        } else if (!TextUtils.isEmpty(uid) && uid.indexOf("https") == 0) {
            String s = uid.substring(5, uid.length());
            uid = "https" + s;
        }
        if (!TextUtils.isEmpty(uid)) {
            // The header title comes from a stored preference, not from message type as in
            // showNotice.
            titleView.setText(PrefUtil.getString(this,"notice_detail_title"));
            webView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only URLs starting with "http" or "www" are loaded; any other scheme is
                    // dropped, since true is still returned.
                    if (url.indexOf("http") == 0 || url.indexOf("https") == 0 || url.indexOf("www") == 0)
                        view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(uid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        // Runs before maskView is assigned; this is fine because bindViews never touches the mask.
        bindViews();
        // Registered before the detail requests below are sent, so their result events can reach
        // onNotify.
        EventCenter.instance().addReceiver(this);
        maskView = findViewById(R.id.notice_detail_mask);
        if (getIntent().hasExtra("EXTRA_KEY_USER_MESSAGE")) {
            message = (Message2) getIntent().getSerializableExtra("EXTRA_KEY_USER_MESSAGE");
        } else if (getIntent().hasExtra("EXTRA_KEY_USER_MESSAGE_ID")) {
            String messageId = getIntent().getStringExtra("EXTRA_KEY_USER_MESSAGE_ID");
            ApiClient.getInstance().getNoticeDetail(messageId);
            setMaskVisible(true);
        } else if (getIntent().hasExtra("EXTRA_KEY_TEAM_NOTICE_ID")) {
            String teamNoticeId = getIntent().getStringExtra("EXTRA_KEY_TEAM_NOTICE_ID");
            ApiClient.getInstance().getTeamNoticeDetail(teamNoticeId);
            setMaskVisible(true);
        }

        // Runs last so that a message read from the extra above is already set when initWebView
        // calls showNotice.
        initWebView();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType eventType, List<Object> args) {
        switch (eventType) {
            // Any request that gets no reply hides the mask, and the screen stays empty.
            case NO_RESPONSE:
                setMaskVisible(false);
                break;
            case GET_NOTICE_DETAIL:
                message = (com.dorralia.model2.Message2) args.get(0);
                // The fetched notice is marked read and saved, so the list shows it as read; team
                // notices below are saved without being marked read.
                message.setRead(true);
                NoticeDataManager.getInstance().noticeSaveOrUpdateReadStatus(message);
                if (null != message) {
                    showNotice();
                }
                setMaskVisible(false);
                break;
            case GET_TEAM_NOTICE_DETAIL_SUCCESS:
                message = (com.dorralia.model2.Message2) args.get(0);
                NoticeDataManager.getInstance().noticeSaveOrUpdateReadStatus(message);
                if (null != message) {
                    showNotice();
                }
                setMaskVisible(false);
                break;
            case GET_TEAM_NOTICE_DETAIL_ERROR:
                setMaskVisible(false);
                break;
            default:
                break;
        }
    }

}
