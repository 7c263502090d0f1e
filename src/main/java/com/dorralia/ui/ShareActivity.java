/*
 * Shows a bottom sheet of share targets over a dimmed backdrop and sends one piece of content to
 * the target the user taps: WeChat chat or Moments, Sina Weibo, SMS, QQ, QQ Zone, and a team QR
 * code for team shares. onCreate reads an integer share type and that type's extras into fields,
 * then setupViews loads punctuation strings and animations and wires every button to onClick. For
 * WeChat, QQ, QZone and Weibo, fillShareExtras turns the share type into a URL, title and
 * description; for SMS, buildShareText builds one plain string. Most exits play the slide-out
 * animation, whose end listener finishes the activity. QQ results arrive through onActivityResult
 * and the IUiListener callbacks, and Weibo results through the SSO callback and onNewIntent.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.model.AccessTokenStore;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.model2.CompanyRegistry;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.util.ToastUtil;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.UmengEvents;
import com.dorralia.util.ApiClient;
import com.dorralia.wxapi.WXShareEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;

public class ShareActivity extends Activity implements View.OnClickListener, IWeiboHandler, IWeiboHandler.Response,
        IUiListener {
    /**
     * Premium strings equal to this value, compared case-insensitively, count as "not bought" and
     * are left out of the share text.
     */
    private final String zeroAmount = "0.00";

    /**
     * Receives the result of the single sign-on that startSinaShare begins. A cancel closes the
     * sheet. A valid token is stored and then the Weibo share screen opens. An invalid token shows
     * the bundle's "code" value as a toast.
     */
    private class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onCancel() {
            contentArea.startAnimation(pushOutAnim);
        }

        @Override
        public void onComplete(Bundle values) {
            // The token is parsed from the bundle the SDK returns, and isSessionValid alone
            // decides which branch runs.
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // Storing the token lets the next startSinaShare call load it through
                // AccessTokenStore.readAccessToken.
                AccessTokenStore.writeAccessToken(ShareActivity.this, accessToken);

                shareAfterAuth();
            } else {
                // The empty-string default means the toast shows blank text when the bundle
                // carries no code.
                String code = values.getString("code", "");
                Toast.makeText(ShareActivity.this, code, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }
    }

    /**
     * Created and registered only when the Weibo button is tapped; onNewIntent hands incoming
     * intents to it.
     */
    private IWeiboShareAPI weiboApi;
    /**
     * The sliding panel that holds the share buttons; both the slide-in and the slide-out
     * animation run on it.
     */
    private LinearLayout contentArea;
    /**
     * The dimmed backdrop around the panel; tapping it closes the sheet, and its click listener is
     * set in setupViews.
     */
    private FrameLayout darkArea;

    /**
     * Played once from setupViews; its end listener marks the backdrop clickable.
     */
    private Animation pushInAnim;
    /**
     * Its end listener calls finish, so starting this animation is the usual way every path closes
     * the sheet.
     */
    private Animation pushOutAnim;

    /**
     * Filled only for share type 1 and read by the team invite branches of both text builders.
     */
    private TeamInfo team;
    private Tencent tencent;

    /**
     * Read from "extra_key_share_type" with a default of 0. Values 0 to 7 select the content in
     * fillShareExtras and buildShareText. Any other value adds no extras and produces empty SMS
     * text.
     */
    private int shareType;
    private LinearLayout maskArea;
    /**
     * The single quote shared by type 2.
     */
    private InsuranceQuote priceDetail;
    /**
     * The quotes shared by type 3; one entry and several entries produce different text.
     */
    private List<InsuranceQuote> priceList;
    /**
     * Read for types 2 and 3; it supplies the coverage limits and the glass option printed beside
     * each premium in buildPriceDetailText.
     */
    private InsuranceSolution solution;
    /**
     * The colon, comma and stop symbols are loaded from resources in setupViews; both text
     * builders join items with them.
     */
    private String colonSymbol;
    private String commaSymbol;
    private String stopSymbol;

    /**
     * Rebuilt on each Weibo tap and consumed by startSinaShare when it creates the SsoHandler.
     */
    private AuthInfo authInfo;
    private Oauth2AccessToken accessToken;
    /**
     * Set only once a Weibo share starts; onActivityResult forwards results to it only when it is
     * non-null.
     */
    private SsoHandler ssoHandler;
    /**
     * Optional. When it is non-empty, reportStatistics sends it to the server after a share
     * starts.
     */
    private String statisticsUrl;
    /**
     * Optional image. WeChat receives it only when it is non-empty, while QQ and QZone fall back
     * to a fixed icon URL.
     */
    private String imageUrl;
    /**
     * Used only by type 4, where it is appended to the link as the identify query parameter.
     */
    private String identify;
    /**
     * Types 2 and 3 read it from "EXTRA_KEY_SHARE_WECHAT_URL", type 4 from
     * "extra_key_webview_url", and type 7 from "EXTRA_KEY_SHARE_URL".
     */
    private String shareUrl;

    /**
     * Writes the URL, title and description for the current share type into the given intent and
     * returns that same intent. Callers that need only one value pass a new Intent and read the
     * value back, so the content is rebuilt on every call. For a type outside 0 to 7 no extras are
     * added, and reading them back gives null.
     */
    private Intent fillShareExtras(Intent targetIntent) {
        switch (shareType) {
            case 0:
                // Type 0 is the generic app share: the share URL comes from ApiClient, and the
                // title and description are fixed strings.
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", ApiClient.getInstance().getShareUrl());
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", getResources().getString(R.string.share_title));
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", getResources().getString(R.string.share_content));
                break;
            case 1:
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", ApiClient.getInstance().getInviteUrl());
                // City and team name are joined with no separator before they fill the format
                // placeholder; the description also includes the leader's name.
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", String.format(getResources().getString(R.string.invite_title), team.getCity() + team.getTeamName()));
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", String.format(getResources().getString(R.string.invite_description), team.getLeaderName(), team.getCity() + team.getTeamName()));
                break;
            case 2:
                VehicleInfo car1 = ApiClient.getInstance().getCurrentCar();
                // Falls back to the frame number when the plate is an empty string, so a car with
                // plate "" is identified by its frame number.
                String carNum1 = car1.getCarNum().isEmpty() ? car1.getFrameNum() : car1.getCarNum();

                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", shareUrl);
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", getResources().getString(R.string.share_price_detail_wechat_content));
                // The title uses the quote's company name, the plate or frame number, and the
                // quote's commercial total.
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", String.format(getResources().getString(R.string.share_price_detail_title),
                        CompanyRegistry.getCompanyNameById(priceDetail.getCompany()), carNum1, priceDetail.getCommercialTotal()));
                break;
            case 3:
                VehicleInfo car2 = ApiClient.getInstance().getCurrentCar();
                String carNum2 = car2.getCarNum().isEmpty() ? car2.getFrameNum() : car2.getCarNum();

                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", shareUrl);
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", getResources().getString(R.string.share_price_detail_wechat_content));

                // With exactly one quote, the title uses that quote's getTotal value, whereas type
                // 2 uses getCommercialTotal.
                if (priceList.size() == 1) {
                    targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", String.format(getResources().getString(R.string.share_price_detail_title),
                            CompanyRegistry.getCompanyNameById(priceList.get(0).getCompany()), carNum2, priceList.get(0).getTotal()));
                } else {
                    // With several quotes, the title gives the plate, the number of quotes and the
                    // lowest commercial total; for example, quotes of 3200.50, 2980.00 and 3100.00
                    // give 3 and "2980.00".
                    targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", String.format(
                            getResources().getString(R.string.share_price_list_wechat_title), carNum2, priceList.size(), getMinCommercialTotal()));
                }
                break;
            case 4:
                String title = "", desc = "";

                // The title and description are chosen by which marker the URL contains, and the
                // first match wins. If no marker matches, both stay empty while the URL is still
                // shared.
                if (shareUrl.contains("ins_guohua_1")) {
                    title = getResources().getString(R.string.share_guohua1_title);
                    desc = getResources().getString(R.string.share_guohua1_desc);
                } else if (shareUrl.contains("ins_guohua_2")) {
                    title = getResources().getString(R.string.share_guohua2_title);
                    desc = getResources().getString(R.string.share_guohua2_desc);
                } else if (shareUrl.contains("ins_guohua_3")) {
                    title = getResources().getString(R.string.share_guohua3_title);
                    desc = getResources().getString(R.string.share_guohua3_desc);
                }

                // identify is appended after a literal "?identify=", so the URL is used as if it
                // had no query string; a null identify is concatenated as the text "null".
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", shareUrl + "?identify=" + identify);
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", title);
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", desc);
                break;
            case 5:
                // Type 5 always shares the same fixed station page with fixed resource strings.
                String url = "https://www.insurance-app.example/mobile_user/experience_station/station_home.html";
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", url);
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", getResources().getString(
                        R.string.share_experience_detail_title));
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", getResources().getString(
                        R.string.share_experience_detail_desc));
                break;
            case 6:
                // Type 6 passes the caller's values straight through under the same three keys.
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL"));
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_TITLE"));
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION"));
                break;
            case 7:
                // Type 7 maps the caller's generic share keys; an empty or missing description is
                // replaced by the share_mainsqure_summary string.
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", getIntent().getStringExtra("EXTRA_KEY_SHARE_URL"));
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_TITLE", getIntent().getStringExtra("EXTRA_KEY_SHARE_TITLE"));
                targetIntent.putExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION", TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_KEY_SHARE_DESCRIPTION"))
                        ? getString(R.string.share_mainsqure_summary) : getIntent().getStringExtra("EXTRA_KEY_SHARE_DESCRIPTION"));
                break;
        }

        return targetIntent;
    }

    /**
     * Turns a coverage amount into display text. Amounts of 10000 or more become a whole number of
     * the common_wan unit, using integer division: 150000 gives "15" plus the unit, and 15000
     * gives "1" plus the unit. Smaller amounts are printed as plain digits, so 5000 gives "5000".
     */
    private String formatCount(int count) {
        String companyString = getResources().getString(R.string.common_wan);
        String amountString = "";

        if (count >= 10000) {
            int amount = count / 10000;

            amountString = amount + companyString;
        } else {
            amountString = String.valueOf(count);
        }

        return amountString;
    }

    /**
     * Builds a title sentence that ends with the stop symbol. It then appends a header and one
     * "label colon premium comma" item for each premium that is not zeroAmount, and finally turns
     * the trailing comma into a stop symbol. Coverages with a limit also print that limit from the
     * selected solution through formatCount.
     */
    private String buildPriceDetailText(InsuranceQuote detail) {
        VehicleInfo car = ApiClient.getInstance().getCurrentCar();
        String carNum = car.getCarNum().isEmpty() ? car.getFrameNum() : car.getCarNum();

        String title = "";
        title += String.format(getResources().getString(R.string.share_price_detail_title), CompanyRegistry.getCompanyNameById(detail.getCompany()),
                carNum, detail.getCommercialTotal());
        title += stopSymbol;

        String content = getResources().getString(R.string.share_price_detail_content_header);

        // A force-only quote skips every commercial item, so only the force and tax lines below
        // can appear.
        if (!detail.isForceOnly()) {
            if (!detail.getCar().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.solution_insurance_car)
                        + colonSymbol + detail.getCar() + commaSymbol;
            }
            if (!detail.getThird().equalsIgnoreCase(zeroAmount)) {
                // The limit comes from the solution, not the quote: a third-party limit of 500000
                // prints as "50" plus the unit, followed by the colon and the premium.
                content += getResources().getString(R.string.solution_insurance_third) + formatCount(solution.getThird())
                        + colonSymbol + detail.getThird() + commaSymbol;
            }
            if (!detail.getDriver().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.solution_insurance_driver) + formatCount(solution.getDriver())
                        + colonSymbol + detail.getDriver() + commaSymbol;
            }
            if (!detail.getPassenger().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.solution_insurance_passenger) + formatCount(solution.getPassenger())
                        + colonSymbol + detail.getPassenger() + commaSymbol;
            }
            if (!detail.getSteal().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.solution_insurance_steal)
                        + colonSymbol + detail.getSteal() + commaSymbol;
            }
            if (!detail.getSdewCar().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.pricedetail_sdew_car)
                        + colonSymbol + detail.getSdewCar() + commaSymbol;
            }
            if (!detail.getSdewThird().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.pricedetail_sdew_third)
                        + colonSymbol + detail.getSdewThird() + commaSymbol;
            }
            if (!detail.getSdewDriverPassenger().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.pricedetail_sdew_driver_passenger)
                        + colonSymbol + detail.getSdewDriverPassenger() + commaSymbol;
            }
            if (!detail.getSdewSteal().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.pricedetail_sdew_steal)
                        + colonSymbol + detail.getSdewSteal() + commaSymbol;
            }
            if (!detail.getSdewTotal().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.pricedetail_sdew_total)
                        + colonSymbol + detail.getSdewTotal() + commaSymbol;
            }
            if (!detail.getGlass().equalsIgnoreCase(zeroAmount)) {
                String[] glassMethods = getResources().getStringArray(R.array.insurance_glass);
                // A glass option of 1 picks the first entry of the insurance_glass array, and any
                // other value picks the second.
                String method = solution.getGlass() == 1 ? glassMethods[0] : glassMethods[1];

                content += getResources().getString(R.string.solution_insurance_glass) + " " + method
                        + colonSymbol + detail.getGlass() + commaSymbol;
            }
            if (!detail.getScratch().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.solution_insurance_scratch) + formatCount(solution.getScratch())
                        + colonSymbol + detail.getScratch() + commaSymbol;
            }
            if (!detail.getFire().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.solution_insurance_fire)
                        + colonSymbol + detail.getFire() + commaSymbol;
            }
            if (!detail.getWater().equalsIgnoreCase(zeroAmount)) {
                content += getResources().getString(R.string.solution_insurance_water)
                        + colonSymbol + detail.getWater() + commaSymbol;
            }
        }
        // Force and tax are also skipped when they are blank, whereas the commercial items above
        // are compared only against zeroAmount.
        if (!detail.getForce().isEmpty() && !detail.getForce().equalsIgnoreCase(zeroAmount)) {
            content += getResources().getString(R.string.pricedetail_force)
                    + colonSymbol + detail.getForce() + commaSymbol;
        }
        if (!detail.getTax().isEmpty() && !detail.getTax().equalsIgnoreCase(zeroAmount)) {
            content += getResources().getString(R.string.pricedetail_tax)
                    + colonSymbol + detail.getTax() + commaSymbol;
        }

        // Exactly one character is cut, which matches a single-character comma symbol. If no item
        // was added, the content ends with the header and gets no stop symbol.
        if (content.endsWith(commaSymbol)) {
            content = content.substring(0, content.length() - 1);
            content += stopSymbol;
        }

        return title + content;
    }

    /**
     * Must run before any QQ or QZone tap, because both use the Tencent instance created here with
     * the application context.
     */
    private void initSdks() {
        maskArea = (LinearLayout) findViewById(R.id.share_mask);

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    /**
     * WeChat counts as available only if the app is installed and also reports support for the
     * share API; otherwise the callers show an error toast and close the sheet.
     */
    private boolean isWechatInstalled() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        return wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
    }

    /**
     * Returns the lowest commercial total among the quotes, formatted with two decimals. Any parse
     * failure, or an empty list where get(0) throws, is caught and leaves "0.00". The loop
     * compares the first quote against itself once, which does not change the minimum.
     */
    private String getMinCommercialTotal() {
        String totalPrice = "0.00";

        try {
            double minAmount = Double.parseDouble(priceList.get(0).getCommercialTotal());

            for (InsuranceQuote priceItem : priceList) {
                double currentAmount = Double.parseDouble(priceItem.getCommercialTotal());
                minAmount = currentAmount < minAmount ? currentAmount : minAmount;
            }

            totalPrice = String.format("%.2f", minAmount);
        } catch (Exception e) {
        }

        return totalPrice;
    }

    /**
     * Builds the single plain string used as the SMS body. Most types join a title and a link with
     * no separator between them. Types 2 and 3 return an empty string when their quote data is
     * null.
     */
    private String buildShareText() {
        String text = "";
        switch (shareType) {
            case 0:
                text = getResources().getString(R.string.share_title);
                text += getResources().getString(R.string.share_content);
                // The fixed site address is appended directly after the description.
                text += "http://www.insurance-app.example";
                break;
            case 1:
                String url = ApiClient.getInstance().getInviteUrl();
                String title = String.format(getResources().getString(R.string.invite_title), team.getCity() + team.getTeamName());

                text = title + url;
                break;
            case 2:
                if (priceDetail != null) {
                    text = buildPriceDetailText(priceDetail);
                }
                break;
            case 3:
                VehicleInfo car = ApiClient.getInstance().getCurrentCar();
                String carNum = car.getCarNum().isEmpty() ? car.getFrameNum() : car.getCarNum();

                // One quote reuses the full detail text. Several quotes give a header line and one
                // "company colon commercial total" line per quote, followed by force and tax lines
                // taken from the quotes as described below.
                if (priceList != null) {
                    if (priceList.size() == 1) {
                        text = buildPriceDetailText(priceList.get(0));
                    } else if (priceList.size() > 1) {
                        String content = "";
                        content += String.format(getResources().getString(R.string.share_price_list_title), carNum, priceList.size());
                        content += stopSymbol;
                        content += "\n";

                        String force = "", tax = "";
                        for (InsuranceQuote detail : priceList) {
                            content += CompanyRegistry.getCompanyNameById(detail.getCompany())
                                    + colonSymbol + detail.getCommercialTotal() + commaSymbol
                                    + "\n";

                            // Force and tax are read only while no force line has been found, so
                            // the first quote with a real force premium ends the search. Example:
                            // quote A has no force but tax 300 and quote B has force 950 and tax
                            // 320, so both lines come from B. If no quote has a force premium, the
                            // tax line comes from the last quote with a tax premium.
                            if (force.isEmpty()) {
                                if (!detail.getForce().isEmpty() && !detail.getForce().equalsIgnoreCase(zeroAmount)) {
                                    force = getResources().getString(R.string.pricedetail_force)
                                            + colonSymbol + detail.getForce() + commaSymbol
                                            + "\n";
                                }

                                if (!detail.getTax().isEmpty() && !detail.getTax().equalsIgnoreCase(zeroAmount)) {
                                    tax = getResources().getString(R.string.pricedetail_tax)
                                            + colonSymbol + detail.getTax() + commaSymbol
                                            + "\n";
                                }
                            }
                        }

                        content = content
                                + force
                                + tax;
                        // The last comma and newline are cut at the final comma symbol and
                        // replaced by the stop symbol, so "…tax: 300," followed by a newline
                        // becomes "…tax: 300" plus the stop symbol.
                        if (content.endsWith(commaSymbol + "\n")) {
                            content = content.substring(0, content.lastIndexOf(commaSymbol));
                            content += stopSymbol;
                        }

                        text = content;
                    }
                }
                break;
            case 4:
                String titleGuohua = "";

                // Uses the same marker match as fillShareExtras but takes only the title; an
                // unmatched URL is sent without a title.
                if (shareUrl.contains("ins_guohua_1")) {
                    titleGuohua = getResources().getString(R.string.share_guohua1_title);
                } else if (shareUrl.contains("ins_guohua_2")) {
                    titleGuohua = getResources().getString(R.string.share_guohua2_title);
                } else if (shareUrl.contains("ins_guohua_3")) {
                    titleGuohua = getResources().getString(R.string.share_guohua3_title);
                }

                text = titleGuohua + shareUrl + "?identify=" + identify;
                break;
            case 5:
                // This local variable shadows the shareUrl field inside this case only.
                String shareUrl = "https://www.insurance-app.example/mobile_user/experience_station/station_home.html";
                String shareContent = shareUrl;
                shareContent = getResources().getString(R.string.share_experience_detail_title) + shareContent;
                text = shareContent;
                break;
            case 6:
                text = getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_TITLE") + getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL");
                break;
            case 7:
                text = getIntent().getStringExtra("EXTRA_KEY_SHARE_TITLE");

                // When the title is empty, the first 11 characters of the description are used,
                // followed by "...". A 20-character description keeps 11 characters, and a shorter
                // one is kept whole but still gets "...".
                if (TextUtils.isEmpty(text)) {
                    text = getIntent().getStringExtra("EXTRA_KEY_SHARE_DESCRIPTION");

                    text = text.substring(0, Math.min(11, text.length())) + "...";
                }

                text = text + getIntent().getStringExtra("EXTRA_KEY_SHARE_URL");
                break;
        }

        return text;
    }

    /**
     * Reached only after WeiboAuthCallback has stored a valid token.
     */
    private void shareAfterAuth() {
        launchSinaShareActivity();
    }

    /**
     * Sends "title, newline, description, newline, URL" to SinaWeiboShareActivity, with the title
     * capped at 30 characters and the description at 80, each followed by "..." when cut. A
     * 95-character description, for example, keeps 80 characters. fillShareExtras is called once
     * for each of the three values.
     */
    private void launchSinaShareActivity() {
        int limitCounts = 80;
        int limitCountsTitle = 30;

        Intent noExtraIntent = fillShareExtras(new Intent());
        String shareContent = noExtraIntent.getStringExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION");
        shareContent = shareContent.length() > limitCounts ? shareContent.substring(0, limitCounts) + "..." : shareContent;

        noExtraIntent = fillShareExtras(new Intent());
        String shareTitle = noExtraIntent.getStringExtra("EXTRA_KEY_SHARE_WECHAT_TITLE");
        shareTitle = shareTitle.length() > limitCountsTitle ? shareTitle.substring(0, limitCountsTitle) + "..." : shareTitle;

        Intent intent = new Intent(this, SinaWeiboShareActivity.class);
        String content = shareTitle + "\n" + shareContent + "\n" + fillShareExtras(new Intent()).getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL");
        intent.putExtra("share_content", content);
        intent.putExtra("img_url", imageUrl);
        startActivity(intent);
        // The slide-out finishes this sheet behind the newly started Weibo share screen.
        contentArea.startAnimation(pushOutAnim);
        overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
    }

    /**
     * Posts the statistics URL as the redirect_url query parameter, together with the session
     * cookie. The callback is null, so the server's answer is not read. Callers run it right after
     * a share has been launched, not after it succeeds.
     */
    private void reportStatistics() {
        if (!TextUtils.isEmpty(statisticsUrl)) {
            RequestParams params = new RequestParams(
                    "https://www.insurance-app.example/yiiapp/system/get-share-url");
            params.setHeader("cookie", CookieUtil.getCookie());
            params.addQueryStringParameter("redirect_url", statisticsUrl);
            HttpUtil.post(params, null);
        }
    }

    /**
     * Must run after shareType is set in onCreate, because the QR code button's visibility depends
     * on it; it also loads the punctuation that the text builders join with.
     */
    void setupViews() {
        getWindow().setLayout(-1, -1); // 窗口宽高均设为 MATCH_PARENT

        colonSymbol = getResources().getString(R.string.symbol_colon);
        commaSymbol = getResources().getString(R.string.symbol_comma);
        stopSymbol = getResources().getString(R.string.symbol_stop);
        contentArea = (LinearLayout) findViewById(R.id.share_content_area);
        pushInAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        pushOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);

        pushInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                darkArea.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        pushOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                ShareActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // The slide-in starts right away, so the panel animates up as soon as the activity shows.
        contentArea.startAnimation(pushInAnim);

        LinearLayout wechatFriendsBtn = (LinearLayout) findViewById(R.id.share_area_wechat_friends);
        wechatFriendsBtn.setOnClickListener(this);
        LinearLayout wechatBtn = (LinearLayout) findViewById(R.id.share_area_wechat);
        wechatBtn.setOnClickListener(this);
        LinearLayout sinaWeiboBtn = (LinearLayout) findViewById(R.id.share_area_sinaweibo);
        sinaWeiboBtn.setOnClickListener(this);
        LinearLayout messageBtn = (LinearLayout) findViewById(R.id.share_area_message);
        messageBtn.setOnClickListener(this);
        LinearLayout qqBtn = (LinearLayout) findViewById(R.id.share_area_qq);
        qqBtn.setOnClickListener(this);
        LinearLayout qqZoneBtn = (LinearLayout) findViewById(R.id.share_area_qqzone);
        qqZoneBtn.setOnClickListener(this);
        // The team share also offers the team's QR code, which the team screen beneath shows.
        LinearLayout qrcodeBtn = (LinearLayout) findViewById(R.id.share_area_qrcode);
        qrcodeBtn.setVisibility(shareType == 1 ? View.VISIBLE : View.GONE);
        qrcodeBtn.setOnClickListener(this);

        Button cancelButton = (Button) findViewById(R.id.share_btn_cancel);
        cancelButton.setOnClickListener(this);

        // The backdrop shares the activity's click handler, where a tap closes the sheet.
        darkArea = (FrameLayout) findViewById(R.id.share_dark_area);
        darkArea.setOnClickListener(this);

    }

    /**
     * Looks the package up in PackageManager; a NameNotFoundException means it is not installed,
     * and any success counts as installed.
     */
    public boolean isApkInstalled(Context mContext, String packageName) {
        boolean hasInstalled = false;
        try {
            mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            hasInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasInstalled;
    }

    /**
     * The Tencent SDK reports back to this activity's onComplete, onError and onCancel. The Weibo
     * SSO handler gets the same result only after a Weibo share has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Runs in three passes: for type 6, an analytics event tagged with the tapped channel; then
     * the main dispatch by button; then, for type 0, extra WeChat analytics events. For type 6,
     * taps on cancel, the backdrop or the QR code still log the event, with an empty map.
     */
    @Override
    public void onClick(View view) {
        if (shareType == 6) {
            HashMap<String, String> map = new HashMap<String, String>();

            switch (view.getId()) {
                case R.id.share_area_wechat:
                    map.put("type", getResources().getString(R.string.share_wechat_friend));
                    break;
                case R.id.share_area_wechat_friends:
                    map.put("type", getResources().getString(R.string.share_wechat_friend_circle));
                    break;
                case R.id.share_area_message:
                    map.put("type", getResources().getString(R.string.share_message));
                    break;
                case R.id.share_area_qq:
                    map.put("type", getResources().getString(R.string.share_qq));
                    break;
                case R.id.share_area_qqzone:
                    map.put("type", getResources().getString(R.string.share_qqzone));
                    break;
                case R.id.share_area_sinaweibo:
                    map.put("type", getResources().getString(R.string.share_sinaweibo));
                    break;
            }

            MobclickAgent.onEvent(this, UmengEvents.EVENT_SHARE_CHANNEL, map);
        }

        switch (view.getId()) {
            case R.id.share_dark_area:
                // Making the backdrop unclickable stops repeated taps from restarting the
                // slide-out before the activity finishes.
                darkArea.setClickable(false);
                contentArea.startAnimation(pushOutAnim);
                break;
            case R.id.share_area_wechat_friends:
                if (isWechatInstalled()) {
                    Intent wechatIntent = new Intent(this,
                            WXShareEntryActivity.class);
                    // The friends area sends share type 1 and the chat area sends 0;
                    // WXShareEntryActivity reads this to pick the WeChat target.
                    wechatIntent.putExtra("extra_key_wx_share_type", 1);
                    wechatIntent = fillShareExtras(wechatIntent);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        wechatIntent.putExtra("EXTRA_KEY_SHARE_IMAGE_URL",
                                imageUrl);
                    }
                    startActivity(wechatIntent);
                    // A WeChat share closes the sheet with finish directly, without the slide-out,
                    // and the statistics report follows.
                    finish();

                    reportStatistics();
                } else {
                    ToastUtil.showMessage(R.string.error_wechat_not_found);

                    contentArea.startAnimation(pushOutAnim);
                }
                break;
            case R.id.share_area_wechat:
                if (isWechatInstalled()) {
                    Intent wechatIntent = new Intent(this,
                            WXShareEntryActivity.class);
                    wechatIntent.putExtra("extra_key_wx_share_type", 0);
                    wechatIntent = fillShareExtras(wechatIntent);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        wechatIntent.putExtra("EXTRA_KEY_SHARE_IMAGE_URL",
                                imageUrl);
                    }
                    startActivity(wechatIntent);
                    finish();

                    reportStatistics();
                } else {
                    ToastUtil.showMessage(R.string.error_wechat_not_found);

                    contentArea.startAnimation(pushOutAnim);
                }
                break;
            case R.id.share_area_sinaweibo:
                // A fast double tap is ignored. Otherwise the auth info and the API are rebuilt,
                // the app is registered before sign-on starts, and statistics are reported as soon
                // as authorization begins.
                if (!ClickUtil.isFastDoubleClick()) {
                    authInfo = new AuthInfo(ShareActivity.this,
                            "YOUR_WEIBO_APP_KEY",
                            "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
                            "email,direct_messages_read,direct_messages_write,"
                                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                    + "follow_app_official_microblog," + "invitation_write");
                    weiboApi = WeiboShareSDK.createWeiboAPI(this,
                            "YOUR_WEIBO_APP_KEY");
                    weiboApi.registerApp();

                    startSinaShare();

                    reportStatistics();
                }
                break;
            case R.id.share_btn_cancel:
                contentArea.startAnimation(pushOutAnim);
                break;
            case R.id.share_area_qrcode:
                // The QR code is shown by the screen that receives this event, so the sheet closes
                // right after posting it.
                EventCenter.instance().sendMessage(EventType.SHOW_TEAM_QRCODE_POPUP, null);
                finish();
                break;
            case R.id.share_area_message:
                // The "sms:" URI has no recipient, so the user picks one. If no app can handle it,
                // nothing happens and the sheet stays open.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
                smsIntent.putExtra("sms_body", buildShareText());
                if (smsIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(smsIntent);
                    finish();

                    reportStatistics();
                }
                break;
            case R.id.share_area_qq:
                if (!ClickUtil.isFastDoubleClick()) {
                    if (isApkInstalled(this, "com.tencent.mobileqq")) {
                        Bundle qqShareParams = new Bundle();

                        // QQ always receives an image, using the fixed icon URL when the caller
                        // gave none.
                        if (!TextUtils.isEmpty(imageUrl))
                            qqShareParams.putString("imageUrl", imageUrl);
                        else
                            qqShareParams.putString("imageUrl", "http://cdn.insurance-app.example/120.png");
                        qqShareParams.putString("targetUrl", fillShareExtras(new Intent()).getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL"));
                        qqShareParams.putString("title", fillShareExtras(new Intent()).getStringExtra("EXTRA_KEY_SHARE_WECHAT_TITLE"));
                        qqShareParams.putString("summary", fillShareExtras(new Intent()).getStringExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION"));
                        qqShareParams.putString("appName", getString(R.string.app_name) + "YOUR_QQ_APP_ID");
                        // Passing this activity as the listener means the QQ result, whether
                        // complete, error or cancel, closes the sheet.
                        tencent.shareToQQ(this, qqShareParams, this);

                        reportStatistics();
                    } else {
                        Toast.makeText(this, getString(R.string.share_not_qqclient), Toast.LENGTH_SHORT).show();

                        contentArea.startAnimation(pushOutAnim);
                    }
                }
                break;
            case R.id.share_area_qqzone:
                if (!ClickUtil.isFastDoubleClick()) {
                    if (isApkInstalled(this, "com.tencent.mobileqq")) {
                        Bundle params = new Bundle();
                        // QZone takes the same title, summary and URL as QQ, but the image goes in
                        // a list.
                        params.putInt("req_type", 0);
                        params.putString("title", fillShareExtras(new Intent()).getStringExtra("EXTRA_KEY_SHARE_WECHAT_TITLE"));

                        params.putString("summary", fillShareExtras(new Intent()).getStringExtra("EXTRA_KEY_SHARE_WECHAT_DESCRIPTION"));
                        params.putString("targetUrl", fillShareExtras(new Intent()).getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL"));
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        if (!TextUtils.isEmpty(imageUrl))
                            imageUrls.add(imageUrl);
                        else
                            imageUrls.add("http://cdn.insurance-app.example/120.png");

                        // The list always holds exactly one URL, either the caller's image or the
                        // fixed icon.
                        params.putStringArrayList("imageUrl", imageUrls);
                        tencent.shareToQzone(this, params, this);

                        reportStatistics();
                    } else {
                        Toast.makeText(this, getString(R.string.share_not_qqclient), Toast.LENGTH_SHORT).show();

                        contentArea.startAnimation(pushOutAnim);
                    }
                }
                break;
        }

        // These WeChat events are logged even when WeChat was not found and only the error toast
        // was shown.
        if (shareType == 0) {
            switch (view.getId()) {
                case R.id.share_area_wechat_friends:
                    MobclickAgent.onEvent(this, UmengEvents.EVENT_SHARE_WECHAT_MOMENTS);
                    break;
                case R.id.share_area_wechat:
                    MobclickAgent.onEvent(this, UmengEvents.EVENT_SHARE_WECHAT);
                    break;
            }
        }
    }

    /**
     * All three Tencent listener callbacks close the sheet the same way, whatever the outcome.
     */
    @Override
    public void onCancel() {
        contentArea.startAnimation(pushOutAnim);
    }

    @Override
    public void onComplete(Object o) {
        contentArea.startAnimation(pushOutAnim);
    }

    /**
     * The order matters: the layout must exist before initSdks looks up views, and setupViews
     * comes last because it reads shareType. Types 0, 5 and 6 need no extra fields. The receiver
     * registered here is removed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initSdks();

        EventCenter.instance().addReceiver(this);

        // A missing type extra falls back to 0, the generic app share.
        shareType = getIntent().getIntExtra("extra_key_share_type", 0);

        statisticsUrl = getIntent().getStringExtra("EXTRA_KEY_STATISTICS_URL");
        imageUrl = getIntent().getStringExtra("EXTRA_KEY_SHARE_IMAGE_URL");

        switch (shareType) {
            case 1:
                team = (TeamInfo) getIntent().getSerializableExtra("extra_key_team");
                break;
            case 2:
                priceDetail = (InsuranceQuote) getIntent().getSerializableExtra("extra_key_price_detail");
                solution = (InsuranceSolution) getIntent().getSerializableExtra("extra_key_solution_selected");
                shareUrl = getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL");
                break;
            case 3:
                // The list extra is cast without a type check, so a list holding other objects
                // would fail only when its items are read.
                priceList = (List<InsuranceQuote>) getIntent().getSerializableExtra("extra_key_price_list");
                solution = (InsuranceSolution) getIntent().getSerializableExtra("extra_key_solution_selected");
                shareUrl = getIntent().getStringExtra("EXTRA_KEY_SHARE_WECHAT_URL");
                break;
            case 4:
                shareUrl = getIntent().getStringExtra("extra_key_webview_url");
                identify = getIntent().getStringExtra("EXTRA_KEY_SHARE_IDENTIFY");
                break;
            case 7:
                shareUrl = getIntent().getStringExtra("EXTRA_KEY_SHARE_URL");
                break;
        }

        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onError(UiError uiError) {
        contentArea.startAnimation(pushOutAnim);
    }

    /**
     * Back starts the slide-out and still passes the key to super, so the default back handling
     * runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                // 返回键时播放退出动画
                contentArea.startAnimation(pushOutAnim);
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Weibo responses delivered through a new intent are handed to the API with this activity as
     * the handler, which ends in onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        weiboApi.handleWeiboResponse(intent, this);
    }

    /**
     * onPause and onResume keep Umeng's session timing paired for this screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * The switch has only a default branch, so no response code triggers any action.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        switch (baseResponse.errCode) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    /**
     * The saved token is loaded into accessToken first, but authorize is still called every time;
     * the result comes back through WeiboAuthCallback, via the results onActivityResult forwards.
     */
    public void startSinaShare() {
        ssoHandler = new SsoHandler(this, authInfo);

        accessToken = AccessTokenStore.readAccessToken(this);
        ssoHandler.authorize(new WeiboAuthCallback());
    }
}
