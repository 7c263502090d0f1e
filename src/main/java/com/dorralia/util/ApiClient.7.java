package com.dorralia.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dorralia.ZHBApplication;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model.LoginCustomerInfo;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.InsuredPerson;
import com.dorralia.model2.UserType;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.model2.WechatPayInfo;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xutils.common.util.IOUtil;
import org.xutils.http.RequestParams;

// Background tasks that call the server for login, payment, orders, teams, customers and pricing.
public class ApiClient {

    private static ApiClient instance = new ApiClient();

    /**
     * PriceQueryBatchTask submits its per-company queries to this executor. It starts as null, so
     * it has to be assigned before a batch task runs.
     */
    private ExecutorService executor = null;

    /**
     * This is the session id shared by every task, and tasks run on executor and callback threads.
     * It is replaced by visitor login and by mobile login, and read as the Cookie header by every
     * other request.
     */
    private String cookie = null;
    /**
     * PriceQueryTask reads license_no and frame_no from here when it runs, not when it is created.
     * The car has to be set before any price query is started.
     */
    private VehicleInfo currentCar = null;
    private String appShareUrl = "";
    private String inviteUrl = "";
    private String pendingNoticeId = "";


    //登录相关
    private class VisitorLoginTask implements Runnable {

        @Override
        public void run() {
            try {
                URL url = new URL("https://www.api-server.example/yiiapp/system/gen-visitor-session");
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Encoding", "UTF-8");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                writer.write("device_token=" + ZHBApplication.getInstance().getDeviceToken());
                writer.close();

                // getInputStream is called before the status check, and HttpURLConnection throws
                // on 4xx and 5xx statuses, so those never reach the else branch. They end in the
                // catch and still report VISITOR_LOGIN_FAILED.
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                String response = IOUtil.readStr(in, "UTF-8");
                if (connection.getResponseCode() == 200) {
                    if (ResponseParser.isRequestSuccess(response)) {
                        // This installs a process-wide default CookieHandler that accepts every
                        // cookie, so it affects every later HttpURLConnection in the app. It is
                        // installed only after this response is read, so it does not hold this
                        // response's cookies; the session id is taken by hand below.
                        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
                        CookieHandler.setDefault(cookieManager);
                        Map<String, List<String>> headers = connection.getHeaderFields();
                        List<String> cookies = headers.get("Set-Cookie");
                        // Without a Set-Cookie header the field keeps its earlier value, and that
                        // earlier value is what gets stored in CookieUtil.
                        if (cookies != null) {
                            cookie = extractSessionIdFromList(cookies);
                        }
                        CookieUtil.setCookie(cookie);
                        // The status is set before the success event, so listeners already see
                        // UserType.VISITOR.
                        LoginManager.getInstance().setStatus(UserType.VISITOR);
                        //游客登录成功
                        EventCenter.instance().sendMessage(EventType.VISITOR_LOGIN_SUCCESS, null);
                    }
                    else {
                        //游客登录失败
                        EventCenter.instance().sendMessage(EventType.VISITOR_LOGIN_FAILED, null);
                    }
                }
                else {
                    //游客登录失败
                    EventCenter.instance().sendMessage(EventType.VISITOR_LOGIN_FAILED, null);
                }
                // The disconnect is reached only on the normal path. When an exception is thrown,
                // it goes straight to the catch.
                connection.disconnect();
            }
            catch (Exception e) {
                //游客登录失败
                EventCenter.instance().sendMessage(EventType.VISITOR_LOGIN_FAILED, null);
            }

        }
    }

    private class MobileLoginTask implements Runnable {

        private String phone = null;
        private String password = null;

        public MobileLoginTask(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }

