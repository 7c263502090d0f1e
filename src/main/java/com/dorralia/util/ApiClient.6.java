package com.dorralia.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dorralia.pay.AlipayParam;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model.RecommendedCustomer;
import com.dorralia.model2.CashFlow;
import com.dorralia.model2.Contact;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.Message2;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.model2.Wallet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Each task posts to one endpoint with the stored cookie and reports the result through
 * EventCenter. Payloads are List<Object> read by position, so the order of elements is part of
 * each event's contract. The cookie and currentCar fields are read when a task runs, not when it
 * is created.
 */
public class ApiClient {
    private VehicleInfo currentCar;
    private ExecutorService executor = null;
    private String cookie = null;
    private String appShareUrl = "";
    private String inviteUrl = "";
    private String extraUrl = "";

    /**
     * Asks the Alipay SDK whether an account exists and sends the Boolean result as the only
     * element of the CHECK_ALIPAY_EXIST payload. The Activity is held until the task runs.
     */
    private class AlipayAccountCheckTask implements Runnable {
        private Activity activity;

        public AlipayAccountCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                PayTask alipay = new PayTask(activity);
                boolean isExist = alipay.checkAccountIfExist();
                List<Object> datas = new ArrayList<>();
                datas.add(isExist);
                EventCenter.instance().sendMessage(EventType.CHECK_ALIPAY_EXIST, datas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetStartDateTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/ins/get_real_ins_start_date.php");
            params.setHeader("Cookie", cookie);
            // currentCar is read here when the task runs. It must be set by then, or getID throws
            // a NullPointerException that nothing in this task catches.
            params.addQueryStringParameter("id", currentCar.getID());
            // 60 * 1000 = 60000 ms, a one-minute connect timeout. This is the only task here that
            // sets one, and it posts through postSetConnectTime rather than post.
            params.setConnectTimeout(60 * 1000);
            HttpUtil.postSetConnectTime(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.GET_INSURANCE_START_DATE_FAILED, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        String startDate = ResponseParser.parseGetStartDate(responseString);
                        String forceStartDate = ResponseParser.parseGetForceStartDate(responseString);
                        List<Object> datas = new ArrayList<>();
                        // Listeners read startDate at index 0 and forceStartDate at index 1.
                        datas.add(startDate);
                        datas.add(forceStartDate);
                        EventCenter.instance().sendMessage(EventType.GET_INSURANCE_START_DATE, datas);
                    } else {
                        // On server rejection the failed event carries the server message as its
                        // only element. On network failure the same event carries null, so
                        // listeners must handle both a null payload and a one-element list.
                        String errorMessage = ResponseParser.parseMessage(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(errorMessage);
                        EventCenter.instance().sendMessage(EventType.GET_INSURANCE_START_DATE_FAILED, datas);
                    }
                }
            });
        }
    }

    private class GetSubTeamListTask implements Runnable {
        /**
         * Sent to the server as decimal strings, with no range check here.
         */
        private int pageIndex, pageLimit;

        public GetSubTeamListTask(int pageIndex, int pageLimit) {
            this.pageIndex = pageIndex;
            this.pageLimit = pageLimit;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/group/query_subgroup_leaders_2.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("index", String.valueOf(pageIndex));
            params.addQueryStringParameter("limit", String.valueOf(pageLimit));
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    // NO_RESPONSE is shared by many tasks and carries no payload. A listener
                    // cannot tell from the event alone which request failed.
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        List<MemberStats> subTeams = ResponseParser.parseGetSubTeamList(responseString);
                        // This local shadows the field, so the event reports the page index the
                        // server returned, not the one that was requested.
                        int pageIndex = ResponseParser.parseCommonPagerIndex(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(subTeams);
                        datas.add(pageIndex);
                        EventCenter.instance().sendMessage(EventType.GET_SUB_TEAM_LIST, datas);
                    } else {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            });
        }
    }

    private class GetTeamDetailsTask implements Runnable {
        private String groupId;

        public GetTeamDetailsTask(String groupId) {
            // Sent as group_id exactly as given. Network failure and server rejection both end in
            // NO_RESPONSE.
            this.groupId = groupId;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/group/query_list_detail.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("group_id", groupId);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        TeamInfo team = ResponseParser.parseGetTeamDetails(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(team);
                        EventCenter.instance().sendMessage(EventType.GET_TEAM_DETAILS, datas);
                    } else {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            });
        }
    }

    private class GetTeamInviteListTask implements Runnable {
        private int pageIndex, pageLimit;

        public GetTeamInviteListTask(int pageIndex, int pageLimit) {
            this.pageIndex = pageIndex;
            this.pageLimit = pageLimit;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/group/qry_recom_not_in_group_2.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("index", String.valueOf(pageIndex));
            params.addQueryStringParameter("limit", String.valueOf(pageLimit));
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    // There is no else branch. A server-side rejection sends no event at all,
                    // while a network failure sends NO_RESPONSE, so a caller waiting on this
                    // request may get no reply.
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        List<Contact> contactList = ResponseParser.parseTeamCandidateList(responseString);
                        int totalNum = ResponseParser.parseTeamCandidateTotalNum(responseString);
                        int pageIndex = ResponseParser.parseCommonPagerIndex(responseString);
                        // Payload order is the contact list, then the total count, then the page
                        // index the server returned.
                        List<Object> datas = new ArrayList<>();
                        datas.add(contactList);
                        datas.add(totalNum);
                        datas.add(pageIndex);
                        EventCenter.instance().sendMessage(EventType.GET_TEAM_INVITE_CANDIDATE, datas);
                    }
                }
            });
        }
    }

    private class TeamMemberListTask implements Runnable {
        private String groupId;
        /**
         * All three ints are sent as decimal strings, with no range check here.
         */
        private int pageIndex, pageLimit, orderBy, notRealNameAuth;

        public TeamMemberListTask(String groupId, int pageIndex, int pageLimit, int orderBy, int notRealNameAuth) {
            this.pageIndex = pageIndex;
            this.pageLimit = pageLimit;
            this.groupId = groupId;
            this.orderBy = orderBy;
            this.notRealNameAuth = notRealNameAuth;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/group/query_members_3.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("group_id", groupId);
            params.addQueryStringParameter("index", String.valueOf(pageIndex));
            params.addQueryStringParameter("limit", String.valueOf(pageLimit));
            // oauth_status is always sent as "1". Only orderBy, notRealNameAuth and paging vary
            // between calls.
            params.addQueryStringParameter("oauth_status", "1");
            params.addQueryStringParameter("order_by", String.valueOf(orderBy));
            params.addQueryStringParameter("not_real_name_auth", String.valueOf(notRealNameAuth));
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        List<MemberStats> subTeams = ResponseParser.parseGetTeamMemberList(responseString);
                        int pageIndex = ResponseParser.parseCommonPagerIndex(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(subTeams);
                        datas.add(pageIndex);
                        EventCenter.instance().sendMessage(EventType.GET_TEAM_MEMBER_LIST, datas);
                    } else {
                        // A server rejection goes to showServerMessage instead of an event.
                        // Neither GET_TEAM_MEMBER_LIST nor NO_RESPONSE is sent on this path.
                        showServerMessage(responseString);
                    }
                }
            });
        }
    }

    private class TeamNoticeDetailTask implements Runnable {
        private String noticeId;

        public TeamNoticeDetailTask(String noticeId) {
            this.noticeId = noticeId;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/group/query_my_leader_msg.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("id", noticeId);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.GET_TEAM_NOTICE_DETAIL_ERROR, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // return_code is read directly rather than through ResponseParser.
                        // getString throws when the key is missing, and unparsable JSON throws in
                        // the constructor above. Both cases land in the catch, so every response
                        // ends in exactly one success or error event.
                        String returnCode = json.getString("return_code");
                        // Only the string "0" counts as success.
                        if (returnCode.equalsIgnoreCase("0")) {
                            Message2 notice = ResponseParser.parseGetTeamNoticeDetail(responseString);
                            ArrayList<Object> datas = new ArrayList<>();
                            datas.add(notice);
                            EventCenter.instance().sendMessage(EventType.GET_TEAM_NOTICE_DETAIL_SUCCESS, datas);
                        } else {
                            EventCenter.instance().sendMessage(EventType.GET_TEAM_NOTICE_DETAIL_ERROR, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventCenter.instance().sendMessage(EventType.GET_TEAM_NOTICE_DETAIL_ERROR, null);
                    }
                }
            });
        }
    }

    private class PremiumMonthRankTask implements Runnable {
        private String groupId;

        public PremiumMonthRankTask(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void run() {
            try {
                // The try guards building and posting the request. Its catch only prints, so a
                // failure there sends no event.
                RequestParams params = new RequestParams("https://www.insurer.example/php2/group/query_month_rank.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("group_id", groupId);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String responseString) {
                        // Network failure and server rejection both end in NO_RESPONSE. On success
                        // the member list is the only element.
                        if (ResponseParser.isRequestSuccess(responseString)) {
                            List<MemberStats> members = ResponseParser.parsePremiumMonthRank(responseString);
                            List<Object> datas = new ArrayList<>();
                            datas.add(members);
                            EventCenter.instance().sendMessage(EventType.GET_PREMIUM_MONTH_RANK, datas);
                        } else {
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class UnpaidOrderNumTask implements Runnable {
        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.insurer.example/php2/user/get_user_unpaid_order_num.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    // A network failure sends no event, so listeners get no count on that path. A
                    // server rejection is equally silent.
                    @Override
                    public void onSendHttpFail() {

                    }

                    @Override
                    public void onSendHttpSuccess(String responseString) {
                        if (ResponseParser.isRequestSuccess(responseString)) {
                            int num = ResponseParser.parseGetUnpaidOrderNum(responseString);
                            List<Object> datas = new ArrayList<>();
                            datas.add(num);
                            EventCenter.instance().sendMessage(EventType.GET_UNPAID_ORDER_NUMBER, datas);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class UserIdFetcher implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/user/get_user_id.php");
            params.setHeader("Cookie", cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    // A server-side rejection sends no event. Only a network failure reports
                    // NO_RESPONSE.
                    if(ResponseParser.isRequestSuccess(responseString)){
                        try{
                            JSONObject json = new JSONObject(responseString);
                            // optString returns "" when "data" is missing, so GET_USER_ID can
                            // carry an empty string. A JSON parse failure is swallowed and sends
                            // nothing.
                            String userId = json.optString("data", "");
                            List<Object> datas = new ArrayList<>();
                            datas.add(userId);
                            EventCenter.instance().sendMessage(EventType.GET_USER_ID, datas);
                        }catch (Exception e){
                        }
                    }
                }
            });
        }
    }

    private class UserMessageListTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/user/get_user_msg_list.php");
            params.setHeader("Cookie", cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    // A server-side rejection sends no event. The payload is the message list,
                    // then the last message time.
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        List<Message2> messages = ResponseParser.parseGetMessageList(responseString);
                        String lastMessageTime = ResponseParser.parseLastMessageTime(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(messages);
                        datas.add(lastMessageTime);
                        EventCenter.instance().sendMessage(EventType.GET_USER_MESSAGE_LIST, datas);
                    }
                }
            });
        }
    }

    public class UserMobileFetcher implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/user/get_user_mobile.php");
            params.setHeader("Cookie", cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
                @Override
                public void onSendHttpSuccess(String responseString) {
                    // As with the user id, a server-side rejection sends no event.
                    if(ResponseParser.isRequestSuccess(responseString)){
                        String mobile = ResponseParser.parseUserMobile(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(mobile);
                        EventCenter.instance().sendMessage(EventType.GET_USER_MOBILE, datas);
                    }
                }
            });
        }
    }

    private class UserPointTask implements Runnable {
        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.insurer.example/php2/user/get_user_integral.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String responseString) {
                        if (ResponseParser.isRequestSuccess(responseString)) {
                            int point = ResponseParser.parseUserPoint(responseString);
                            List<Object> datas = new ArrayList<>();
                            datas.add(point);
                            EventCenter.instance().sendMessage(EventType.GET_USER_POINT, datas);
                        } else {
                            // Network failure and server rejection both send NO_RESPONSE with a
                            // null payload, so the two cannot be told apart.
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class RefundDetailListTask implements Runnable {
        /**
         * This must be non-null, because it is compared inside the response callback after the
         * request has already gone out. Only "in" or "out", in any letter case, leads to an event.
         * Any other value still makes the request but reports nothing.
         */
        private String logType;
        private int pageIndex, pageLimit;

        public RefundDetailListTask(String logType, int pageIndex, int pageLimit) {
            this.logType = logType;
            this.pageIndex = pageIndex;
            this.pageLimit = pageLimit;
        }

        @Override
        public void run() {
            try {
                // The try guards building and posting the request. Its catch only prints, so a
                // failure there sends no event.
                RequestParams params = new RequestParams("https://www.insurer.example/php2/user_refund/get_refund_detail_list.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("log_type", logType);
                params.addQueryStringParameter("index", String.valueOf(pageIndex));
                params.addQueryStringParameter("limit", String.valueOf(pageLimit));
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String responseString) {
                        if (ResponseParser.isRequestSuccess(responseString)) {
                            List<CashFlow> details = ResponseParser.parseGetWalletDetails(responseString);
                            // A null result from the parser sends no event, even though the
                            // request succeeded.
                            if (details != null) {
                                List<Object> datas = new ArrayList<>();
                                // The index is taken from the response, not from the pageIndex
                                // this task requested.
                                int index = ResponseParser.parseCommonPagerIndex(responseString);
                                datas.add(details);
                                datas.add(index);
                                // the log type picks the income or outcome event
                                if (logType.equalsIgnoreCase("in")) {
                                    EventCenter.instance().sendMessage(EventType.GET_WALLET_INCOME_DETAILS, datas);
                                } else if (logType.equalsIgnoreCase("out")) {
                                    EventCenter.instance().sendMessage(EventType.GET_WALLET_OUTCOME_DETAILS, datas);
                                }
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
     * Results go out on GET_WALLET_INCOME_DETAILS, the same event RefundDetailListTask sends for
     * the "in" log. Here the payload holds only the RecommendedCustomer list and no page index. A
     * listener on that event therefore receives two payload shapes and has to tell them apart by
     * size or element type.
     */
    private class RecommendRefundTask implements Runnable {
        private int pageIndex, pageLimit;

        public RecommendRefundTask(int pageIndex, int pageLimit) {
            this.pageIndex = pageIndex;
            this.pageLimit = pageLimit;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.insurer.example/php2/user/get_user_recom_refund.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("index", String.valueOf(pageIndex));
                params.addQueryStringParameter("limit", String.valueOf(pageLimit));
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }

                    @Override
                    public void onSendHttpSuccess(String responseString) {
                        if (ResponseParser.isRequestSuccess(responseString)) {
                            List<RecommendedCustomer> frozenDetails = ResponseParser.parseGetWalletFrozenDetails(responseString);
                            // A null list sends no event.
                            if (frozenDetails != null) {
                                List<Object> datas = new ArrayList<>();
                                datas.add(frozenDetails);
                                EventCenter.instance().sendMessage(EventType.GET_WALLET_INCOME_DETAILS, datas);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class RefundBalanceTask implements Runnable {

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.insurer.example/php2/user_refund/get_refund_balance.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {
                    // Network failure is silent, and so is a server rejection. GET_WALLET_INFO is
                    // sent only when a non-null Wallet is parsed.
                    @Override
                    public void onSendHttpFail() {

                    }

                    @Override
                    public void onSendHttpSuccess(String responseString) {
                        if (ResponseParser.isRequestSuccess(responseString)) {
                            Wallet wallet = ResponseParser.parseGetWalletInfo(responseString);
                            if (wallet != null) {
                                List<Object> datas = new ArrayList<>();
                                datas.add(wallet);
                                EventCenter.instance().sendMessage(EventType.GET_WALLET_INFO, datas);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class AlipayParamTask implements Runnable {
        private String orderId;

        public AlipayParamTask(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/pay/ali/call_by_app.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("order_id", orderId);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    // Both failure paths send a null payload. On success the parsed AlipayParam is
                    // the only element.
                    EventCenter.instance().sendMessage(EventType.GET_YONGAN_ALIPAY_PARAM_FAILED, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    // The payment parameters for orderId come from the server, and the SDK call
                    // itself happens elsewhere.
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        AlipayParam param = ResponseParser.parseAlipayParam(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(param);
                        EventCenter.instance().sendMessage(EventType.GET_YONGAN_ALIPAY_PARAM_SUCCESS, datas);
                    } else {
                        EventCenter.instance().sendMessage(EventType.GET_YONGAN_ALIPAY_PARAM_FAILED, null);
                    }
                }
            });
        }
    }

}
