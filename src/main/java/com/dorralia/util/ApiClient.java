/*
 * Sends the app's requests to its servers and turns each reply into an event. Most public methods
 * wrap their arguments in a private Runnable task and submit it to a cached thread pool. The task
 * posts a form or query, parses the reply and publishes the result, or a failure event, through
 * EventCenter, so callers learn the outcome only by listening for that event type. Every task
 * reads one shared session cookie: it is loaded from CookieUtil at construction and replaced by
 * the login, verify-code and bind tasks. Several tasks also read the shared currentCar, so it must
 * be set before they run. Share URLs from the server are cached in fields and read back through
 * getters.
 */
package com.dorralia.util;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.model.CommunityPost;
import com.dorralia.model2.Advisor;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.ZHBApplication;
import com.dorralia.model.LoginCustomerInfo;
import com.dorralia.model.RecommendedCustomer;
import com.dorralia.model2.AdvisorComment;
import com.dorralia.model2.Applicant;
import com.dorralia.model2.CarOrder;
import com.dorralia.model2.CashFlow;
import com.dorralia.model2.CompanyConfig;
import com.dorralia.model2.Contact;
import com.dorralia.model2.ContactInfo;
import com.dorralia.model2.CustomerDetailItem;
import com.dorralia.model2.DiscoverItem;
import com.dorralia.model2.EmbeddedEntry;
import com.dorralia.model2.Expert;
import com.dorralia.model2.InsuranceCompany;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.InsuredPerson;
import com.dorralia.model2.MemberInfo;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.Message2;
import com.dorralia.model2.Order;
import com.dorralia.model2.PointDetail;
import com.dorralia.model2.PriceInfo;
import com.dorralia.model2.PriceItem;
import com.dorralia.model2.Product;
import com.dorralia.model2.RecommendInfo;
import com.dorralia.model2.ServiceItem;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.UserProfile;
import com.dorralia.model2.UserType;
import com.dorralia.model2.Wallet;
import com.dorralia.model2.WebLink;
import com.dorralia.model2.WechatPayInfo;
import com.dorralia.pay.AlipayParam;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.xutils.common.util.IOUtil;

// Singleton client that runs the app's server requests on a background thread pool
// and reports the results through the event center.
public class ApiClient {
	/**
	 * Created eagerly when the class loads, and getInstance returns it. The constructor is public,
	 * so further instances can still be built, each with its own thread pool and its own copy of
	 * the cookie.
	 */
	private static ApiClient instance = new ApiClient();

	/**
	 * The car that the price, start-date and car-update tasks work on. It is written by
	 * setCurrentCar, getPriceHistory, CarRecordTask, AddCarTask and UpdateCarTask.
	 * GetStartDateTask, PriceQueryTask, PriceUpdateTask and UpdateCarTypeTask call its getters
	 * with no null check, so a car must be set before any of them runs.
	 */
	private VehicleInfo currentCar;

	/**
	 * Holds the last share URL asked for. requestShareUrl first writes the redirect path here,
	 * then overwrites it with the server's URL when one comes back, so after a failed request it
	 * still holds the path.
	 */
	private String lastShareUrl;

	/**
	 * The cached pool built in the constructor. Every public request method submits to it, and
	 * PriceQueryBatchTask submits one further task per insurance company from inside its own run.
	 */
	private ExecutorService executor = null;

	/**
	 * Session cookie string, normally a single "ZHBSESSID=..." pair, sent as the Cookie header by
	 * almost every request. It may be null. Some tasks leave the header out when it is null or
	 * empty, and others set it as it is.
	 */
	private String cookie = null;

	/**
	 * Share URL for the app page. GenerateAppShareUrlTask fills it, getShareUrl reads it, and
	 * clearShareUrls empties it after logout.
	 */
	private String appShareUrl = "";

	/**
	 * Team invite share URL. GenerateInviteUrlTask fills it and getInviteUrl reads it. After a
	 * failed request it holds the relative path that was sent.
	 */
	private String inviteUrl = "";

	/**
	 * Holds the recommend-friend share URL that GenerateRecommendFriendUrlTask stores on success;
	 * getRecommendUrl returns it. It stays "" until that task succeeds, and is reset by
	 * clearShareUrls.
	 */
	private String pendingNoticeId = "";

	/**
	 * Team-leader recommendation share URL, written by GenerateTeamLeaderUrlTask and read through
	 * getRecommendTeamLeaderUrl.
	 */
	private String recommendTeamLeaderUrl = "";

	/**
	 * Inviter value parsed from the share-URL reply. requestShareUrl sets it only for the
	 * invite-URL request, and getInvitor reads it.
	 */
	private String invitor = "";

	/**
	 * A random UUID made once for each instance in the constructor. No request in this class sends
	 * it.
	 */
	private String requestId = "";
    private String extraUrl = "";

	public ApiClient() {
		// A cached pool starts a thread for each concurrent task and reuses idle threads. Many
		// requests can therefore be in flight at once and finish in any order, so receivers cannot
		// rely on the order in which events arrive.
		executor = Executors.newCachedThreadPool();
		// The cookie is read once, when the singleton is built. The login and verify-code tasks
		// replace it later.
		this.cookie = CookieUtil.getCookie();
		this.requestId = UUID.randomUUID().toString();
	}

