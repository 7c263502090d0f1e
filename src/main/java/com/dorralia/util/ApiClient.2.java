package com.dorralia.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model2.Advisor;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.model2.WebLink;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ApiClient {
    private ExecutorService executor = null;
    private String cookie = null;
    private static ApiClient instance;
    private String appShareUrl = "";
    private String inviteUrl = "";
    private String pendingNoticeId = "";
    private String recommendTeamLeaderUrl = "";
    private String requestId = "";
    /**
     * Set by CarRecordTask and read by GenerateSharePriceUrlTask.
     */
    private VehicleInfo currentCar;

    static {
        // A single instance is created eagerly when the class loads.
        instance = new ApiClient();
    }

    private class CarRecordTask implements Runnable {
        private String licenseNo;
        private String ownerName;

        public CarRecordTask(final String licenseNo, final String ownerName) {
            this.licenseNo = null;
            this.ownerName = null;
            this.licenseNo = licenseNo;
            this.ownerName = ownerName;
        }

        @Override
        public void run() {
            HttpEntity entity = null;
            String url = null;
            try {
                // The license entity is built before the request, and the task returns without
                // sending anything if it is null.
                entity = ApiClient.this.buildLicenseEntity(this.licenseNo, this.ownerName);
                url = "https://www.carquote.example" + "/php2/car/record_common_carinfo.php";
                if (url == null || entity == null) {
                    return;
                }
                Map<String, String> headerMap = new HashMap<String, String>();
                // The cookie header is added only when the cookie is non-null and non-empty. The
                // RequestParams-based tasks set the header without this check.
                if (ApiClient.this.cookie!= null && !ApiClient.this.cookie.isEmpty()) {
                    headerMap.put("Cookie", ApiClient.this.cookie);
                }
                HttpResponse response = HttpHelper.actionPost(url, headerMap, entity, null);
                String result = "";
                if (response != null) {
                    result = HttpHelper.getResponseContentString(response);
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.has("return_code")) {
                        // return_code 0 carries car data, -1 means no record, -1000 means the
                        // cookie expired, and any other code hands the raw result to
                        // showServerMessage. If "return_code" is absent, no event is sent at all.
                        switch (jsonResult.optInt("return_code")) {
                            case 0: {
                                JSONObject datas = jsonResult.optJSONObject("data");
                                if (datas != null) {
                                    int existed = datas.optInt("existed");
                                    int ownerNameMatched = datas.optInt("owner_name_matched");
                                    // existed == 1 reuses the server's car id and its insurance
                                    // start date, then fetches the car type. Otherwise "source"
                                    // decides. With 1, the car is added only when the owner name
                                    // matched. With 2, the user is asked to check the details. Any
                                    // other source value sends no event.
                                    if (existed == 1) {
                                        String id = datas.optString("id");
                                        // This replaces currentCar, which
                                        // GenerateSharePriceUrlTask later reads.
                                        ApiClient.this.currentCar = new VehicleInfo(id, this.licenseNo, null);
                                        String startDate = datas.optString("real_ins_start_date", "");
                                        if (!startDate.isEmpty()) {
                                            ApiClient.this.currentCar.setStartDate(startDate);
                                        }
                                        ApiClient.this.getCarType(this.licenseNo, null);
                                    }
                                    else {
                                        int source = datas.optInt("source", 1);
                                        if (source == 1) {
                                            if (ownerNameMatched == 1) {
                                                // If postAddCar returns null, currentCar is left as
                                                // it was and no event is sent.
                                                String id = ApiClient.this.postAddCar(this.licenseNo, this.ownerName, 0.0f);
                                                if (id != null) {
                                                    ApiClient.this.currentCar = new VehicleInfo(id, this.licenseNo, null);
                                                    ApiClient.this.getCarType(this.licenseNo, null);
                                                }
                                            }
                                            else {
                                                VehicleInfo carInfo = new VehicleInfo("", this.licenseNo, "");
                                                carInfo.setOwnerName(this.ownerName);
                                                List<Object> data = new ArrayList<Object>();
                                                data.add(carInfo);
                                                EventCenter.instance().sendMessage(EventType.CAR_NOT_MATCH, data);
                                            }
                                        }
                                        else if (source == 2) {
                                            List<Object> data = new ArrayList<Object>();
                                            VehicleInfo carInfo = new VehicleInfo("", this.licenseNo, "");
                                            carInfo.setOwnerName(this.ownerName);
                                            // The server's car details are copied only when the
                                            // owner name matched. Otherwise the event carries just
                                            // the license number and owner name.
                                            if (ownerNameMatched == 1) {
                                                carInfo.setFrameNum(datas.optString("frame_no"));
                                                carInfo.setModel(datas.optString("car_model_no"));
                                                carInfo.setEngineNumber(datas.optString("engine_no"));
                                                carInfo.setRegisterDate(datas.optString("reg_date"));
                                                carInfo.setStartDate(datas.optString("real_ins_start_date"));
                                                carInfo.setTransfered(datas.optInt("is_special_car"));
                                                carInfo.setTransferDate(datas.optString("special_car_date"));
                                            }
                                            data.add(carInfo);
                                            EventCenter.instance().sendMessage(EventType.CAR_INFO_NEED_CHECK, data);
                                        }
                                    }
                                }
                                break;
                            }
                            case -1: {
                                VehicleInfo carInfo1 = new VehicleInfo("", this.licenseNo, "");
                                carInfo1.setOwnerName(this.ownerName);
                                List<Object> data2 = new ArrayList<Object>();
                                data2.add(carInfo1);
                                EventCenter.instance().sendMessage(EventType.CAR_NOT_FOUND, data2);
                                break;
                            }
                            case -1000: {
                                // Only the event is sent here. CheckStartDateTask also calls
                                // CookieUtil.clearCookie() before sending the same event.
                                EventCenter.instance().sendMessage(EventType.COOKIE_EXPIRED, null);
                                break;
                            }
                            default: {
                                ApiClient.this.showServerMessage(result);
                                break;
                            }
                        }
                    }
                }
                else {
                    // A null response means the request got no reply, so listeners get
                    // NO_RESPONSE.
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class CheckMainPageAdvertisementTask implements Runnable {
        @Override
        public void run() {
            String url = "https://www.carquote.example" + "/php2/main_page_init_parameters/query_main_page_init_parameters_2.php";
            RequestParams params = new RequestParams(url);
            params.setHeader("Cookie", ApiClient.this.cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    // A result that isRequestSuccess rejects sends no event.
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<WebLink> images = ResponseParser.parseMainPageAdvertisement(result);
                        String teamRemind = ResponseParser.parseCreateTeamRemind(result);
                        // The event is sent only when there is at least one image or a non-empty
                        // team remind. data[0] is always the image list. data[1] is present only
                        // when the remind is non-empty.
                        if (images.size() != 0 || !teamRemind.isEmpty()) {
                            List<Object> data = new ArrayList<Object>();
                            data.add(images);
                            if(!teamRemind.isEmpty()) {
                                data.add(teamRemind);
                            }
                            EventCenter.instance().sendMessage(EventType.GET_MAIN_PAGE_ADVERTISEMENT, data);
                        }
                    }
                }
            });
        }
    }

    private class DeleteCarTask implements Runnable {
        private VehicleInfo carInfo;
        public DeleteCarTask(VehicleInfo car) {
            this.carInfo = car;
        }

        @Override
        public void run() {
            final String url = "https://www.carquote.example" + "/php2/car/del_car.php";
            RequestParams params = new RequestParams(url);
            params.setHeader("Cookie", ApiClient.this.cookie);
            params.addQueryStringParameter("id", this.carInfo.getID());
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        final List<Object> data = new ArrayList<Object>();
                        // The event carries only the deleted car's id.
                        data.add(DeleteCarTask.this.carInfo.getID());
                        EventCenter.instance().sendMessage(EventType.DELETE_CAR_SUCCESS, data);
                    }
                    else {
                        // A request the server rejected is reported as NO_RESPONSE, the same as no
                        // reply.
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            });
        }
    }

    private class CheckStartDateTask implements Runnable {
        private String insuranceCompany;
        private  String licenseNo;
        private String frameNo;
        private String postTimeStamp;

        public CheckStartDateTask(final String insCompany, final String licNo, final String frameNo, final String invokeId) {
            this.insuranceCompany = insCompany;
            this.licenseNo = licNo;
            this.frameNo = frameNo;
            this.postTimeStamp = invokeId;
        }

        @Override
        public void run() {
            final String url = "https://www.carquote.example" + "/php2/order/check_order_ins_start_date.php";
            RequestParams params = new RequestParams(url);
            params.setHeader("Cookie", ApiClient.this.cookie);
            params.addQueryStringParameter("insurance_company", this.insuranceCompany);
            params.addQueryStringParameter("license_no", this.licenseNo);
            params.addQueryStringParameter("frame_no", this.frameNo);
            params.addQueryStringParameter("post_time_stamp", this.postTimeStamp);
            // 60000 ms gives a 60 s connect timeout. postSetConnectTime is used so the timeout set
            // on params applies.
            params.setConnectTimeout(60000);
            HttpUtil.postSetConnectTime(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        if (jsonResult.has("return_code")) {
                            // Return codes other than 0, 1001, 1002 and -1000 send no event. A
                            // body without "return_code" also sends none.
                            switch (jsonResult.optInt("return_code")) {
                                case 0: {
                                    EventCenter.instance().sendMessage(EventType.INSURANCE_START_DATE_MATCH, null);
                                    break;
                                }
                                case 1001: {
                                    String message = jsonResult.optString("return_message", "");
                                    // getJSONObject throws JSONException when "data" is missing.
                                    // The catch below then reports NO_RESPONSE.
                                    String realStartDate = jsonResult.getJSONObject("data").optString("real_ins_start_date", "");
                                    List<Object> data = new ArrayList<Object>();
                                    data.add(message);
                                    // The event data is [message, realStartDate], and
                                    // realStartDate defaults to "".
                                    data.add(realStartDate);
                                    EventCenter.instance().sendMessage(EventType.INSURANCE_START_DATE_NOT_MATCH, data);
                                    break;
                                }
                                case 1002: {
                                    String message2 = jsonResult.optString("return_message", "");
                                    List<Object> data2 = new ArrayList<Object>();
                                    data2.add(message2);
                                    EventCenter.instance().sendMessage(EventType.PRICE_HISTORY_EXPIRED, data2);
                                    break;
                                }
                                case -1000: {
                                    CookieUtil.clearCookie();
                                    EventCenter.instance().sendMessage(EventType.COOKIE_EXPIRED, null);
                                    break;
                                }
                            }
                        }
                    }
                    catch (JSONException e1) {
                        e1.printStackTrace();
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            });
        }
    }

    private class CreateTeamTask implements Runnable {
        private String teamName;
        private String teamCode;
        private String province;
        private String city;
        private String district;
        private String address;
        private String phone;
        private String contact;
        private String remark;
        private String extra;

        public CreateTeamTask(final String teamName, final String teamCode, final String province, final String city, final String district, final String address, final String phone, final String contact, final String remark, final String extra) {
            this.teamName = teamName;
            this.teamCode = teamCode;
            this.province = province;
            this.city = city;
            this.district = district;
            this.address = address;
            this.phone = phone;
            this.contact = contact;
            this.remark = remark;
            this.extra = extra;
        }

        @Override
        public void run() {
            final String url = "https://www.carquote.example" + "/php2/group/try_create_group.php";
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", ApiClient.this.cookie);
            HttpEntity entity = ApiClient.this.buildProfileEntity(this.teamName, this.teamCode, this.province, this.city, this.district, this.address, this.phone, this.contact, this.remark, this.extra);
            HttpResponse response = HttpHelper.actionPost(url, headerMap, entity, null);
            if (response != null) {
                String result = HttpHelper.getResponseContentString(response);
                // On failure, the server's message goes to listeners as data[0] of
                // CREATE_TEAM_FAILED.
                if (ResponseParser.isRequestSuccess(result)) {
                    EventCenter.instance().sendMessage(EventType.CREATE_TEAM_SUCCESS, null);
                }
                else {
                    String message = ResponseParser.parseMessage(result);
                    List<Object> data = new ArrayList<Object>();
                    data.add(message);
                    EventCenter.instance().sendMessage(EventType.CREATE_TEAM_FAILED, data);
                }
            }
            else {
                EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
            }
        }
    }

    private class CheckShowTaiPingYangTask implements Runnable {
        private String carId;
        private String licenseNo;
        private  String frameNo;

        public CheckShowTaiPingYangTask(final String id, final String licNo, final String frameNo) {
            this.carId = id;
            this.licenseNo = licNo;
            this.frameNo = frameNo;
        }

        @Override
        public void run() {
            final String url = "https://www.carquote.example" + "/php2/taipingyang/init_taipingyang_order.php";
            RequestParams params = new RequestParams(url);
            params.setHeader("Cookie", ApiClient.this.cookie);
            // Only one identifier is sent, in the order id, then license number, then frame
            // number. If all three are empty, the request carries no identifier.
            if (!this.carId.isEmpty()) {
                params.addQueryStringParameter("id", this.carId);
            }
            else if (!this.licenseNo.isEmpty()) {
                params.addQueryStringParameter("license_no", this.licenseNo);
            }
            else if (!this.frameNo.isEmpty()) {
                params.addQueryStringParameter("frame_no", this.frameNo);
            }
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    boolean isSuccess = ResponseParser.isRequestSuccess(result);
                    List<Object> data = new ArrayList<Object>();
                    // data[0] is always the Boolean success flag. The url is appended as data[1]
                    // only on success.
                    data.add(isSuccess);
                    try {
                        if (isSuccess) {
                            // If "data" or "url" is missing, the exception is swallowed and no
                            // SHOW_TAIPINGYANG event is sent.
                            String url = new JSONObject(result).getJSONObject("data").getString("url");
                            data.add(url);
                            EventCenter.instance().sendMessage(EventType.SHOW_TAIPINGYANG, data);
                        } else {
                            EventCenter.instance().sendMessage(EventType.SHOW_TAIPINGYANG, data);
                        }
                    }
                    catch (Exception ex) {
                        // nothing need to do
                    }
                }
            });
        }
    }

    private class EditTeamInfoTask implements Runnable {
        private String teamId;
        private String teamName;
        private String teamLeader;
        private String teamRemark;
        private boolean isPublic;
        private boolean allowJoin;

        public EditTeamInfoTask(final String id, final String name, final String leaderInfo, final String remark, final boolean isOpenTeam, final boolean isJoinNeedToCheck) {
            this.teamId = id;
            this.teamName = name;
            this.teamLeader = leaderInfo;
            this.teamRemark = remark;
            this.isPublic = isOpenTeam;
            this.allowJoin = isJoinNeedToCheck;
        }

        @Override
        public void run() {
            final String url = "https://www.carquote.example" + "/php2/group/update_list.php";
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", ApiClient.this.cookie);
            // isPublic and allowJoin are passed in the order buildGroupEditEntity expects.
            HttpEntity entity = ApiClient.this.buildGroupEditEntity(this.teamId, this.teamName, this.teamLeader, this.teamRemark, this.isPublic, this.allowJoin);
            HttpResponse response = HttpHelper.actionPost(url, headerMap, entity, null);
            if (response != null) {
                String result = HttpHelper.getResponseContentString(response);
                // A request the server rejected is reported as NO_RESPONSE, the same as no reply.
                if (ResponseParser.isRequestSuccess(result)) {
                    EventCenter.instance().sendMessage(EventType.UPDATE_TEAM_INFO_SUCCESS, null);
                }
                else {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
            }
            else {
                EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
            }
        }
    }

    private class DeleteAdvisorOrderTask implements Runnable {
        private String orderId;
        public DeleteAdvisorOrderTask(final String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                final String url = "https://www.carquote.example" + "/php2/gw/delete_demand.php";
                RequestParams params = new RequestParams(url);
                params.addQueryStringParameter("order_id", this.orderId);
                params.addQueryStringParameter("is_gw", "1");
                params.setHeader("Cookie", ApiClient.this.cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String result) {
                        // A non-success result sends no event. Only a transport failure sends
                        // NO_RESPONSE.
                        if (ResponseParser.isRequestSuccess(result)) {
                            EventCenter.instance().sendMessage(EventType.DELETE_ORDER_SUCCESS, null);
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CheckCreateTeamAuthorityTask implements Runnable {
        @Override
        public void run() {
            final String url = "https://www.carquote.example" + "/php2/group/check_right.php";
            RequestParams params = new RequestParams(url);
            params.setHeader("Cookie", ApiClient.this.cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    // On success the event carries no data.
                    if (ResponseParser.isRequestSuccess(result)) {
                        EventCenter.instance().sendMessage(EventType.CREATE_TEAM_AUTHORIZED, null);
                    } else {
                        String message = ResponseParser.parseMessage(result);
                        int errorCode = ResponseParser.parseErrorCode(result);
                        String authType = "";
                        // Error codes other than 2001, 2002, 2003 and 2007 leave authType as "".
                        // The event data is always [message, authType].
                        switch (errorCode) {
                            case 2001:
                                authType = "create_team_recommend_not_enough";
                                break;
                            case 2002:
                                authType = "create_team_point_not_enough";
                                break;
                            case 2003:
                                authType = "create_team_premium_not_enough";
                                break;
                            case 2007:
                                authType = "create_team_order_not_enough";
                                break;
                        }
                        List<Object> data = new ArrayList<Object>();
                        data.add(message);
                        data.add(authType);
                        EventCenter.instance().sendMessage(EventType.CREATE_TEAM_UNAUTHORIZED, data);
                    }
                }
            });
        }
    }

    private class AlipayAccountCheckTask implements Runnable {
        private Activity targetActivity;

        public AlipayAccountCheckTask(final Activity activity) {
            this.targetActivity = null;
            this.targetActivity = activity;
        }

        @Override
        public void run() {
            try {
                PayTask task = new PayTask(this.targetActivity);
                // The result is boxed into a Boolean as data[0] of CHECK_ALIPAY_EXIST. Any
                // exception is printed and sends no event.
                boolean exists = task.checkAccountIfExist();
                List<Object> data = new ArrayList<Object>();
                data.add(exists);
                EventCenter.instance().sendMessage(EventType.CHECK_ALIPAY_EXIST, data);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetAdvisorAuthInfoTask implements Runnable {
        @Override
        public void run() {
            try {
                final String url = "https://www.carquote.example" + "/php2/gw/query_role.php";
                RequestParams params = new RequestParams(url);
                params.setHeader("Cookie", ApiClient.this.cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                    }

                    @Override
                    public void onSendHttpSuccess(String result) {
                        // The event data is [advisor] and is sent only on success.
                        if (ResponseParser.isRequestSuccess(result)) {
                            Advisor advisor = ResponseParser.parseAdvisorAuthInfo(result);
                            List<Object> data = new ArrayList<Object>();
                            data.add(advisor);
                            EventCenter.instance().sendMessage(EventType.GET_ADVISOR_AUTH_INFO, data);
                        }
                    }
                });
            }
            catch (Exception ex) {
                // nothing need to do
            }
        }
    }

    private class GenerateAppShareUrlTask implements Runnable {
        private String userId;

        public GenerateAppShareUrlTask(final String id) {
            this.userId = id;
        }

        @Override
        public void run() {
            // Stores the result of requestShareUrl in appShareUrl. The event type is passed
            // through to requestShareUrl.
            ApiClient.this.appShareUrl = ApiClient.this.requestShareUrl(this.userId, EventType.GENERATE_APP_SHARE_URL);
        }
    }

    private class GenerateTeamLeaderUrlTask implements Runnable {
        private String userId;

        public GenerateTeamLeaderUrlTask(final String id) {
            this.userId = id;
        }

        @Override
        public void run() {
            // Stores the result of requestShareUrl in recommendTeamLeaderUrl, passing its own
            // event type.
            ApiClient.this.recommendTeamLeaderUrl = ApiClient.this.requestShareUrl(this.userId, EventType.GENERATE_RECOMMEND_TEAM_LEADER_URL);
        }
    }

    private class GenerateInviteUrlTask implements Runnable {
        private String inviteCode;

        public GenerateInviteUrlTask(final String code) {
            this.inviteCode = code;
        }

        @Override
        public void run() {
            // The invite code, not a user id, is the key passed to requestShareUrl here.
            ApiClient.this.inviteUrl = ApiClient.this.requestShareUrl(this.inviteCode, EventType.GENERATE_INVITE_URL);
        }
    }

    private class GenerateSharePriceUrlTask implements Runnable {
        private String postTimeStamp;
        private List<String> insuranceCompanyList;
        /**
         * %1$s is the license or frame number, %2$s the post time stamp and %3$s the dot-joined
         * company list. For example, "a.b" gives "...&just_share=1&insurance_company_list=a.b".
         */
        final String licensePathTemplate = "inshistory.html?license_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";
        final String framePathTemplate = "inshistory.html?frame_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";

        public GenerateSharePriceUrlTask(final String id, final List<String> companyIds) {
            this.postTimeStamp = id;
            this.insuranceCompanyList = companyIds;
        }

        @Override
        public void run() {
            // Without a current car nothing is requested and no event is sent. currentCar is set
            // only by CarRecordTask, after a car record is found or added.
            if (ApiClient.this.currentCar != null) {
                String redirectUrl = "";
                // join the company ids with '.' and drop the leading separator
                String companyStr = "";
                for (String id : this.insuranceCompanyList) {
                    companyStr = companyStr + "." + id;
                }
                // Joins the ids with a leading dot, then drops the first character. For ["a", "b"]
                // the loop builds ".a.b" and this line turns it into "a.b". The list must hold at
                // least one id: for an empty list companyStr is still "" here, and substring(1)
                // throws StringIndexOutOfBoundsException.
                companyStr = companyStr.substring(1);

                // The license number takes priority over the frame number. If both are empty,
                // redirectUrl stays "" and is still posted as redirect_url.
                if (!ApiClient.this.currentCar.getCarNum().isEmpty()) {
                    redirectUrl = String.format(this.licensePathTemplate, ApiClient.this.currentCar.getCarNum(), this.postTimeStamp, companyStr);
                }
                else if (!ApiClient.this.currentCar.getFrameNum().isEmpty()) {
                    redirectUrl = String.format(this.framePathTemplate, ApiClient.this.currentCar.getFrameNum(), this.postTimeStamp, companyStr);
                }
                final String url = "https://www.carquote.example" + "/yiiapp/system/get-share-url";
                RequestParams params = new RequestParams(url);
                params.setHeader("Cookie", ApiClient.this.cookie);
                params.addQueryStringParameter("redirect_url", redirectUrl);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            // Only a successful result produces GENERATE_PRICE_SHARE_URL, with the
                            // parsed value as data[0].
                            String id = ResponseParser.parseGenerateShareUrl(result);
                            List<Object> data = new ArrayList<Object>();
                            data.add(id);
                            EventCenter.instance().sendMessage(EventType.GENERATE_PRICE_SHARE_URL, data);
                        }
                    }
                });
            }
        }
    }

    private class GenerateRecommendFriendUrlTask implements Runnable {
        public GenerateRecommendFriendUrlTask() {}

        @Override
        public void run() {
            final String url = "https://www.carquote.example" + "/yiiapp/system/get-share-url";
            RequestParams params = new RequestParams(url);
            params.setHeader("Cookie", ApiClient.this.cookie);
            params.addQueryStringParameter("redirect_url", "/mobile_user/registered/registered_page_index.html");
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        // The parsed value is kept in pendingNoticeId as well as sent as data[0]
                        // of the event.
                        ApiClient.this.pendingNoticeId = ResponseParser.parseGenerateShareUrl(result);
                        List<Object> data = new ArrayList<Object>();
                        data.add(ApiClient.this.pendingNoticeId);
                        EventCenter.instance().sendMessage(EventType.GENERATE_RECOMMEND_FRIEND_URL, data);
                    }
                }
            });
        }
    }
}
