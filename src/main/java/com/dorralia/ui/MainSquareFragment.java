/*
 * Shows the discover web pages in a WebView and links them to native sharing, login and analytics.
 * onCreateView calls initViews, which sets up the WebView, wires the title-bar buttons and loads
 * the information page. The WebViewClient tracks currentPageUrl and switches the title bar and
 * layout between the three top-level discover pages and any deeper page. The share fields are
 * filled by page titles or by a page's MySquare call, and share() reads them into the
 * ShareActivity intent. The active flag is set by resume() and cleared by pause() or onPause(); it
 * gates event and touch handling, and cookies are pushed into the WebView on onResume, resume()
 * and after a successful login.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model.ClickStatistics;
import com.dorralia.ui.widget.MainNoticeIcon;
import com.dorralia.util.CacheUtil;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.HttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class MainSquareFragment extends Fragment implements NotifyReceiver, MainActivity.TouchListener {
    private View rootView;
    /**
     * True only between resume() and the next pause() or onPause(); onResume does not set it, so
     * the host must call resume() as well.
     */
    private boolean active = false;
    private WebView webView;
    /**
     * share() sends whatever these fields hold at tap time; navigation clears the URL, title and
     * description, but shareImageUrl is set only by a MySquare call and is never cleared.
     */
    private String shareTitle = "";
    private String shareDescription = "";
    private String shareUrl = "";
    private String shareImageUrl = "";
    private MainNoticeIcon noticeIcon;
    private TextView shareButton;
    /**
     * 0x101 is 257; onActivityResult only reacts to a result carrying this code.
     */
    private int loginRequestCode = 0x101;
    private ImageButton backButton;
    /**
     * Volatile because nativeCall reads it on the WebView's JavaScript bridge thread, while the
     * client callbacks write it on the UI thread.
     */
    private volatile String currentPageUrl;

    /**
     * Matches only an https URL whose host equals the site host, ignoring case; null gives false,
     * so nativeCall ignores every call until the first onPageStarted, and an http URL on the same
     * host also gives false.
     */
    private static boolean isAppPage(String url)
    {
        if (url == null)
        {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "www.insureapp.example".equalsIgnoreCase(uri.getHost());
    }

    private void syncCookies()
    {
        // createInstance must come before CookieSyncManager.getInstance(), which throws if no
        // instance exists.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Stores the same cookie string that logShareBehavior sends as a header, so WebView
        // requests to the site carry it too.
        cookieManager.setCookie("https://www.insureapp.example", CookieUtil.getCookie());
        CookieSyncManager.getInstance().sync();
    }

    private void initViews()
    {
        shareButton = (TextView)rootView.findViewById(R.id.tv_share);
        noticeIcon = (MainNoticeIcon)rootView.findViewById(R.id.notice_icon_item);
        backButton = (ImageButton)rootView.findViewById(R.id.btn_back);
        MainActivity.addNoticeChangeListener(noticeIcon);

        this.webView = (WebView)rootView.findViewById(R.id.webview);
        // Page scripts reach SquareJsInterface under this name; page loads only begin at the end
        // of initViews, so the bridge exists before any script runs.
        webView.addJavascriptInterface(new SquareJsInterface(getActivity()), "AndroidJavascriptInterface");
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(CacheUtil.getWebCacheFolderPath());
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);

        // With no WebView history the tap does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack())
                {
                    webView.goBack();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set when loading starts, so nativeCall checks the page being loaded and not the
                // one before it.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                currentPageUrl = url;

                // Any page other than the three top-level discover pages shows share and back and
                // hides the notice icon; a top-level page reverses this, shows the navigation bar
                // again and restores the bottom margin.
                if (!url.equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/information_page.html".toLowerCase())
                        && !url.equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/activity_page.html".toLowerCase())
                        && !url.equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/training_page.html".toLowerCase()))
                {
                    shareButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    noticeIcon.setVisibility(View.GONE);
                }
                else
                {
                    shareButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    noticeIcon.setVisibility(View.VISIBLE);
                    if (getActivity() != null)
                    {
                        ((MainActivity)getActivity()).setNavigateBarVisible(true);
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Reserves a bottom margin of 48, converted to pixels by DensityUtil, which
                    // the deeper-page branch of shouldOverrideUrlLoading removes.
                    lp.setMargins(0, 0, 0, DensityUtil.getPixelValue(48));
                    lp.addRule(RelativeLayout.BELOW, R.id.title_bar);
                    webView.setLayoutParams(lp);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading in the same WebView and returning true keeps every link inside this
                // fragment; the share fields are then cleared until a page title or a MySquare
                // call fills them again.
                view.loadUrl(url);
                shareUrl = "";
                shareTitle = "";
                shareDescription = "";
                if (!url.equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/information_page.html".toLowerCase())
                        && !url.equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/activity_page.html".toLowerCase())
                        && !url.equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/training_page.html".toLowerCase()))
                {
                    // Leaving a top-level page hides the navigation bar and drops the bottom
                    // margin; only onPageFinished on a top-level page brings them back.
                    if (getActivity() != null)
                    {
                        ((MainActivity)getActivity()).setNavigateBarVisible(false);
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.BELOW, R.id.title_bar);
                    webView.setLayoutParams(lp);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts keep the default WebChromeClient handling.
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Whichever runs last, this callback or a MySquare call, decides the shared title
                // and URL.
                shareTitle = title;
                shareUrl = view.getUrl();
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops the WebView's default long-press handling, such
                // as text selection.
                return true;
            }
        });
        // The first page is one of the three top-level pages, so the initial layout keeps the
        // navigation bar and the bottom margin.
        webView.loadUrl("https://www.insureapp.example/mobile_user/discover/information_page.html");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share() drops a fast second tap itself.
                share();
            }
        });
    }

    private void share()
    {
        // The behaviour log runs only after an accepted tap, so a dropped tap logs nothing.
        if (!ClickUtil.isFastDoubleClick())
        {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("extra_key_share_type", 7);
            intent.putExtra("EXTRA_KEY_SHARE_URL", shareUrl);
            intent.putExtra("EXTRA_KEY_SHARE_TITLE", shareTitle);
            intent.putExtra("EXTRA_KEY_SHARE_DESCRIPTION", shareDescription);
            intent.putExtra("EXTRA_KEY_SHARE_IMAGE_URL", shareImageUrl);
            startActivity(intent);
            logShareBehavior();
        }
    }

    /** 记录分享行为 */
    private void logShareBehavior() {
        // Posts the share as a squareArticleShare behaviour, with shareUrl wrapped in
        // ClickStatistics and serialized to JSON by fastjson; no callback is passed, so the reply
        // is not read.
        RequestParams requestParams = new RequestParams("https://www.insureapp.example/php2/behavior_statistic/log_behavior.php");
        requestParams.setHeader("cookie", CookieUtil.getCookie());
        requestParams.addQueryStringParameter("behavior", "squareArticleShare");
        requestParams.addQueryStringParameter("data", JSON.toJSONString(new ClickStatistics("", shareUrl)));
        HttpUtil.post(requestParams, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful login from App_Login refreshes the WebView cookies.
        if (resultCode == Activity.RESULT_OK && requestCode == loginRequestCode)
        {
            syncCookies();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, and the touch registration
        // here is undone in onDestroyView.
        rootView = inflater.inflate(R.layout.fragment_square, container, false);
        ((MainActivity)getActivity()).addTouchListener(this);

        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity)getActivity()).removeTouchListener(this);
    }

    /**
     * Not a framework override, so the host must forward key events. It returns true only when it
     * consumed Back by stepping back in WebView history. On the three top-level pages Back is left
     * to the caller even when history exists.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack()) && !this.webView.getUrl().toLowerCase().equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/information_page.html".toLowerCase())
                && !this.webView.getUrl().toLowerCase().equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/activity_page.html".toLowerCase())
                && !this.webView.getUrl().toLowerCase().equalsIgnoreCase("https://www.insureapp.example/mobile_user/discover/training_page.html".toLowerCase()))
        {
            this.webView.goBack();
            flag = true;
        }

        return flag;
    }

    @Override
    public void onNotify(EventType eventType, List<Object> data) {
        // The switch has only a default case, so while active every event just hides
        // MainActivity's mask.
        if (active)
        {
            switch (eventType)
            {
                default:
                    break;
            }
            ((MainActivity)getActivity()).showMask(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with addReceiver in onResume, which re-registers but leaves
        // active false until resume().
        EventCenter.instance().removeReceiver(this);
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventCenter.instance().addReceiver(this);
        syncCookies();
    }

    @Override
    public void onTouch(MotionEvent ev) {
        // On each touch-down while active, the window resizes for the keyboard and keeps it hidden
        // when the window gains focus.
        if (active && ev.getAction() == MotionEvent.ACTION_DOWN && getActivity() != null)
        {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    public void pause()
    {
        active = false;
    }

    public void resume()
    {
        // Besides setting active, this re-syncs cookies, because a login elsewhere may have
        // changed them.
        active = true;
        syncCookies();
        if (getActivity() != null)
        {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Keeps the activity context that the analytics calls use; every method runs on the WebView's
     * bridge thread.
     */
    public class SquareJsInterface
    {
        Context context;

        SquareJsInterface(Context context)
        {
            this.context = context;
        }

        @JavascriptInterface
        public boolean isAndroid()
        {
            // Always returns true, so a page can detect that it runs inside the app.
            return true;
        }

        @JavascriptInterface  //供js调用的方法需要声明
        public void nativeCall(String functionName, String params)
        {
            // Calls are dropped unless the current page is an https page on the site host.
            if (!isAppPage(currentPageUrl))
            {
                return;
            }
            // Function names match without regard to case, and unknown names are ignored.
            if (functionName.equalsIgnoreCase("AppPageJump"))
            {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // PageName is required: if it is missing, getString throws, and the catch
                    // below prints the trace and skips the call.
                    String pageName = jsonObject.getString("PageName");
                    if (pageName.equalsIgnoreCase("MySquare"))
                    {
                        // The data object is required, while each share key inside it defaults to
                        // an empty string.
                        shareTitle = jsonObject.getJSONObject("data").optString("shareTitle", "");
                        shareDescription = jsonObject.getJSONObject("data").optString("shareTxt", "");
                        shareUrl = jsonObject.getJSONObject("data").optString("shareUrl", "");
                        shareImageUrl = jsonObject.getJSONObject("data").optString("shareLogo", "");
                        // A relative URL is made absolute on the site root: "news/1.html" becomes
                        // "/news/1.html" and then the site root plus that path; an empty value
                        // becomes the site root plus "/".
                        if (!shareUrl.startsWith("http://") && !shareUrl.startsWith("https://"))
                        {
                            if (!shareUrl.startsWith("/"))
                            {
                                shareUrl = "/" + shareUrl;
                            }
                            shareUrl = "https://www.insureapp.example" + shareUrl;
                        }
                    }
                    else if (pageName.equalsIgnoreCase("ZHBShare"))
                    {
                        // Uses the same path as the share button, including its fast-tap check.
                        share();
                    }
                    else if (pageName.equalsIgnoreCase("MyRecommendList"))
                    {
                        // Opens the recommend list with the same slide animations used for login.
                        Intent intent = new Intent(getActivity(), MyRecommendActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in,R.anim.common_activity_start_slide_out);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (functionName.equalsIgnoreCase("Umeng_Statistics"))
            {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // UmengId is required. When UmengValue holds a non-empty type, it is sent as a
                    // one-entry attribute map; otherwise a plain event is sent. Any exception here
                    // is swallowed with no log.
                    String umengId = jsonObject.getString("UmengId");
                    if (jsonObject.optJSONObject("UmengValue") != null)
                    {
                        String type = jsonObject.optJSONObject("UmengValue").optString("type");
                        if (type.isEmpty())
                        {
                            MobclickAgent.onEvent(context, umengId);
                        }
                        else
                        {
                            HashMap<String, String> map = new HashMap();
                            map.put("type", type);
                            MobclickAgent.onEvent(context, umengId, map);
                        }
                    }
                    else
                    {
                        MobclickAgent.onEvent(context, umengId);
                    }
                } catch (Exception ex) {

                }
            }
            else if (functionName.equalsIgnoreCase("App_Login"))
            {
                // The result comes back to onActivityResult under loginRequestCode, where
                // RESULT_OK triggers syncCookies.
                Intent i = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(i, loginRequestCode);
                getActivity().overridePendingTransition(R.anim.common_activity_start_slide_in,R.anim.common_activity_start_slide_out);
            }
        }
    }
}
