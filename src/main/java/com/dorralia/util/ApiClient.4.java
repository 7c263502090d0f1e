package com.dorralia.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dorralia.model2.Applicant;
import com.dorralia.model2.ContactInfo;
import com.dorralia.model2.DiscoverItem;
import com.dorralia.model2.InsuranceCompany;
import com.dorralia.model2.MemberInfo;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.Message2;
import com.dorralia.model2.Product;
import com.dorralia.model2.ServiceItem;
import com.dorralia.model2.UserType;
import com.dorralia.model2.WebLink;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Each task below posts one request and reports its outcome through EventCenter as a positional
 * List<Object>. Listeners read the items by index, so changing the order in which a task adds
 * items breaks its consumers. Events that carry no data are sent with a null list.
 */
public class ApiClient {

    /**
     * Every task reads this field when run() executes, not when the task is built. A cookie set
     * after a task is queued is still sent with that request.
     */
    private String cookie = null;

    private String appShareUrl = "";

    private String inviteUrl = "";

    private String pendingNoticeId = "";

    /**
     * Sends CHECK_ALIPAY_EXIST with a single Boolean. If PayTask throws, the exception is only
     * printed and no event is sent.
     */
    private class AlipayAccountCheckTask implements Runnable {

        private Activity activity;

        public AlipayAccountCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // PayTask calls block while they talk to Alipay, so this task has to run off the
                // main thread.
                PayTask task = new PayTask(activity);
                boolean flag = task.checkAccountIfExist();
                List<Object> param = new ArrayList<Object>();
                param.add(flag);
                EventCenter.instance().sendMessage(EventType.CHECK_ALIPAY_EXIST, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A response that is not a success sends no event at all. A success whose item list parses to
     * null is reported as NO_RESPONSE instead.
     */
    private class GetDiscoverItemsTask implements Runnable {

        private String version;

        public GetDiscoverItemsTask(String version) {
            this.version = version;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams(
                        "https://www.app-server.example/php2/svr/get_discover_menu_list.php");
                request.setHeader("Cookie", cookie);
                // The version string is passed through as given, and a null value is not checked
                // here.
                request.addQueryStringParameter("version", version);

                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        if (ResponseParser.isRequestSuccess(resultMsg)) {
                            List<DiscoverItem> itemList = ResponseParser.parseGetDiscoverItems(resultMsg);
                            if (itemList != null) {
                                List<Object> list = new ArrayList<Object>();
                                list.add(itemList);
                                EventCenter.instance().sendMessage(EventType.GET_DISCOVER_LIST, list);
                            } else {
                                EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends GET_INSURANCE_SITE with one item, the parsed list, which is forwarded even if it is
     * null.
     */
    private class GetInsuranceSiteTask implements Runnable {

        private String insuranceCompany;

        private String province;

        private String city;

        private int index;

        private int limit;

        public GetInsuranceSiteTask(String insuranceCompany, String province,
                                    String city, int index, int limit) {
            this.insuranceCompany = insuranceCompany;
            this.province = province;
            this.city = city;
            this.index = index;
            this.limit = limit;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/ins_service/get_ins_service_network.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("insurance_company", insuranceCompany);
                params.addQueryStringParameter("province", province);
                params.addQueryStringParameter("city", city);
                // Paging values go out as decimal strings. For example, index 20 and limit 10
                // become "20" and "10".
                params.addQueryStringParameter("index", String.valueOf(index));
                params.addQueryStringParameter("limit", String.valueOf(limit));

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        if (ResponseParser.isRequestSuccess(resultMsg)) {
                            List<ContactInfo> infoList = ResponseParser.parseGetInsuranceSite(resultMsg);
                            List<Object> param = new ArrayList<>();
                            param.add(infoList);
                            EventCenter.instance().sendMessage(EventType.GET_INSURANCE_SITE, param);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always asks for the same window, index 0 and limit 15. Callers cannot page through services
     * with this task.
     */
    private class GetInsuranceServiceTask implements Runnable {

        private String insuranceCompany;

        public GetInsuranceServiceTask(String insuranceCompany) {
            this.insuranceCompany = insuranceCompany;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/ins_service/get_ins_service.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("insurance_company", insuranceCompany);
                params.addQueryStringParameter("index", String.valueOf(0));
                params.addQueryStringParameter("limit", String.valueOf(15));

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        if (ResponseParser.isRequestSuccess(resultMsg)) {
                            List<ServiceItem> serviceList = ResponseParser.parseGetInsuranceService(resultMsg);
                            List<Object> param = new ArrayList<>();
                            param.add(serviceList);
                            EventCenter.instance().sendMessage(EventType.GET_INSURANCE_SERVICE, param);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This task and the two that follow post to the same common.php endpoint. Only the "action"
     * parameter tells the requests apart, so it must stay in sync with the parser used for each.
     */
    private class GetLifeCompanyListTask implements Runnable {

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/life_ins_manage/common.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("action", "getCompanyName");

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        if (ResponseParser.isRequestSuccess(resultMsg)) {
                            List<InsuranceCompany> companyList = ResponseParser.parseLifeCompanyList(resultMsg);
                            List<Object> param = new ArrayList<>();
                            param.add(companyList);
                            EventCenter.instance().sendMessage(EventType.GET_LIFE_COMPANY_LIST, param);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private class GetLifeBannerListTask implements Runnable {

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/life_ins_manage/common.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("action", "getBanners");

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        if (ResponseParser.isRequestSuccess(resultMsg)) {
                            List<WebLink> bannerList = ResponseParser.parseLifeBannerList(resultMsg);
                            List<Object> param = new ArrayList<>();
                            param.add(bannerList);
                            EventCenter.instance().sendMessage(EventType.GET_LIFE_INSURANCE_BANNER, param);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends GET_LIFE_PRODUCT_LIST with two items: the product list, then the total count taken
     * from the pager data.
     */
    private class GetLifeProductListTask implements Runnable {

        private String companyName;

        private int index;

        private int limit;

        public GetLifeProductListTask(String companyName, int index, int limit) {
            this.companyName = companyName;
            this.index = index;
            this.limit = limit;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/life_ins_manage/common.php");
                params.setHeader("Cookie", cookie);
                // An empty company name leaves out the "com" parameter entirely rather than
                // sending an empty value. A null name throws here, the catch below ends the task,
                // and no event is sent.
                if (!companyName.isEmpty()) {
                    params.addQueryStringParameter("com", String.valueOf(companyName));
                }
                params.addQueryStringParameter("index", String.valueOf(index));
                params.addQueryStringParameter("limit", String.valueOf(limit));
                params.addQueryStringParameter("action", "getCatorysBasc");

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        if (ResponseParser.isRequestSuccess(resultMsg)) {
                            List<Product> productList = ResponseParser.parseLifeProductList(resultMsg);
                            // This is read from the same response as the list. Listeners use it
                            // together with index and limit to decide whether more pages exist.
                            int totalDataCount = ResponseParser.parseCommonPagerIndex(resultMsg);
                            List<Object> param = new ArrayList<>();
                            param.add(productList);
                            param.add(totalDataCount);
                            EventCenter.instance().sendMessage(EventType.GET_LIFE_PRODUCT_LIST, param);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * The URL returned by requestShareUrl overwrites appShareUrl on every run. The write happens
     * on whatever thread runs this task.
     */
    private class GenerateAppShareUrlTask implements Runnable {

        private String userId;

        public GenerateAppShareUrlTask(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            appShareUrl = requestShareUrl(userId, EventType.GENERATE_APP_SHARE_URL);
        }
    }

    /**
     * Unlike most tasks, there is no try block here, so an exception thrown while building the
     * request reaches whoever runs this Runnable.
     */
    private class GetLifeInsShareIdentifyTask implements Runnable {

        @Override
        public void run() {
            RequestParams params = new RequestParams(
                    "https://www.app-server.example/php2/life_ins/get_share_identify.php");
            params.setHeader("Cookie", cookie);

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String resultMsg) {
                    if (ResponseParser.isRequestSuccess(resultMsg)) {
                        String shareIdentify = ResponseParser.parseLifeInsShareIdentify(resultMsg);
                        List<Object> param = new ArrayList<>();
                        param.add(shareIdentify);
                        EventCenter.instance().sendMessage(EventType.GET_LIFE_INS_SHARE_IDENTIFY, param);
                    }
                }
            });
        }
    }

    /**
     * The three has_* values are sent as plain integers exactly as passed, with no range check.
     * Sends GET_RECOMMEND_DETAILS_SUCCESS with the member list, then the total count.
     */
    private class GetFilterRecommendListTask implements Runnable {

        private int index;

        private int limit;

        private int hasOauth;

        private int hasOrder;

        private int hasGroup;

        public GetFilterRecommendListTask(int index, int limit, int hasOauth, int hasOrder, int hasGroup) {
            this.index = index;
            this.limit = limit;
            this.hasOauth = hasOauth;
            this.hasOrder = hasOrder;
            this.hasGroup = hasGroup;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams(
                    "https://www.app-server.example/php2/user/get_user_recom_condition_list.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("index", Integer.toString(index));
            params.addQueryStringParameter("limit", Integer.toString(limit));
            params.addQueryStringParameter("has_oauth", Integer.toString(hasOauth));
            params.addQueryStringParameter("has_order", Integer.toString(hasOrder));
            params.addQueryStringParameter("has_group", Integer.toString(hasGroup));

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String resultMsg) {
                    if (ResponseParser.isRequestSuccess(resultMsg)) {
                        List<MemberInfo> memberInfoList = ResponseParser
                                .parseGetRecommendDetails(resultMsg);
                        int totalDataCount = ResponseParser.parseCommonPagerIndex(resultMsg);
                        List<Object> param = new ArrayList<>();
                        param.add(memberInfoList);
                        param.add(totalDataCount);
                        EventCenter.instance().sendMessage(EventType.GET_RECOMMEND_DETAILS_SUCCESS,
                                param);
                    } else {
                        // This is the only task that passes a non-success response to
                        // showServerMessage. The others send nothing, or NO_RESPONSE, in that
                        // case.
                        showServerMessage(resultMsg);
                    }
                }
            });
        }
    }

    /**
     * Sends GET_MY_INVITE_LIST with the member list first and the invite count second. Both are
     * parsed from the same response.
     */
    private class GetMyInviteListTask implements Runnable {

        private int index;

        private int limit;

        public GetMyInviteListTask(int index, int limit) {
            this.index = index;
            this.limit = limit;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams(
                    "https://www.app-server.example/php2/group/query_my_invitees.php?");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("index", String.valueOf(index));
            params.addQueryStringParameter("limit", String.valueOf(limit));

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String resultMsg) {
                    if (ResponseParser.isRequestSuccess(resultMsg)) {
                        List<MemberStats> memberList = ResponseParser.parseGetTeamMemberList(resultMsg);
                        int inviteNumber = ResponseParser.parseGetMyInvitesNum(resultMsg);
                        List<Object> param = new ArrayList<>();
                        param.add(memberList);
                        param.add(inviteNumber);
                        EventCenter.instance().sendMessage(EventType.GET_MY_INVITE_LIST, param);
                    }
                }
            });
        }
    }

    /**
     * A network failure sends no event at all. Callers keep whatever photo they already have.
     */
    private class GetIdCardPhotoTask implements Runnable {

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/user_auth/get_id_no_pic.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {

                    @Override
                    public void onSendHttpFail() {

                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        try {
                            if (ResponseParser.isRequestSuccess(resultMsg)) {
                                JSONObject resultObj = new JSONObject(resultMsg);
                                // Without a "data" object no event is sent. Inside it, optString
                                // yields "" for a missing key. The payload is the image name, then
                                // the image data.
                                if (resultObj.has("data")) {
                                    JSONObject dataObj = resultObj.getJSONObject("data");
                                    String imageName = dataObj.optString("image_name");
                                    String imageData = dataObj.optString("image_data");

                                    List<Object> param = new ArrayList<>();
                                    param.add(imageName);
                                    param.add(imageData);
                                    EventCenter.instance().sendMessage(EventType.UPDATE_ID_CARD_PHOTO, param);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The generated URL is stored in recommendTeamLeaderUrl, which replaces the previous value on
     * each run.
     */
    private class GenerateTeamLeaderUrlTask implements Runnable {

        private String userId;

        public GenerateTeamLeaderUrlTask(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            recommendTeamLeaderUrl = requestShareUrl(userId,
                    EventType.GENERATE_RECOMMEND_TEAM_LEADER_URL);
        }
    }

    /**
     * This task checks return_code itself instead of calling ResponseParser.isRequestSuccess. The
     * code is compared as a string, ignoring case, against "0". Any other code is reported as
     * NO_RESPONSE. A body with no return_code throws, and then no event is sent.
     */
    private class GetNoticeDetailTask implements Runnable {

        private String noticeId;

        public GetNoticeDetailTask(String noticeId) {
            this.noticeId = noticeId;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams(
                    "https://www.app-server.example/php2/user/get_user_notice_by_id.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("notice_id", noticeId);

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String resultMsg) {
                    try {
                        JSONObject resultObj = new JSONObject(resultMsg);
                        String returnCode = resultObj.getString("return_code");
                        if (returnCode.equalsIgnoreCase("0")) {
                            Message2 message = ResponseParser.parseGetNoticeDetail(resultMsg);
                            List<Object> param = new ArrayList<>();
                            param.add(message);
                            EventCenter.instance().sendMessage(EventType.GET_NOTICE_DETAIL, param);
                        } else {
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A success whose applicant parses to null sends nothing, and so does a failed request.
     */
    private class GetNameAuthInfoTask implements Runnable {

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/user_auth/get_auth_info.php");
                params.setHeader("Cookie", cookie);

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        if (ResponseParser.isRequestSuccess(resultMsg)) {
                            Applicant applicant = ResponseParser.parseNameAuthInfo(resultMsg);
                            if (applicant != null) {
                                List<Object> param = new ArrayList<>();
                                param.add(applicant);
                                EventCenter.instance().sendMessage(EventType.GET_NAME_AUTH_INFO, param);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result is reported one of three ways: GET_LOGIN_STATUS carrying a UserType,
     * COOKIE_EXPIRED with no data, or NO_RESPONSE on a network failure.
     */
    private class GetLoginStatusTask implements Runnable {

        @Override
        public void run() {
            RequestParams params = new RequestParams(
                    "https://www.app-server.example/yiiapp/system/query-login-status");
            params.setHeader("Cookie", cookie);

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String resultMsg) {
                    try {
                        JSONObject jsonObj = new JSONObject(resultMsg);
                        if (jsonObj.has("return_code")) {
                            // optInt gives 0 when the value is not numeric, so a malformed code
                            // would count as success. The getJSONObject and getInt calls that
                            // follow then throw if data is absent, and nothing is sent.
                            int returnCode = jsonObj.optInt("return_code");
                            if (returnCode == 0) {
                                JSONObject dataObj = jsonObj.getJSONObject("data");
                                int loginStatus = dataObj.getInt("login_status");

                                // 0: visitor, 1: registered user, -1: cookie expired
                                List<Object> param = new ArrayList<>();
                                if (loginStatus == 0) {
                                    param.add(UserType.VISITOR);
                                    EventCenter.instance().sendMessage(EventType.GET_LOGIN_STATUS,
                                            param);
                                } else if (loginStatus == 1) {
                                    param.add(UserType.USER);
                                    EventCenter.instance().sendMessage(EventType.GET_LOGIN_STATUS,
                                            param);
                                } else if (loginStatus == -1) {
                                    EventCenter.instance().sendMessage(EventType.COOKIE_EXPIRED,
                                            null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Asks for unread counts since the last notice and message times stored in CookieUtil. A
     * network failure is silent.
     */
    private class GetNewNoticeMessageNumberTask implements Runnable {
        @Override
        public void run() {
            try {
                String lastNoticeTime = CookieUtil.getNoticeLastTime();
                String lastMessageTime = CookieUtil.getMessageLastTime();
                RequestParams params = new RequestParams(
                        "https://www.app-server.example/php2/user/get_user_unread_msg_num_2.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("last_notice_time", lastNoticeTime);
                params.addQueryStringParameter("last_msg_time", lastMessageTime);

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                    }

                    @Override
                    public void onSendHttpSuccess(String resultMsg) {
                        // The payload order is: notice count, message count, notice title, then
                        // the list of withdraw ids.
                        boolean isSuccess = ResponseParser.isRequestSuccess(resultMsg);
                        try {
                            if (isSuccess) {
                                JSONObject jsonObj = new JSONObject(resultMsg);
                                if (jsonObj.has("data")) {
                                    // The counts default to 0 and the title to "" when those keys
                                    // are missing. A missing unread_info object or withdraw_ids
                                    // array throws, though, and the empty catch below drops the
                                    // whole event.
                                    int countNoticeMsg = jsonObj.getJSONObject("data")
                                            .getJSONObject("unread_info").optInt("unread_num_notice", 0);
                                    int countMessage = jsonObj.getJSONObject("data")
                                            .getJSONObject("unread_info").optInt("unread_num_msg", 0);
                                    String noticeTitle = jsonObj.getJSONObject("data")
                                            .getJSONObject("unread_info").optString("notice_title", "");
                                    JSONArray withdrawCompletedIdArray = jsonObj
                                            .getJSONObject("data").getJSONArray("withdraw_ids");
                                    List<String> withdrawCompletedIds = new ArrayList<String>();
                                    // Each id is copied as a string. An empty array yields an
                                    // empty list, not null.
                                    for (int i = 0; i < withdrawCompletedIdArray.length(); ++i) {
                                        withdrawCompletedIds.add(withdrawCompletedIdArray.getString(i));
                                    }
                                    List<Object> param = new ArrayList<>();
                                    param.add(countNoticeMsg);
                                    param.add(countMessage);
                                    param.add(noticeTitle);
                                    param.add(withdrawCompletedIds);
                                    EventCenter.instance().sendMessage(EventType.GET_NEW_NOTICE_MESSAGE_NUMBER, param);
                                }
                            }
                        } catch (Exception e) {
                            // nothing to do
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every failure path sends GET_DUIBA_URL_ERROR. When the server returns an error code, the
     * payload holds return_message. A network failure or parsing error sends null instead, so
     * listeners must handle both.
     */
    private class GetDduibaUrlTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams(
                    "https://www.app-server.example/yiiapp/duiba/get-auto-login-url");
            params.setHeader("Cookie", cookie);

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.GET_DUIBA_URL_ERROR, null);
                }

                @Override
                public void onSendHttpSuccess(String resultMsg) {
                    try {
                        JSONObject jsonObj = new JSONObject(resultMsg);
                        String returnCode = jsonObj.optString("return_code");
                        // The code is compared as a string, so a numeric 0 in the JSON also
                        // matches, because optString converts it to "0".
                        if ("0".equals(returnCode)) {
                            JSONObject data = jsonObj.optJSONObject("data");
                            String duibaUrl = data.getString("auto_login_url");
                            List<Object> param = new ArrayList<>();
                            param.add(duibaUrl);
                            EventCenter.instance().sendMessage(EventType.GET_DUIBA_URL_SUCCESS, param);
                        } else {
                            String returnMsg = jsonObj.getString("return_message");
                            List<Object> param = new ArrayList<>();
                            param.add(returnMsg);
                            EventCenter.instance().sendMessage(EventType.GET_DUIBA_URL_ERROR, param);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventCenter.instance().sendMessage(EventType.GET_DUIBA_URL_ERROR, null);
                    }
                }
            });
        }

    }

}
