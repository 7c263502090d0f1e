package com.dorralia.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model2.AdvisorComment;
import com.dorralia.model2.CarOrder;
import com.dorralia.model2.CustomerDetailItem;
import com.dorralia.model2.Expert;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.Order;
import com.dorralia.model2.PriceInfo;
import com.dorralia.model2.PriceItem;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.model2.WebLink;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class ApiClient {
    private ExecutorService executor = null;
    /**
     * Sent as the Cookie header on every request. It stays null until something assigns it.
     */
    private String cookie = null;
    private String appShareUrl = "";
    private String inviteUrl = "";
    private String pendingNoticeId = "";
    private VehicleInfo currentCar;

    /**
     * Asks the Alipay SDK whether an account exists and reports the answer through EventCenter.
     */
    private class AlipayAccountCheckTask implements Runnable {
        private Activity activity;

        public AlipayAccountCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                PayTask task = new PayTask(activity);
                // The result is published as a single boxed Boolean. If PayTask throws, no
                // CHECK_ALIPAY_EXIST event is sent, and listeners should not wait for one.
                boolean exist = task.checkAccountIfExist();
                List<Object> msgList = new ArrayList<Object>();
                msgList.add(exist);
                EventCenter.instance().sendMessage(EventType.CHECK_ALIPAY_EXIST, msgList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of comments for an advisor. The size argument is sent as the limit.
     */
    private class CommentListTask implements Runnable {
        private String gwId;
        private int index;
        private int limit;
        private int level;

        public CommentListTask(String gwId, int index, int size, int level) {
            this.gwId = gwId;
            this.index = index;
            this.limit = size;
            this.level = level;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/gw/comment_list.php");
                // The cookie field is read when the task runs, not when it is created, so a cookie
                // set after scheduling is still used.
                request.setHeader("Cookie", cookie);
                // maps the chosen filter to the score levels the server expects
                String levelStr = "";
                // Filter values 4, 3 and 2 map to score lists. Any other value, such as 0 or 1,
                // leaves levelStr empty, and the level parameter is then sent with an empty value.
                switch (level) {
                    case 4:
                        levelStr = "1";
                        break;
                    case 3:
                        levelStr = "2,3";
                        break;
                    case 2:
                        levelStr = "4,5";
                        break;
                }
                request.addQueryStringParameter("gw_id", gwId);
                request.addQueryStringParameter("index", String.valueOf(index));
                request.addQueryStringParameter("limit", String.valueOf(limit));
                request.addQueryStringParameter("level", levelStr);

                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String json) {
                        // A reply that is not a success sends no event at all. NO_RESPONSE is
                        // raised only when the transport itself fails.
                        if (ResponseParser.isRequestSuccess(json)) {
                            List<AdvisorComment> list = ResponseParser.parseGetAdvisorComment(json);
                            List<Object> msg = new ArrayList<>();
                            msg.add(list);
                            EventCenter.instance().sendMessage(EventType.GET_ADVISOR_COMMENT_LIST, msg);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AdvisorDetailTask implements Runnable {
        private String gwId;

        public AdvisorDetailTask(String gwId) {
            this.gwId = gwId;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/gw/query_detail.php");
                request.setHeader("Cookie", cookie);
                request.addQueryStringParameter("gw_id", gwId);
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            Expert advisor = ResponseParser.parseAdvisorDetail(responseInfo);
                            List<Object> msg = new ArrayList<>();
                            msg.add(advisor);
                            EventCenter.instance().sendMessage(EventType.GET_ADVISOR_DETAIL, msg);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of the advisor's own orders, filtered by order status.
     */
    private class GetAdvisorMyOrderListTask implements Runnable {
        private int index;
        private int limit;
        private int orderStatus;

        public GetAdvisorMyOrderListTask(int index, int size, int orderStatus) {
            this.index = index;
            this.limit = size;
            this.orderStatus = orderStatus;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/gw/demand_list.php");
                request.setHeader("Cookie", cookie);
                request.addQueryStringParameter("index", String.valueOf(index));
                request.addQueryStringParameter("limit", String.valueOf(limit));
                // The is_gw flag is always "1" for this list.
                request.addQueryStringParameter("is_gw", String.valueOf("1"));
                request.addQueryStringParameter("order_status", String.valueOf(orderStatus));
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        // Here a server-side error is reported as NO_RESPONSE, the same event as a
                        // transport failure, so listeners cannot tell the two apart.
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            List<Order> list = ResponseParser.parseGetAdvisorOrderList(responseInfo);
                            List<Object> msg = new ArrayList<Object>();
                            msg.add(list);
                            EventCenter.instance().sendMessage(EventType.GET_ADVISOR_MY_ORDER_LIST, msg);
                        } else {
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetAdvisorOrderDetailTask implements Runnable {
        private String orderId;

        public GetAdvisorOrderDetailTask(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/gw/gw_demand_detail.php");
                request.setHeader("Cookie", cookie);
                request.addQueryStringParameter("order_id", orderId);
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        // A reply that is not a success sends no event, and neither does an
                        // exception thrown while building the request.
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            Order order = ResponseParser.parseGetOrderDetail(responseInfo);
                            List<Object> msg = new ArrayList<Object>();
                            msg.add(order);
                            EventCenter.instance().sendMessage(EventType.GET_ADVISOR_ORDER_DETAIL, msg);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches one page of advisor orders, sorted by payment or by time.
     */
    private class AdvisorOrderListTask implements Runnable {
        private int index;
        private int limit;
        private boolean sortByPayment;

        public AdvisorOrderListTask(int index, int size, boolean sortByPayment) {
            this.index = index;
            this.limit = size;
            this.sortByPayment = sortByPayment;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/gw/gw_demand_list.php");
                request.setHeader("Cookie", cookie);
                request.addQueryStringParameter("index", String.valueOf(index));
                request.addQueryStringParameter("limit", String.valueOf(limit));
                // A true sortByPayment sends "pay". False sends "time".
                request.addQueryStringParameter("sort_type", sortByPayment ? "pay" : "time");
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            List<Order> list = ResponseParser.parseGetAdvisorOrderList(responseInfo);
                            List<Object> msg = new ArrayList<Object>();
                            msg.add(list);
                            EventCenter.instance().sendMessage(EventType.GET_ADVISOR_ORDER_LIST, msg);
                        } else {
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of a group's members, sending the group id with the page index and limit.
     */
    private class GetApplicantListTask implements Runnable {
        private int index;
        private int limit;
        private String groupId;

        public GetApplicantListTask(String groupId, int index, int size) {
            this.index = index;
            this.limit = size;
            this.groupId = groupId;
        }

        @Override
        public void run() {
            // Unlike the other tasks, run has no try block. An exception while building or posting
            // the request leaves run and reaches whatever is executing the task.
            RequestParams request = new RequestParams("https://www.broker-app.example/php2/group/query_members_3.php");
            request.setHeader("Cookie", cookie);
            request.addQueryStringParameter("group_id", groupId);
            request.addQueryStringParameter("index", String.valueOf(index));
            request.addQueryStringParameter("limit", String.valueOf(limit));
            // The oauth_status value is fixed at "0" for every call.
            request.addQueryStringParameter("oauth_status", "0");
            HttpUtil.post(request, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String json) {
                    if (ResponseParser.isRequestSuccess(json)) {
                        List<MemberStats> list = ResponseParser.parseGetTeamMemberList(json);
                        List<Object> msg = new ArrayList<Object>();
                        msg.add(list);
                        EventCenter.instance().sendMessage(EventType.GET_APPLICANT_LIST, msg);
                    } else {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
            });
        }
    }

    private class BannerListTask implements Runnable {
        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/svr/get_banner_images.php");
                request.setHeader("Cookie", cookie);
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo);
                            // This reply is checked by hand rather than through ResponseParser.
                            // Code 0 publishes the banners, and -1000 raises COOKIE_EXPIRED. Any
                            // other code, or a reply without return_code, sends no event.
                            if (obj.has("return_code")) {
                                if (obj.optInt("return_code") == 0) {
                                    List<WebLink> webLinkList = ResponseParser.parseBannerResponse(responseInfo);
                                    // A null list is dropped without an event, even though the
                                    // return code was 0.
                                    if (webLinkList != null) {
                                        List<Object> link = new ArrayList<Object>();
                                        link.add(webLinkList);
                                        EventCenter.instance().sendMessage(EventType.GET_BANNER_LIST, link);
                                    }
                                } else if (obj.optInt("return_code") == -1000) {
                                    EventCenter.instance().sendMessage(EventType.COOKIE_EXPIRED, null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        // A transport failure here raises GET_BANNER_FAILED rather than the
                        // NO_RESPONSE used by the other tasks, so banner screens listen for a
                        // different event.
                        EventCenter.instance().sendMessage(EventType.GET_BANNER_FAILED, null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page of customers. The status argument both chooses the list and decides which
     * event carries it.
     */
    private class CustomerListTask implements Runnable {
        private int status;
        private int index;
        private int limit;
        private int orderType;

        public CustomerListTask(int status, int index, int limit, int orderType) {
            this.status = status;
            this.index = index;
            this.limit = limit;
            this.orderType = orderType;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/customer/query_customer_list.php");
                request.setHeader("Cookie", cookie);
                request.addQueryStringParameter("status", String.valueOf(status));
                request.addQueryStringParameter("index", String.valueOf(index));
                request.addQueryStringParameter("limit", String.valueOf(limit));
                // The ordertype parameter is sent only for status 1. orderType 1 maps to 1 and
                // every other value maps to 0, so orderType 5 sends ordertype=0.
                if (status == 1) {
                    int ordertypeValue = 0;
                    switch (orderType) {
                        case 1:
                            ordertypeValue = 1;
                            break;
                        default:
                            break;
                    }

                    request.addQueryStringParameter("ordertype", String.valueOf(ordertypeValue));
                }

                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        // A server error shows the server's message rather than raising
                        // GET_CUSTOMER_LIST_FAILED, which is sent only on transport failure.
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            List<CarOrder> carOrderList = ResponseParser.parseCustomerList(responseInfo);
                            int notOrderNum = ResponseParser.parseCustomerNotOrderNumber(responseInfo);
                            int alreadyOrderNum = ResponseParser.parseCustomerAlreadyOrderNumber(responseInfo);
                            int totalPage = ResponseParser.parseCommonPagerIndex(responseInfo);
                            if (carOrderList != null) {
                                // Receivers read this list by position: the orders, the
                                // not-ordered count, the already-ordered count, then the page
                                // value. Keep this order in step with them.
                                List<Object> args = new ArrayList<Object>();
                                args.add(carOrderList);
                                args.add(notOrderNum);
                                args.add(alreadyOrderNum);
                                args.add(totalPage);
                                // Only status 1 or 2 picks an event. A successful reply for any
                                // other status sends nothing, so callers waiting for a list hear
                                // nothing.
                                if (status == 1) {
                                    EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_LIST_NOT_ORDER, args);
                                } else if (status == 2) {
                                    EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_LIST_ALREADY_ORDER, args);
                                }
                            }
                        } else {
                            showServerMessage(responseInfo);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_LIST_FAILED, null);
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up car models by licence number or, failing that, by frame number.
     */
    private class CarTypeListTask implements Runnable {
        private String licenseNo;
        private String frameNo;

        public CarTypeListTask(String licenseNo, String frameNo) {
            this.licenseNo = licenseNo;
            this.frameNo = frameNo;
        }

        @Override
        public void run() {
            try {
                RequestParams request = new RequestParams("https://www.broker-app.example/php2/car/get_car_model_list.php");
                request.setHeader("Cookie", cookie);
                // The licence number takes precedence. The frame number is sent only when the
                // licence number is null or empty. If both are missing, the request goes out with
                // neither parameter.
                if (licenseNo != null && !licenseNo.isEmpty()) {
                    request.addQueryStringParameter("license_no", licenseNo);
                } else if (frameNo != null && !frameNo.isEmpty()) {
                    request.addQueryStringParameter("frame_no", frameNo);
                }
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            List<PriceItem> options = ResponseParser.parseGetCarType(responseInfo);
                            List<Object> list = new ArrayList<Object>();
                            list.add(options);
                            EventCenter.instance().sendMessage(EventType.GET_CAR_TYPE_LIST_SUCCESS, list);
                        } else {
                            EventCenter.instance().sendMessage(EventType.GET_CAR_TYPE_LIST_FAILED, null);
                        }
                    }

                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the requirements and current progress for creating a team, and always publishes
     * eight values on success.
     */
    private class CreateTeamRuleTask implements Runnable {
        @Override
        public void run() {
            RequestParams request = new RequestParams("https://www.broker-app.example/php2/group/explain_right.php");
            request.setHeader("Cookie", cookie);
            HttpUtil.post(request, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String json) {
                    if (ResponseParser.isRequestSuccess(json)) {
                        int integral = 0;
                        int recommenderCnt = 0;
                        int premium = 0;
                        int orderNum = 0;
                        int days = 0;
                        int curRecommenderCnt = 0;
                        int curOrderNum = 0;
                        String gainPercent = "";
                        // Each value keeps its zero or empty default when "data" is missing or
                        // parsing throws. The event is still sent, so receivers cannot tell a real
                        // zero from a missing field.
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object.has("data")) {
                                JSONObject data = object.getJSONObject("data");
                                integral = data.optInt("min_integral");
                                recommenderCnt = data.optInt("min_recommender_cnt");
                                premium = data.optInt("min_premium");
                                orderNum = data.optInt("min_sixty_order_num");
                                days = data.optInt("days_cal_orders");
                                curRecommenderCnt = data.optInt("cur_recommender_cnt");
                                curOrderNum = data.optInt("cur_order_num");
                                gainPercent = data.optString("gain_percent");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The payload always has eight entries in this fixed order, and receivers
                        // read them by index. Adding or moving a field shifts every later index.
                        List<Object> list = new ArrayList<>();
                        list.add(integral);
                        list.add(recommenderCnt);
                        list.add(premium);
                        list.add(orderNum);
                        list.add(days);
                        list.add(curRecommenderCnt);
                        list.add(curOrderNum);
                        list.add(gainPercent);
                        EventCenter.instance().sendMessage(EventType.GET_CREATE_TEAM_RULE, list);
                    } else {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
            });
        }
    }

    /**
     * Fetches the detail of a customer who has already ordered, keyed by order id.
     */
    private class CustomerOrderedDetailTask implements Runnable {
        private String orderId;

        public CustomerOrderedDetailTask(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            RequestParams request = new RequestParams("https://www.broker-app.example/php2/customer/qry_customer_detail.php");
            request.setHeader("Cookie", cookie);
            // Status "2" selects the already-ordered form of this endpoint.
            // CustomerNotOrderDetailTask calls the same endpoint with status "1".
            request.addQueryStringParameter("status", "2");
            request.addQueryStringParameter("order_id", orderId);

            HttpUtil.post(request, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String responseInfo) {
                    if (ResponseParser.isRequestSuccess(responseInfo)) {
                        InsuranceQuote quote = ResponseParser.parseCustomerDetailAlreadyOrder(responseInfo);
                        String commLicenseNo = ResponseParser.parseCustomerDetailCommNum(responseInfo);
                        String forcelicenseNo = ResponseParser.parseCustomerDetailForceNum(responseInfo);
                        String updateTime = ResponseParser.parseCustomerDetailUpdateTime(responseInfo);
                        String orderedCommStartDate = ResponseParser.parseCustomerDetailOrderedCommStartDate(responseInfo);
                        String orderedForceStartDate = ResponseParser.parseCustomerDetailOrderedForceStartDate(responseInfo);
                        List<CustomerDetailItem> basicList = ResponseParser.parseCustomerDetailBasicItems(responseInfo);
                        List<CustomerDetailItem> plusList = ResponseParser.parseCustomerDetailPlusItems(responseInfo);
                        List<CustomerDetailItem> sdewList = ResponseParser.parseCustomerDetailSdewItems(responseInfo);
                        String idCardNumber = ResponseParser.parseCustomerDetailIdCardNumber(responseInfo);
                        // Ten entries in fixed order: the quote, then the commercial and
                        // compulsory numbers, the update time, the two start dates, the three item
                        // lists, and the ID card number. Receivers read them by index.
                        List<Object> args = new ArrayList<Object>();
                        args.add(quote);
                        args.add(commLicenseNo);
                        args.add(forcelicenseNo);
                        args.add(updateTime);
                        args.add(orderedCommStartDate);
                        args.add(orderedForceStartDate);
                        args.add(basicList);
                        args.add(plusList);
                        args.add(sdewList);
                        args.add(idCardNumber);
                        EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_DETAIL_ALREADY_ORDER, args);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
            });
        }
    }

    /**
     * Fetches quotes for a customer who has not ordered yet, keyed by licence and frame number.
     */
    private class CustomerNotOrderDetailTask implements Runnable {
        private String licenseNo;
        private String frameNo;

        public CustomerNotOrderDetailTask(String licenseNo, String frameNo) {
            this.licenseNo = licenseNo;
            this.frameNo = frameNo;
        }

        @Override
        public void run() {
            RequestParams request = new RequestParams("https://www.broker-app.example/php2/customer/qry_customer_detail.php");
            request.setHeader("Cookie", cookie);
            request.addQueryStringParameter("status",  "1");
            // Unlike CarTypeListTask, both identifiers are always added here, even when one of
            // them is null or empty.
            request.addQueryStringParameter("license_no", licenseNo);
            request.addQueryStringParameter("frame_no", frameNo);

            HttpUtil.post(request, new HttpResultListener(){
                @Override
                public void onSendHttpSuccess(String json) {
                    if (ResponseParser.isRequestSuccess(json)) {
                        List<PriceInfo> list = ResponseParser.parseCustomerDetailNotOrder(json);
                        String idCardNumber = ResponseParser.parseCustomerDetailIdCardNumber(json);
                        String registerDate = ResponseParser.parseCustomerDetailStartDate(json);
                        String forceRegisterDate = ResponseParser.parseCustomerDetailForceStartDate(json);
                        // Four entries in fixed order: the price list, the ID card number, the
                        // register date, then the compulsory register date.
                        List<Object> args = new ArrayList<>();
                        args.add(list);
                        args.add(idCardNumber);
                        args.add(registerDate);
                        args.add(forceRegisterDate);
                        EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_DETAIL_NOT_ORDER, args);
                    }
                }

                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
            });
        }
    }
}
