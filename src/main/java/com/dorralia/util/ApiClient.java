package com.dorralia.util;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alipay.sdk.app.PayTask;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model.CommunityPost;
import com.dorralia.model2.Advisor;
import com.dorralia.model2.VehicleInfo;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

// Singleton client that runs the app's server requests on a background thread pool
// and reports the results through the event center.
public class ApiClient {
	/**
	 * Created eagerly when the class loads, so the cookie and request id are fixed from first use.
	 */
	private static ApiClient instance = new ApiClient();

	private VehicleInfo currentCar;

	private String lastShareUrl;

	private ExecutorService executor = null;

	private String cookie = null;

	private String appShareUrl = "";

	private String inviteUrl = "";

	private String pendingNoticeId = "";

	private String recommendTeamLeaderUrl = "";

	private String invitor = "";

	private String requestId = "";

	public ApiClient() {
		// A cached pool creates threads as needed. Every public request method returns at once and
		// reports its result through EventCenter.
		executor = Executors.newCachedThreadPool();
		// The cookie is read once, when the singleton is built, and never reassigned. Later
		// changes in CookieUtil are not seen by this client.
		this.cookie = CookieUtil.getCookie();
		this.requestId = UUID.randomUUID().toString();
	}

	private String requestShareUrl(String redirectPath, EventType type) {
		// The redirect path is stored first, so any failure returns the path itself rather than a
		// full share URL. The caller's cached URL then holds that path.
		this.lastShareUrl = redirectPath;
		if ("https://www.insure-server.example/yiiapp/system/get-share-url" != null) {
			try {
				Map<String, String> headers = new HashMap<String, String>();
				if (cookie != null && !cookie.isEmpty()) {
					headers.put("Cookie", cookie);
				}
				HttpResponse response = HttpHelper.actionPost(
						"https://www.insure-server.example/yiiapp/system/get-share-url",
						headers, buildRedirectEntity(redirectPath), null);
				if (response != null) {
					String content = HttpHelper.getResponseContentString(response);
					// The event is sent only on success. Failed responses and exceptions produce
					// no event.
					if (ResponseParser.isRequestSuccess(content)) {
						this.lastShareUrl = ResponseParser.parseGenerateShareUrl(content);
						// Only the invite flow refreshes invitor; other share types leave the
						// previous value.
						if (type == EventType.GENERATE_INVITE_URL) {
							invitor = ResponseParser.parseGenerateShareInviter(content);
						}
						EventCenter.instance().sendMessage(type, null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.lastShareUrl;
	}

	private String postAddCar(String licenseNo, String ownerName, float price) {
		try {
			HttpEntity entity = buildAddCarEntity(licenseNo, ownerName, price);
			if ("https://www.insure-server.example/php2/car/add_car.php" != null) {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", cookie);
				HttpResponse response = HttpHelper.actionPost(
						"https://www.insure-server.example/php2/car/add_car.php",
						headers, entity, null);
				if (response != null) {
					String content = HttpHelper.getResponseContentString(response);
					if (ResponseParser.isRequestSuccess(content)) {
						JSONObject data = new JSONObject(content).optJSONObject("data");
						if (data != null) {
							// An empty or missing last_insert_id counts as failure. All failures,
							// including exceptions, return null.
							String insertId = data.optString("last_insert_id", "");
							if (!insertId.isEmpty()) {
								return insertId;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Returns the last "ZHBSESSID=..." entry found in the given cookie strings.
	private String findSessionCookie(List<String> cookies) {
		String sessionCookie = null;
		if (cookies != null) {
			for (int i = 0; i < cookies.size(); i++) {
				// Each string is split on ";" and compared by name ignoring case and surrounding
				// spaces. The returned part keeps its own whitespace, for example "
				// ZHBSESSID=abc".
				String[] parts = cookies.get(i).split(";");
				for (int j = 0; j < parts.length; j++) {
					if (parts[j].split("=")[0].trim().equalsIgnoreCase("ZHBSESSID")) {
						sessionCookie = parts[j];
						// This break leaves only the inner loop, so a match in a later string
						// replaces an earlier one. Null or no match returns null.
						break;
					}
				}
			}
			return sessionCookie;
		}
		return sessionCookie;
	}

	// Returns the last "ZHBSESSID=..." entry found in the given header values.
	private String findSessionCookieInHeaders(Header[] headers) {
		String sessionCookie = null;
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				// Same matching as findSessionCookie, applied to header values. A later header
				// wins.
				String[] parts = headers[i].getValue().split(";");
				for (int j = 0; j < parts.length; j++) {
					if (parts[j].split("=")[0].trim().equalsIgnoreCase("ZHBSESSID")) {
						sessionCookie = parts[j];
						break;
					}
				}
			}
			return sessionCookie;
		}
		return sessionCookie;
	}

	private HttpEntity buildCodeEntity(String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		return toFormEntity(map);
	}

	private HttpEntity buildCarCheckEntity(String licenseNo, String ownerName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("license_no", licenseNo);
		map.put("owner_name", ownerName);
		return toFormEntity(map);
	}

	private HttpEntity buildCreateTeamEntity(String realName, String province,
			String city, String company, String jobTitle, String workYear,
			String desig, String slogan, String detail, String pic) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("realname", realName);
		map.put("province", province);
		map.put("city", city);
		map.put("company", company);
		map.put("job_title", jobTitle);
		map.put("work_year", workYear);
		map.put("desig", desig);
		map.put("slogan", slogan);
		map.put("detail", detail);
		map.put("pic", pic);
		return toFormEntity(map);
	}

	private HttpEntity buildEditTeamEntity(String groupId, String pic,
			String slogan, String detail, boolean showRealName, boolean showMobile) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("group_id", groupId);
		map.put("pic", pic);
		map.put("slogan", slogan);
		map.put("detail", detail);
		// The server fields mean "hide", so the flags are inverted: showing the real name sends
		// "0".
		map.put("hide_real_name", showRealName ? "0" : "1");
		map.put("hide_mobile", showMobile ? "0" : "1");
		return toFormEntity(map);
	}

	private HttpEntity toFormEntity(Map<String, String> map) {
		ArrayList list = new ArrayList<>();
		// Pair order follows HashMap iteration, so the order of fields in the body is not fixed.
		for (String key : map.keySet()) {
			list.add(new BasicNameValuePair(key, map.get(key)));
		}
		UrlEncodedFormEntity entity;
		try {
			// UTF-8 is a charset every Java runtime must support, so the null fallback is not
			// reached in practice.
			entity = new UrlEncodedFormEntity(list, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	/**
	 * Clears cached share URLs and the invitor. lastShareUrl and currentCar are kept.
	 */
	private void clearShareUrls() {
		appShareUrl = "";
		inviteUrl = "";
		pendingNoticeId = "";
		recommendTeamLeaderUrl = "";
		invitor = "";
	}

	// Falls back to the local time when the server time cannot be fetched.
	private String fetchServerTime() {
		// The local time is the default. It is replaced only when the server reports success and
		// includes "data".
		String serverTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
		Map<String, String> headers = new HashMap<String, String>();
		if (cookie != null && !cookie.isEmpty()) {
			headers.put("Cookie", cookie);
		}
		HttpResponse response = HttpHelper.actionPost(
				"https://www.insure-server.example/php2/svr/get_server_time.php",
				headers, null, null);
		if (response != null) {
			String content = HttpHelper.getResponseContentString(response);
			if (ResponseParser.isRequestSuccess(content)) {
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.has("data")) {
						// If "data" lacks "server_time", optString yields an empty string, not the
						// local time.
						serverTime = obj.optJSONObject("data").optString("server_time");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return serverTime;
	}

	// The verify value is the sum of the salted hash's characters modulo 2048.
	private HttpEntity buildVerifyMobileEntity(String mobile) {
		// The hash is 32 lowercase hex characters, each worth 48 to 57 ('0'-'9') or 97 to 102
		// ('a'-'f'), so the sum lies between 1536 and 3264. Taking it modulo 2048 gives 0 to 2047;
		// for example, 32 '0' characters give 1536. The sum depends on letter case, which is why
		// the hash is lowercased before adding.
		Map<String, String> map = new HashMap<String, String>();
		char[] hashChars = saltedMd5(mobile).toLowerCase().toCharArray();
		int sum = 0;
		for (char ch : hashChars) {
			sum += ch;
		}
		int verify = sum % 2048;
		map.put("mobile", mobile);
		map.put("verify", new StringBuilder(String.valueOf(verify)).toString());
		return toFormEntity(map);
	}

	private HttpEntity buildBindMobileEntity(String mobile, String verifyCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("verify_code", verifyCode);
		return toFormEntity(map);
	}

	private HttpEntity buildAddCarEntity(String licenseNo, String ownerName, float price) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("license_no", licenseNo);
		map.put("owner_name", ownerName);
		// Zero, negative and NaN prices all fail this test, so the field is left out and not sent
		// as 0.
		if (price > 0.0F) {
			map.put("price", String.valueOf(price));
		}
		return toFormEntity(map);
	}

	// Lowercase hex MD5 of the input with a fixed salt appended.
	private String saltedMd5(String input) {
		try {
			// String.valueOf turns a null input into the text "null" instead of throwing.
			// getBytes() uses the platform default charset, so non-ASCII input hashes differently
			// if that charset changes.
			byte[] digest = MessageDigest.getInstance("md5")
					.digest(new StringBuilder(String.valueOf(input)).append("<VERIFY_SALT>").toString().getBytes());
			StringBuffer buffer = new StringBuffer();
			for (byte b : digest) {
				// Bytes below 16 get a leading zero so every byte yields two hex digits and the
				// result is always 32 characters. For example, 0x0a becomes "0a", not "a".
				if ((b & 0xff) < 16) {
					buffer.append("0");
				}
				buffer.append(Integer.toHexString(b & 0xff));
			}
			return buffer.toString();
		} catch (Exception e) {
			// A missing digest algorithm is rethrown unchecked, so callers such as
			// buildVerifyMobileEntity get no entity at all.
			throw new RuntimeException(e);
		}
	}

	private HttpEntity buildQiniuTokenEntity(String category, String orderId) {
		Map map = new HashMap<>();
		map.put("category", category);
		// extra_data is sent only for the driving-licence category, as "order_id," followed by the
		// second argument. A null category throws here.
		if (category.equalsIgnoreCase("license_driving")) {
			map.put("extra_data", "order_id," + orderId);
		}
		return toFormEntity(map);
	}

	private HttpEntity buildAvatarEntity(String avatarData) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("avatar_data", avatarData);
		return toFormEntity(map);
	}

	private HttpEntity buildRedirectEntity(String redirectUrl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("redirect_url", redirectUrl);
		return toFormEntity(map);
	}

	private void showServerMessage(String content) {
		String message = ResponseParser.parseMessage(content);
		List<Object> objs = new ArrayList<Object>();
		objs.add(message);
		// The payload holds only the parsed server message.
		EventCenter.instance().sendMessage(EventType.SHOW_SERVER_MESSAGE, objs);
	}

	public static ApiClient getInstance() {
		return instance;
	}

	public void addCar(VehicleInfo car) {
		this.executor.submit(new AddCarTask(car));
	}

	public void agreeApplicant(String groupId, String userId, String applyId) {
		this.executor.submit(new AgreeApplicantTask(groupId, userId, applyId, 1));
	}

	public void applyQuitTeam(int reason) {
		this.executor.submit(new ApplyQuitTeamTask(reason));
	}

	public void bindMobileNumber(String mobile, String authCode) {
		executor.submit(new BindMobileNumberTask(mobile, authCode));
	}

	public void bindWechat(String code) {
		this.executor.submit(new BindWechatTask(code));
	}

	public void checkAppUpdate(String platform) {
		this.executor.submit(new CheckAppUpdateTask(platform));
	}

	public void checkCarInfo(String licenseNo, String ownerName) {
		this.executor.submit(new CarRecordTask(licenseNo, ownerName));
	}

	public void checkCreateTeamAuthority() {
		this.executor.submit(new CheckCreateTeamAuthorityTask());
	}

	public void checkIsAlipayExist(Activity activity) {
		this.executor.submit(new AlipayAccountCheckTask(activity));
	}

	public void checkMainPageAdvertisement() {
		this.executor.submit(new CheckMainPageAdvertisementTask());
	}

	public void checkShowTaiPingYang(String frameNo, String postTimeStamp,
			String licenseNo) {
		this.executor.submit(new CheckShowTaiPingYangTask(frameNo,
				postTimeStamp, licenseNo));
	}

	public void checkStartDate(String cityCode, String frameNo,
			String licenseNo, String type) {
		this.executor.submit(new CheckStartDateTask(cityCode, frameNo,
				licenseNo, type));
	}

	public void createTeam(String groupName, String categoryId, String province,
			String city, String district, String address, String tel,
			String contact, String detail, String realName) {
		this.executor.submit(new CreateTeamTask(groupName, categoryId, province,
				city, district, address, tel, contact, detail, realName));
	}

	public void deleteAdvisorOrder(String orderId) {
		this.executor.submit(new DeleteAdvisorOrderTask(orderId));
	}

	public void deleteCar(VehicleInfo car) {
		this.executor.submit(new DeleteCarTask(car));
	}

	public void editTeamInfo(String teamId, String groupPic, String slogan,
			String detail, boolean showRealName, boolean showMobile) {
		this.executor.submit(new EditTeamInfoTask(teamId, groupPic, slogan,
				detail, showRealName, showMobile));
	}

	public void generateInviteUrl(String userId) {
		// The relative share path carries the given id as group_id. requestShareUrl exchanges it
		// for a full URL.
		String url = "group/share.html?group_id=" + userId;
		this.executor.submit(new GenerateInviteUrlTask(url));
	}

	public void generateRecommendShareUrl() {
		this.executor.submit(new GenerateRecommendFriendUrlTask());
	}

	public void generateRecommendTeamLeaderUrl(String userId) {
		// The given id is passed as the "identify" query value of the relative path.
		String url = "mobile_user/tj_leader02.html?identify=" + userId;
		this.executor.submit(new GenerateTeamLeaderUrlTask(url));
	}

	public void generateSharePriceUrl(String quoteStr, List<String> imageList) {
		this.executor.submit(new GenerateSharePriceUrlTask(quoteStr, imageList));
	}

	public void generateShareUrl() {
		String url = "mobile_user/index.html";
		this.executor.submit(new GenerateAppShareUrlTask(url));
	}

	public void getAdvisorAuthInfo() {
		this.executor.submit(new GetAdvisorAuthInfoTask());
	}

	public void getAdvisorCommentList(String chatId, int itemIndex,
			int itemLimit, int replyLimit) {
		this.executor.submit(new CommentListTask(chatId, itemIndex, itemLimit,
				replyLimit));
	}

	public void getAdvisorDetail(String advisorId) {
		this.executor.submit(new AdvisorDetailTask(advisorId));
	}

	public void getAdvisorMyOrderList(int index, int limit, int status) {
		this.executor.submit(new GetAdvisorMyOrderListTask(index, limit, status));
	}

	public void getAdvisorOrderDetail(String orderId) {
		this.executor.submit(new GetAdvisorOrderDetailTask(orderId));
	}

	public void getAdvisorOrderList(int index_num, int item_limit, boolean nest) {
		this.executor.submit(new AdvisorOrderListTask(index_num, item_limit,
				nest));
	}

	public void getApplicantList(String groupId, int index, int limit) {
		this.executor.submit(new GetApplicantListTask(groupId, index, limit));
	}

	public void getBannerImages() {
		this.executor.submit(new BannerListTask());
	}

	public void getCarCustomerList(int comTimesFront, int index, int limit,
			int carType) {
		this.executor.submit(new CustomerListTask(comTimesFront, index, limit,
				carType));
	}

	public void getCarType(String marketName, String modelName) {
		this.executor.submit(new CarTypeListTask(marketName, modelName));
	}

	public void getCertImageUrlList(String vehicleId) {
		this.executor.submit(new CertImageQueryTask(vehicleId));
	}

	public void getCreateTeamRule() {
		this.executor.submit(new CreateTeamRuleTask());
	}

	public VehicleInfo getCurrentCar() {
		return this.currentCar;
	}

	public void getCustomerDetailAlreadyOrder(String carType) {

		this.executor.submit(new CustomerOrderedDetailTask(carType));
	}

	public void getCustomerDetailNotOrder(String licenseNo, String ownerName) {
		this.executor.submit(new CustomerNotOrderDetailTask(licenseNo, ownerName));
	}

	public void getDduibaUrl() {
		this.executor.submit(new GetDduibaUrlTask());
	}

	public void getDiscoverItems(String currentVersion) {
		this.executor.submit(new GetDiscoverItemsTask(currentVersion));
	}

	public String getDiscoverUrl() {
		String discoverUrl = "https://www.insure-server.example/mobile_user/service.html?version=V%s";
		// The version is prefixed with "V"; for example, version "2.1" gives "version=V2.1".
		discoverUrl = String.format(discoverUrl, AppInfo.getVersion());
		return discoverUrl;
	}

	public void getFilterRecommendList(int index, int limit, int is_has_oauth,
			int has_order, int has_group) {
		this.executor.submit(new GetFilterRecommendListTask(index, limit,
				is_has_oauth, has_order, has_group));
	}

	public HttpEntity getFilterRecommendListEntity(int index, int limit,
			int is_has_oauth, int has_order, int has_group) {
		Map<String, String> map = new HashMap<String, String>();
		// All values go out as decimal strings.
		map.put("index", java.lang.Integer.toString(index));
		map.put("limit", java.lang.Integer.toString(limit));
		map.put("has_oauth", java.lang.Integer.toString(is_has_oauth));
		map.put("has_order", java.lang.Integer.toString(has_order));
		map.put("has_group", java.lang.Integer.toString(has_group));
		return toFormEntity(map);
	}

	public void getIdcardPhoto() {
		this.executor.submit(new GetIdCardPhotoTask());
	}

	public void getInsuranceService(String insuranceCompany) {
		this.executor.submit(new GetInsuranceServiceTask(insuranceCompany));
	}

	public void getInsuranceSite(String insuranceCompany, String province,
			String city, int index, int limit) {
		this.executor.submit(new GetInsuranceSiteTask(insuranceCompany,
				province, city, index, limit));
	}

	public String getInviteUrl() {
		return this.inviteUrl;
	}

	public String getInvitor() {
		return this.invitor;
	}

	public void getLifeCompanyList() {
		this.executor.submit(new GetLifeCompanyListTask());
	}

	public void getLifeCustomerList(int index, int limit) {
		this.executor.submit(new CustomerListTask2(index, limit));
	}

	public void getLifeInsShareIdentify() {
		this.executor.submit(new GetLifeInsShareIdentifyTask());
	}

	public void getLifeProductBanner() {
		this.executor.submit(new GetLifeBannerListTask());
	}

	public void getLifeProductList(String companyCode, int index,
			int limit) {
		this.executor.submit(new GetLifeProductListTask(companyCode, index,
				limit));
	}

	public void getLoginStatus() {
		this.executor.submit(new GetLoginStatusTask());
	}

	public void getMyInviteList(int index, int limit) {
		this.executor.submit(new GetMyInviteListTask(index, limit));
	}

	public void getNameAuthInfo() {
		this.executor.submit(new GetNameAuthInfoTask());
	}

	public void getNewNoticeMessageNumber() {
		this.executor.submit(new GetNewNoticeMessageNumberTask());
	}

	public void getNoticeDetail(String noticeId) {
		this.executor.submit(new GetNoticeDetailTask(noticeId));
	}

	public void getNoticeList(int index, int limit) {
		this.executor.submit(new GetNoticeListTask(index, limit));
	}

	public void getOfficialCompanyList() {
		this.executor.submit(new GetOfficialCompanyListTask());
	}

	public String getOrderUrl(String prevInsuranceCompany, String frameNo,
			String licenseNo, String insEndTime) {
		String orderUrl = "https://www.insure-server.example/uniinitorder.html?app=1&insurance_company=%s&frame_no=%s&license_no=%s&post_time_stamp=%s";
		try {
			// Only the licence number is URL-encoded. The other values are inserted into the query
			// without encoding. If encoding fails, the raw licence number is used.
			licenseNo = URLEncoder.encode(licenseNo, "UTF-8");
			orderUrl = String.format(orderUrl, prevInsuranceCompany, frameNo,
					licenseNo, insEndTime);
		} catch (UnsupportedEncodingException e) {
			orderUrl = String.format(orderUrl, prevInsuranceCompany, frameNo,
					licenseNo, insEndTime);
		}
		return orderUrl;
	}

	public void getPersonalInfo() {
		this.executor.submit(new GetPersonalInfoTask());
	}

	public void getPersonalPremium() {

		this.executor.submit(new GetPersonalPremiumTask());
	}

	public void getPersonalTeamRole() {
		this.executor.submit(new GetPersonalTeamRoleTask());
	}

	public void getPointDetails(int index, int limit) {
		this.executor.submit(new GetPointDetailsTask(index, limit));
	}

	public void getPortrait() {
		this.executor.submit(new GetPortraitTask());
	}

	public void getPriceHistory(VehicleInfo car) {
		// currentCar is set before the task is queued, so getCurrentCar reflects this car even
		// while the request is pending.
		this.currentCar = car;
		this.executor.submit(new GetPriceHistoryTask(car));
	}

	/**
	 * This request goes through HttpUtil directly rather than the executor. Empty filter values
	 * are left out of the query.
	 */
	public void getQAListData(final int index, int limit, String order_by, String is_solved, String tag_year, String province, String city) {
		RequestParams params = new RequestParams("https://www.insure-server.example/yiiapp/qa/query-posts");
		params.setHeader("Cookie", cookie);
		params.addQueryStringParameter("index", index + "");
		params.addQueryStringParameter("limit", limit + "");
		if(!TextUtils.isEmpty(order_by))
			params.addQueryStringParameter("order_by", order_by);
		if(!TextUtils.isEmpty(is_solved))
			params.addQueryStringParameter("is_solved", is_solved);
		if(!TextUtils.isEmpty(tag_year))
			params.addQueryStringParameter("tags", tag_year);
		if(!TextUtils.isEmpty(province))
			params.addQueryStringParameter("province", province);
		if(!TextUtils.isEmpty(city))
			params.addQueryStringParameter("city", city);
		HttpUtil.post(params, new HttpResultListener() {
			@Override
			public void onSendHttpSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// A return_code of "0" marks success. Any other code sends the server's
					// return_message as the only payload item.
					if(obj.getString("return_code").equalsIgnoreCase("0")) {
						List<CommunityPost> posts = ResponseParser.parseGetQAItemList(result);
						List<Object> objs = new ArrayList<Object>();
						objs.add(posts);
						// The requested index is echoed back as a string so listeners can tell
						// which page the posts belong to.
						objs.add(index + "");
						EventCenter.instance().sendMessage(
								EventType.GET_QA_LIST_SUCCESS, objs);
					} else {
						List<Object> objs = new ArrayList<Object>();
						objs.add(obj.getString("return_message"));
						EventCenter.instance().sendMessage(
								EventType.GET_QA_LIST_ERROR, objs);
					}
				} catch(Exception e) {
					e.printStackTrace();
					// Parse failures and transport failures both send the error event with no
					// payload.
					EventCenter.instance().sendMessage(EventType.GET_QA_LIST_ERROR, null);
				}
			}

			@Override
			public void onSendHttpFail() {
				EventCenter.instance().sendMessage(EventType.GET_QA_LIST_ERROR, null);
			}
		});
	}

	public void getQiniuKeyTokenAdvisor() {
		// The empty second argument is never sent, because extra_data is added only for the
		// driving-licence category.
		this.executor.submit(new GetQiniuKeyTokenTask("gw_auth_trace_log", ""));
	}

	public void getQiniuKeyTokenLicense(String license_type) {
		// The licence type becomes the second value in extra_data.
		this.executor.submit(new GetQiniuKeyTokenTask("license_driving", license_type));
	}

	public void getQueryPriceListConfig(String groupCode, String vehicleId,
			String basePrice) {
		this.executor.submit(new GetQueryPriceListConfigTask(groupCode,
				vehicleId, basePrice));
	}

	public void getQuitTeamApplicantList(int index, int limit) {
		this.executor.submit(new GetQuitTeamApplicantListTask(index, limit));
	}

	public void getRecommendDetails(int index, int limit) {
		this.executor.submit(new GetRecommendDetailsTask(index, limit));
	}

	public void getRecommendInfo() {
		this.executor.submit(new GetRecommendInfoTask());
	}

	public void getRecommendNumber() {
		this.executor.submit(new GetRecommendNumberTask());
	}

	public String getRecommendTeamLeaderUrl() {
		return this.recommendTeamLeaderUrl;
	}

	public String getRecommendUrl() {
		return this.pendingNoticeId;
	}

	public void getRemindStatus() {
		this.executor.submit(new GetRemindStatusTask());
	}

	public void getServerTime() {
		this.executor.submit(new GetServerTimeTask());
	}

	public String getShareUrl() {
		return this.appShareUrl;
	}

	public void getStartDate() {
		this.executor.submit(new GetStartDateTask());
	}

	public void getSubTeamList(int index, int limit) {
		this.executor.submit(new GetSubTeamListTask(index, limit));
	}

	public void getTeamDetails(String groupId) {
		this.executor.submit(new GetTeamDetailsTask(groupId));
	}

	public void getTeamInviteList(int index, int limit) {
		this.executor.submit(new GetTeamInviteListTask(index, limit));
	}

	private class AlipayAccountCheckTask implements Runnable {
		private Activity activity;

		public AlipayAccountCheckTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// The account check runs on a pool thread. The event carries a single Boolean, and
				// an exception sends no event.
				PayTask payTask = new PayTask(this.activity);
				boolean isExist = payTask.checkAccountIfExist();
				List<Object> objs = new ArrayList<Object>();
				objs.add(isExist);
				EventCenter.instance().sendMessage(
						EventType.CHECK_ALIPAY_EXIST, objs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class GenerateInviteUrlTask implements Runnable {
		private String extraPath;

		public GenerateInviteUrlTask(String extraPath) {
			this.extraPath = extraPath;
		}

		@Override
		public void run() {
			ApiClient.this.inviteUrl = ApiClient.this.requestShareUrl(
					this.extraPath, EventType.GENERATE_INVITE_URL);
		}
	}

	private class GenerateTeamLeaderUrlTask implements Runnable {
		private String extraPath;

		public GenerateTeamLeaderUrlTask(String extraPath) {
			this.extraPath = extraPath;
		}

		@Override
		public void run() {
			ApiClient.this.recommendTeamLeaderUrl = ApiClient.this
					.requestShareUrl(this.extraPath,
							EventType.GENERATE_RECOMMEND_TEAM_LEADER_URL);
		}
	}

	private class GenerateAppShareUrlTask implements Runnable {
		private String extraPath;

		public GenerateAppShareUrlTask(String extraPath) {
			this.extraPath = extraPath;
		}

		@Override
		public void run() {
			ApiClient.this.appShareUrl = ApiClient.this.requestShareUrl(
					this.extraPath, EventType.GENERATE_APP_SHARE_URL);
		}
	}

	private class GetAdvisorAuthInfoTask implements Runnable {
		@Override
		public void run() {
			try {
				final RequestParams params = new RequestParams(
						"https://www.insure-server.example/php2/gw/query_role.php");
				params.setHeader("Cookie", cookie);
				// This task only hands the request to HttpUtil. An event is sent only when the
				// server reports success; failures stay silent.
				HttpUtil.post(params, new HttpResultListener() {
					@Override
					public void onSendHttpSuccess(String content) {
						if (ResponseParser.isRequestSuccess(content)) {
							Advisor advisor = ResponseParser
									.parseAdvisorAuthInfo(content);
							List<Object> objList = new ArrayList<Object>();
							objList.add(advisor);
							EventCenter.instance().sendMessage(
									EventType.GET_ADVISOR_AUTH_INFO, objList);
						}
					}

					@Override
					public void onSendHttpFail() {

					}
				});
			} catch (Exception e) {

			}
		}
	}

	private class GetServerTimeTask implements Runnable {
		@Override
		public void run() {
			// This always sends an event, falling back to local time as fetchServerTime does.
			String timestamp = fetchServerTime();
			ArrayList<Object> o = new ArrayList<Object>();
			o.add(timestamp);
			EventCenter.instance().sendMessage(EventType.GET_TIMESTAMP, o);
		}
	}
}
