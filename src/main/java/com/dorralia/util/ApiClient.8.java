package com.dorralia.util;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model2.AccountInfo;
import com.dorralia.model2.CarOrder;
import com.dorralia.model2.InsuredPerson;
import com.dorralia.model2.MemberInfo;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.TeamInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * One eagerly created instance holds the session cookie shared by every request task. Each task
 * reads cookie when it runs, not when it is created, so a later cookie update also applies to
 * tasks already queued.
 */
public class ApiClient {

	private ExecutorService executor = null;
	
	private static ApiClient instance = new ApiClient();
	
	private String cookie = null;
	
	private AccountInfo accountInfo;
	
	/**
	 * Posts the verification payload and reports SMS_SENT, SMS_SENT_FAILED with the server
	 * message, or NO_RESPONSE when no response comes back. It also picks up the session cookie the
	 * server returns.
	 */
	private class SendVerifyCodeTask implements Runnable {
		private String payload = "";
		public SendVerifyCodeTask(String payload) {
			this.payload = payload;
		}
		public void run() {
			Header[] headers = null;
			try {
				HttpEntity entity = buildVerifyEntity(payload);
				String url = "https://www.insure-portal.example/yiiapp/system/send-verify-code";
				// If no entity can be built, the method returns without sending anything or
				// raising an event.
				if(url==null || entity==null) {
					return;
				}
				Map<String,String> headersMap = new HashMap<String,String>();
				if(cookie!=null && !cookie.isEmpty()) {
					headersMap.put("Cookie", cookie);
				}
				HttpResponse response = HttpHelper.actionPost(url, headersMap, entity, null);
				if(response==null) {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					return;
				}
				// The Set-Cookie headers are kept here and applied after the result is handled.
				headers = response.getHeaders("Set-Cookie");
				String result = HttpHelper.getResponseContentString(response);
				Log.i("result", result);
				if(ResponseParser.isRequestSuccess(result)) {
					EventCenter.instance().sendMessage(EventType.SMS_SENT, null);
				}
				else {
					String message = ResponseParser.parseMessage(result);
					List<Object> paramList = new ArrayList<Object>();
					paramList.add(message);
					EventCenter.instance().sendMessage(EventType.SMS_SENT_FAILED, paramList);
				}
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
			// This runs only if the request above finished without throwing. The cookie is
			// replaced after the SMS event has been sent, and only by a non-empty value. An empty
			// or missing Set-Cookie keeps the previous session. It has its own try so that a
			// failure here cannot affect the event already dispatched.
			try {
				// keep the session cookie handed back by the server
				String responseCookie = extractSessionIdFromHeaders(headers);
				if(responseCookie!=null && !responseCookie.isEmpty()) {
					cookie = responseCookie;
				}
			} catch(Exception e) {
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
				// The check result is sent as a single Boolean parameter. If it throws, no event
				// is sent.
				PayTask alipay = new PayTask(activity);
				boolean result = alipay.checkAccountIfExist();
				List<Object> params = new ArrayList<Object>();
				params.add(result);
				EventCenter.instance().sendMessage(EventType.CHECK_ALIPAY_EXIST, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class QueryCustomerListTask implements Runnable {
		private String keyword;
		private int index;
		private int limit;
		public QueryCustomerListTask(String key, int index, int limit) {
			this.keyword = key;
			this.index = index;
			this.limit = limit;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/customer/query_customer_list.php");
			params.setHeader("Cookie", cookie);
			// String.valueOf turns a null keyword into the text "null". An unsuccessful result
			// sends no event.
			params.addQueryStringParameter("keyword", String.valueOf(keyword));
			params.addQueryStringParameter("index", String.valueOf(index));
			params.addQueryStringParameter("limit", String.valueOf(limit));
			HttpUtil.post(params, new HttpResultListener() {

				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}

				@Override
				public void onSendHttpSuccess(String result) {
					if(ResponseParser.isRequestSuccess(result)) {
						List<CarOrder> orderList = ResponseParser.parseCustomerList(result);
						List<Object> params = new ArrayList<Object>();
						params.add(orderList);
						EventCenter.instance().sendMessage(EventType.SEARCH_CUSTOMER_RESULT, params);
					}
				}
			});
		}
	}
	
	private class QueryLifeCustomersTask implements Runnable {
		private String name;
		private int index;
		private int limit;
		public QueryLifeCustomersTask(String name, int index, int limit) {
			this.name = name;
			this.index = index;
			this.limit = limit;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/life_ins_manage/query_users.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("action", "getUsers");
			params.addQueryStringParameter("keyword", name);
			params.addQueryStringParameter("index", String.valueOf(index));
			params.addQueryStringParameter("limit", String.valueOf(limit));
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}

				@Override
				public void onSendHttpSuccess(String result) {
					try {
						if(ResponseParser.isRequestSuccess(result)) {
							List<InsuredPerson> userList = ResponseParser.parseGetLifeCustomerList(result);
							int count = ResponseParser.parseCommonPagerIndex(result);
							// The parameter order is the user list, then the pager index.
							List<Object> params = new ArrayList<Object>();
							params.add(userList);
							params.add(count);
							EventCenter.instance().sendMessage(EventType.SEARCH_LIFE_CUSTOMER, params);
						}
						else {
							showServerMessage(result);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private class GetuiCidPusher implements Runnable {
		private String deviceToken = "";
		public GetuiCidPusher(String token) {
			this.deviceToken = token;
		}
		public void run() {
			try {
				RequestParams params = new RequestParams("https://www.insure-portal.example/php2/notify/push_android_device.php");
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("device_token", deviceToken);
				// Only the device token is reported. Neither outcome raises an event.
				HttpUtil.post(params, new HttpResultListener() {
					@Override
					public void onSendHttpFail() {
					}
					@Override
					public void onSendHttpSuccess(String result) {
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class QueryQuitGroupStatusTask implements Runnable {
		private String groupId;
		public QueryQuitGroupStatusTask(String groupId) {
			this.groupId = groupId;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/group/query_quit_group_status.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("group_id", groupId);
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
				@Override
				public void onSendHttpSuccess(String result) {
					if(ResponseParser.isRequestSuccess(result)) {
						try {
							// quit_step falls back to 0 when the key is absent. Any exception
							// while parsing, including a missing "data" object, is swallowed, and
							// then no event is sent.
							JSONObject json = new JSONObject(result);
							JSONObject data = json.optJSONObject("data");
							int quitStep = data.optInt("quit_step", 0);
							List<Object> params = new ArrayList<Object>();
							params.add(quitStep);
							EventCenter.instance().sendMessage(EventType.QUIT_TEAM_PROGRESS, params);
						} catch(Exception e) {
						}
					}
				}
			});
		}
	}
	
	private class QueryTeamMembersTask implements Runnable {
		private String realName;
		private int index;
		private int limit;
		private int inviterId;
		public QueryTeamMembersTask(String realName, int index, int limit, int inviterId) {
			this.realName = realName;
			this.index = index;
			this.limit = limit;
			this.inviterId = inviterId;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/group/query_members_3.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("real_name", realName);
			params.addQueryStringParameter("index", String.valueOf(index));
			params.addQueryStringParameter("limit", String.valueOf(limit));
			// oauth_status is always sent as "1".
			params.addQueryStringParameter("oauth_status", "1");
			// A negative inviterId means no inviter filter. Zero and above are sent as
			// search_inviter.
			if(inviterId>=0) {
				params.addQueryStringParameter("search_inviter", String.valueOf(inviterId));
			}
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
				@Override
				public void onSendHttpSuccess(String result) {
					if(ResponseParser.isRequestSuccess(result)) {
						List<MemberStats> memberList = ResponseParser.parseGetTeamMemberList(result);
						int totalNum = ResponseParser.parseSearchTeamMemberResultNum(result);
						int showingNum = ResponseParser.parseCommonPagerIndex(result);
						// Listeners read the parameters by position: member list, total count,
						// then pager index.
						List<Object> params = new ArrayList<Object>();
						params.add(memberList);
						params.add(totalNum);
						params.add(showingNum);
						EventCenter.instance().sendMessage(EventType.SEARCH_TEAM_MEMBER_RESULT, params);
					}
					else {
						String message = ResponseParser.parseMessage(result);
						List<Object> params = new ArrayList<Object>();
						params.add(message);
						EventCenter.instance().sendMessage(EventType.SEARCH_TEAM_MEMBER_RESULT_FAILED, params);
					}
				}
			});
		}
	}
	
	/**
	 * Fetches one page of recommend records. A server failure raises GET_RECOMMEND_DETAILS_FAILED
	 * with no parameters.
	 */
	private class GetRecommendDetailsTask implements Runnable {
		private int index = 0;
		private int limit = 0;
		public GetRecommendDetailsTask(int index, int limit) {
			this.index = index;
			this.limit = limit;
		}
		@Override
		public void run() {
			try {
				RequestParams params = new RequestParams("https://www.insure-portal.example/php2/user/get_user_recom_list.php");
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("index", String.valueOf(index));
				params.addQueryStringParameter("limit", String.valueOf(limit));
				HttpUtil.post(params, new HttpResultListener() {
					@Override
					public void onSendHttpFail() {
						EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					}
					@Override
					public void onSendHttpSuccess(String result) {
						if(ResponseParser.isRequestSuccess(result)) {
							List<MemberInfo> memberList = ResponseParser.parseGetRecommendDetails(result);
							int count = ResponseParser.parseCommonPagerIndex(result);
							// The parameter order is the member list, then the pager index.
							// SearchRecommendTask uses the same layout with a different event.
							List<Object> list = new ArrayList<Object>();
							list.add(memberList);
							list.add(count);
							EventCenter.instance().sendMessage(EventType.GET_RECOMMEND_DETAILS_SUCCESS, list);
						}
						else {
							EventCenter.instance().sendMessage(EventType.GET_RECOMMEND_DETAILS_FAILED, null);
						}
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class SearchRecommendTask implements Runnable {
		private String nameOrMobile;
		private int index;
		private int limit;
		public SearchRecommendTask(String nameOrMobile, int index, int limit) {
			this.nameOrMobile = nameOrMobile;
			this.index = index;
			this.limit = limit;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/user/get_user_recom_list_by_name_or_mobile.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("name_or_mobile", nameOrMobile);
			params.addQueryStringParameter("index", String.valueOf(index));
			params.addQueryStringParameter("limit", String.valueOf(limit));
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
				@Override
				public void onSendHttpSuccess(String result) {
					if(ResponseParser.isRequestSuccess(result)) {
						List<MemberInfo> memberList = ResponseParser.parseGetRecommendDetails(result);
						int count = ResponseParser.parseCommonPagerIndex(result);
						List<Object> list = new ArrayList<Object>();
						list.add(memberList);
						list.add(count);
						EventCenter.instance().sendMessage(EventType.SEARCH_RECOMMEND_RECORD, list);
					}
					else {
						showServerMessage(result);
					}
				}
			});
		}
	}
	
	private class InviteMembersTask implements Runnable {
		private Set<String> sendIdSet = new HashSet<String>();
		public InviteMembersTask(Set<String> set) {
			this.sendIdSet = set;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/group/inviteMembers.php");
			params.setHeader("Cookie", cookie);
			// Ids are joined with commas and the trailing comma is cut off. For {"3","7"} this
			// gives "3,7" or "7,3", because HashSet order is not fixed. An empty set still sends
			// the parameter as "".
			String userIdStr = "";
			if(sendIdSet.size()>0) {
				for(String id : sendIdSet) {
					userIdStr += id + ",";
				}
				if(userIdStr.length()>0) {
					userIdStr = userIdStr.substring(0, userIdStr.length()-1);
				}
			}
			params.addQueryStringParameter("non_send_user_id_str", userIdStr);
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
				@Override
				public void onSendHttpSuccess(String result) {
					if(ResponseParser.isRequestSuccess(result)) {
						EventCenter.instance().sendMessage(EventType.SEND_TEAM_INVITE_SUCCESS, null);
					}
					else {
						showServerMessage(result);
					}
				}
			});
			
		}
	}
	
	private class QueryTeamListTask implements Runnable {
		private String keyword;
		private int index;
		private int limit;
		public QueryTeamListTask(String name, int index, int limit) {
			this.keyword = name;
			this.index = index;
			this.limit = limit;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/group/query_list.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("index", String.valueOf(index));
			params.addQueryStringParameter("limit", String.valueOf(limit));
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
				@Override
				public void onSendHttpSuccess(String result) {
					if(ResponseParser.isRequestSuccess(result)) {
						List<TeamInfo> teamList = ResponseParser.parseGetTeamList(result);
						List<Object> list = new ArrayList<Object>();
						list.add(teamList);
						EventCenter.instance().sendMessage(EventType.GET_TEAM_LIST, list);
					}
					else {
						// A server-side failure is reported the same way as a network failure.
						EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					}
				}
			});
			
		}
	}
	
	private class JoinGroupTask implements Runnable {
		private String groupId;
		private String userId;
		public JoinGroupTask(String groupId, String userId) {
			this.groupId = groupId;
			this.userId = userId;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/group/join.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("group_id", groupId);
			// user_id is sent only when it is non-empty. Otherwise only group_id goes to the
			// server.
			if(userId!=null && !userId.isEmpty()) {
				params.addQueryStringParameter("user_id", userId);
			}
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
				@Override
				public void onSendHttpSuccess(String result) {
					// Code 0 means the request was sent and code 1 means the join was accepted at
					// once. Any other code is a failure. Both non-zero cases pass the server
					// message as the only parameter.
					int code = ResponseParser.getReturnCode(result);
					if(code==0) {
						EventCenter.instance().sendMessage(EventType.JOIN_TEAM_REQUEST_SENT, null);
					}
					else {
						String message = ResponseParser.parseMessage(result);
						List<Object> list = new ArrayList<Object>();
						list.add(message);
						if(code==1) {
							EventCenter.instance().sendMessage(EventType.JOIN_TEAM_AUTO_PASSED, list);
						}
						else {
							EventCenter.instance().sendMessage(EventType.JOIN_TEAM_REQUEST_FAILED, list);
						}
					}
				}
			});
			
		}
	}
	
	private class ApplyAdvisorAuthTask implements Runnable {
		private String roles;
		private String intro;
		private List<String> picUrls;
		public ApplyAdvisorAuthTask(String rolesType, String certContent, List<String> uploadedPics) {
			this.roles = rolesType;
			this.intro = certContent;
			this.picUrls = uploadedPics;
		}
		@Override
		public void run() {
			try {
				RequestParams params = new RequestParams("https://www.insure-portal.example/php2/gw/gw_apply_auth.php");
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("gw_roles", roles);
				params.addQueryStringParameter("gw_intro", intro);
				if(picUrls!=null && picUrls.size()>0) {
					// the first picture's name carries the per-user upload index
					String firstPicUrl = picUrls.get(0);
					// The pattern needs three dash-separated numbers after "gw_auth_trace_log-",
					// and group(1) is the second of them. For "gw_auth_trace_log-12-5-3" the value
					// sent as idx_per_user is "5". If there is no match, idx_per_user is left out
					// and the pictures are still sent.
					Pattern p = Pattern.compile("gw_auth_trace_log-\\d+-(\\d+)-(\\d+)");
					Matcher m = p.matcher(firstPicUrl);
					if(m.find()) {
						String userIdx = m.group(1);
						params.addQueryStringParameter("idx_per_user", userIdx);
					}
					// Pictures go out as pic0, pic1 and so on, in list order, so the server's
					// numbering follows the order of uploadedPics.
					for(int i=0; i<picUrls.size(); i++) {
						String url = picUrls.get(i);
						params.addQueryStringParameter("pic" + i, url);
					}
				}
				// A network failure or an unsuccessful result sends no event here, and neither
				// does an exception while building the request.
				HttpUtil.post(params, new HttpResultListener() {
					@Override
					public void onSendHttpFail() {
					}
					@Override
					public void onSendHttpSuccess(String result) {
						if(ResponseParser.isRequestSuccess(result)) {
							EventCenter.instance().sendMessage(EventType.ADVISOR_AUTH_INFO_SUBMIT_SUCCESS, null);
						}
					}
				});
			} catch(Exception e) {
			}
		}
	}
	
	private class ConfirmLicenseUploadTask implements Runnable {
		private String orderId;
		public ConfirmLicenseUploadTask(String orderId) {
			this.orderId = orderId;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/order/confirm_license_driving_upload_done.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("order_id", orderId);
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}

				@Override
				public void onSendHttpSuccess(String result) {
					// The server message is forwarded on both success and failure.
					boolean success = ResponseParser.isRequestSuccess(result);
					String message = ResponseParser.parseMessage(result);
					List<Object> params = new ArrayList<Object>();
					params.add(message);
					if(success) {
						EventCenter.instance().sendMessage(EventType.SUBMIT_CERTIFECATE_SUCCESS, params);
					}
					else {
						EventCenter.instance().sendMessage(EventType.SUBMIT_CERTIFECATE_FAILED, params);
					}
				}
			});
		}
	}
	
	private String inviteUrl = "";
	private class GenerateInviteUrlTask implements Runnable {
		private String userId;
		public GenerateInviteUrlTask(String userId) {
			this.userId = userId;
		}
		@Override
		public void run() {
			// Each run overwrites inviteUrl with whatever requestShareUrl returns.
			inviteUrl = requestShareUrl(userId, EventType.GENERATE_INVITE_URL);
		}
	}
	
	private String appShareUrl = "";
	
	private String pendingNoticeId = "";
}