        @Override
        public void run() {
            try {
                HttpEntity entity = buildMobileVerifyEntity(this.phone, this.password);

                String uri = "https://www.api-server.example/yiiapp/system/user-login";
                if (uri != null && entity != null) {
                    Map<String, String> headers = new HashMap<>();
                    // An existing session id, such as one from visitor login, is sent along. An
                    // empty id sends no Cookie header at all.
                    if (cookie != null && !cookie.isEmpty()) {
                        headers.put("Cookie", cookie);
                    }
                    HttpResponse response = HttpHelper.actionPost(uri, headers, entity, null);
                    if (response != null) {
                        String content = HttpHelper.getResponseContentString(response);
                        if (ResponseParser.isRequestSuccess(content)) {
                            // The cookie is replaced only when the login response sets one.
                            // Otherwise the previous session id stays in use.
                            Header[] headers2 = response.getHeaders("Set-Cookie");
                            if (headers2 != null && headers2.length > 0) {
                                cookie = extractSessionIdFromHeaders(headers2);
                                CookieUtil.setCookie(cookie);
                            }
                            LoginCustomerInfo loginInfo = ResponseParser.parseRongyunInfo(content);
                            List<Object> arguments = new ArrayList<>();
                            arguments.add(loginInfo);
                            // The status becomes USER before MOBILE_LOGIN_SUCCESS is sent. The
                            // event arguments are a single LoginCustomerInfo.
                            LoginManager.getInstance().setStatus(UserType.USER);
                            EventCenter.instance().sendMessage(EventType.MOBILE_LOGIN_SUCCESS, arguments);
                        }
                        else {
                            // The arguments hold the server's message as their only element.
                            // Transport failures use NO_RESPONSE instead, with no arguments.
                            String message = ResponseParser.parseMessage(content);
                            List<Object> arguments = new ArrayList<>();
                            arguments.add(message);
                            EventCenter.instance().sendMessage(EventType.MOBILE_LOGIN_FAILED, arguments);
                        }
                    }
                    else {
                        // A null response and any exception both end as NO_RESPONSE, so listeners
                        // cannot tell them apart.
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            }
            catch (Exception e) {
                EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
            }
        }

    }


    private class LogoutTask implements Runnable {

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.api-server.example/php2/logout.php");
                params.setHeader("Cookie", cookie);

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            // Cached URLs are cleared before LOGOUT is sent, so listeners reacting
                            // to LOGOUT see them already emptied.
                            clearCachedUrls();
                            //退出登录成功
                            EventCenter.instance().sendMessage(EventType.LOGOUT, null);
                        } else {
                            // A logout the server rejects is reported the same way as a network
                            // failure.
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    }
                });
            }
            catch (Exception e) {
                // Exceptions here are only logged, and no event is sent.
                e.printStackTrace();
            }
        }

    }

    private class AlipayPayTask implements Runnable {

        private Activity activity;
        private String orderInfo;

        public AlipayPayTask(Activity activity, String orderInfo) {
            this.activity = activity;
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            try {
                PayTask task = new PayTask(this.activity);
                // pay() blocks until the payment flow returns, which is why it runs as a
                // background task. Its result string is forwarded unparsed.
                String result = task.pay(this.orderInfo);
                List<Object> arguments = new ArrayList<>();
                arguments.add(result);
                EventCenter.instance().sendMessage(EventType.ALIPAY_PAY_RESULT, arguments);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class AlipayAccountCheckTask implements Runnable {

        private Activity activity;

        public AlipayAccountCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                PayTask task = new PayTask(this.activity);
                // The boolean result is the only event argument.
                boolean check = task.checkAccountIfExist();
                List<Object> arguments = new ArrayList<>();
                arguments.add(check);
                EventCenter.instance().sendMessage(EventType.CHECK_ALIPAY_EXIST, arguments);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class InviteUrlTask implements Runnable {

        private String inviteCode;

        public InviteUrlTask(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        @Override
        public void run() {
            // inviteUrl is overwritten on this worker thread with whatever requestShareUrl
            // returns.
            inviteUrl = requestShareUrl(this.inviteCode, EventType.GENERATE_INVITE_URL);
        }

    }

    private class WechatPayParamTask implements Runnable {

        private String orderId;

        public WechatPayParamTask(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.api-server.example/php/pay/yonganwechatpay/androidios_wechatpay_call.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("order_id", orderId);

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.GET_YONGAN_WECHAT_PAY_PARAM_FAILED, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        // The arguments hold one WechatPayInfo. Both a network failure and a
                        // server rejection report the same FAILED event with null arguments.
                        WechatPayInfo payInfo = ResponseParser.parseWechatPayParam(result);
                        List<Object> arguments = new ArrayList<>();
                        arguments.add(payInfo);
                        EventCenter.instance().sendMessage(EventType.GET_YONGAN_WECHAT_PAY_PARAM_SUCCESS, arguments);
                    } else {
                        EventCenter.instance().sendMessage(EventType.GET_YONGAN_WECHAT_PAY_PARAM_FAILED, null);
                    }
                }
            });
        }

    }

    private class CustomerListTask2 implements Runnable {

        private int index;
        private int limit;

        public CustomerListTask2(int index, int limit) {
            this.index = index;
            this.limit = limit;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.api-server.example/php2/life_ins_manage/query_users.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("action", "getUsers");
            // index and limit page through the customer list. They are sent as decimal strings, so
            // index 20 with limit 10 sends "20" and "10".
            params.addQueryStringParameter("index", String.valueOf(index));
            params.addQueryStringParameter("limit", String.valueOf(limit));

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    //没有网络
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    try {
                        if (ResponseParser.isRequestSuccess(result)) {
                            List<InsuredPerson> solutions = ResponseParser.parseGetLifeCustomerList(result);
                            // This local index, parsed from the response, shadows the field. The
                            // event arguments are the person list followed by this server index.
                            int index = ResponseParser.parseCommonPagerIndex(result);
                            ArrayList<Object> arguments = new ArrayList<>();
                            arguments.add(solutions);
                            arguments.add(index);
                            EventCenter.instance().sendMessage(EventType.GET_LIFE_CUSTOMER_LIST, arguments);
                        }
                        else {
                            // The failure event belongs to a different family from
                            // GET_LIFE_CUSTOMER_LIST, so listeners for customer lists must watch
                            // both.
                            EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_LIST_FAILED, null);
                        }
                    }
                    catch (Exception e) {
                        // A parse error only logs, and no event reaches listeners.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private class AgreeApplicantTask implements Runnable {

        private String memberUserId;
        private String groupId;
        private String desig;
        private int oauthStatus;

        public AgreeApplicantTask(String memberUserId, String groupId, String desig, int oauthStatus) {
            this.memberUserId = memberUserId;
            this.groupId = groupId;
            this.desig = desig;
            this.oauthStatus = oauthStatus;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.api-server.example/php2/group/apply_member.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("member_user_id", this.memberUserId);
            params.addQueryStringParameter("group_id", this.groupId);
            params.addQueryStringParameter("desig", this.desig);
            // oauthStatus is sent as its decimal string.
            params.addQueryStringParameter("oauth_status", String.valueOf(this.oauthStatus));

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        EventCenter.instance().sendMessage(EventType.PROCEED_JOIN_TEAM_APPLICANT_SUCCESS, null);
                    }
                    else {
                        // A server refusal is reported as NO_RESPONSE, the same as a network
                        // failure.
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            });
        }

    }

    public class QuitTeamTask implements Runnable {

        private String memberId;
        private boolean agreeOrNot;
        public QuitTeamTask(String memberId, boolean agreeOrNot) {
            this.memberId = memberId;
            this.agreeOrNot = agreeOrNot;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.api-server.example/php2/group/apply_member_quit.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("member_id", this.memberId);
            // The boolean is encoded as "1" or "0".
            params.addQueryStringParameter("agree_or_not", agreeOrNot ? "1" : "0");

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    // Only a successful reply produces an event, and its arguments hold the member
                    // id that was sent.
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<Object> arguments = new ArrayList<>();
                        arguments.add(memberId);
                        EventCenter.instance().sendMessage(EventType.PROCESS_QUIT_TEAM_SUCCESS, arguments);
                    }
                }
            });
        }

    }

    private class DemandStateTask implements Runnable {

        private String orderId;
        private int status;
        private String refuseReason;

        public DemandStateTask(String orderId, int status, String refuseReason) {
            this.orderId = orderId;
            this.status = status;
            this.refuseReason = refuseReason;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.api-server.example/php2/gw/demand_state_trans.php");
                params.setHeader("Cookie", cookie);

                params.addQueryStringParameter("order_id", this.orderId);
                params.addQueryStringParameter("status", String.valueOf(this.status));
                // refuse_reason is sent only when it is non-empty. Null and "" both omit it.
                if (this.refuseReason != null && !this.refuseReason.isEmpty()) {
                    params.addQueryStringParameter("refuse_reason", this.refuseReason);
                }
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {

                    }

                    @Override
                    public void onSendHttpSuccess(String result) {
                        // Only success is reported, and it carries null arguments.
                        if (ResponseParser.isRequestSuccess(result)) {
                            EventCenter.instance().sendMessage(EventType.PROCESS_ORDER_SUCCESS, null);
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private class GrabOrderTask implements Runnable {

        private String orderId;

        public GrabOrderTask(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.api-server.example/php2/gw/gw_obtain_order.php");
                params.setHeader("Cookie", cookie);

                params.addQueryStringParameter("order_id", this.orderId);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            // The request can succeed while the grab is lost. The arguments are
                            // the order id and whether this user got it.
                            boolean grebbed = ResponseParser.parseGrabOrder(result);
                            List<Object> arguments = new ArrayList<>();
                            arguments.add(orderId);
                            arguments.add(grebbed);
                            EventCenter.instance().sendMessage(EventType.GRAB_ORDER_RESULT, arguments);
                        }
                    }
                });
            }
            catch (Exception e) {}
        }

    }

    private class PriceQueryBatchTask implements Runnable {

        private InsuranceSolution carInfo = null;
        private boolean forceOnly = false;
        private List<String> carNumbers = new ArrayList<>();

        public PriceQueryBatchTask(InsuranceSolution carInfo,
                                   boolean forceOnly,
                                   List<String> carNumbers) {

            this.carInfo = carInfo;
            this.forceOnly = forceOnly;
            this.carNumbers = carNumbers;
        }

        @Override
        public void run() {
            try {
                // One server timestamp is fetched per batch and shared by every per-company query,
                // so all quotes of one batch carry the same post_time_stamp. GET_TIMESTAMP goes
                // out before any query is submitted, so listeners know the batch stamp before any
                // price event arrives.
                String timestamp = fetchServerTime();
                ArrayList<Object> arguments = new ArrayList<>();
                arguments.add(timestamp);
                EventCenter.instance().sendMessage(EventType.GET_TIMESTAMP, arguments);

                for (String company : carNumbers) {
                    // Each entry of carNumbers becomes the company of one PriceQueryTask. Three
                    // entries give one GET_TIMESTAMP event and three independent requests, each
                    // reporting on its own. Owner id and birthday are passed as null, so those
                    // parameters are left out.
                    executor.submit(new PriceQueryTask(company, timestamp, this.carInfo, null, null, this.forceOnly));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private class PriceQueryTask implements Runnable {

        //保险公司信息
        private String company = null;

        //时间戳
        private String timestamp = null;

        //车辆信息
        private InsuranceSolution carInfo = null;
        private String ownerIdNo = null;
        private String birthday = null;

        private boolean forceOnly = false;

        public PriceQueryTask(String company,
                              String timestamp,
                              InsuranceSolution carInfo,
                              String ownerIdNo,
                              String birthday,
                              boolean forceOnly) {

            this.company = company;
            this.timestamp = timestamp;
            this.carInfo = carInfo;
            this.ownerIdNo = ownerIdNo;
            this.birthday = birthday;

            this.forceOnly = forceOnly;
        }

        @Override
        public void run() {


            try {
                RequestParams params = new RequestParams("https://www.api-server.example/php2/ins/record_price_info.php");
                params.setHeader("Cookie", cookie);
                // This connect timeout is 60 s, six times the 10 s used for visitor login. The
                // request goes through postSetConnectTime, not post.
                params.setConnectTimeout(60000);

                //车牌号
                params.addQueryStringParameter("license_no", currentCar.getCarNum());
                //车架号
                params.addQueryStringParameter("frame_no", currentCar.getFrameNum());
                //保险公司信息
                params.addQueryStringParameter("insurance_company", this.company);
                //时间戳
                params.addQueryStringParameter("post_time_stamp", this.timestamp);
                // With forceOnly set, only the car, company and timestamp are sent. The coverage
                // amounts, non-deductible flags, owner id and birthday go only with "0".
                if (this.forceOnly) {
                    params.addQueryStringParameter("force_only", "1");
                }
                else {
                    params.addQueryStringParameter("force_only", "0");
                    //整车险金额
                    params.addQueryStringParameter("car_broken", String.valueOf(this.carInfo.getCar()));
                    //自燃损失险
                    params.addQueryStringParameter("car_burn", String.valueOf(this.carInfo.getFire()));
                    //盗抢险金额
                    params.addQueryStringParameter("car_rob", String.valueOf(this.carInfo.getSteal()));
                    //涉水险金额
                    params.addQueryStringParameter("wade_water", String.valueOf(this.carInfo.getWater()));
                    //第三者责任险金额
                    params.addQueryStringParameter("third_party", String.valueOf(this.carInfo.getThird()));
                    //司机险金额
                    params.addQueryStringParameter("driver_seat", String.valueOf(this.carInfo.getDriver()));
                    //乘客险金额
                    params.addQueryStringParameter("passenger_seat", String.valueOf(this.carInfo.getPassenger()));

                    //玻璃破碎险金额
                    params.addQueryStringParameter("glass_broken", String.valueOf(this.carInfo.getGlass()));

                    //车身划痕险金额
                    params.addQueryStringParameter("scratch", String.valueOf(this.carInfo.getScratch()));

                    //指定修理厂
                    params.addQueryStringParameter("specify_repair_factory", String.valueOf(this.carInfo.getSpecifyFactory()));

                    //设置不计免赔
                    //不计免赔车损险
                    params.addQueryStringParameter("non_deduct_car_broken", String.valueOf(this.carInfo.getSdewCar()));
                    //不计免赔盗抢险
                    params.addQueryStringParameter("non_deduct_car_rob", String.valueOf(this.carInfo.getSdewSteal()));
                    //不计免赔司机险
                    params.addQueryStringParameter("non_deduct_driver_seat", String.valueOf(this.carInfo.getSdewDriver()));
                    //不计免赔乘客险
                    params.addQueryStringParameter("non_deduct_passenger_seat", String.valueOf(this.carInfo.getSdewPassenger()));
                    //不计免赔第三者责任险
                    params.addQueryStringParameter("non_deduct_third_party", String.valueOf(this.carInfo.getSdewThird()));

                    //被保人身份证号
                    if (this.ownerIdNo != null && !this.ownerIdNo.isEmpty()) {
                        // The owner id and birthday are added only when non-empty.
                        params.addQueryStringParameter("owner_id_no", this.ownerIdNo);
                    }
                    //被保人生日
                    if (this.birthday != null && !this.birthday.isEmpty()) {
                        params.addQueryStringParameter("birthday", this.birthday);
                    }
                }

                HttpUtil.postSetConnectTime(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.GET_PRICE_FAILED, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String result) {

                        if (ResponseParser.isRequestSuccess(result)) {
                            //报价单成功
                            InsuranceQuote quote = ResponseParser.parsePrice(result);
                            // The quote is tagged with the batch timestamp, the company and the
                            // solution used, so listeners can match it to the request that
                            // produced it.
                            quote.setTimestamp(timestamp);
                            quote.setCompany(company);
                            quote.setSolution(carInfo);

                            ArrayList<Object> arguments = new ArrayList<>();
                            arguments.add(quote);
                            EventCenter.instance().sendMessage(EventType.GET_PRICE_SUCCESS, arguments);

                        }
                        else if (ResponseParser.isRenew(result)){
                            //需要重新获取
                        }
                        else {
                            //处理错误信息
                            String message = ResponseParser.parseMessage(result);
                            // The arguments are company, timestamp and message, in that order. The
                            // transport failure above sends the same event type with null
                            // arguments, so listeners must handle both.
                            ArrayList<Object> arguments = new ArrayList<>();
                            arguments.add(company);
                            arguments.add(timestamp);
                            arguments.add(message);
                            EventCenter.instance().sendMessage(EventType.GET_PRICE_FAILED, arguments);
                        }
                    }
                });


            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class CarInfoTask implements Runnable {

        private String licenseNo;

        public CarInfoTask(String licenseNo) {
            this.licenseNo = licenseNo;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.api-server.example/php2/car/get_car_info.php");
            params.setHeader("Cookie", cookie);

            //车牌号
            params.addQueryStringParameter("license_no", this.licenseNo);

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        // The requested license number is handed to the parser along with the
                        // reply.
                        VehicleInfo carInfo = ResponseParser.parseCarInfo(licenseNo, result);
                        List<Object> arguments = new ArrayList<>();
                        arguments.add(carInfo);
                        EventCenter.instance().sendMessage(EventType.QUERY_CAR_INFO_SUCCESS, arguments);
                    }
                    else {
                        EventCenter.instance().sendMessage(EventType.QUERY_CAR_INFO_FAILED, null);
                    }
                }
            });
        }

    }
}