	/**
	 * Asks the server, synchronously, to turn a relative redirect path into a share URL, and
	 * returns the result for the calling task to store. On success it sends the given event with
	 * no payload. The calling task assigns the URL to its field only after this method returns.
	 * With no reply, a failed return code or any exception, it sends no event and returns
	 * redirectPath unchanged.
	 */
	private String requestShareUrl(String redirectPath, EventType type) {
		// Seeding with the path makes the path itself the return value whenever no URL comes back.
		this.lastShareUrl = redirectPath;
		if ("https://www.insure-server.example/yiiapp/system/get-share-url" != null) {
			try {
				Map<String, String> headers = new HashMap<String, String>();
				// The header is left out while there is no session yet, for example before the
				// first login.
				if (cookie != null && !cookie.isEmpty()) {
					headers.put("Cookie", cookie);
				}
				HttpResponse response = HttpHelper.actionPost(
						"https://www.insure-server.example/yiiapp/system/get-share-url",
						headers, buildRedirectEntity(redirectPath), null);
				if (response != null) {
					String content = HttpHelper.getResponseContentString(response);
					if (ResponseParser.isRequestSuccess(content)) {
						// The server's URL replaces the seeded path and becomes the return value.
						this.lastShareUrl = ResponseParser.parseGenerateShareUrl(content);
						if (type == EventType.GENERATE_INVITE_URL) {
							// Only the invite request reads the inviter from the same reply. The
							// other share requests leave invitor as it was.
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

	/**
	 * Registers a car by license number and owner name on the calling thread, and returns the new
	 * record's id from data.last_insert_id. It returns null when there is no reply, when the
	 * return code is a failure, when there is no data object, when the id is empty, or when
	 * anything throws. CarRecordTask calls it and sends no event when the result is null.
	 */
	private String postAddCar(String licenseNo, String ownerName, float price) {
		try {
			// CarRecordTask passes price 0, so buildAddCarEntity leaves the price field out of the
			// form.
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
							// The "" default turns a missing id into an empty string, which the
							// next check then treats like no id and so returns null.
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
		// Each list entry is split on ';', and a part matches when the text before its first '=',
		// trimmed, equals ZHBSESSID ignoring case. The matching part is returned untrimmed.
		// Example: ["ZHBSESSID=abc; path=/", "lang=en; zhbsessid=def"] returns " zhbsessid=def"
		// with its leading space, because a later entry overwrites an earlier match.
		String sessionCookie = null;
		if (cookies != null) {
			for (int i = 0; i < cookies.size(); i++) {
				String[] parts = cookies.get(i).split(";");
				for (int j = 0; j < parts.length; j++) {
					if (parts[j].split("=")[0].trim().equalsIgnoreCase("ZHBSESSID")) {
						sessionCookie = parts[j];
						// The break stops the scan of the current entry only. The outer loop still
						// goes on through later entries, which is why the last match wins.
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
		// The same scan as findSessionCookie, but over Set-Cookie header values. When no part
		// matches, the result is null; MobileLoginTask and BindMobileNumberTask then store that
		// null as the session, while SendVerifyCodeTask keeps its old cookie.
		String sessionCookie = null;
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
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

	/**
	 * Form body with the single field code. WechatLoginTask and BindWechatTask send it.
	 */
	private HttpEntity buildCodeEntity(String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		return toFormEntity(map);
	}

	/**
	 * Form body for the car record check, holding license_no and owner_name.
	 */
	private HttpEntity buildCarCheckEntity(String licenseNo, String ownerName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("license_no", licenseNo);
		map.put("owner_name", ownerName);
		return toFormEntity(map);
	}

	/**
	 * Maps ten strings, by position, to the create-team form keys. CreateTeamTask passes its
	 * fields in constructor order, so the key each value lands under is decided by its position in
	 * this parameter list, not by the caller's names.
	 */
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
		// Each flag is inverted into a hide value: showRealName true sends hide_real_name "0", and
		// false sends "1". showMobile and hide_mobile work the same way.
		map.put("hide_real_name", showRealName ? "0" : "1");
		map.put("hide_mobile", showMobile ? "0" : "1");
		return toFormEntity(map);
	}

	/**
	 * Turns the map into a UTF-8 application/x-www-form-urlencoded body. Field order follows
	 * HashMap iteration, not the order of the put calls.
	 */
	private HttpEntity toFormEntity(Map<String, String> map) {
		ArrayList list = new ArrayList<>();
		for (String key : map.keySet()) {
			list.add(new BasicNameValuePair(key, map.get(key)));
		}
		UrlEncodedFormEntity entity;
		try {
			// It returns null only if UTF-8 is reported as unsupported. CarRecordTask,
			// MobileLoginTask, SendVerifyCodeTask and WechatLoginTask check for null and then skip
			// the request.
			entity = new UrlEncodedFormEntity(list, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	/**
	 * Empties every cached share value, the inviter included, so the getters return "" afterwards.
	 * LogoutTask calls it only after the server confirms the logout. It does not touch the session
	 * cookie.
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
		// The local time in yyyy-MM-dd HH:mm:ss is the fallback. It is replaced only when a
		// successful reply carries a data object.
		String serverTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
		Map<String, String> headers = new HashMap<String, String>();
		if (cookie != null && !cookie.isEmpty()) {
			headers.put("Cookie", cookie);
		}
		// The request runs on the calling thread and sends no event. GetServerTimeTask and
		// PriceQueryBatchTask both call it from pool threads.
		HttpResponse response = HttpHelper.actionPost(
				"https://www.insure-server.example/php2/svr/get_server_time.php",
				headers, null, null);
		if (response != null) {
			String content = HttpHelper.getResponseContentString(response);
			if (ResponseParser.isRequestSuccess(content)) {
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.has("data")) {
						// If data has no server_time, optString gives "". The result is then an
						// empty string, not the local time.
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
		Map<String, String> map = new HashMap<String, String>();
		// saltedMd5 already returns lowercase hex, so the sum runs over 32 characters, each
		// '0'-'9' (codes 48-57) or 'a'-'f' (codes 97-102). The sum therefore lies between 1536 and
		// 3264.
		char[] hashChars = saltedMd5(mobile).toLowerCase().toCharArray();
		int sum = 0;
		for (char ch : hashChars) {
			sum += ch;
		}
		// The modulo folds the sum into 0..2047. A sum of 2100 gives 52, and a sum of 1536 stays
		// 1536.
		int verify = sum % 2048;
		map.put("mobile", mobile);
		// The StringBuilder wrapper yields the same decimal text as String.valueOf alone.
		map.put("verify", new StringBuilder(String.valueOf(verify)).toString());
		return toFormEntity(map);
	}

	/**
	 * Form with mobile and verify_code. MobileLoginTask reuses it for login, so its second
	 * argument is sent under verify_code there too.
	 */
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
		// The price is sent only when it is positive. Zero or a negative value leaves the field
		// out entirely.
		if (price > 0.0F) {
			map.put("price", String.valueOf(price));
		}
		return toFormEntity(map);
	}

	// Lowercase hex MD5 of the input with a fixed salt appended.
	private String saltedMd5(String input) {
		try {
			// String.valueOf turns a null input into the text "null" before the salt is appended.
			// getBytes uses the platform's default charset.
			byte[] digest = MessageDigest.getInstance("md5")
					.digest(new StringBuilder(String.valueOf(input)).append("<VERIFY_SALT>").toString().getBytes());
			StringBuffer buffer = new StringBuffer();
			for (byte b : digest) {
				// Bytes below 16 get a leading zero, so each byte gives exactly two hex digits:
				// 0x05 becomes "05" and 0xff becomes "ff". The 16-byte digest therefore always
				// gives 32 characters.
				if ((b & 0xff) < 16) {
					buffer.append("0");
				}
				buffer.append(Integer.toHexString(b & 0xff));
			}
			return buffer.toString();
		} catch (Exception e) {
			// A missing MD5 algorithm becomes an unchecked exception rather than a null or empty
			// hash.
			throw new RuntimeException(e);
		}
	}

	/**
	 * category is always sent. extra_data is added, as "order_id," followed by orderId, only when
	 * the category is license_driving, compared ignoring case. A null category throws at the
	 * comparison.
	 */
	private HttpEntity buildQiniuTokenEntity(String category, String orderId) {
		Map map = new HashMap<>();
		map.put("category", category);
		if (category.equalsIgnoreCase("license_driving")) {
			map.put("extra_data", "order_id," + orderId);
		}
		return toFormEntity(map);
	}

	/**
	 * Form with the single field avatar_data, holding the value PortraitUploadTask was given.
	 */
	private HttpEntity buildAvatarEntity(String avatarData) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("avatar_data", avatarData);
		return toFormEntity(map);
	}

	/**
	 * Form with redirect_url, the relative page path the share URL should lead to.
	 */
	private HttpEntity buildRedirectEntity(String redirectUrl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("redirect_url", redirectUrl);
		return toFormEntity(map);
	}

	/**
	 * Extracts the server's message from a reply and sends SHOW_SERVER_MESSAGE with it as the only
	 * element. Tasks use it for failures that have no event type of their own.
	 */
	private void showServerMessage(String content) {
		String message = ResponseParser.parseMessage(content);
		List<Object> objs = new ArrayList<Object>();
		objs.add(message);
		EventCenter.instance().sendMessage(EventType.SHOW_SERVER_MESSAGE, objs);
	}

	/**
	 * Returns the instance created when the class loaded, so every caller shares one pool and one
	 * cookie.
	 */
	public static ApiClient getInstance() {
		return instance;
	}

	/**
	 * Queues AddCarTask. On success the car becomes currentCar and a car-type request follows; on
	 * failure ADD_CAR_FAILED carries the message.
	 */
	public void addCar(VehicleInfo car) {
		this.executor.submit(new AddCarTask(car));
	}

	/**
	 * The three strings go to AgreeApplicantTask by position, and oauth_status 1 is sent.
	 * ignoreApplicant uses the same task and endpoint with 2.
	 */
	public void agreeApplicant(String groupId, String userId, String applyId) {
		this.executor.submit(new AgreeApplicantTask(groupId, userId, applyId, 1));
	}

	/**
	 * reason is sent as a decimal string. The result is QUIT_TEAM_SENT_SUCCESS or
	 * QUIT_TEAM_SENT_FAILED.
	 */
	public void applyQuitTeam(int reason) {
		this.executor.submit(new ApplyQuitTeamTask(reason));
	}

	/**
	 * On success BindMobileNumberTask saves the session cookie and marks the user as a registered
	 * user.
	 */
	public void bindMobileNumber(String mobile, String authCode) {
		executor.submit(new BindMobileNumberTask(mobile, authCode));
	}

	/**
	 * BindWechatTask sends the current cookie, so the code is bound to the account of the session
	 * in use.
	 */
	public void bindWechat(String code) {
		this.executor.submit(new BindWechatTask(code));
	}

	/**
	 * An event arrives only when the server names a version other than the running one.
	 */
	public void checkAppUpdate(String platform) {
		this.executor.submit(new CheckAppUpdateTask(platform));
	}

	/**
	 * Starts the car lookup in CarRecordTask. Depending on the reply, the outcome is one of
	 * several events or a chained car-type request.
	 */
	public void checkCarInfo(String licenseNo, String ownerName) {
		this.executor.submit(new CarRecordTask(licenseNo, ownerName));
	}

	/**
	 * The result is CREATE_TEAM_AUTHORIZED, or CREATE_TEAM_UNAUTHORIZED with a message and a
	 * reason key.
	 */
	public void checkCreateTeamAuthority() {
		this.executor.submit(new CheckCreateTeamAuthorityTask());
	}

	/**
	 * The payment SDK check runs on a pool thread, and the boolean comes back in
	 * CHECK_ALIPAY_EXIST.
	 */
	public void checkIsAlipayExist(Activity activity) {
		this.executor.submit(new AlipayAccountCheckTask(activity));
	}

	public void checkMainPageAdvertisement() {
		this.executor.submit(new CheckMainPageAdvertisementTask());
	}

	/**
	 * Arguments go to CheckShowTaiPingYangTask by position: postTimeStamp fills its first field,
	 * which the task sends as id whenever it is not empty.
	 */
	public void checkShowTaiPingYang(String frameNo, String postTimeStamp,
			String licenseNo) {
		this.executor.submit(new CheckShowTaiPingYangTask(postTimeStamp,
				licenseNo, frameNo));
	}

	/**
	 * Arguments go to CheckStartDateTask by position: cityCode is sent as insurance_company,
	 * frameNo as license_no, licenseNo as frame_no and type as post_time_stamp.
	 */
	public void checkStartDate(String cityCode, String frameNo,
			String licenseNo, String type) {
		this.executor.submit(new CheckStartDateTask(cityCode, frameNo,
				licenseNo, type));
	}

	/**
	 * The ten strings reach buildCreateTeamEntity in this order, and each form key is picked by
	 * position there.
	 */
	public void createTeam(String groupName, String categoryId, String province,
			String city, String district, String address, String tel,
			String contact, String detail, String realName) {
		this.executor.submit(new CreateTeamTask(groupName, categoryId, province,
				city, district, address, tel, contact, detail, realName));
	}

	public void deleteAdvisorOrder(String orderId) {
		this.executor.submit(new DeleteAdvisorOrderTask(orderId));
	}

	/**
	 * DeleteCarTask reads car.getID() when it runs, so a null car fails on the pool thread and no
	 * event is sent.
	 */
	public void deleteCar(VehicleInfo car) {
		this.executor.submit(new DeleteCarTask(car));
	}

	/**
	 * teamId, groupPic, slogan and detail fill group_id, pic, slogan and detail. The two booleans
	 * become the inverted hide flags.
	 */
	public void editTeamInfo(String teamId, String groupPic, String slogan,
			String detail, boolean showRealName, boolean showMobile) {
		this.executor.submit(new EditTeamInfoTask(teamId, groupPic, slogan,
				detail, showRealName, showMobile));
	}

	/**
	 * Builds a relative share path that carries userId as group_id. The resolved URL is stored in
	 * inviteUrl.
	 */
	public void generateInviteUrl(String userId) {
		String url = "group/share.html?group_id=" + userId;
		this.executor.submit(new GenerateInviteUrlTask(url));
	}

	/**
	 * The resolved URL is stored in pendingNoticeId and also sent in the event payload.
	 */
	public void generateRecommendShareUrl() {
		this.executor.submit(new GenerateRecommendFriendUrlTask());
	}

	/**
	 * userId goes into the identify parameter of the relative path, and the resolved URL is stored
	 * in recommendTeamLeaderUrl.
	 */
	public void generateRecommendTeamLeaderUrl(String userId) {
		String url = "mobile_user/tj_leader02.html?identify=" + userId;
		this.executor.submit(new GenerateTeamLeaderUrlTask(url));
	}

	/**
	 * Needs currentCar; with none set, the task does nothing and no event follows. imageList holds
	 * insurance company ids, and it must contain at least one, because the task drops the first
	 * character of the joined string.
	 */
	public void generateSharePriceUrl(String quoteStr, List<String> imageList) {
		this.executor.submit(new GenerateSharePriceUrlTask(quoteStr, imageList));
	}

	/**
	 * Resolves the app's main page path, and stores the URL in appShareUrl.
	 */
	public void generateShareUrl() {
		String url = "mobile_user/index.html";
		this.executor.submit(new GenerateAppShareUrlTask(url));
	}

	public void getAdvisorAuthInfo() {
		this.executor.submit(new GetAdvisorAuthInfoTask());
	}

	/**
	 * itemLimit is sent as the page limit. replyLimit becomes the task's level filter, and only
	 * the values 2, 3 and 4 map to score levels.
	 */
	public void getAdvisorCommentList(String chatId, int itemIndex,
			int itemLimit, int replyLimit) {
		this.executor.submit(new CommentListTask(chatId, itemIndex, itemLimit,
				replyLimit));
	}

	public void getAdvisorDetail(String advisorId) {
		this.executor.submit(new AdvisorDetailTask(advisorId));
	}

	/**
	 * status is sent as order_status, and it is echoed back in the event after the page.
	 */
	public void getAdvisorMyOrderList(int index, int limit, int status) {
		this.executor.submit(new GetAdvisorMyOrderListTask(index, limit, status));
	}

	public void getAdvisorOrderDetail(String orderId) {
		this.executor.submit(new GetAdvisorOrderDetailTask(orderId));
	}

	/**
	 * nest chooses sort_type "pay" when true and "time" when false.
	 */
	public void getAdvisorOrderList(int index_num, int item_limit, boolean nest) {
		this.executor.submit(new AdvisorOrderListTask(index_num, item_limit,
				nest));
	}

	/**
	 * Lists the people waiting to join, using oauth_status 0.
	 */
	public void getApplicantList(String groupId, int index, int limit) {
		this.executor.submit(new GetApplicantListTask(groupId, index, limit));
	}

	public void getBannerImages() {
		this.executor.submit(new BannerListTask());
	}

	/**
	 * comTimesFront becomes the task's status: 1 and 2 pick the not-ordered and already-ordered
	 * events, and other values send no event. carType becomes the order type.
	 */
	public void getCarCustomerList(int comTimesFront, int index, int limit,
			int carType) {
		this.executor.submit(new CustomerListTask(comTimesFront, index, limit,
				carType));
	}

	/**
	 * marketName is sent as license_no when it is not empty; otherwise modelName is sent as
	 * frame_no.
	 */
	public void getCarType(String marketName, String modelName) {
		this.executor.submit(new CarTypeListTask(marketName, modelName));
	}

	/**
	 * vehicleId is sent as order_id.
	 */
	public void getCertImageUrlList(String vehicleId) {
		this.executor.submit(new CertImageQueryTask(vehicleId));
	}

	public void getCreateTeamRule() {
		this.executor.submit(new CreateTeamRuleTask());
	}

	public VehicleInfo getCurrentCar() {
		return this.currentCar;
	}

	/**
	 * carType is sent as order_id, together with status 2.
	 */
	public void getCustomerDetailAlreadyOrder(String carType) {

		this.executor.submit(new CustomerOrderedDetailTask(carType));
	}

	/**
	 * licenseNo and ownerName are sent as license_no and frame_no, together with status 1.
	 */
	public void getCustomerDetailNotOrder(String licenseNo, String ownerName) {
		this.executor.submit(new CustomerNotOrderDetailTask(licenseNo, ownerName));
	}

	public void getDduibaUrl() {
		this.executor.submit(new GetDduibaUrlTask());
	}

	public void getDiscoverItems(String currentVersion) {
		this.executor.submit(new GetDiscoverItemsTask(currentVersion));
	}

	/**
	 * %s is replaced by AppInfo.getVersion() right after the letter V, so the version text follows
	 * V directly in the query.
	 */
	public String getDiscoverUrl() {
		String discoverUrl = "https://www.insure-server.example/mobile_user/service.html?version=V%s";
		discoverUrl = String.format(discoverUrl, AppInfo.getVersion());
		return discoverUrl;
	}

	public void getFilterRecommendList(int index, int limit, int is_has_oauth,
			int has_order, int has_group) {
		this.executor.submit(new GetFilterRecommendListTask(index, limit,
				is_has_oauth, has_order, has_group));
	}

	/**
	 * Builds a form body with the same five fields that GetFilterRecommendListTask sends as query
	 * parameters.
	 */
	public HttpEntity getFilterRecommendListEntity(int index, int limit,
			int is_has_oauth, int has_order, int has_group) {
		Map<String, String> map = new HashMap<String, String>();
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

	/**
	 * All five values are sent as given; index and limit page through the service sites.
	 */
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

	/**
	 * An empty companyCode leaves the com filter out; a null one throws inside the task.
	 */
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

	/**
	 * Only licenseNo is URL-encoded. The company, frame number and end time are put in as given,
	 * so they must already be valid in a query string. Example: "AB 12" is sent as "AB+12".
	 */
	public String getOrderUrl(String prevInsuranceCompany, String frameNo,
			String licenseNo, String insEndTime) {
		String orderUrl = "https://www.insure-server.example/uniinitorder.html?app=1&insurance_company=%s&frame_no=%s&license_no=%s&post_time_stamp=%s";
		try {
			licenseNo = URLEncoder.encode(licenseNo, "UTF-8");
			orderUrl = String.format(orderUrl, prevInsuranceCompany, frameNo,
					licenseNo, insEndTime);
		} catch (UnsupportedEncodingException e) {
			// Reached only if UTF-8 is reported as unsupported. The URL is then built with the raw
			// license number.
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

	/**
	 * currentCar is set before the task is queued, so tasks queued later see this car even if the
	 * history request fails.
	 */
	public void getPriceHistory(VehicleInfo car) {
		this.currentCar = car;
		this.executor.submit(new GetPriceHistoryTask(car));
	}

	/**
	 * Unlike the other requests, it is not queued on the pool: the request is built on the calling
	 * thread and handed straight to HttpUtil. Only non-empty filters are added, and tag_year goes
	 * under the key tags. On success the payload is the posts and the requested index.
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
					// return_code is compared as text. A missing key throws, and the catch sends
					// GET_QA_LIST_ERROR with no payload.
					if(obj.getString("return_code").equalsIgnoreCase("0")) {
						List<CommunityPost> posts = ResponseParser.parseGetQAItemList(result);
						List<Object> objs = new ArrayList<Object>();
						objs.add(posts);
						// The index is echoed back as a String, not an Integer.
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
		// The advisor category sends an empty orderId, which buildQiniuTokenEntity-style logic
		// ignores because no extra_data is added for this category.
		this.executor.submit(new GetQiniuKeyTokenTask("gw_auth_trace_log", ""));
	}

	public void getQiniuKeyTokenLicense(String license_type) {
		// license_type travels as the task's orderId, so it is sent as extra_data "order_id,"
		// followed by that value.
		this.executor.submit(new GetQiniuKeyTokenTask("license_driving", license_type));
	}

	/**
	 * groupCode, vehicleId and basePrice are sent as id, province and city.
	 */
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

	/**
	 * Returns the recommend-friend share URL kept in pendingNoticeId.
	 */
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

	/**
	 * GetStartDateTask reads currentCar's id when it runs, so a car must be set first.
	 */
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

	public void getTeamMemberList(String groupId, int index, int limit,
			int orderBy, int notAuth) {
		this.executor.submit(new TeamMemberListTask(groupId, index, limit,
				orderBy, notAuth));
	}

	public void getTeamNoticeDetail(String noticeId) {
		this.executor.submit(new TeamNoticeDetailTask(noticeId));
	}

	public void getTeamPremiumRank(String groupId) {
		this.executor.submit(new PremiumMonthRankTask(groupId));
	}

	public void getUnpaidOrderNumber() {
		this.executor.submit(new UnpaidOrderNumTask());
	}

	public void getUserID() {
		this.executor.submit(new UserIdFetcher());
	}

	public void getUserMessageList() {
		this.executor.submit(new UserMessageListTask());
	}

	public void getUserPoint() {
		this.executor.submit(new UserPointTask());
	}

	/**
	 * The frozen entries arrive as GET_WALLET_INCOME_DETAILS with a single element, not as a
	 * separate event type.
	 */
	public void getWalletFrozenDetails(int index, int limit) {
		this.executor.submit(new RecommendRefundTask(index, limit));
	}

	public void getWalletInDetails(int index, int limit) {
		// "in" selects GET_WALLET_INCOME_DETAILS in RefundDetailListTask, and getWalletOutDetails
		// uses "out" for the outcome event.
		this.executor.submit(new RefundDetailListTask("in", index, limit));
	}

	public void getWalletInfo() {
		this.executor.submit(new RefundBalanceTask());
	}

	public void getWalletOutDetails(int index, int limit) {
		this.executor.submit(new RefundDetailListTask("out", index, limit));
	}

	public void getYonganAlipayParams(String orderId) {
		this.executor.submit(new AlipayParamTask(orderId));
	}

	public void getYonganWechatPayParams(String orderId) {
		this.executor.submit(new WechatPayParamTask(orderId));
	}

	public void grabOrder(String orderId) {
		this.executor.submit(new GrabOrderTask(orderId));
	}

	/**
	 * Same task and endpoint as agreeApplicant, but with oauth_status 2.
	 */
	public void ignoreApplicant(String memberUserId, String groupId, String desig) {
		this.executor.submit(new AgreeApplicantTask(memberUserId, groupId, desig, 2));
	}

	public void loginAsVisitor() {
		this.executor.submit(new VisitorLoginTask());
	}

	public void logout() {
		this.executor.submit(new LogoutTask());
	}

	/**
	 * verifyCode is sent under verify_code in the same form that binding a mobile uses.
	 */
	public void mobileLogin(String mobile, String verifyCode) {
		this.executor.submit(new MobileLoginTask(mobile, verifyCode));
	}

	public void payAlipay(Activity activity, String payInfo) {
		// PayTask.pay blocks until the payment flow ends, so it runs on a pool thread rather than
		// the caller's.
		this.executor.submit(new AlipayPayTask(activity, payInfo));
	}

	public void processAdvisorOrder(String orderId, int status, String refuseReason) {
		this.executor.submit(new DemandStateTask(orderId, status, refuseReason));
	}

	public void processQuitTeam(String memberId, boolean agree) {
		this.executor.submit(new QuitTeamTask(memberId, agree));
	}

	/**
	 * Starts a price batch: one server timestamp, then one PriceQueryTask for each company id in
	 * the list.
	 */
	public void queryAllPrice(InsuranceSolution solution, boolean forceOnly,
			List<String> companies) {
		this.executor.submit(new PriceQueryBatchTask(solution, forceOnly,
				companies));
	}

	public void queryQuitTeamProgress(String groupId) {
		this.executor.submit(new QueryQuitGroupStatusTask(groupId));
	}

	public void requestJoinTeam(String groupId, String userId) {
		this.executor.submit(new JoinGroupTask(groupId, userId));
	}

	public void searchCustomer(String keyword, int index, int limit) {
		this.executor.submit(new QueryCustomerListTask(keyword, index, limit));
	}

	public void searchLifeCustomer(String keyword, int index, int limit) {
		this.executor.submit(new QueryLifeCustomersTask(keyword, index, limit));
	}

	public void searchRecommendRecord(String keyword, int index, int limit) {
		this.executor.submit(new SearchRecommendTask(keyword, index, limit));
	}

	public void searchTeam(String keyword, int index, int limit) {
		this.executor.submit(new QueryTeamListTask(keyword, index, limit));
	}

	public void searchTeamMember(String keyword, int index, int limit,
			int searchType) {
		this.executor.submit(new QueryTeamMembersTask(keyword, index, limit,
				searchType));
	}

	public void sendGetuiCid(String clientId) {
		// clientId is sent as device_token, and the reply is ignored.
		this.executor.submit(new GetuiCidPusher(clientId));
	}

	public void sendSms(String mobile) {
		// The task also keeps any session cookie the reply sets, in memory only.
		this.executor.submit(new SendVerifyCodeTask(mobile));
	}

	public void sendTeamInvite(Set<String> userIds) {
		// The ids are joined with commas and sent as non_send_user_id_str.
		this.executor.submit(new InviteMembersTask(userIds));
	}

	public void setCurrentCar(VehicleInfo car) {
		this.currentCar = car;
	}

	public void submitAdvisorAuthInfo(String skills, String introduction,
			List<String> picKeys) {
		this.executor.submit(new ApplyAdvisorAuthTask(skills, introduction,
				picKeys));
	}

	public void submitCertificate(String orderId) {
		// Reports success or failure, and both events carry the server's message.
		this.executor.submit(new ConfirmLicenseUploadTask(orderId));
	}

	public void submitNameAuthInfo(String name, String idNo, String province,
			String city, String photo) {
		this.executor.submit(new SubmitAuthInfoTask(name, idNo, province,
				city, photo));
	}

	public void updateCarInfo(VehicleInfo car) {
		this.executor.submit(new UpdateCarTask(car));
	}

	public void updateCarPrice(String price) {
		// The same value is sent as both price and tax_price for currentCar.
		this.executor.submit(new PriceUpdateTask(price));
	}

	public void updateCarType(String price, String taxPrice, String carModelDetail) {
		this.executor.submit(new UpdateCarTypeTask(price, taxPrice, carModelDetail));
	}

	public void updatePersonalInfoField(String type, String value) {
		// type picks the form field; see UpdatePersonalInfoTask for the accepted names and the
		// location format.
		this.executor.submit(new UpdatePersonalInfoTask(type, value));
	}

	public void uploadImageToQiniu(String key, String token, String imageData) {
		this.executor.submit(new QiniuUploadTask(key, token, imageData));
	}

	public void uploadPortraitToQiniu(String imageData) {
		this.executor.submit(new UploadPortraitTask(imageData));
	}

	public void withdraw(String name, int type, String account, double amount) {
		// type 1, 2 or 3 picks the key that carries the account; the amount is sent as its decimal
		// text.
		this.executor.submit(new WithdrawTask(name, type, account, amount));
	}

	/**
	 * Asks the payment SDK whether an account exists on the device and sends the boolean.
	 * Exceptions are only logged, so no event follows a failure.
	 */
	private class AlipayAccountCheckTask implements Runnable {
		private Activity activity;

		public AlipayAccountCheckTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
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

	/**
	 * Stores requestShareUrl's result in inviteUrl. On failure that result is the relative path
	 * that was sent.
	 */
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

	/**
	 * Stores the team-leader share URL, or the relative path after a failure, in
	 * recommendTeamLeaderUrl.
	 */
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

	/**
	 * Stores the app share URL, or the relative path after a failure, in appShareUrl.
	 */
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

	/**
	 * Sends GET_ADVISOR_AUTH_INFO only on success. A failed request, an error code or an exception
	 * produces no event, so a screen waiting for it gets nothing.
	 */
	private class GetAdvisorAuthInfoTask implements Runnable {
		@Override
		public void run() {
			try {
				final RequestParams params = new RequestParams(
						"https://www.insure-server.example/php2/gw/query_role.php");
				params.setHeader("Cookie", cookie);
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

	/**
	 * Always sends GET_TIMESTAMP, with the server time or with fetchServerTime's fallback. The
	 * value can be "" when data lacks server_time.
	 */
	private class GetServerTimeTask implements Runnable {
		@Override
		public void run() {
			String timestamp = fetchServerTime();
			ArrayList<Object> o = new ArrayList<Object>();
			o.add(timestamp);
			EventCenter.instance().sendMessage(EventType.GET_TIMESTAMP, o);
		}
	}

    /**
     * Looks up a car by license number and owner name, and picks the next step from return_code
     * and data. Code 0 with existed=1 adopts the server record as currentCar. Otherwise, source 1
     * with a matching owner first registers the car through postAddCar, a mismatched owner sends
     * CAR_NOT_MATCH, and source 2 sends CAR_INFO_NEED_CHECK. Code -1 sends CAR_NOT_FOUND, -1000
     * sends COOKIE_EXPIRED, and any other code shows the server message.
     */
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
                entity = ApiClient.this.buildCarCheckEntity(this.licenseNo, this.ownerName);
                url = "https://www.carquote.example" + "/php2/car/record_common_carinfo.php";
                // Only a null entity from toFormEntity can stop the request here.
                if (url == null || entity == null) {
                    return;
                }
                Map<String, String> headerMap = new HashMap<String, String>();
                if (ApiClient.this.cookie!= null && !ApiClient.this.cookie.isEmpty()) {
                    headerMap.put("Cookie", ApiClient.this.cookie);
                }
                HttpResponse response = HttpHelper.actionPost(url, headerMap, entity, null);
                String result = "";
                if (response != null) {
                    result = HttpHelper.getResponseContentString(response);
                    JSONObject jsonResult = new JSONObject(result);
                    // A reply without return_code sends no event at all.
                    if (jsonResult.has("return_code")) {
                        switch (jsonResult.optInt("return_code")) {
                            case 0: {
                                JSONObject datas = jsonResult.optJSONObject("data");
                                if (datas != null) {
                                    // optInt turns a missing field into 0, so an absent existed or
                                    // owner_name_matched reads as "no".
                                    int existed = datas.optInt("existed");
                                    int ownerNameMatched = datas.optInt("owner_name_matched");
                                    if (existed == 1) {
                                        String id = datas.optString("id");
                                        // currentCar is rebuilt from the record id and the license
                                        // number; the third argument is left empty.
                                        ApiClient.this.currentCar = new VehicleInfo(id, this.licenseNo, "");
                                        String startDate = datas.optString("real_ins_start_date", "");
                                        // The server's start date is copied only when it is
                                        // present and not empty.
                                        if (!startDate.isEmpty()) {
                                            ApiClient.this.currentCar.setStartDate(startDate);
                                        }
                                        // Chains the car-type request with the license number
                                        // only. That task, not this one, sends the next event.
                                        ApiClient.this.getCarType(this.licenseNo, null);
                                    }
                                    else {
                                        // source defaults to 1, so a reply without it takes the
                                        // register-or-mismatch path. Source values other than 1
                                        // and 2 send nothing.
                                        int source = datas.optInt("source", 1);
                                        if (source == 1) {
                                            if (ownerNameMatched == 1) {
                                                // Registers the car on this same thread. A null id
                                                // ends the task with no event.
                                                String id = ApiClient.this.postAddCar(this.licenseNo, this.ownerName, 0.0f);
                                                if (id != null) {
                                                    ApiClient.this.currentCar = new VehicleInfo(id, this.licenseNo, "");
                                                    ApiClient.this.getCarType(this.licenseNo, null);
                                                }
                                            }
                                            else {
                                                // The empty id marks a car that is not stored yet;
                                                // the receiver gets the license number and owner
                                                // name back.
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
                                            // Details are copied only when the owner matched.
                                            // Otherwise the event carries just the license number
                                            // and owner name.
                                            if (ownerNameMatched == 1) {
                                                carInfo.setFrameNum(datas.optString("frame_no"));
                                                carInfo.setModel(datas.optString("car_model_no"));
                                                carInfo.setEngineNumber(datas.optString("engine_no"));
                                                carInfo.setRegisterDate(datas.optString("reg_date"));
                                                carInfo.setStartDate(datas.optString("real_ins_start_date"));
                                                // is_special_car is passed to setTransfered as an
                                                // int, 0 when the field is missing.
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
                                // Unlike CheckStartDateTask, the stored cookie is left as it is
                                // here.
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
                    // A missing reply sends NO_RESPONSE. A body that is not JSON throws, and the
                    // catch only logs it.
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends GET_MAIN_PAGE_ADVERTISEMENT when there is at least one image or a non-empty team
     * reminder. The payload always starts with the image list, which may be empty. The reminder is
     * added as a second element only when it is non-empty, so receivers must check the size.
     */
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
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<WebLink> images = ResponseParser.parseMainPageAdvertisement(result);
                        String teamRemind = ResponseParser.parseCreateTeamRemind(result);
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

    /**
     * Deletes the car by id and echoes that id in DELETE_CAR_SUCCESS, so the receiver knows which
     * entry went. An error code is reported as NO_RESPONSE, the same as a network failure.
     */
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
                        data.add(DeleteCarTask.this.carInfo.getID());
                        EventCenter.instance().sendMessage(EventType.DELETE_CAR_SUCCESS, data);
                    }
                    else {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            });
        }
    }

    /**
     * Checks the chosen start date against the server's. Code 0 sends INSURANCE_START_DATE_MATCH.
     * 1001 sends the message and the server's real start date. 1002 sends PRICE_HISTORY_EXPIRED
     * with the message. -1000 clears the stored cookie and sends COOKIE_EXPIRED. Other codes, or a
     * reply without return_code, send nothing.
     */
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
            // The timeout is in milliseconds, so 60000 is 60 seconds.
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
                            switch (jsonResult.optInt("return_code")) {
                                case 0: {
                                    EventCenter.instance().sendMessage(EventType.INSURANCE_START_DATE_MATCH, null);
                                    break;
                                }
                                case 1001: {
                                    String message = jsonResult.optString("return_message", "");
                                    // getJSONObject throws when data is missing, and the catch
                                    // then turns the reply into NO_RESPONSE.
                                    String realStartDate = jsonResult.getJSONObject("data").optString("real_ins_start_date", "");
                                    List<Object> data = new ArrayList<Object>();
                                    data.add(message);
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
                                    // Only CookieUtil's stored copy is cleared. This object's
                                    // cookie field keeps its value until a login task replaces it.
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

    /**
     * Posts the create-team form on this pool thread. Success sends CREATE_TEAM_SUCCESS. An error
     * code sends CREATE_TEAM_FAILED with the server's message. No reply sends NO_RESPONSE.
     */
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
            HttpEntity entity = ApiClient.this.buildCreateTeamEntity(this.teamName, this.teamCode, this.province, this.city, this.district, this.address, this.phone, this.contact, this.remark, this.extra);
            HttpResponse response = HttpHelper.actionPost(url, headerMap, entity, null);
            if (response != null) {
                String result = HttpHelper.getResponseContentString(response);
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

    /**
     * Sends exactly one of id, license_no or frame_no: the first non-empty one, in that order. A
     * null field throws before the request. SHOW_TAIPINGYANG carries [true, url] on success and
     * [false] otherwise, so receivers read the second element only when the first is true.
     */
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
                    data.add(isSuccess);
                    try {
                        if (isSuccess) {
                            // A success reply without data.url throws, and the empty catch means
                            // no event is sent.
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

    /**
     * Posts the team edit on this pool thread. An error code and a missing reply are both reported
     * as NO_RESPONSE.
     */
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
            // isPublic and allowJoin are passed in the order buildEditTeamEntity expects.
            HttpEntity entity = ApiClient.this.buildEditTeamEntity(this.teamId, this.teamName, this.teamLeader, this.teamRemark, this.isPublic, this.allowJoin);
            HttpResponse response = HttpHelper.actionPost(url, headerMap, entity, null);
            if (response != null) {
                String result = HttpHelper.getResponseContentString(response);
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

    /**
     * Deletes an order as the advisor side, with is_gw 1. An error code sends nothing; only a
     * network failure sends NO_RESPONSE.
     */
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

    /**
     * On refusal the payload is [message, key], where the key names the requirement that was not
     * met. Example: code 2002 gives create_team_point_not_enough. Codes other than 2001, 2002,
     * 2003 and 2007 give an empty key.
     */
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
                    if (ResponseParser.isRequestSuccess(result)) {
                        EventCenter.instance().sendMessage(EventType.CREATE_TEAM_AUTHORIZED, null);
                    } else {
                        String message = ResponseParser.parseMessage(result);
                        int errorCode = ResponseParser.parseErrorCode(result);
                        String authType = "";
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

    /**
     * Builds a relative price-history path for currentCar, and asks the server for a share URL for
     * it. GENERATE_PRICE_SHARE_URL carries the URL. Unlike the other share tasks, no field keeps
     * it.
     */
    private class GenerateSharePriceUrlTask implements Runnable {
        private String postTimeStamp;
        private List<String> insuranceCompanyList;
        /**
         * Indexed placeholders: 1 is the plate or frame number, 2 the timestamp, and 3 the
         * dot-joined company ids.
         */
        final String licensePathTemplate = "inshistory.html?license_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";
        final String framePathTemplate = "inshistory.html?frame_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";

        public GenerateSharePriceUrlTask(final String id, final List<String> companyIds) {
            this.postTimeStamp = id;
            this.insuranceCompanyList = companyIds;
        }

        @Override
        public void run() {
            if (ApiClient.this.currentCar != null) {
                String redirectUrl = "";
                // join the company ids with '.' and drop the leading separator
                String companyStr = "";
                for (String id : this.insuranceCompanyList) {
                    companyStr = companyStr + "." + id;
                }
                // Example: ["a", "b"] builds ".a.b", which becomes "a.b". The list must hold at
                // least one id for substring(1) to succeed.
                companyStr = companyStr.substring(1);

                // The plate number wins over the frame number. With neither set, redirect_url is
                // sent empty.
                if (!ApiClient.this.currentCar.getCarNum().isEmpty()) {
                    redirectUrl = String.format(this.licensePathTemplate, ApiClient.this.currentCar.getCarNum(), this.postTimeStamp, companyStr);
                }
                else if (!ApiClient.this.currentCar.getFrameNum().isEmpty()) {
                    redirectUrl = String.format(this.framePathTemplate, ApiClient.this.currentCar.getFrameNum(), this.postTimeStamp, companyStr);
                }
                // The same share-URL path that requestShareUrl uses, but here the redirect goes as
                // a query parameter through HttpUtil.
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

    /**
     * Stores the share URL in pendingNoticeId and also sends it in GENERATE_RECOMMEND_FRIEND_URL.
     * An error reply leaves the previous value in place.
     */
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
                        ApiClient.this.pendingNoticeId = ResponseParser.parseGenerateShareUrl(result);
                        List<Object> data = new ArrayList<Object>();
                        data.add(ApiClient.this.pendingNoticeId);
                        EventCenter.instance().sendMessage(EventType.GENERATE_RECOMMEND_FRIEND_URL, data);
                    }
                }
            });
        }
    }

    /**
     * Fetches one page of comments for an advisor. The size argument is sent as the limit. The
     * event carries the page, then the index and level it was asked for.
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
                request.setHeader("Cookie", cookie);
                // maps the chosen filter to the score levels the server expects
                String levelStr = "";
                // Example: level 3 sends "2,3" and level 4 sends "1". Any level other than 2, 3 or
                // 4 sends level as an empty string.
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
                        if (ResponseParser.isRequestSuccess(json)) {
                            List<AdvisorComment> list = ResponseParser.parseGetAdvisorComment(json);
                            List<Object> msg = new ArrayList<>();
                            msg.add(list);
                            // index and level are the values this task was built with, boxed as
                            // Integers.
                            msg.addAll(Arrays.asList(index, level));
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

    /**
     * Only success sends GET_ADVISOR_DETAIL. An error code sends nothing, and a failed request
     * sends NO_RESPONSE.
     */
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
     * Fetches one page of the advisor's own orders, filtered by order status. The event carries
     * the page, then the index and status it was asked for.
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
                // is_gw 1 marks the request as made from the advisor side, as in
                // DeleteAdvisorOrderTask.
                request.addQueryStringParameter("is_gw", String.valueOf("1"));
                request.addQueryStringParameter("order_status", String.valueOf(orderStatus));
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            List<Order> list = ResponseParser.parseGetAdvisorOrderList(responseInfo);
                            List<Object> msg = new ArrayList<Object>();
                            msg.add(list);
                            msg.addAll(Arrays.asList(index, orderStatus));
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

    /**
     * Only success sends an event. Exceptions thrown while building the request are dropped
     * without logging.
     */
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
     * Fetches one page of advisor orders, sorted by payment or by time. The event carries the page,
     * then the index and sort it was asked for.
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
                request.addQueryStringParameter("sort_type", sortByPayment ? "pay" : "time");
                HttpUtil.post(request, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String responseInfo) {
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            List<Order> list = ResponseParser.parseGetAdvisorOrderList(responseInfo);
                            List<Object> msg = new ArrayList<Object>();
                            msg.add(list);
                            // sortByPayment is echoed back as a Boolean after the index.
                            msg.addAll(Arrays.asList(index, sortByPayment));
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
     * Uses the member query with oauth_status 0. TeamMemberListTask calls the same path with 1.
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
            RequestParams request = new RequestParams("https://www.broker-app.example/php2/group/query_members_3.php");
            request.setHeader("Cookie", cookie);
            request.addQueryStringParameter("group_id", groupId);
            request.addQueryStringParameter("index", String.valueOf(index));
            request.addQueryStringParameter("limit", String.valueOf(limit));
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

    /**
     * Reads return_code itself instead of using isRequestSuccess. Code 0 with a parsed list sends
     * GET_BANNER_LIST, and -1000 sends COOKIE_EXPIRED; other codes send nothing. Only a failed
     * request sends GET_BANNER_FAILED.
     */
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
                            if (obj.has("return_code")) {
                                if (obj.optInt("return_code") == 0) {
                                    List<WebLink> webLinkList = ResponseParser.parseBannerResponse(responseInfo);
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
                        EventCenter.instance().sendMessage(EventType.GET_BANNER_FAILED, null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * status picks the list. Only 1 adds ordertype and sends GET_CUSTOMER_LIST_NOT_ORDER, and only
     * 2 sends GET_CUSTOMER_LIST_ALREADY_ORDER. Other values still request a list but send no
     * event.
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
                if (status == 1) {
                    int ordertypeValue = 0;
                    // Only orderType 1 maps to ordertype 1. Every other value is sent as 0.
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
                        if (ResponseParser.isRequestSuccess(responseInfo)) {
                            List<CarOrder> carOrderList = ResponseParser.parseCustomerList(responseInfo);
                            int notOrderNum = ResponseParser.parseCustomerNotOrderNumber(responseInfo);
                            int alreadyOrderNum = ResponseParser.parseCustomerAlreadyOrderNumber(responseInfo);
                            int totalPage = ResponseParser.parseCommonPagerIndex(responseInfo);
                            if (carOrderList != null) {
                                // Receivers read this list by position: the orders, the
                                // not-ordered count, the already-ordered count, the page value,
                                // then the rank asked for. Keep this order in step with them.
                                List<Object> args = new ArrayList<Object>();
                                args.add(carOrderList);
                                args.add(notOrderNum);
                                args.add(alreadyOrderNum);
                                args.add(totalPage);
                                args.add(orderType);
                                if (status == 1) {
                                    EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_LIST_NOT_ORDER, args);
                                } else if (status == 2) {
                                    EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_LIST_ALREADY_ORDER, args);
                                }
                            }
                        } else {
                            // An error code shows the server message instead of sending
                            // GET_CUSTOMER_LIST_FAILED, which is reserved for a failed request.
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
     * Sends license_no when it is non-empty, otherwise frame_no. With neither set, the request
     * goes out with no identifier.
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
     * On success the payload has eight values in a fixed order: seven ints, then gain_percent. A
     * missing data object or a parse error leaves the zero and empty defaults, and the event is
     * still sent.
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
     * Asks with status 2 and order_id. The payload has ten elements in the order they are added,
     * and receivers read them by position.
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
     * Asks with status 1, plus license_no and frame_no. The payload is [price list, id card
     * number, start date, force start date].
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

    /**
     * A null item list sends NO_RESPONSE. An error code sends nothing.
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
     * Pages through service sites filtered by company, province and city. Only success sends an
     * event.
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
                // Always asks for the first 15 services, with index 0 and limit 15; there is no
                // paging.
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
     * The action parameter picks the operation on a shared endpoint: getCompanyName here, and
     * getBanners and getCatorysBasc in the two tasks that follow.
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
                // An empty company name leaves com out. A null name throws, and the empty catch
                // drops it silently.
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
                            // The pager value travels as the second element and the product list
                            // as the first.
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
     * Sends the parsed share identifier on success. Error codes send nothing.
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
     * Sends GET_RECOMMEND_DETAILS_SUCCESS with the member list, the total count, then the three
     * has_* values it asked for.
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
                        param.addAll(Arrays.asList(hasOauth, hasOrder, hasGroup));
                        EventCenter.instance().sendMessage(EventType.GET_RECOMMEND_DETAILS_SUCCESS,
                                param);
                    } else {
                        showServerMessage(resultMsg);
                    }
                }
            });
        }
    }

    /**
     * The payload is [member list, invite count]. An error code sends nothing.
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
     * Sends UPDATE_ID_CARD_PHOTO with [image_name, image_data], each "" when absent. Failed
     * requests and error codes send nothing.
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
     * Compares return_code as text. Non-zero sends NO_RESPONSE. A reply that is not JSON, or has
     * no return_code, is only logged.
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
     * A null applicant sends nothing, and so does an error code.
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
     * Maps login_status to an event. Values 0 and 1 send GET_LOGIN_STATUS with VISITOR or USER,
     * and -1 sends COOKIE_EXPIRED. Any other value, or a non-zero return code, sends nothing.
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
     * Sends the last notice and message times kept by CookieUtil. The payload is [notice count,
     * message count, notice title, completed withdraw ids]. A missing unread_info or withdraw_ids
     * throws, and the event is dropped silently.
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
                        boolean isSuccess = ResponseParser.isRequestSuccess(resultMsg);
                        try {
                            if (isSuccess) {
                                JSONObject jsonObj = new JSONObject(resultMsg);
                                if (jsonObj.has("data")) {
                                    int countNoticeMsg = jsonObj.getJSONObject("data")
                                            .getJSONObject("unread_info").optInt("unread_num_notice", 0);
                                    int countMessage = jsonObj.getJSONObject("data")
                                            .getJSONObject("unread_info").optInt("unread_num_msg", 0);
                                    String noticeTitle = jsonObj.getJSONObject("data")
                                            .getJSONObject("unread_info").optString("notice_title", "");
                                    JSONArray withdrawCompletedIdArray = jsonObj
                                            .getJSONObject("data").getJSONArray("withdraw_ids");
                                    List<String> withdrawCompletedIds = new ArrayList<String>();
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
     * payload holds return_message. A network failure or parsing error sends an empty message.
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
                    EventCenter.instance().sendMessage(EventType.GET_DUIBA_URL_ERROR, Arrays.<Object>asList(""));
                }

                @Override
                public void onSendHttpSuccess(String resultMsg) {
                    try {
                        JSONObject jsonObj = new JSONObject(resultMsg);
                        String returnCode = jsonObj.optString("return_code");
                        if ("0".equals(returnCode)) {
                            JSONObject data = jsonObj.optJSONObject("data");
                            // getString throws when auto_login_url is missing, and a null data
                            // object throws too. The catch then sends the error event with an
                            // empty message.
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
                        EventCenter.instance().sendMessage(EventType.GET_DUIBA_URL_ERROR, Arrays.<Object>asList(""));
                    }
                }
            });
        }

    }

        /**
         * The payload is [messages, pager value, last notice time]. Only success sends an event.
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
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("index", String.valueOf(index));
            params.addQueryStringParameter("limit", String.valueOf(limit));
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<Message2> messages = ResponseParser.parseGetNoticeList(result);
                        int pagerIndex = ResponseParser.parseCommonPagerIndex(result);
                        String lastNoticeTime = ResponseParser.parseLastNoticeTime(result);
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
                    EventCenter.instance().sendMessage(
                            EventType.NO_RESPONSE,
                            null);
                }
            });
        }
    }

    /**
     * Sends three last-seen times. should_show 1 becomes true; any other value, including a
     * missing one, becomes false.
     */
    private class GetRemindStatusTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/user/get_user_reminder_status.php");
            params.setHeader("Cookie", cookie);
            String lastMsgTime = CookieUtil.getMessageLastTime();
            String lastNoticeTime = CookieUtil.getNoticeLastTime();
            String lastIncomeTime = CookieUtil.getWalletIncomeLastTime();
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
                            if (o.has("data")) {
                                JSONObject data = o.getJSONObject("data");
                                int shouldShow = data.optInt("should_show");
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
     * Success sends [showRefund, embedded-company map, company config list]. Among error codes
     * only 1102 has an event, EXCEED_VISITOR_QUERY_PRICE_LIMIT with the message.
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
                            // getJSONObject throws without data, and the reply is then only
                            // logged, with no event.
                            JSONObject data = o.getJSONObject("data");
                            int iShowRefund = data.optInt("show_refund", 0);
                            Boolean showRefund = (iShowRefund == 1);
                            // parse queryPriceEmbeddedCompanyMap
                            Map<String, EmbeddedEntry> queryPriceEmbeddedCompanyMap = ResponseParser.parseQueryPriceEmbeddedCompanyMap(result);
                            // parse queryPriceCompanyConfig
                            List<CompanyConfig> queryPriceCompanyConfig =
                                    ResponseParser.parseQueryPriceCompanyConfig(result);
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
     * Identifies the car by plate number when it is set, otherwise by frame number. It uses the
     * car it was given; getPriceHistory also stores that same car in currentCar.
     */
    private class GetPriceHistoryTask implements Runnable {
        private VehicleInfo vehicleInfo;

        public GetPriceHistoryTask(VehicleInfo vehicleInfo) {
            this.vehicleInfo = vehicleInfo;
        }

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/ins/record_historyprice_info.php");
                params.setHeader("Cookie", cookie);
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
     * Success sends the point entries. An error code and a failed request both send
     * GET_POINT_DETAILS_FAILED.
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
     * Sends last_access_redpack_time only when CookieUtil holds one. Both an error code and a
     * failed request send NO_RESPONSE.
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
     * A null parse result sends nothing, while an error code sends GET_RECOMMEND_INFO_FAILED.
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

    /**
     * Sends the parsed premium statistics. Errors and failures both send NO_RESPONSE.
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
     * Sends the user's team role as parsed team info, or NO_RESPONSE on any failure.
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
     * Sends the portrait url, or "" when data has none. Error codes send nothing.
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
                    if (ResponseParser.isRequestSuccess(result)) {
                        try {
                            JSONObject o = new JSONObject(result);
                            if (o.has("data")) {
                                JSONObject data = o.optJSONObject("data");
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
     * Sends the list of companies that are online. Error codes send nothing.
     */
    public class GetOfficialCompanyListTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.broker-app.example/php2/ins/get_online_company.php");
            params.setHeader("Cookie", cookie);
            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpSuccess(String result) {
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
     * Success sends the parsed key-to-token map. An error code sends GET_QINIU_KEY_TOKEN_FAILED.
     * extra_data is added only for license_driving, as in buildQiniuTokenEntity.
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
            try {
                RequestParams params = new RequestParams("https://www.broker-app.example/php2/qiniu_image_util/get_upload_key_token.php");
                params.setHeader("Cookie", cookie);
                params.addQueryStringParameter("category", category);

                if (category.equalsIgnoreCase("license_driving")) {
                    params.addQueryStringParameter("extra_data", "order_id," + orderId);
                }

                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpSuccess(String result) {
                        if (ResponseParser.isRequestSuccess(result)) {
                            LinkedHashMap<String, String> tokenInfo = ResponseParser.parseQiniuKeyToken(result);
                            ArrayList<Object> params = new ArrayList<Object>();
                            params.add(tokenInfo);
                            EventCenter.instance().sendMessage(
                                    EventType.GET_QINIU_KEY_TOKEN,
                                    params);
                        } else {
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
     * Payload is [members, pager value]. Error codes send nothing.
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
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<MemberStats> list = ResponseParser.parseGetTeamMemberList(result);
                        int pagerIndex = ResponseParser.parseCommonPagerIndex(result);
                        List<Object> data = new ArrayList<>();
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

    /**
     * Reads currentCar's id when it runs and allows a 60-second connect timeout. An error code
     * sends the server message; a failed request sends the same failure event with no payload.
     */
    private class GetStartDateTask implements Runnable {
        @Override
        public void run() {
            RequestParams params = new RequestParams("https://www.insurer.example/php2/ins/get_real_ins_start_date.php");
            params.setHeader("Cookie", cookie);
            params.addQueryStringParameter("id", currentCar.getID());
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
                        datas.add(startDate);
                        datas.add(forceStartDate);
                        EventCenter.instance().sendMessage(EventType.GET_INSURANCE_START_DATE, datas);
                    } else {
                        String errorMessage = ResponseParser.parseMessage(responseString);
                        List<Object> datas = new ArrayList<>();
                        datas.add(errorMessage);
                        EventCenter.instance().sendMessage(EventType.GET_INSURANCE_START_DATE_FAILED, datas);
                    }
                }
            });
        }
    }

    /**
     * Payload is [sub-teams, pager value]. An error code sends NO_RESPONSE.
     */
    private class GetSubTeamListTask implements Runnable {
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
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        List<MemberStats> subTeams = ResponseParser.parseGetSubTeamList(responseString);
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

    /**
     * Payload is [contacts, total count, pager value]. Error codes send nothing, and there is no
     * failure handler here.
     */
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
                    if (ResponseParser.isRequestSuccess(responseString)) {
                        List<Contact> contactList = ResponseParser.parseTeamCandidateList(responseString);
                        int totalNum = ResponseParser.parseTeamCandidateTotalNum(responseString);
                        int pageIndex = ResponseParser.parseCommonPagerIndex(responseString);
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

    /**
     * Asks with oauth_status 1. orderBy and notRealNameAuth are echoed after the page, as the
     * third and fourth elements.
     */
    private class TeamMemberListTask implements Runnable {
        private String groupId;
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
                        datas.addAll(Arrays.asList(orderBy, notRealNameAuth));
                        EventCenter.instance().sendMessage(EventType.GET_TEAM_MEMBER_LIST, datas);
                    } else {
                        showServerMessage(responseString);
                    }
                }
            });
        }
    }

    /**
     * Every failure path, including a parse error, sends GET_TEAM_NOTICE_DETAIL_ERROR with no
     * payload.
     */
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
                        String returnCode = json.getString("return_code");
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

    /**
     * Sends the month premium rank for the group, or NO_RESPONSE on any failure.
     */
    private class PremiumMonthRankTask implements Runnable {
        private String groupId;

        public PremiumMonthRankTask(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void run() {
            try {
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

    /**
     * optString returns a numeric data value as text, so the id always reaches the receiver as a
     * String.
     */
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
                    if(ResponseParser.isRequestSuccess(responseString)){
                        try{
                            JSONObject json = new JSONObject(responseString);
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

    /**
     * Payload is [messages, last message time]. Error codes send nothing.
     */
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

    /**
     * Sends the parsed mobile number on success. A failed request sends NO_RESPONSE.
     */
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
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Payload is [details, pager value]. A logType other than in or out requests a list but sends
     * no event.
     */
    private class RefundDetailListTask implements Runnable {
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
                            if (details != null) {
                                List<Object> datas = new ArrayList<>();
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
     * Sends the frozen entries under GET_WALLET_INCOME_DETAILS with one element, whereas
     * RefundDetailListTask sends two elements under the same type. Receivers must tell them apart
     * by size.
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

    /**
     * Sends the wallet on success. Failed requests and error codes send nothing.
     */
    private class RefundBalanceTask implements Runnable {

        @Override
        public void run() {
            try {
                RequestParams params = new RequestParams("https://www.insurer.example/php2/user_refund/get_refund_balance.php");
                params.setHeader("Cookie", cookie);
                HttpUtil.post(params, new HttpResultListener() {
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

    /**
     * Success sends the parsed payment parameters. Both an error code and a failed request send
     * GET_YONGAN_ALIPAY_PARAM_FAILED.
     */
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
                    EventCenter.instance().sendMessage(EventType.GET_YONGAN_ALIPAY_PARAM_FAILED, null);
                }

                @Override
                public void onSendHttpSuccess(String responseString) {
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

                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                // getInputStream throws for status 400 and above, so those replies end in the
                // catch rather than in the non-200 branch.
                String response = IOUtil.readStr(in, "UTF-8");
                if (connection.getResponseCode() == 200) {
                    if (ResponseParser.isRequestSuccess(response)) {
                        // Installs a process-wide default cookie handler that accepts every
                        // cookie. The session is still taken from the headers read below.
                        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
                        CookieHandler.setDefault(cookieManager);
                        Map<String, List<String>> headers = connection.getHeaderFields();
                        List<String> cookies = headers.get("Set-Cookie");
                        // Header names are case-insensitive: a server may send "Set-cookie".
                        for (String name : headers.keySet()) {
                            if (cookies == null && "Set-Cookie".equalsIgnoreCase(name)) {
                                cookies = headers.get(name);
                            }
                        }
                        // If no Set-Cookie came back, cookie keeps its previous value, and that
                        // value is what gets saved.
                        if (cookies != null) {
                            cookie = findSessionCookie(cookies);
                        }
                        CookieUtil.setCookie(cookie);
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
                connection.disconnect();
            }
            catch (Exception e) {
                //游客登录失败
                EventCenter.instance().sendMessage(EventType.VISITOR_LOGIN_FAILED, null);
            }

        }
    }

    /**
     * Logs in with a mobile number and code through the bind-mobile form. On success the ZHBSESSID
     * pair from Set-Cookie becomes the session and is saved, the user is marked USER, and the
     * parsed login info goes out in MOBILE_LOGIN_SUCCESS. A reply without Set-Cookie keeps the
     * current session.
     */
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
                HttpEntity entity = buildBindMobileEntity(this.phone, this.password);

                String uri = "https://www.api-server.example/yiiapp/system/user-login";
                if (uri != null && entity != null) {
                    Map<String, String> headers = new HashMap<>();
                    if (cookie != null && !cookie.isEmpty()) {
                        headers.put("Cookie", cookie);
                    }
                    HttpResponse response = HttpHelper.actionPost(uri, headers, entity, null);
                    if (response != null) {
                        String content = HttpHelper.getResponseContentString(response);
                        if (ResponseParser.isRequestSuccess(content)) {
                            Header[] headers2 = response.getHeaders("Set-Cookie");
                            if (headers2 != null && headers2.length > 0) {
                                cookie = findSessionCookieInHeaders(headers2);
                                CookieUtil.setCookie(cookie);
                            }
                            LoginCustomerInfo loginInfo = ResponseParser.parseRongyunInfo(content);
                            List<Object> arguments = new ArrayList<>();
                            arguments.add(loginInfo);
                            LoginManager.getInstance().setStatus(UserType.USER);
                            EventCenter.instance().sendMessage(EventType.MOBILE_LOGIN_SUCCESS, arguments);
                        }
                        else {
                            String message = ResponseParser.parseMessage(content);
                            List<Object> arguments = new ArrayList<>();
                            arguments.add(message);
                            EventCenter.instance().sendMessage(EventType.MOBILE_LOGIN_FAILED, arguments);
                        }
                    }
                    else {
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            }
            catch (Exception e) {
                // Any exception, including a parse error after a successful reply, is reported as
                // NO_RESPONSE.
                EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
            }
        }

    }


    /**
     * Clears the cached share URLs only after the server confirms the logout. The session cookie
     * itself is not changed here.
     */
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
                            clearShareUrls();
                            //退出登录成功
                            EventCenter.instance().sendMessage(EventType.LOGOUT, null);
                        } else {
                            EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * task.pay blocks until the payment ends and returns the raw result string, which is sent as
     * it is in ALIPAY_PAY_RESULT. An exception sends nothing.
     */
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

    /**
     * Success sends the parsed pay info. An error code and a failed request both send
     * GET_YONGAN_WECHAT_PAY_PARAM_FAILED.
     */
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

    /**
     * Lists life customers with action getUsers and no keyword. QueryLifeCustomersTask uses the
     * same action with a keyword. An error code sends GET_CUSTOMER_LIST_FAILED.
     */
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
                            int index = ResponseParser.parseCommonPagerIndex(result);
                            ArrayList<Object> arguments = new ArrayList<>();
                            arguments.add(solutions);
                            arguments.add(index);
                            EventCenter.instance().sendMessage(EventType.GET_LIFE_CUSTOMER_LIST, arguments);
                        }
                        else {
                            EventCenter.instance().sendMessage(EventType.GET_CUSTOMER_LIST_FAILED, null);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * oauthStatus is 1 from agreeApplicant and 2 from ignoreApplicant. Success sends
     * PROCEED_JOIN_TEAM_APPLICANT_SUCCESS; an error code sends NO_RESPONSE.
     */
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
                        EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                    }
                }
            });
        }

    }

    /**
     * agree true sends "1" and false sends "0". Success echoes memberId; an error code sends
     * nothing.
     */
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
            params.addQueryStringParameter("agree_or_not", agreeOrNot ? "1" : "0");

            HttpUtil.post(params, new HttpResultListener() {
                @Override
                public void onSendHttpFail() {
                    EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
                }

                @Override
                public void onSendHttpSuccess(String result) {
                    if (ResponseParser.isRequestSuccess(result)) {
                        List<Object> arguments = new ArrayList<>();
                        arguments.add(memberId);
                        EventCenter.instance().sendMessage(EventType.PROCESS_QUIT_TEAM_SUCCESS, arguments);
                    }
                }
            });
        }

    }

    /**
     * refuse_reason is sent only when it is non-empty. Failed requests and error codes send
     * nothing.
     */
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
                if (this.refuseReason != null && !this.refuseReason.isEmpty()) {
                    params.addQueryStringParameter("refuse_reason", this.refuseReason);
                }
                HttpUtil.post(params, new HttpResultListener() {
                    @Override
                    public void onSendHttpFail() {

                    }

                    @Override
                    public void onSendHttpSuccess(String result) {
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

    /**
     * Success sends [orderId, grabbed flag]. Error codes send nothing, and exceptions are dropped.
     */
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

    /**
     * Fetches one server timestamp and sends GET_TIMESTAMP before queueing any price task, so that
     * event comes before every price event of the batch. Each queued PriceQueryTask carries the
     * same timestamp.
     */
    private class PriceQueryBatchTask implements Runnable {

        private InsuranceSolution carInfo = null;
        private boolean forceOnly = false;
        /**
         * Holds insurance company ids, one for each price request.
         */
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
                String timestamp = fetchServerTime();
                ArrayList<Object> arguments = new ArrayList<>();
                arguments.add(timestamp);
                EventCenter.instance().sendMessage(EventType.GET_TIMESTAMP, arguments);

                for (String company : carNumbers) {
                    // ownerIdNo and birthday are null here, so price tasks started from a batch
                    // never send owner_id_no or birthday.
                    executor.submit(new PriceQueryTask(company, timestamp, this.carInfo, null, null, this.forceOnly));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Asks one company for a quote on currentCar's plate and frame number. force_only 1 sends
     * nothing more. Otherwise every cover amount and non-deductible flag from the solution is
     * sent, plus the owner id and birthday when they are present. A renew reply sends no event.
     */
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
                params.setConnectTimeout(60000);

                //车牌号
                params.addQueryStringParameter("license_no", currentCar.getCarNum());
                //车架号
                params.addQueryStringParameter("frame_no", currentCar.getFrameNum());
                //保险公司信息
                params.addQueryStringParameter("insurance_company", this.company);
                //时间戳
                params.addQueryStringParameter("post_time_stamp", this.timestamp);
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
                        EventCenter.instance().sendMessage(EventType.GET_PRICE_FAILED, Arrays.asList(company, timestamp, null));
                    }

                    @Override
                    public void onSendHttpSuccess(String result) {

                        if (ResponseParser.isRequestSuccess(result)) {
                            //报价单成功
                            InsuranceQuote quote = ResponseParser.parsePrice(result);
                            // The quote is stamped with this task's timestamp, company and
                            // solution, so receivers can match it to the batch and to the company
                            // row.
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
                            // transport failure above sends the same event type with no message.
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

    /**
     * Queries car details by plate number. Success sends the parsed car, and an error code sends
     * QUERY_CAR_INFO_FAILED.
     */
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
	
	/**
	 * Sends the mobile with its verify value and reports SMS_SENT or SMS_SENT_FAILED, then adopts
	 * any ZHBSESSID cookie the reply set. The cookie step runs after the event and only in memory;
	 * CookieUtil is not updated here.
	 */
	private class SendVerifyCodeTask implements Runnable {
		private String payload = "";
		public SendVerifyCodeTask(String payload) {
			this.payload = payload;
		}
		public void run() {
			Header[] headers = null;
			try {
				HttpEntity entity = buildVerifyMobileEntity(payload);
				String url = "https://www.insure-portal.example/yiiapp/system/send-verify-code";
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
				// An exception skips the cookie step as well as the event.
				return;
			}
			try {
				// keep the session cookie handed back by the server
				String responseCookie = findSessionCookieInHeaders(headers);
				// When the reply set no session cookie, the current one is kept.
				if(responseCookie!=null && !responseCookie.isEmpty()) {
					cookie = responseCookie;
				}
			} catch(Exception e) {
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
			// String.valueOf turns a null keyword into the text "null".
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
	
	/**
	 * Payload is [users, pager value]. An error code shows the server message.
	 */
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
	
	/**
	 * Sends the push client id; both outcomes are ignored.
	 */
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
	
	/**
	 * quit_step defaults to 0. Missing data throws, and the empty catch drops the event.
	 */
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
	
	/**
	 * inviterId of 0 or more adds search_inviter. Payload is [members, total, pager value]; errors
	 * send the message.
	 */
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
			params.addQueryStringParameter("oauth_status", "1");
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
	 * Shares GET_RECOMMEND_DETAILS_SUCCESS with GetFilterRecommendListTask, but sends only two
	 * elements, without the three filter values.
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
	
	/**
	 * Payload is [members, pager value]. Errors show the server message.
	 */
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
	
	/**
	 * Ids are joined with commas, and the trailing comma is cut. {"7","9"} may give "7,9" or
	 * "9,7", since a HashSet has no order. An empty set sends an empty string.
	 */
	private class InviteMembersTask implements Runnable {
		private Set<String> sendIdSet = new HashSet<String>();
		public InviteMembersTask(Set<String> set) {
			this.sendIdSet = set;
		}
		@Override
		public void run() {
			RequestParams params = new RequestParams("https://www.insure-portal.example/php2/group/inviteMembers.php");
			params.setHeader("Cookie", cookie);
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
	
	/**
	 * Success sends the team list, and an error code sends NO_RESPONSE.
	 */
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
						EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					}
				}
			});
			
		}
	}
	
	/**
	 * user_id is added only when it is non-empty. Code 0 sends JOIN_TEAM_REQUEST_SENT, 1 sends
	 * JOIN_TEAM_AUTO_PASSED with the message, and any other code sends JOIN_TEAM_REQUEST_FAILED.
	 */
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
	
	/**
	 * Sends roles, intro and each picture as pic0, pic1 and so on. Only success sends an event;
	 * failures and exceptions are silent.
	 */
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
					// In a name like gw_auth_trace_log-A-B-C with digit groups, group 1 is B and
					// only B is sent. Example: gw_auth_trace_log-10-3-55 sends 3 as idx_per_user.
					// find matches anywhere in the URL.
					Pattern p = Pattern.compile("gw_auth_trace_log-\\d+-(\\d+)-(\\d+)");
					Matcher m = p.matcher(firstPicUrl);
					if(m.find()) {
						String userIdx = m.group(1);
						params.addQueryStringParameter("idx_per_user", userIdx);
					}
					for(int i=0; i<picUrls.size(); i++) {
						String url = picUrls.get(i);
						params.addQueryStringParameter("pic" + i, url);
					}
				}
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
	
	/**
	 * The server's message is sent in both the success event and the failure event.
	 */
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

    /**
     * Runs two steps on this thread. First it gets an upload key and token for head_image, then it
     * posts the base64 image to the storage upload endpoint. Success sends the image data back.
     * Any failure before that sends QINIU_UPLOAD_FAILED with no payload, and an exception sends
     * nothing.
     */
    private class UploadPortraitTask implements Runnable{

        private String avatarData;

        public UploadPortraitTask(String avatarData){
            this.avatarData = avatarData;
        }

        @Override
        public void run() {
            try{
                //first request the upload token for the target file
                Map<String, String> headers = new HashMap<String, String>();
                if(cookie != null && !cookie.isEmpty()){
                    headers.put("Cookie", cookie);
                }

                String url="https://www.app-backend.example/php2/qiniu_image_util/get_upload_key_token.php";
                String category = "head_image";
                String carNum = "";

                HttpEntity entity = buildQiniuTokenEntity(category, carNum);

                HttpResponse response = HttpHelper.actionPost(url, headers, entity, null);
                if(response != null){
                    String resultString = HttpHelper.getResponseContentString(response);
                    if(ResponseParser.isRequestSuccess(resultString)){
                        LinkedHashMap<String, String> keyToken = ResponseParser.parseQiniuKeyToken(resultString);

                        // Uses the first entry of the LinkedHashMap in its insertion order. An
                        // empty map throws, and nothing is sent.
                        String key = (String) keyToken.keySet().toArray()[0];
                        String token = keyToken.get(key);

                        // The key is base64-encoded into the path with NO_WRAP, so no line break
                        // gets into the URL.
                        String requestUrl = "https://up.qbox.me/putb64/-1/key/" + Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
                        Map<String , String> requestHeaders = new HashMap<String, String>();
                        requestHeaders.put("Authorization", "UpToken " + token);

                        HttpResponse uploadResults = HttpHelper.actionPost(requestUrl, requestHeaders, new StringEntity(avatarData), null);
                        if(uploadResults != null){
                            String uploadResultString = HttpHelper.getResponseContentString(uploadResults);
                            // The storage reply is judged by the same success check as the app
                            // server's replies.
                            if(ResponseParser.isRequestSuccess(uploadResultString)){
                                //update portrait succeed
                                List<Object> data = new ArrayList<Object>();
                                data.add(avatarData);
                                EventCenter.instance().sendMessage(EventType.UPLOAD_PORTRAIT_SUCCESS, data);
                                return;
                            }
                        }
                    }
                }

                EventCenter.instance().sendMessage(EventType.QINIU_UPLOAD_FAILED, null);
            }
            catch(Exception e){

            }
        }
    }

	/**
	 * Posts the avatar value as a form field. Success sends UPLOAD_PORTRAIT_SUCCESS with no
	 * payload, whereas UploadPortraitTask sends the image data.
	 */
	private class PortraitUploadTask implements Runnable{

		private String avatarPath;
		
		public PortraitUploadTask(String path){
			avatarPath = path;
		}
		
		@Override
		public void run() {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", cookie);
			
			String requestUrl = "https://www.app-backend.example/php2/user/upload_avatar.php";
			HttpEntity entity = buildAvatarEntity(avatarPath);
			HttpResponse response = HttpHelper.actionPost(requestUrl, headers, entity, null);
			if(response != null){
				String contentString = HttpHelper.getResponseContentString(response);
				boolean requestSuccess = ResponseParser.isRequestSuccess(contentString);
				if(requestSuccess == true){
					EventCenter.instance().sendMessage(EventType.UPLOAD_PORTRAIT_SUCCESS, null);
				}
				else{
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
			}
			else{
				EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
			}
		}
		
	}
	
	
	/**
	 * Uploads base64 content under a key, with a token obtained earlier. Every outcome echoes the
	 * key; a failed reply adds the message, and a missing reply does not.
	 */
	private class QiniuUploadTask implements Runnable{

		private String key;
		private String token;
		private String content;
		
		public QiniuUploadTask(String k, String t, String c){
			key = k;
			token = t;
			content = c;
		}
		
		@Override
		public void run() {
			try{
				String requestUrl = "https://up.qbox.me/putb64/-1/key/" + Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "UpToken " + token);
				HttpResponse response = HttpHelper.actionPost(requestUrl, headers, new StringEntity(content), null);
				if(response != null){
					String contentString = HttpHelper.getResponseContentString(response);
					if(ResponseParser.isRequestSuccess(contentString) == true){
						List<Object> data = new ArrayList<Object>();
						data.add(key);
						EventCenter.instance().sendMessage(EventType.QINIU_UPLOAD_SUCCESS, data);
					}else{
						String errorMessage = ResponseParser.parseMessage(contentString);
						List<Object> data = new ArrayList<Object>();
						data.add(key);
						data.add(errorMessage);
						EventCenter.instance().sendMessage(EventType.QINIU_UPLOAD_FAILED, data);
					}
	    		}else{
	    			List<Object> data = new ArrayList<Object>();
					data.add(key);
	    			EventCenter.instance().sendMessage(EventType.QINIU_UPLOAD_FAILED, data);
	    		}
			}
			catch(Exception e){
				
			}
		}
	}
	
	
	/**
	 * Uploads the log file as the multipart part named file, typed text/plain. Both outcomes carry
	 * the path; a missing reply sends nothing.
	 */
	private class UploadCrashLogTask implements Runnable{

		private String logPath;
		
		public UploadCrashLogTask(String path){
			logPath = path;
		}
		
		@Override
		public void run() {
			String requestUrl = "https://www.app-backend.example/php2/svr/upload_crash_log.php";
			if(requestUrl != null){
				Map<String, String> headers = new HashMap<String, String>();
				if(cookie != null && !cookie.isEmpty()){
					headers.put("Cookie", cookie);
				}
				
				File logFile = new File(logPath);
		        FileBody fileBody = new FileBody(logFile, "text/plain");
		        MultipartEntity entity = new MultipartEntity();
		        entity.addPart("file", fileBody);
				
				HttpResponse response = HttpHelper.actionPost(requestUrl, headers, entity, null);
				if(response != null){
					String contentString = HttpHelper.getResponseContentString(response);
					Log.i("JaneDoe", logFile.getName() + " " + contentString);
					boolean success = ResponseParser.isRequestSuccess(contentString);
					List<Object> data = new ArrayList<Object>();
		    		data.add(logPath);
					if(success == true){
						EventCenter.instance().sendMessage(EventType.UPLOAD_LOG_SUCCESS, data);
					}
					else{
						EventCenter.instance().sendMessage(EventType.UPLOAD_LOG_FAILED, data);
					}
				}
				
			}
		}
		
		
	}
	
	/**
	 * Sends the code with no Cookie header at all. Code 0 saves the new session and sends
	 * WECHAT_LOGIN_SUCCESS. Code 1 keeps the session in memory only and sends
	 * WECHAT_MOBILE_NOT_BIND; BindMobileNumberTask saves it later.
	 */
	private class WechatLoginTask implements Runnable{

		private String loginParams = null;
		
		public WechatLoginTask(String params){
			this.loginParams = params;
		}
		
		@Override
		public void run() {
			try{
				HttpEntity entity = buildCodeEntity(this.loginParams);
				
				String requestUrl = "https://www.app-backend.example/php2/oauth/oauth_app_wechat.php";
				if(requestUrl != null && entity != null){
					HttpResponse result = HttpHelper.actionPost(requestUrl, null, entity, null);
					if(result != null){
						Header[] headers = result.getHeaders("Set-Cookie");
			    		String responseString = HttpHelper.getResponseContentString(result);
			    		
		    			int errorCode = ResponseParser.parseErrorCode(responseString);
		    			if(errorCode == 0){//already bind mobile
		    				String sessionID = findSessionCookieInHeaders(headers);
		    				cookie = sessionID;
		    				CookieUtil.setCookie(cookie);
		    				EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_SUCCESS, null);
		    			}
		    			else if(errorCode == 1){//mobile is not bound to this wechat account yet
		    				String sessionID = findSessionCookieInHeaders(headers);
		    				cookie = sessionID;
		    				EventCenter.instance().sendMessage(EventType.WECHAT_MOBILE_NOT_BIND, null);
		    			}
		    			else{
		    				String errorMessage = ResponseParser.parseMessage(responseString);
				    		List<Object> data = new ArrayList<Object>();
							data.add(errorMessage);
				    		EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_FAILED, data);
		    			}
					}
					else{
						EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

		}
		
	}
	
	
	/**
	 * currentCar's id is read when the task runs. The same price goes to price and tax_price, and
	 * a failed request sends UPDATE_PRICE_FAILED.
	 */
	private class PriceUpdateTask implements Runnable{

		private String carPrice;
		
		public PriceUpdateTask(String price){
			carPrice = price;
		}
		
		@Override
		public void run() {
			try{
				String requestUrl = "https://www.app-backend.example/php2/car/upt_car.php";
				RequestParams params = new RequestParams(requestUrl);
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("id", currentCar.getID());
				params.addQueryStringParameter("price", carPrice);
				params.addQueryStringParameter("tax_price", carPrice);
				HttpUtil.post(params, new HttpResultListener(){
					@Override
					public void onSendHttpSuccess(String content) {
						boolean result = ResponseParser.isRequestSuccess(content);
						if(result == true){
							EventCenter.instance().sendMessage(EventType.UPDATE_PRICE_SUCCESS, null);
						}
						else{
							EventCenter.instance().sendMessage(EventType.UPDATE_PRICE_FAILED, null);
						}
					}
					@Override
					public void onSendHttpFail() {
						EventCenter.instance().sendMessage(EventType.UPDATE_PRICE_FAILED, null);
					}
				});
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An error code sends the message in UPDATE_CAR_TYPE_FAILED. A failed request sends the same
	 * event with no payload.
	 */
	private class UpdateCarTypeTask implements Runnable{

		private String price;
		private String taxPrice;
		private String carModelDetail;
		
		public UpdateCarTypeTask(String price1, String price2, String carModel){
			this.price = price1;
			this.taxPrice = price2;
			carModelDetail = carModel;
		}
		
		@Override
		public void run() {
			try{
				String requestUrl = "https://www.app-backend.example/php2/car/upt_car.php";
				RequestParams params = new RequestParams(requestUrl);
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("id", currentCar.getID());
				params.addQueryStringParameter("price", this.price);
                params.addQueryStringParameter("tax_price", this.taxPrice);
                params.addQueryStringParameter("selected_car_model_detail", this.carModelDetail);
				HttpUtil.post(params, new HttpResultListener(){
					@Override
					public void onSendHttpSuccess(String content) {
						boolean result = ResponseParser.isRequestSuccess(content);
						if(result == true){
							EventCenter.instance().sendMessage(EventType.UPDATE_CAR_TYPE_SUCCESS, null);
						}
						else{
							String errorMessage = ResponseParser.parseMessage(content);
							List<Object> data = new ArrayList<Object>();
							data.add(errorMessage);
							EventCenter.instance().sendMessage(EventType.UPDATE_CAR_TYPE_FAILED, data);
						}
					}
					@Override
					public void onSendHttpFail() {
						EventCenter.instance().sendMessage(EventType.UPDATE_CAR_TYPE_FAILED, null);
					}
				});
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * fieldType picks the form field that carries the value. An unknown type posts the request
	 * with no field.
	 */
	private class UpdatePersonalInfoTask implements Runnable{

		private String fieldType;
		private String fieldValue;
		
		public UpdatePersonalInfoTask(String type, String value){
			fieldType = type;
			fieldValue = value;
		}
		
		@Override
		public void run() {
			try{
				String requestUrl = "https://www.app-backend.example/php2/user/update_my_info.php";
				RequestParams params = new RequestParams(requestUrl);
				params.setHeader("Cookie", cookie);
				if(fieldType.equalsIgnoreCase("personal_info_type_nickname")){
					params.addQueryStringParameter("realname", this.fieldValue);
				}
				else if(fieldType.equalsIgnoreCase("personal_info_recommend_mobile")){
					params.addQueryStringParameter("recommend_mobile", this.fieldValue);
				}
				else if(fieldType.equalsIgnoreCase("personal_info_type_location")){
					// The text before the first '-' is the province and the rest is the city:
					// "North-East-X" gives "North" and "East-X". A value without '-' throws, and
					// nothing is sent.
					String province = fieldValue.substring(0, fieldValue.indexOf("-"));
					String city = fieldValue.substring(fieldValue.indexOf("-") + 1, fieldValue.length());
					params.addQueryStringParameter("province", province);
					params.addQueryStringParameter("city", city);
				}
				else if(fieldType.equalsIgnoreCase("personal_info_bankcard")){
					params.addQueryStringParameter("bank_card", fieldValue);
				}
				
				HttpUtil.post(params, new HttpResultListener(){
					@Override
					public void onSendHttpSuccess(String content) {
						boolean result = ResponseParser.isRequestSuccess(content);
						// The location is changed on the profile screen itself, which takes the
						// profile as it is now, or the server's message.
						boolean location = fieldType.equalsIgnoreCase("personal_info_type_location");
						List<Object> data = new ArrayList<Object>();
						// On success the reply is parsed as a profile; on failure the payload is
						// the server's message.
						data.add(result ? ResponseParser.parseGetPersonalInfo(content) : ResponseParser.parseMessage(content));
						if(result == true){
							EventCenter.instance().sendMessage(location ? EventType.UPDATE_PERSONAL_INFO_SUCCESS : EventType.UPDATE_PERSONAL_INFO_FIELD_SUCCESS, data);
						}
						else{
							EventCenter.instance().sendMessage(location ? EventType.UPDATE_PERSONAL_INFO_FAILED : EventType.UPDATE_PERSONAL_INFO_FIELD_FAILED, data);
						}
					}
					@Override
					public void onSendHttpFail() {
						EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					}
				});
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * On success the car that was sent becomes currentCar and is returned in the event. Optional
	 * dates are sent only when they are non-empty.
	 */
	private class UpdateCarTask implements Runnable{

		private VehicleInfo car;
		
		public UpdateCarTask(VehicleInfo car_info){
			car = car_info;
		}
		
		@Override
		public void run() {
			try{
				String requestUrl = "https://www.app-backend.example/php2/car/upt_car.php";
				RequestParams params = new RequestParams(requestUrl);
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("id", car.getID());
				params.addQueryStringParameter("license_no", car.getCarNum());
				params.addQueryStringParameter("owner_name", car.getOwnerName());
				params.addQueryStringParameter("car_model_no", car.getModel());
				params.addQueryStringParameter("engine_no", car.getEngineNumber());
				params.addQueryStringParameter("frame_no", car.getFrameNum());
				params.addQueryStringParameter("province", car.getProvince());
				params.addQueryStringParameter("city", car.getCity());
				
				params.addQueryStringParameter("ins_start_date", car.getStartDate());
                params.addQueryStringParameter("owner_id_no", car.getIdCardNumber());
                if(!car.getForceStartDate().isEmpty()){
                    params.addQueryStringParameter("force_start_date", car.getForceStartDate());
                }

                params.addQueryStringParameter("is_special_car", car.isTransfered() ? "1" : "0");
                if(!car.getTransferDate().isEmpty()){
                    params.addQueryStringParameter("special_car_date", car.getTransferDate());
                }
                if(!car.getRegisterDate().isEmpty()){
                    params.addQueryStringParameter("reg_date", car.getRegisterDate());
                }

				HttpUtil.post(params, new HttpResultListener(){
					@Override
					public void onSendHttpSuccess(String content) {
						boolean result = ResponseParser.isRequestSuccess(content);
						if(result == true){
							currentCar = car;
							List<Object> data = new ArrayList<Object>();
							data.add(currentCar);
							EventCenter.instance().sendMessage(EventType.UPDATE_CAR_INFO_SUCCESS, data);
						}
						else{
							String errorMessage = ResponseParser.parseMessage(content);
				    		List<Object> data = new ArrayList<Object>();
							data.add(errorMessage);
				    		EventCenter.instance().sendMessage(EventType.UPDATE_CAR_INFO_FAILED, data);
						}
					}
					@Override
					public void onSendHttpFail() {
						EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					}
				});
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Runs two chained requests: the text fields first, then, only if they were accepted, the id
	 * photo as the raw body. The second step sends the stored picture name from data.id_no_pic. An
	 * error at either step sends NAME_AUTH_INFO_SUBMIT_FAILED with the message.
	 */
	private class SubmitAuthInfoTask implements Runnable{

		private String realName;
		private String idNo;
		private String province;
		private String city;
		private String idNoPicContent;
		
		public SubmitAuthInfoTask(String name, String idNo, String province, String city, String data){
			realName = name;
			this.idNo = idNo;
			this.province = province;
			this.city = city;
			idNoPicContent = data;
		}
		
		@Override
		public void run() {
			try{
				String requestUrl = "https://www.app-backend.example/php2/user_auth/submit_auth_info.php";
				RequestParams params = new RequestParams(requestUrl);
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("real_name", realName);
				params.addQueryStringParameter("id_no", idNo);
				params.addQueryStringParameter("province", province);
				params.addQueryStringParameter("city", city);
				
				HttpUtil.post(params, new HttpResultListener(){

					@Override
					public void onSendHttpSuccess(String content) {
						boolean result = ResponseParser.isRequestSuccess(content);
						if(result == true){
							String requestUrl = "https://www.app-backend.example/php2/user_auth/submit_id_no_pic.php";
							RequestParams params = new RequestParams(requestUrl);
							params.setHeader("Cookie", cookie);
							params.setBodyContent(idNoPicContent);
							HttpUtil.post(params, new HttpResultListener() {
								@Override
								public void onSendHttpFail() {
									EventCenter.instance().sendMessage(EventType.NAME_AUTH_INFO_SUBMIT_FAILED, null);
								}

								@Override
								public void onSendHttpSuccess(String content) {
									try {
										boolean result = ResponseParser.isRequestSuccess(content);
										if (result == true) {
											JSONObject json = new JSONObject(content);
											if(json.has("data") == true){
												JSONObject dataNode = json.getJSONObject("data");
												String idNoPic = dataNode.optString("id_no_pic");
												List<Object> data = new ArrayList<Object>();
												data.add(idNoPic);
												EventCenter.instance().sendMessage(EventType.NAME_AUTH_INFO_SUBMIT_SUCCESS, data);
											}
										} else {
											String errorMessage = ResponseParser.parseMessage(content);
											List<Object> data = new ArrayList<Object>();
											data.add(errorMessage);
											EventCenter.instance().sendMessage(EventType.NAME_AUTH_INFO_SUBMIT_FAILED, data);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
						else{
							String errorMessage = ResponseParser.parseMessage(content);
				    		List<Object> data = new ArrayList<Object>();
							data.add(errorMessage);
							EventCenter.instance().sendMessage(EventType.NAME_AUTH_INFO_SUBMIT_FAILED, data);
						}
					}

					@Override
					public void onSendHttpFail() {
						EventCenter.instance().sendMessage(EventType.NAME_AUTH_INFO_SUBMIT_FAILED, null);
					}
				});
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	private class WithdrawTask implements Runnable{

		private String realName;
		private int withdrawType;
		private String account;
		private double amount;
		
		public WithdrawTask(String name, int type, String account, double amount){
			realName = name;
			withdrawType = type;
			this.account = account;
			this.amount = amount;
		}
		
		@Override
		public void run() {
			try{
				String requestUrl = "https://www.app-backend.example/php2/user_refund/withdraw_refund2.php";
				RequestParams params = new RequestParams(requestUrl);
				params.setHeader("Cookie", cookie);
				params.addQueryStringParameter("real_name", realName);
				params.addQueryStringParameter("withdraw_type", String.valueOf(withdrawType));
				String accountItem = "";
				// Types 1, 2 and 3 pick bank_card, wechat_code and alipay_account. Any other type
				// sends the account under an empty key.
				if(withdrawType == 1){//bank card
					accountItem = "bank_card";
				}
				else if(withdrawType == 2){//wechat
					accountItem = "wechat_code";
				}
				else if(withdrawType == 3){//alipay
					accountItem = "alipay_account";
				}
				params.addQueryStringParameter(accountItem, account);
				// The amount is sent as its double text: 12.5 gives "12.5", while 0.1+0.2 would
				// give "0.30000000000000004".
				params.addQueryStringParameter("withdraw_amount", String.valueOf(amount));
				HttpUtil.post(params, new HttpResultListener(){
					@Override
					public void onSendHttpSuccess(String content) {
						boolean result = ResponseParser.isRequestSuccess(content);
						if(result == true){
							List<Object> data = new ArrayList<Object>();
							if(withdrawType == 1){
								// Success carries the account only for bank cards; other types
								// send an empty list.
								data.add(account);
							}
							EventCenter.instance().sendMessage(EventType.WITHDRAW_SUBMIT_SUCCESS, data);
						}
						else{
							String errorMessage = ResponseParser.parseMessage(content);
							List<Object> data = new ArrayList<Object>();
							data.add(errorMessage);
							EventCenter.instance().sendMessage(EventType.WITHDRAW_SUBMIT_FAILED, data);
						}
					}
					@Override
					public void onSendHttpFail() {
						EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
					}
				});
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Posts every car detail as a query parameter. On success the id from data.last_insert_id is
	 * set on the car object itself.
	 */
	private class AddCarTask implements Runnable {
		private VehicleInfo car;

		public AddCarTask(VehicleInfo car) {
			this.car = car;
		}

		@Override
		public void run() {
			RequestParams params = new RequestParams(
					"https://www.insure-server.example/php2/car/add_car.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("license_no", car.getCarNum());
			params.addQueryStringParameter("owner_name", car.getOwnerName());
			params.addQueryStringParameter("car_model_no", car.getModel());
			params.addQueryStringParameter("engine_no", car.getEngineNumber());
			params.addQueryStringParameter("frame_no", car.getFrameNum());
			params.addQueryStringParameter("reg_date", car.getRegisterDate());
			params.addQueryStringParameter("owner_id_no", car.getIdCardNumber());
			params.addQueryStringParameter("is_special_car", car.isTransfered() ? "1" : "0");
			params.addQueryStringParameter("special_car_date", car.getTransferDate());
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpSuccess(String content) {
					// As in CarRecordTask, an added car becomes currentCar and its car types are
					// fetched next.
					if (ResponseParser.isRequestSuccess(content)) {
						try {
							car.setID(new JSONObject(content).getJSONObject("data")
									.optString("last_insert_id", ""));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						currentCar = car;
						getCarType(car.getCarNum(), car.getFrameNum());
					} else {
						List<Object> objs = new ArrayList<Object>();
						objs.add(ResponseParser.parseMessage(content));
						EventCenter.instance().sendMessage(EventType.ADD_CAR_FAILED, objs);
					}
				}

				@Override
				public void onSendHttpFail() {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
			});
		}
	}

	private class ApplyQuitTeamTask implements Runnable {
		private int reason;

		public ApplyQuitTeamTask(int reason) {
			this.reason = reason;
		}

		@Override
		public void run() {
			RequestParams params = new RequestParams(
					"https://www.insure-portal.example/php2/group/apply_quit_group.php");
			params.setHeader("Cookie", cookie);
			// The reason code is sent as its decimal text.
			params.addQueryStringParameter("reason", String.valueOf(reason));
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpSuccess(String content) {
					if (ResponseParser.isRequestSuccess(content)) {
						EventCenter.instance().sendMessage(EventType.QUIT_TEAM_SENT_SUCCESS, null);
					} else {
						// The receiver reads the message as a String and shows a default for "".
						String message = ResponseParser.parseMessage(content);
						List<Object> objs = new ArrayList<Object>();
						objs.add(message == null ? "" : message);
						EventCenter.instance().sendMessage(EventType.QUIT_TEAM_SENT_FAILED, objs);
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
	 * A failed bind sends BIND_MOBILE_FAILED with the server message. No reply, or any exception,
	 * sends NO_RESPONSE.
	 */
	private class BindMobileNumberTask implements Runnable {
		private String mobile;
		private String verifyCode;

		public BindMobileNumberTask(String mobile, String verifyCode) {
			this.mobile = mobile;
			this.verifyCode = verifyCode;
		}

		@Override
		public void run() {
			try {
				Map<String, String> headers = new HashMap<String, String>();
				if (cookie != null && !cookie.isEmpty()) {
					headers.put("Cookie", cookie);
				}
				HttpResponse response = HttpHelper.actionPost(
						"https://www.api-server.example/yiiapp/system/bind-mobile",
						headers, buildBindMobileEntity(mobile, verifyCode), null);
				if (response != null) {
					String content = HttpHelper.getResponseContentString(response);
					if (ResponseParser.isRequestSuccess(content)) {
						// The session a WeChat login kept in memory is saved once the mobile is
						// bound, and the user counts as logged in.
						Header[] setCookies = response.getHeaders("Set-Cookie");
						if (setCookies != null && setCookies.length > 0) {
							cookie = findSessionCookieInHeaders(setCookies);
						}
						CookieUtil.setCookie(cookie);
						LoginManager.getInstance().setStatus(UserType.USER);
						List<Object> objs = new ArrayList<Object>();
						objs.add(ResponseParser.parseRongyunInfo(content));
						EventCenter.instance().sendMessage(EventType.BIND_MOBILE_SUCCESS, objs);
					} else {
						List<Object> objs = new ArrayList<Object>();
						objs.add(ResponseParser.parseMessage(content));
						EventCenter.instance().sendMessage(EventType.BIND_MOBILE_FAILED, objs);
					}
				} else {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
			} catch (Exception e) {
				EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
			}
		}
	}

	/**
	 * Success reuses WECHAT_LOGIN_SUCCESS, the event that WechatLoginTask sends, so both paths
	 * reach the same receivers.
	 */
	private class BindWechatTask implements Runnable {
		private String code;

		public BindWechatTask(String code) {
			this.code = code;
		}

		@Override
		public void run() {
			try {
				// Unlike WechatLoginTask, the session cookie is sent, so the code is bound to the
				// logged-in account.
				Map<String, String> headers = new HashMap<String, String>();
				if (cookie != null && !cookie.isEmpty()) {
					headers.put("Cookie", cookie);
				}
				HttpResponse response = HttpHelper.actionPost(
						"https://www.app-backend.example/php2/oauth/bind_wechat.php",
						headers, buildCodeEntity(code), null);
				if (response != null) {
					String content = HttpHelper.getResponseContentString(response);
					if (ResponseParser.isRequestSuccess(content)) {
						EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_SUCCESS, null);
					} else {
						List<Object> objs = new ArrayList<Object>();
						objs.add(ResponseParser.parseMessage(content));
						EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_FAILED, objs);
					}
				} else {
					EventCenter.instance().sendMessage(EventType.NO_RESPONSE, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends nothing when the request fails.
	 */
	private class CheckAppUpdateTask implements Runnable {
		private String platform;

		public CheckAppUpdateTask(String platform) {
			this.platform = platform;
		}

		@Override
		public void run() {
			RequestParams params = new RequestParams(
					"https://www.insure-server.example/php2/svr/check_app_update.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("platform", platform);
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpSuccess(String content) {
					if (ResponseParser.isRequestSuccess(content)) {
						try {
							// An update is offered only when the server names another version
							// than the running one. The payload is [url, version, whats_new].
							JSONObject data = new JSONObject(content).getJSONObject("data");
							String version = data.optString("version", "");
							if (!version.isEmpty() && !version.equals(AppInfo.getVersion())) {
								List<Object> objs = new ArrayList<Object>();
								objs.add(data.optString("url", ""));
								objs.add(version);
								objs.add(data.optString("whats_new", ""));
								// force_update 1 picks APP_FORCE_UPDATE, and a missing or other
								// value picks APP_HAS_UPDATE.
								EventCenter.instance().sendMessage(data.optInt("force_update") == 1
										? EventType.APP_FORCE_UPDATE : EventType.APP_HAS_UPDATE, objs);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onSendHttpFail() {

				}
			});
		}
	}

	/**
	 * orderId is sent as order_id. Success sends the parsed image URL list, and error codes send
	 * nothing.
	 */
	private class CertImageQueryTask implements Runnable {
		private String orderId;

		public CertImageQueryTask(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public void run() {
			RequestParams params = new RequestParams(
					"https://www.insure-portal.example/php2/order/query_license_driving_pics.php");
			params.setHeader("Cookie", cookie);
			params.addQueryStringParameter("order_id", orderId);
			HttpUtil.post(params, new HttpResultListener() {
				@Override
				public void onSendHttpSuccess(String content) {
					if (ResponseParser.isRequestSuccess(content)) {
						List<Object> objs = new ArrayList<Object>();
						objs.add(ResponseParser.parseCertImageUrlList(content));
						EventCenter.instance().sendMessage(EventType.GET_CERT_IMAGE_URL, objs);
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
