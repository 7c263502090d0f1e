package com.dorralia.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model2.CompanyConfig;
import com.dorralia.model2.EmbeddedEntry;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.Message2;
import com.dorralia.model2.PointDetail;
import com.dorralia.model2.RecommendInfo;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.model2.UserProfile;
import com.dorralia.model2.VehicleInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Each nested task is a Runnable that makes one request and reports back only through EventCenter,
 * as an EventType plus a List<Object> payload. Subscribers read the payload by position, so the
 * order of add() calls in each task is part of its contract.
 */
public class ApiClient {
    private ExecutorService executor = null;
    private String cookie = null;
    private String appShareUrl = "";
    private String inviteUrl = "";
    private String pendingNoticeId = "";

        /**
         * Fetches one page of notices, given by index and limit, and posts GET_NOTICE_LIST.
         */
        private class GetNoticeListTask implements Runnable {
        private int index;
        private int limit;

        public GetNoticeListTask(int index, int limit) {
            this.index = index;
            this.limit = limit;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/user/get_notice_list.php");
            // The cookie field is read when the task runs, not when it is built. A cookie set
            // between construction and execution is therefore the one sent.
            params.setHeader("Cookie", cookie);
            // index and limit are sent as decimal strings. For example, index 2 and limit 20 go
            // out as "2" and "20".
            params.addQueryStringParameter("index", String.valueOf(index));
            params.addQueryStringParameter("limit", String.valueOf(limit));
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    // A server rejection sends no event here, unlike the transport failure below.
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<Message2> messages = ResponseParser.parseGetNoticeList(result);
                        int pagerIndex = ResponseParser.parseCommonPagerIndex(result);
                        String lastNoticeTime = ResponseParser.parseLastNoticeTime(result);
                        // Payload order is the message list, the pager index, then the last notice
                        // time string. Subscribers of GET_NOTICE_LIST read them by position.
                        List<Object> data = new ArrayList<>();
                        data.add(messages);
                        data.add(pagerIndex);
                        data.add(lastNoticeTime);
                        EventCenter.instance().sendMessage(
                                EventType.GET_NOTICE_LIST,
                                data);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    // On a transport failure, the generic NO_RESPONSE event is sent with a null
                    // payload. Listeners of NO_RESPONSE must accept null.
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });
        }
    }

    /**
     * Asks the server whether the "mine" tab should show a reminder, based on the stored last-seen
     * times, and posts UPDATE_REMIND_ON_NAV_MINE with a single Boolean.
     */
    private class GetRemindStatusTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/user/get_user_reminder_status.php");
            params.setHeader("Cookie", cookie);
            String lastMsgTime = CookieUtil.getMessageLastTime();
            String lastNoticeTime = CookieUtil.getNoticeLastTime();
            String lastIncomeTime = CookieUtil.getWalletIncomeLastTime();
            // All three last-seen times are sent exactly as CookieUtil returns them, with no empty
            // check. GetPersonalInfoTask, by contrast, omits an empty time.
            params.addQueryStringParameter("last_msg_time", lastMsgTime);
            params.addQueryStringParameter("last_notice_time", lastNoticeTime);
            params.addQueryStringParameter("last_access_redpack_time",
                    lastIncomeTime);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        try {
                            JSONObject o = new JSONObject(result);
                            // With no "data" object, or on any exception while reading it, nothing
                            // is sent, so the nav reminder keeps its previous state.
                            if (o.has("data")) {
                                JSONObject data = o.getJSONObject("data");
                                int shouldShow = data.optInt("should_show");
                                // Only should_show == 1 means remind. A missing key reads as 0
                                // through optInt and gives false.
                                Boolean shouldRemind = shouldShow == 1;
                                List<Object> list = new ArrayList<>();
                                list.add(shouldRemind);
                                EventCenter.instance().sendMessage(
                                        EventType.UPDATE_REMIND_ON_NAV_MINE,
                                        list);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });
        }
    }

    /**
     * Loads the price-query configuration for a config id and region. It posts
     * GET_QUERY_PRICE_LIST_CONFIG on success.
     */
    private class GetQueryPriceListConfigTask implements Runnable {
        private String configId;
        private String province;
        private String city;

        public GetQueryPriceListConfigTask(String configId, String province, String city) {
            this.configId = configId;
            this.province = province;
            this.city = city;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/ins/get_price_configuration.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("id", configId);
            params.addQueryStringParameter("province", province);
            params.addQueryStringParameter("city", city);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        try {
                            JSONObject o = new JSONObject(result);
                            // getJSONObject throws when "data" is missing or is not an object. The
                            // catch below then swallows it, so no event is sent.
                            JSONObject data = o.getJSONObject("data");
                            // show_refund counts as true only when it equals 1. A missing key
                            // defaults to 0, which means false.
                            int iShowRefund = data.optInt("show_refund", 0);
                            Boolean showRefund = (iShowRefund == 1);
                            // parse queryPriceEmbeddedCompanyMap
                            Map<String, EmbeddedEntry> queryPriceEmbeddedCompanyMap = ResponseParser.parseQueryPriceEmbeddedCompanyMap(result);
                            // parse queryPriceCompanyConfig
                            List<CompanyConfig> queryPriceCompanyConfig =
                                    ResponseParser.parseQueryPriceCompanyConfig(result);
                            // Payload order is showRefund, the embedded company map, then the
                            // company config list.
                            List<Object> list = new ArrayList<>();
                            list.add(showRefund);
                            list.add(queryPriceEmbeddedCompanyMap);
                            list.add(queryPriceCompanyConfig);
                            EventCenter.instance().sendMessage(
                                    EventType.GET_QUERY_PRICE_LIST_CONFIG,
                                    list);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        int resultCode = ResponseParser.getReturnCode(result);
                        // When the server rejects the request, only return code 1102 is reported,
                        // as EXCEED_VISITOR_QUERY_PRICE_LIMIT with the server's message. Any other
                        // code sends no event at all.
                        if (resultCode == 1102) {
                            String msg = ResponseParser.parseMessage(result);
                            List<Object> result_data = new ArrayList<>();
                            result_data.add(msg);
                            EventCenter.instance().sendMessage(
                                    EventType.EXCEED_VISITOR_QUERY_PRICE_LIMIT,
                                    result_data);
                        }
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });
        }
    }

    /**
     * Requests the price history for one vehicle, identified by plate or frame number.
     */
    private class GetPriceHistoryTask implements Runnable {
        private VehicleInfo vehicleInfo;

        public GetPriceHistoryTask(VehicleInfo vehicleInfo) {
            this.vehicleInfo = vehicleInfo;
        }

        @Override
        public void run() {
            // The outer catch covers a null vehicleInfo or any failure while building the request.
            // In that case no event, not even GET_PRICE_HISTORY_FAILED, is sent.
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/ins/record_historyprice_info.php");
                params.setHeader("Cookie", cookie);
                // The plate number takes precedence. The frame number is sent only when the plate
                // is null or empty. If both are empty, the request goes out with neither
                // parameter.
                if (vehicleInfo.getCarNum() != null
                        && !vehicleInfo.getCarNum().isEmpty()) {
                    params.addQueryStringParameter("license_no",
                            vehicleInfo.getCarNum());
                } else if (vehicleInfo.getFrameNum() != null
                        && !vehicleInfo.getFrameNum().isEmpty()) {
                    params.addQueryStringParameter("frame_no",
                            vehicleInfo.getFrameNum());
                }

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            List<InsuranceQuote> resultList = ResponseParser
                                    .parsePriceHistory(result);
                            List<Object> list = new ArrayList<>();
                            list.add(resultList);
                            EventCenter.instance().sendMessage(
                                    EventType.GET_PRICE_HISTORY_SUCCESS,
                                    list);
                        } else {
                            // A server rejection and a transport failure both send
                            // GET_PRICE_HISTORY_FAILED with a null payload, so subscribers cannot
                            // tell them apart.
                            EventCenter.instance().sendMessage(
                                    EventType.GET_PRICE_HISTORY_FAILED, null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(
                                EventType.GET_PRICE_HISTORY_FAILED, null);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of point details. Both failure paths send GET_POINT_DETAILS_FAILED with a
     * null payload.
     */
    private class GetPointDetailsTask implements Runnable {
        private int index = 0;
        private int limit = 0;

        public GetPointDetailsTask(int index, int limit) {
            this.index = index;
            this.limit = limit;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.broker-app.example/php2/user/get_user_integral_detail.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("index", String.valueOf(index));
                params.addQueryStringParameter("limit", String.valueOf(limit));
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            List<PointDetail> resultList = ResponseParser
                                    .parseGetPointDetails(result);
                            List<Object> list = new ArrayList<>();
                            list.add(resultList);

                            EventCenter.instance().sendMessage(
                                    EventType.GET_POINT_DETAILS_SUCCESS,
                                    list);
                        } else {
                            EventCenter.instance().sendMessage(
                                    EventType.GET_POINT_DETAILS_FAILED, null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(
                                EventType.GET_POINT_DETAILS_FAILED, null);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user's profile and posts GET_PERSONAL_INFO with one UserProfile. Both failure
     * paths send NO_RESPONSE.
     */
    private class GetPersonalInfoTask implements Runnable {
        public GetPersonalInfoTask() {

        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/user/get_my_info.php");
                params.setHeader("Cookie", cookie);
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", cookie);
                String time = CookieUtil.getWalletIncomeLastTime();
                // An empty last-access time leaves the parameter out of the request entirely
                // instead of sending an empty value.
                if (!time.isEmpty()) {
                    params.addQueryStringParameter("last_access_redpack_time", time);
                }
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            UserProfile profile = ResponseParser.parseGetPersonalInfo(result);
                            List<Object> list = new ArrayList<>();
                            list.add(profile);
                            EventCenter.instance().sendMessage(
                                    EventType.GET_PERSONAL_INFO,
                                    list);
                        } else {
                            EventCenter.instance().sendMessage(
                                    EventType.NO_RESPONSE,
                                    null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(
                                EventType.NO_RESPONSE,
                                null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches recommendation info and posts GET_RECOMMEND_INFO_SUCCESS only when the parser
     * returns a non-null object.
     */
    private class GetRecommendInfoTask implements Runnable {
        public GetRecommendInfoTask() {

        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/user/query_recom_gain_2.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            RecommendInfo recommendInfo = ResponseParser.parseRecommendInfo(result);
                            // A successful response that parses to null sends no event. A server
                            // rejection sends GET_RECOMMEND_INFO_FAILED, and a transport failure
                            // sends NO_RESPONSE.
                            if (recommendInfo != null) {
                                List<Object> list = new ArrayList<>();
                                list.add(recommendInfo);
                                EventCenter.instance().sendMessage(
                                        EventType.GET_RECOMMEND_INFO_SUCCESS,
                                        list);
                            }
                        } else {
                            EventCenter.instance().sendMessage(
                                    EventType.GET_RECOMMEND_INFO_FAILED,
                                    null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(
                                EventType.NO_RESPONSE,
                                null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the recommendation count and posts GET_RECOMMEND_NUMBER with one Integer.
     */
    private class GetRecommendNumberTask implements Runnable {
        public GetRecommendNumberTask() {

        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/user/get_user_recom_num.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            // The count is boxed to an Integer in the payload.
                            int number = ResponseParser.parseRecommendNumber(result);
                            List<Object> list = new ArrayList<>();
                            list.add(number);

                            EventCenter.instance().sendMessage(
                                    EventType.GET_RECOMMEND_NUMBER,
                                    list);
                        } else {
                            EventCenter.instance().sendMessage(
                                    EventType.NO_RESPONSE,
                                    null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(
                                EventType.NO_RESPONSE,
                                null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetServerTimeTask implements Runnable {
        @Override
        public void run() {
            // This task always sends GET_TIMESTAMP with whatever fetchServerTime returns. It has
            // no separate failure event.
            String timestamp = fetchServerTime();
            ArrayList<Object> params = new ArrayList<>();
            params.add(timestamp);
            EventCenter.instance().sendMessage(
                    EventType.GET_TIMESTAMP,
                    params);
        }

    }

    /**
     * Fetches the user's own premium figures and posts GET_PERSONAL_PREMIUM with one MemberStats.
     */
    private class GetPersonalPremiumTask implements Runnable {
        public GetPersonalPremiumTask() {

        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/group/query_my_premium.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            MemberStats premium = ResponseParser.parsePersonalPremium(result);
                            List<Object> list = new ArrayList<>();
                            list.add(premium);
                            EventCenter.instance().sendMessage(
                                    EventType.GET_PERSONAL_PREMIUM,
                                    list);
                        } else {
                            EventCenter.instance().sendMessage(
                                    EventType.NO_RESPONSE,
                                    null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(
                                EventType.NO_RESPONSE,
                                null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user's team role and posts GET_PERSONAL_TEAM_INFO with one TeamInfo2. Both
     * failure paths send NO_RESPONSE.
     */
    private class GetPersonalTeamRoleTask implements Runnable {
        public GetPersonalTeamRoleTask() {

        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/group/query_role.php");
            params.setHeader("Cookie", cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        TeamInfo2 teamInfo = ResponseParser.parseGetTeamInfo(result);
                        List<Object> list = new ArrayList<>();
                        list.add(teamInfo);
                        EventCenter.instance().sendMessage(
                                EventType.GET_PERSONAL_TEAM_INFO,
                                list);
                    } else {
                        EventCenter.instance().sendMessage(
                                EventType.NO_RESPONSE,
                                null);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });
        }
    }

    /**
     * Checks through the Alipay SDK whether a payment account exists on the device, then posts
     * CHECK_ALIPAY_EXIST.
     */
    private class AlipayAccountCheckTask implements Runnable {
        private Activity activity;

        public AlipayAccountCheckTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Any exception from the payment SDK is only printed, so no CHECK_ALIPAY_EXIST event
         * follows it.
         */
        @Override
        public void run() {
            try {
                // The Activity is handed to PayTask for the account check. The boolean result is
                // boxed into the payload.
                PayTask aliPay = new PayTask(activity);
                boolean result = aliPay.checkAccountIfExist();
                List<Object> list = new ArrayList<>();
                list.add(result);
                EventCenter.instance()
                        .sendMessage(EventType.CHECK_ALIPAY_EXIST, list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the portrait URL and posts GET_PORTRAIT_SUCCESS with one String.
     */
    private class GetPortraitTask implements Runnable {
        public GetPortraitTask() {

        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/yiiapp/user/user-head-img");
            params.setHeader("Cookie", cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    // A server rejection sends no event, while a transport failure sends
                    // NO_RESPONSE.
                    if (ResponseParser.isRequestSuccess(result)) {
                        try {
                            JSONObject o = new JSONObject(result);
                            if (o.has("data")) {
                                JSONObject data = o.optJSONObject("data");
                                // A missing "url" is reported as an empty string, not null, so
                                // subscribers get GET_PORTRAIT_SUCCESS with "".
                                String url = data.optString("url", "");
                                List<Object> list = new ArrayList<>();
                                list.add(url);
                                EventCenter.instance().sendMessage(
                                        EventType.GET_PORTRAIT_SUCCESS,
                                        list);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });


        }
    }

    /**
     * Fetches the names of the online companies and posts GET_OFFICIAL_COMPANY_LIST with one
     * List<String>.
     */
    public class GetOfficialCompanyListTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/ins/get_online_company.php");
            params.setHeader("Cookie", cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    // A server rejection sends no event. Only a transport failure is reported.
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<String> resultList = ResponseParser.parseOfficialCompanyList(result);
                        List<Object> list = new ArrayList<>();
                        list.add(resultList);

                        EventCenter.instance().sendMessage(
                                EventType.GET_OFFICIAL_COMPANY_LIST,
                                list);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });
        }
    }

    /**
     * Requests an upload key and token for the given category and posts GET_QINIU_KEY_TOKEN with
     * the parsed map.
     */
    private class GetQiniuKeyTokenTask implements Runnable {
        private String category;
        private String orderId;

        public GetQiniuKeyTokenTask(String category, String orderId) {
            this.category = category;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            // A null category throws in equalsIgnoreCase. The empty catch below absorbs it, so no
            // request is made and no event is sent.
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/qiniu_image_util/get_upload_key_token.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("category", category);

                // extra_data is added only for the category "license_driving", compared ignoring
                // case. For orderId "123" it is sent as "order_id,123".
                if (category.equalsIgnoreCase("license_driving")) {
                    params.addQueryStringParameter("extra_data", "order_id," + orderId);
                }

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            // The token info keeps the order in which the parser inserted the
                            // entries, because it is a LinkedHashMap.
                            LinkedHashMap<String, String> tokenInfo = ResponseParser.parseQiniuKeyToken(result);
                            // This local list reuses the name params and shadows the RequestParams
                            // of the enclosing run() inside this callback.
                            ArrayList<Object> params = new ArrayList<Object>();
                            params.add(tokenInfo);
                            EventCenter.instance().sendMessage(
                                    EventType.GET_QINIU_KEY_TOKEN,
                                    params);
                        } else {
                            // A server rejection sends GET_QINIU_KEY_TOKEN_FAILED, while a
                            // transport failure sends the generic NO_RESPONSE instead.
                            EventCenter.instance().sendMessage(
                                    EventType.GET_QINIU_KEY_TOKEN_FAILED,
                                    null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(
                                EventType.NO_RESPONSE,
                                null);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches one page of team members who applied to quit, and posts
     * GET_QUIT_TEAM_APPLICANT_LIST.
     */
    public class GetQuitTeamApplicantListTask implements Runnable {
        private int index;
        private int limit;

        public GetQuitTeamApplicantListTask(int index, int limit) {
            this.index = index;
            this.limit = limit;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/group/quit_apply_list.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("index", String.valueOf(index));
            params.addQueryStringParameter("limit", String.valueOf(limit));
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    // A server rejection sends no event for this list.
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<MemberStats> list = ResponseParser.parseGetTeamMemberList(result);
                        int pagerIndex = ResponseParser.parseCommonPagerIndex(result);
                        List<Object> data = new ArrayList<>();
                        // Payload order is the member list, then the pager index.
                        data.add(list);
                        data.add(pagerIndex);
                        EventCenter.instance().sendMessage(
                                EventType.GET_QUIT_TEAM_APPLICANT_LIST,
                                data);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });
        }
    }

}
