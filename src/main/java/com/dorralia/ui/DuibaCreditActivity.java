/*
 * Hosts a web page with calls in both directions: the page calls into the app through a JavaScript
 * bridge, and the app reacts through one static DuibaCreditCallback. onCreate colours the bar,
 * wires the WebView, loads the url and sets up the buttons; page titles flow into the title bar as
 * pages load. The callback must be assigned before anything calls it, because every call skips a
 * null callback.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorralia.R;

/**
 * Points mall page. Opens "url" in a WebView under a title bar coloured by "navColor",
 * "titleColor" and "shareColor". The page reaches the static callback through the "duiba"
 * JavaScript bridge; the share button shares the page shown.
 */
public class DuibaCreditActivity extends Activity {

    /**
     * Each method receives the live WebView together with the values the page or the share button
     * supplied.
     */
    public interface DuibaCreditCallback {
        void onCopyCode(WebView webView, String code);

        void onLocalRefresh(WebView webView, String currentUrl);

        void onLoginClick(WebView webView, String currentUrl);

        void onShareClick(WebView webView, String url, String iconURL, String title, String description);
    }

    /**
     * Static, so it outlives the activity and is shared by all instances; whoever sets it decides
     * what every open page's calls do.
     */
    public static DuibaCreditCallback callback;

    private WebView webView;

    /**
     * Bridge exposed to the page's JavaScript as "duiba". Each call reaches the callback on the UI
     * thread; nothing happens while no callback is set.
     */
    public class DuibaBridge {

        @JavascriptInterface
        public void copyCode(final String code) {
            // JavaScript bridge methods run on a WebView background thread, not the UI thread, so
            // the work is posted here before it touches the callback or the WebView.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onCopyCode(webView, code);
                }
            });
        }

        @JavascriptInterface
        public void localRefresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getUrl is read when the posted task runs, which gives the page shown at that
                    // moment.
                    if (callback != null) callback.onLocalRefresh(webView, webView.getUrl());
                }
            });
        }

        @JavascriptInterface
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onLoginClick(webView, webView.getUrl());
                }
            });
        }

        @JavascriptInterface
        public void share(final String url, final String iconURL, final String title, final String description) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onShareClick(webView, url, iconURL, title, description);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duiba_credit);

        final TextView title = (TextView) findViewById(R.id.tv_title);
        TextView share = (TextView) findViewById(R.id.duiba_tv_share);
        // Each colour extra must be a string that Color.parseColor accepts, such as "#FF0000";
        // parseColor throws on an unknown format.
        findViewById(R.id.duiba_nav).setBackgroundColor(Color.parseColor(getIntent().getStringExtra("navColor")));
        title.setTextColor(Color.parseColor(getIntent().getStringExtra("titleColor")));
        share.setTextColor(Color.parseColor(getIntent().getStringExtra("shareColor")));

        webView = (WebView) findViewById(R.id.duiba_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before loadUrl so the page sees "duiba" from its first load.
        webView.addJavascriptInterface(new DuibaBridge(), "duiba");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this WebView and returning true keeps every link inside the
                // page instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The share button has no icon, so it passes an empty one and uses the page
                    // title as both title and description.
                    callback.onShareClick(webView, webView.getUrl(), "", webView.getTitle(), webView.getTitle());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
