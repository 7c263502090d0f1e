/*
 * Turns the JSON text of server responses into the app's model objects, lists, maps and plain
 * values, with one static method per response shape. Each public method parses the response string
 * with org.json, then walks down to the "data" member. Depending on the endpoint, that member is
 * an object, an array whose elements are read in turn, or an array whose first element is used.
 * Fields are copied into models using opt* defaults for absent keys. Most methods catch failures
 * and hand back a fallback: an empty collection, null, an empty string, zero, or a partly filled
 * object. Lists are returned after the catch, so a failure part-way through a loop keeps the
 * entries built before it; parsePriceInfo and parseInsuranceItems hold the shared quote and
 * coverage-item layouts.
 */
package com.dorralia.util;

import android.text.TextUtils;

import com.dorralia.model2.CustomerDetailItem;
import com.dorralia.model2.PriceInfo;
import com.dorralia.model2.CompanyConfig;
import com.dorralia.model2.RecommendInfo;
import com.dorralia.model.RecommendedCustomer;
import com.dorralia.model2.Gender;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.TeamInfo;
import com.dorralia.model2.Contact;
import com.dorralia.model2.MemberStats;
import com.dorralia.model2.Message2;
import com.dorralia.model2.MessageType;
import com.dorralia.model2.Wallet;
import com.dorralia.model2.CashFlow;
import com.dorralia.model2.WechatPayInfo;
import com.dorralia.model2.UserProfile;
import com.dorralia.model2.TeamInfo2;
import com.dorralia.model2.PointDetail;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.Advisor;
import com.dorralia.model2.AdvisorComment;
import com.dorralia.model2.Expert;
import com.dorralia.model2.Order;
import com.dorralia.model2.WebLink;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.model2.PriceItem;
import com.dorralia.model2.InsuranceCompany;
import com.dorralia.model2.CarOrder;
import com.dorralia.model2.DiscoverItem;
import com.dorralia.model2.EmbeddedEntry;
import com.dorralia.model2.ServiceItem;
import com.dorralia.model2.ContactInfo;
import com.dorralia.model2.InsuredPerson;
import com.dorralia.model2.Product;
import com.dorralia.model2.Applicant;
import com.dorralia.model2.MemberInfo;
import com.dorralia.model.CommunityPost;
import com.dorralia.model.LoginCustomerInfo;
import com.dorralia.pay.AlipayParam;
import com.dorralia.event.EventType;
import com.dorralia.event.EventCenter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parsers: it has no fields, so each result depends only on the
 * argument passed in, and the only outside effect is the event that isRequestSuccess may post.
 */
public class ResponseParser {

	/**
	 * Builds an InsuranceQuote from one quote object in the layout shared by
	 * parseCustomerDetailAlreadyOrder, parseCustomerDetailNotOrder and parsePriceHistory. Premium
	 * amounts stay as strings with "0" as the fallback, so a missing amount reads as zero rather
	 * than blank. A null jsonObject makes the first optString call throw a NullPointerException,
	 * which every caller catches.
	 */
	private static InsuranceQuote parsePriceInfo(JSONObject jsonObject) {
		InsuranceQuote price = new InsuranceQuote();
		price.setTotal(jsonObject.optString("total_premium", "0"));
		price.setCommercialTotal(jsonObject.optString("biz_total_premium", "0"));
		price.setForceTotal(jsonObject.optString("force_total_premium", "0"));
		price.setCar(jsonObject.optString("car_broken_premium", "0"));
		price.setThird(jsonObject.optString("third_party_premium", "0"));
		price.setDriver(jsonObject.optString("driver_seat_premium", "0"));
		price.setPassenger(jsonObject.optString("passenger_seat_premium", "0"));
		price.setSteal(jsonObject.optString("car_rob_premium", "0"));
		price.setGlass(jsonObject.optString("glass_broken_premium", "0"));
		price.setWater(jsonObject.optString("wade_water_premium", "0"));
		price.setScratch(jsonObject.optString("scratch_premium", "0"));
		price.setFire(jsonObject.optString("car_burn_premium", "0"));
		price.setSpecifyFactory(jsonObject.optString("specify_repair_factory_premium", "0"));
		price.setSdewCar(jsonObject.optString("non_deduct_car_broken_premium", "0"));
		price.setSdewThird(jsonObject.optString("non_deduct_third_party_premium", "0"));
		price.setSdewDriverPassenger(jsonObject.optString("non_deduct_driver_passenger_premium", "0"));
		price.setSdewSteal(jsonObject.optString("non_deduct_car_rob_premium", "0"));
		price.setSdewTotal(jsonObject.optString("non_deduct_total_premium", "0"));
		price.setForce(jsonObject.optString("force_premium", "0"));
		price.setTax(jsonObject.optString("tax_premium", "0"));
		// Company and the location fields below fall back to an empty string, unlike the premium
		// amounts, which fall back to "0".
		price.setCompany(jsonObject.optString("insurance_company", ""));
		// A force-only quote gets solution type 1 whatever parameter_type says. For example,
		// force_only=1 with parameter_type=3 gives 1, force_only=0 with parameter_type=3 gives 3,
		// and force_only=0 with parameter_type absent gives 0.
		if(jsonObject.optInt("force_only", 0) == 0){
			price.setSolutionType(jsonObject.optInt("parameter_type", 0));
		} else {
			price.setSolutionType(1);
		}
		price.setTimestamp(jsonObject.optString("post_time_stamp", ""));
		price.setProvince(jsonObject.optString("province", ""));
		price.setCity(jsonObject.optString("city", ""));
		// can_pay is an integer flag: only the value 1 means payable, and any other or missing
		// value gives false.
		price.setCanPay(jsonObject.optInt("can_pay", 0) == 1 ? true : false);
		// The raw force_only value is also stored, so callers can read it directly as well as
		// through the derived solution type.
		price.setForceOnly(jsonObject.optInt("force_only", 0));
		// The coverage selections are read from the same object as the premiums, under the keys
		// without the _premium suffix. Each defaults to 0 when absent, so a quote with no
		// selection keys yields a solution with every flag at 0.
		InsuranceSolution solution = new InsuranceSolution(
				jsonObject.optInt("car_broken", 0), // 车辆损失险
				jsonObject.optInt("third_party", 0),// 第三者责任险
				jsonObject.optInt("driver_seat", 0),// 司机责任险
				jsonObject.optInt("passenger_seat", 0),// 乘客责任险
				jsonObject.optInt("car_rob", 0), // 盗抢险
				jsonObject.optInt("glass_broken", 0), // 玻璃破碎险
				jsonObject.optInt("wade_water", 0), // 涉水行驶损失险
				jsonObject.optInt("scratch", 0), // 划痕险
				jsonObject.optInt("car_burn", 0), // 自燃险
				jsonObject.optInt("specify_repair_factory", 0), // 指定专修厂
				jsonObject.optInt("non_deduct_car_broken", 0), // 免赔车损险
				jsonObject.optInt("non_deduct_third_party", 0), // 免赔三者险
				jsonObject.optInt("non_deduct_driver_passenger", 0), // 免赔司乘险
				jsonObject.optInt("non_deduct_driver_passenger", 0), // 免赔司乘险
				jsonObject.optInt("non_deduct_car_rob", 0) // 免赔盗抢险
		);
		price.setSolution(solution);
		return price;
	}

	/**
	 * Reads data.<key> as an array of {name, desc, premium} items. It backs the base, optional and
	 * non-deductible coverage lists of a customer detail response. Failures are swallowed without
	 * logging: a missing data object or key yields an empty list, and a bad element mid-array
	 * keeps the items read before it.
	 */
	private static List<CustomerDetailItem> parseInsuranceItems(String response, String key) {
		List<CustomerDetailItem> items = new ArrayList<CustomerDetailItem>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				// jsonObject is reused as the loop cursor; the data object is no longer needed
				// once the array has been fetched.
				jsonObject = jsonArray.getJSONObject(i);
				CustomerDetailItem item = new CustomerDetailItem(
						jsonObject.optString("name", ""), jsonObject.optString(
								"desc", ""), jsonObject.optString("premium", ""));
				items.add(item);
			}
		} catch (Exception e) {
		}
		return items;
	}

	/**
	 * Returns return_code, or -888 when the text is not JSON or the key is absent, so a missing
	 * code cannot be mistaken for 0. parseErrorCode reads the same key but falls back to -1, so
	 * the sentinel a caller sees depends on which of the two it uses.
	 */
	public static int getReturnCode(String response) {
		int returnCode = -888;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("return_code")) {
				// optInt coerces a numeric string such as "5" to 5 and gives 0 for a value that is
				// not numeric.
				returnCode = jsonObject.optInt("return_code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnCode;
	}

	/**
	 * True only when return_code is exactly 102. Unparsable text, a missing code or any other code
	 * gives false.
	 */
	public static boolean isRenew(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("return_code")) {
				int returnCode = json.optInt("return_code");
				if (returnCode == 102) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * True only for return_code 0. A code of -1000 first broadcasts COOKIE_EXPIRED through
	 * EventCenter with a null payload and then returns false, so a plain success check also
	 * triggers the session-expiry handling. Other codes and parse failures just return false.
	 */
	public static boolean isRequestSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("return_code")) {
				int returnCode = json.optInt("return_code");
				if (returnCode == 0) {
					return true;
				} else if (returnCode == -1000) {
					//cookie过期
					EventCenter.instance().sendMessage(EventType.COOKIE_EXPIRED, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取专家认证信息
	 */
	public static Advisor parseAdvisorAuthInfo(String response) {
		// Returns null when there is no data member or parsing fails. data must be an array and
		// its first element supplies the advisor; an object in place of the array, or an empty
		// array, makes getJSONArray or getJSONObject(0) throw, which also ends in null.
		Advisor advisor = null;
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")){
				JSONObject dataJson = json.getJSONArray("data").getJSONObject(0);
				List<String> images = new ArrayList<String>();
				// pics is optional: when it is absent or not an array the image list stays empty
				// instead of failing. Each element is stored through toString, so a number or
				// nested object becomes its text form.
				if(dataJson.optJSONArray("pics") != null){
					JSONArray jsonArray = dataJson.optJSONArray("pics");
					for(int i = 0; i < jsonArray.length(); i++){
						images.add(jsonArray.get(i).toString());
					}
				}
				advisor = new Advisor(dataJson.optString("gw_id", ""),
						dataJson.optInt("role", 0),
						dataJson.optString("gw_intro", ""),
						dataJson.optString("gw_roles", ""), images);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advisor;
	}
	
	/**
	 * Has no has("data") guard: a missing or non-array data, or an empty array, throws and the
	 * method returns null after logging.
	 */
	public static Expert parseAdvisorDetail(String response) {
		Expert advisor = null;
		try {
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONArray("data").getJSONObject(0);
			AdvisorComment comment = null;
			int commentNum = 0;
			// The comment block is optional; without it the expert gets a null comment and a count
			// of 0. comment_num is read from inside the comment object, not from the expert record
			// itself.
			if(data.has("comment")){
				JSONObject commentJson = data.getJSONObject("comment");
				comment = new AdvisorComment(
						commentJson.optString("real_name", ""), 
						commentJson.optString("first_comment", ""), 
						commentJson.optString("create_time", ""), 
						commentJson.optInt("score", 0));
				commentNum = commentJson.optInt("comment_num", 0);
			}
			// age and pic use single-argument opt calls, which fall back to 0 and an empty string,
			// the same as the explicit defaults around them.
			advisor = new Expert(data.optString("gw_id", ""), 
					data.optString("real_name", ""), 
					data.optString("sex", ""),
					data.optInt("age"),
					data.optInt("follow_num", 0),
					data.optInt("judge_num", 0),
					data.optDouble("avg_score", 0),
					data.optInt("task_num", 0),
					data.optDouble("complete_rate", 0), 
					data.optString("role", ""), 
					data.optString("slogan", ""),
					data.optString("intro", ""), 
					commentNum,
					comment,
					data.optString("pic"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advisor;
	}
	
	/**
	 * Copies the fields needed to start an Alipay payment from the data object. Returns null when
	 * data is absent or not an object, and each absent field becomes an empty string. price is
	 * kept as the server's string, with no numeric conversion here.
	 */
	public static AlipayParam parseAlipayParam(String response) {
		AlipayParam alipay = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject data = json.getJSONObject("data");
				alipay = new AlipayParam(data.optString("order_id", ""), 
						data.optString("notify_url", ""),
						data.optString("subject", ""),
						data.optString("body", ""), 
						data.optString("price", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alipay;
	}
	
	/**
	 * Banners are read from data.images. If images is absent, optJSONArray returns null and the
	 * length call throws a NullPointerException, which the catch turns into an empty list.
	 */
	public static List<WebLink> parseBannerResponse(String response) {
		List<WebLink> bannerList = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject dataJson = json.getJSONObject("data");
				JSONArray imageJsonArray = dataJson.optJSONArray("images");
				for (int i = 0; i < imageJsonArray.length(); i++) {
					JSONObject imageJson = imageJsonArray.getJSONObject(i);
					WebLink bannerModel = new WebLink(
							imageJson.optString("image_url"),
							imageJson.optString("web_view_url"),
							imageJson.optString("title"),
							imageJson.optInt("need_login", 0),
							imageJson.optInt("is_local", 0));

					// Id and share settings are applied through setters after construction;
					// can_share counts as shareable only when it equals 1.
					bannerModel.setId(imageJson.optString("id", ""));
					bannerModel.setCanShare(imageJson.optInt("can_share", 0) == 1 ? true : false);
					bannerModel.setShareTitle(imageJson.optString("share_title", ""));
					bannerModel.setShareDesc(imageJson.optString("share_desc", ""));
					bannerModel.setShareImgUrl(imageJson.optString("share_image_url", ""));
					bannerList.add(bannerModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bannerList;
	}

	/**
	 * Never returns null. The VehicleInfo is created first with only the plate number passed in
	 * (the other two constructor fields are empty), then filled from data. If data is missing, the
	 * first setter call throws and the caller gets that plate-only object; the failure is not
	 * logged.
	 */
	public static VehicleInfo parseCarInfo(String vehicleNo, String response) {

		VehicleInfo carModel = new VehicleInfo("",
				vehicleNo, "");
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject dataJson = jsonObject.optJSONObject("data");
			// optString does not throw, so once dataJson is non-null each of the five fields is
			// copied, with an empty string for any absent key.
			carModel.setFrameNum(dataJson.optString("frame_no"));
			carModel.setModel(dataJson.optString("car_model_no"));
			carModel.setEngineNumber(dataJson.optString("engine_no"));
			carModel.setRegisterDate(dataJson.optString("reg_date"));
			carModel.setOwnerName(dataJson.optString("owner_name"));
		} catch (Exception e) {
		}
		return carModel;
	}
	
	/**
	 * data must be a top-level array of objects that carry a url field. The cast throws
	 * ClassCastException for an element that is not an object; that and any other failure are
	 * swallowed silently, keeping the URLs read before it. For example,
	 * [{"url":"a"},"x",{"url":"b"}] gives ["a"].
	 */
	public static List<String> parseCertImageUrlList(String response) {
		List<String> items = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.get(i);
				items.add(jsonObject.optString("url", ""));
			}
		} catch (Exception e) {
		}
		return items;
	}
	
	/**
	 * Reads the page index from pager_info at the top level, beside data rather than inside it.
	 * Returns 0 when pager_info is absent or the text is not JSON.
	 */
	public static int parseCommonPagerIndex(String response) {
		int index = 0;
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("pager_info");
			index = jsonObject.optInt("index", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}
	
	/**
	 * 获取建立团队后提示语
	 */
	public static String parseCreateTeamRemind(String response) {
		String remind = "";
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject dataJson = json.getJSONObject("data");
				remind = dataJson.optString("bottom_notification", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remind;
	}

	/**
	 * num_info is required inside data: without it getJSONObject throws and the count stays 0.
	 * parseCustomerNotOrderNumber reads the sibling field to_be_ins_num from the same object.
	 */
	public static int parseCustomerAlreadyOrderNumber(String response) {
		int number = 0;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("data")) {
				jsonObject = jsonObject.getJSONObject("data");
				number = jsonObject.getJSONObject("num_info").optInt("insed_num", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	/**
	 * Starts from an empty InsuranceQuote so the caller never gets null. When data is missing,
	 * optJSONObject yields null and parsePriceInfo throws; the catch leaves the empty quote in
	 * place. When parsing succeeds, the placeholder is replaced by the helper's result.
	 */
	public static InsuranceQuote parseCustomerDetailAlreadyOrder(
			String response) {
		InsuranceQuote price = new InsuranceQuote();
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.optJSONObject("data");
			price = parsePriceInfo(jsonObject);
		} catch (Exception e) {
		}
		return price;
	}

	/**
	 * The three coverage groups of a customer detail response share one item layout and differ
	 * only in the array key passed to parseInsuranceItems: base_ins here, opt_ins and
	 * non_deduct_ins below.
	 */
	public static List<CustomerDetailItem> parseCustomerDetailBasicItems(
			String response) {
		return parseInsuranceItems(response, "base_ins");
	}

	/**
	 * Returns the commercial policy number from data.biz_policy_no. A missing data object throws
	 * inside the try and gives an empty string without logging; parseCustomerDetailForceNum
	 * follows the same pattern for the force policy.
	 */
	public static String parseCustomerDetailCommNum(String response) {
		String policyNum = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.optJSONObject("data");
			policyNum = jsonObject.optString("biz_policy_no", "");
		} catch (Exception e) {
		}
		return policyNum;
	}

	public static String parseCustomerDetailForceNum(String response) {
		String policyNum = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.optJSONObject("data");
			policyNum = jsonObject.optString("force_policy_no", "");
		} catch (Exception e) {
		}
		return policyNum;
	}

	/**
	 * Takes the date from the first price_info group, while
	 * parseCustomerDetailOrderedForceStartDate reads it directly from data. An empty or missing
	 * price_info array throws and gives an empty string.
	 */
	public static String parseCustomerDetailForceStartDate(String response) {
		String startDate = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray("price_info");
			jsonObject = jsonArray.getJSONObject(0);
			startDate = jsonObject.optString("force_start_date", "");
		} catch (Exception e) {
		}
		return startDate;
	}

	/**
	 * The owner ID number is nested at data.customer_info.owner_id_no. Both levels must be
	 * objects; any gap gives an empty string, silently.
	 */
	public static String parseCustomerDetailIdCardNumber(String response) {
		String number = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("data");
			jsonObject = jsonObject.getJSONObject("customer_info");
			number = jsonObject.optString("owner_id_no","");
		} catch (Exception e) {
		}
		return number;
	}
	
	/**
	 * Builds one PriceInfo per price_info group, each holding its own list of quotes parsed by
	 * parsePriceInfo. Every group needs a price_list array: a group without one stops the parse,
	 * and only the groups already finished are returned.
	 */
	public static List<PriceInfo> parseCustomerDetailNotOrder(String response) {
		List<PriceInfo> items = new ArrayList<PriceInfo>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray("price_info");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				// A fresh list is made for each group, so no two PriceInfo objects share a quote
				// list.
				ArrayList<InsuranceQuote> priceList = new ArrayList<InsuranceQuote>();
				JSONArray jsonArray2 = jsonObject.getJSONArray("price_list");
				for (int j = 0; j < jsonArray2.length(); j++) {
					priceList.add(parsePriceInfo(jsonArray2.getJSONObject(j)));
				}
				// min_price is read as a double with 0 as the fallback, while the per-quote
				// premiums inside priceList stay strings.
				PriceInfo priceInfo = new PriceInfo(
						jsonObject.optString("time", ""),
						jsonObject.optInt("num", 0),
						jsonObject.optDouble("min_price", 0), // 价格
						priceList, jsonObject.optInt("force_only", 0));
				items.add(priceInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Reads the commercial start date directly on data, the shape of an ordered customer.
	 * parseCustomerDetailStartDate instead looks inside price_info[0].
	 */
	public static String parseCustomerDetailOrderedCommStartDate(String response) {
		String startDate = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.optJSONObject("data");
			startDate = jsonObject.optString("ins_start_date", "");
		} catch (Exception e) {
		}
		return startDate;
	}
	
	/**
	 * Reads force_start_date directly on data; a missing data object throws inside the try and
	 * gives an empty string.
	 */
	public static String parseCustomerDetailOrderedForceStartDate(String response) {
		String startDate = "";
		try {
			JSONObject json = new JSONObject(response);
			json = json.optJSONObject("data");
			startDate = json.optString("force_start_date", "");
		} catch (Exception e) {
		}
		return startDate;
	}
	
	public static List<CustomerDetailItem> parseCustomerDetailPlusItems(
			String response) {
		return parseInsuranceItems(response, "opt_ins");
	}
	
	public static List<CustomerDetailItem> parseCustomerDetailSdewItems(
			String response) {
		return parseInsuranceItems(response, "non_deduct_ins");
	}

	/**
	 * Reads price_info[0].ins_start_date, so only the first group's date is used even when several
	 * groups exist.
	 */
	public static String parseCustomerDetailStartDate(String response) {
		String startDate = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray("price_info");
			jsonObject = jsonArray.getJSONObject(0);
			startDate = jsonObject.optString("ins_start_date", "");
		} catch (Exception e) {
		}
		return startDate;
	}

	/**
	 * Reads data.update_time; returns an empty string when data is missing or the text is not
	 * JSON.
	 */
	public static String parseCustomerDetailUpdateTime(String response) {
		String updateTime = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.optJSONObject("data");
			updateTime = jsonObject.optString("update_time", "");
		} catch (Exception e) {
		}
		return updateTime;
	}

	/**
	 * Rows are read from data.data_list. status defaults to 1 and min_premium to 0 when absent,
	 * and the owner ID number is applied through a setter after construction.
	 */
	public static List<CarOrder> parseCustomerList(String response) {
		List<CarOrder> items = new ArrayList<CarOrder>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has("data")){
				jsonObject = jsonObject.getJSONObject("data");
				JSONArray jsonArray = jsonObject.getJSONArray("data_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					CarOrder customerModel = new CarOrder(
							jsonObject.optString("car_id", ""),
							jsonObject.optString("owner_name", ""), 
							jsonObject.optString("owner_mobile", ""), 
							jsonObject.optString("license_no", ""),
							jsonObject.optString("car_model_no", ""), 
							jsonObject.optString("frame_no", ""), 
							jsonObject.optString("engine_no", ""), 
							jsonObject.optString("reg_date", ""),
							jsonObject.optString("days_remind", ""),
							jsonObject.optString("show_time", ""),
							jsonObject.optDouble("min_premium", 0),
							jsonObject.optString("order_id", ""), 
							jsonObject.optString("insurance_company", ""),
							jsonObject.optInt("status", 1));
					customerModel.setIdCardNumber(jsonObject.optString("owner_id_no", ""));
					items.add(customerModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Counterpart of parseCustomerAlreadyOrderNumber: it reads to_be_ins_num from the same
	 * required num_info object and falls back to 0.
	 */
	public static int parseCustomerNotOrderNumber(String response) {
		int number = 0;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("data")) {
				jsonObject = jsonObject.getJSONObject("data");
				number = jsonObject.getJSONObject("num_info").optInt("to_be_ins_num", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	/**
	 * Same lookup as getReturnCode but with -1 as the fallback, so the sentinel a caller compares
	 * against differs between the two methods.
	 */
	public static int parseErrorCode(String response) {
		int errorCode = -1;
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("return_code")) {
				errorCode = jsonObject.optInt("return_code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}
	
	/**
	 * The value returned is data.real_name, despite the local variable's name; it is an empty
	 * string when data or the field is absent.
	 */
	public static String parseGenerateShareInviter(String response) {
		String link = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("data")) {
				jsonObject = jsonObject.getJSONObject("data");
				link = jsonObject.optString("real_name");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link;
	}
	
	/**
	 * Returns data.url, or an empty string when data or url is absent.
	 */
	public static String parseGenerateShareUrl(String response) {
		String link = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("data")) {
				jsonObject = jsonObject.getJSONObject("data");
				link = jsonObject.optString("url");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link;
	}
	
	/**
	 * data here is an array of comment objects. The author key is realname, whereas the comment
	 * embedded in parseAdvisorDetail uses real_name.
	 */
	public static List<AdvisorComment> parseGetAdvisorComment(String response) {
		List<AdvisorComment> list = new ArrayList<AdvisorComment>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray dataJsonArray = json.getJSONArray("data");
				for(int i = 0; i < dataJsonArray.length(); i ++){
					JSONObject dataJson = dataJsonArray.getJSONObject(i);
					AdvisorComment comment = new AdvisorComment(
							dataJson.optString("realname", ""), 
							dataJson.optString("comment", ""), 
							dataJson.optString("create_time"), 
							dataJson.optInt("score", 0));
					list.add(comment);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * The expire text goes to the constructor. Type, status code and status text are set only when
	 * their keys exist, so absent keys leave the Order's own values. getInt on order_status_code
	 * throws for a value that is not numeric, which ends the loop and returns only the orders
	 * parsed before it.
	 */
	public static List<Order> parseGetAdvisorOrderList(String response) {
		List<Order> list = new ArrayList<Order>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray dataJsonArray = json.optJSONArray("data");
				for(int i = 0; i < dataJsonArray.length(); i ++){
					JSONObject dataJson = dataJsonArray.getJSONObject(i);
					// pics is optional here and null-checked, unlike parseGetOrderDetail, where
					// the array is required.
					JSONArray pictureJSONArray = dataJsonArray.getJSONObject(i).optJSONArray("pics");
					List<String> pictures = new ArrayList<String>();
					if(pictureJSONArray != null){
						for (int j = 0; j < pictureJSONArray.length(); j++) {
							pictures.add(pictureJSONArray.get(j).toString());
						}
					}
					Order order = new Order(dataJson.optString("order_id", ""),
										dataJson.optString("pay", ""), 
										dataJson.optString("expire", ""),
										dataJson.optString("order_desc", ""),
										pictures);
					if(dataJson.has("demand_type")){
						order.setOrderType(dataJson.getString("demand_type"));
					}
					if(dataJson.has("order_status_code")){
						order.setOrderStatus(dataJson.getInt("order_status_code"));
					}
					if(dataJson.has("order_status")){
						order.setOrderStatusDes(dataJson.getString("order_status"));
					}
					list.add(order);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Each vehicle model becomes a PriceItem whose title joins five descriptive fields with no
	 * separator; for example, "X", "Y", "1.5T", "AT" and "" give "XY1.5TAT". The catch covers only
	 * JSONException. A runtime failure, such as a null array when data is present but not an
	 * array, therefore propagates to the caller.
	 */
	public static List<PriceItem> parseGetCarType(String response) {
		List<PriceItem> list = new ArrayList<PriceItem>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray cartTypeListJSONArray = json.optJSONArray("data");
				for (int i = 0; i < cartTypeListJSONArray.length(); i++) {
					JSONObject cartTypeJSONObject = cartTypeListJSONArray.getJSONObject(i);
					String title = cartTypeJSONObject.optString("brand_name") + 
										cartTypeJSONObject.optString("family_name") +
										cartTypeJSONObject.optString("engine_desc") +
										cartTypeJSONObject.optString("gearbox_name") +
										cartTypeJSONObject.optString("parent_veh_name");
					// detail carries the whole model object as JSON text. If UTF-8 were
					// unsupported, the plain toString text assigned here would be kept.
					String detail = cartTypeJSONObject.toString();
					try {
						detail = java.net.URLEncoder.encode(cartTypeJSONObject.toString(), "UTF-8");
						detail = java.net.URLDecoder.decode(detail, "UTF-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					PriceItem priceItem = new PriceItem(title, 
							cartTypeJSONObject.optString("price", ""), 
							cartTypeJSONObject.optString("taxprice"),detail);
					list.add(priceItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * data is expected to be an array. If it is some other type, optJSONArray gives null and the
	 * resulting NullPointerException yields an empty list.
	 */
	public static List<DiscoverItem> parseGetDiscoverItems(String response) {
		List<DiscoverItem> list = new ArrayList<DiscoverItem>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray jsonArray = json.optJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DiscoverItem discoverItem = new DiscoverItem(jsonObject.optString("title_name", ""), 
																jsonObject.optString("icon_data", ""), 
																jsonObject.optString("link_url", ""),
																jsonObject.optString("inside_title_name", ""));
					list.add(discoverItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads data.force_start_date. The same shape appears in parseGetStartDate, which reads
	 * ins_start_date instead.
	 */
	public static String parseGetForceStartDate(String response) {
		String forceStartDate = "";
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject dataJson = json.getJSONObject("data");
				forceStartDate = dataJson.optString("force_start_date", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forceStartDate;
	}
	
	/**
	 * Each service becomes a ServiceItem of name, detail, icon and type, all as strings; an absent
	 * field becomes an empty string through optString.
	 */
	public static List<ServiceItem> parseGetInsuranceService(String response) {
		List<ServiceItem> list = new ArrayList<ServiceItem>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")) {
				JSONArray dataJsonArray = json.getJSONArray("data");
				for(int i = 0; i < dataJsonArray.length(); i ++){
					JSONObject dataJson = dataJsonArray.getJSONObject(i);
					ServiceItem serviceItem = new ServiceItem(dataJson.optString("service_name"), 
							dataJson.optString("service_detail"),
							dataJson.optString("service_icon"),
							dataJson.optString("service_type"));
					list.add(serviceItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Each site becomes a ContactInfo of name, address and telephone. Absent fields become empty
	 * strings, and a failure mid-array keeps the sites read before it.
	 */
	public static List<ContactInfo> parseGetInsuranceSite(String response) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")) {
				JSONArray jsonArray = json.getJSONArray("data");
				for(int i = 0; i < jsonArray.length(); i ++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ContactInfo serviceItem = new ContactInfo(jsonObject.optString("network_name"), 
							jsonObject.optString("address"),
							jsonObject.optString("telephone"));
					list.add(serviceItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Has no data guard and no logging: a missing data array makes optJSONArray return null, and
	 * the method quietly returns an empty list. sex 1 maps to MALE and any other value to FEMALE,
	 * with a missing sex defaulting to 1. So {"sex":2} gives FEMALE and {} gives MALE.
	 */
	public static List<InsuredPerson> parseGetLifeCustomerList(String response) {
		List<InsuredPerson> list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jsonArray = json.optJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new InsuredPerson(jsonArray.getJSONObject(i).optString("id", ""), 
										jsonArray.getJSONObject(i).optString("user_name", ""), 
										jsonArray.getJSONObject(i).optInt("sex", 1) == 1 ? Gender.MALE: Gender.FEMALE, 
										jsonArray.getJSONObject(i).optInt("planbook_count", 0), 
										jsonArray.getJSONObject(i).optInt("age", 0),
										jsonArray.getJSONObject(i).optString("update_time", "")));
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Messages come from data.msg_list. Each is tagged MessageType.Message with a fixed 0 in the
	 * slot that the notice parsers fill from is_top.
	 */
	public static List<Message2> parseGetMessageList(String response) {
		List<Message2> list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				JSONArray jsonArray = data.getJSONArray("msg_list");
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Message2 message = new Message2(jsonObject.optString("id", ""), 
											jsonObject.optString("msg_title", ""), 
											jsonObject.optString("msg_content", ""), 
											jsonObject.optString("send_time", ""), 
											jsonObject.optString("url", ""), 
											jsonObject.optString("img_url", ""), 
											0, 
											MessageType.Message);
					list.add(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * charged_matched defaults to 1 when absent. is_special_car and special_car_date use
	 * single-argument opt calls, which fall back to 0 and an empty string.
	 */
	public static List<VehicleInfo> parseGetMyCarList(String response) {
		List<VehicleInfo> list = new ArrayList<VehicleInfo>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray dataJSONArray = json.optJSONArray("data");
				for(int i = 0; i < dataJSONArray.length(); i ++){
					JSONObject dataJSONObject = dataJSONArray.getJSONObject(i);
					VehicleInfo carInfo = new VehicleInfo(dataJSONObject.optString("id", ""),
														dataJSONObject.optString("license_no", ""),
														dataJSONObject.optString("frame_no", ""));
					carInfo.setModel(dataJSONObject.optString("car_model_no", ""));
					carInfo.setLastQueryTime(dataJSONObject.optString("last_premium_datetime", ""));
					carInfo.setStartDate(dataJSONObject.optString("ins_start_date", ""));
					carInfo.setProvince(dataJSONObject.optString("province", ""));
					carInfo.setCity(dataJSONObject.optString("city", ""));
					carInfo.setMatched(dataJSONObject.optInt("charged_matched", 1));
					carInfo.setOwnerName(dataJSONObject.optString("owner_name", ""));
					carInfo.setEngineNumber(dataJSONObject.optString("engine_no", ""));
					carInfo.setRegisterDate(dataJSONObject.optString("reg_date", ""));
					carInfo.setTransfered(dataJSONObject.optInt("is_special_car"));
					carInfo.setTransferDate(dataJSONObject.optString("special_car_date"));
					list.add(carInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads data.total_num. When data is missing the count silently stays 0.
	 */
	public static int parseGetMyInvitesNum(String response) {
		int number = 0;
		try {
			JSONObject jsonObject = new JSONObject(response);
			jsonObject = jsonObject.getJSONObject("data");
			number = jsonObject.optInt("total_num");
		} catch (Exception e) {
		}
		return number;
	}
	
	/**
	 * data must be a non-empty array; the unread_num of its first element is the count, 0 when
	 * absent.
	 */
	public static int parseGetNewNoticeNum(String response) {
		int number = 0;
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray dataJsonArray = json.getJSONArray("data");
				JSONObject dataJson = dataJsonArray.getJSONObject(0);
				number = dataJson.optInt("unread_num", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	/**
	 * data is fetched with getString and then re-parsed. This accepts either a nested object,
	 * whose JSON text getString returns, or a string holding JSON. A data value that is not object
	 * text throws, and the method returns null.
	 */
	public static Message2 parseGetNoticeDetail(String response) {
		Message2 message = null;
		try {
			JSONObject json = new JSONObject(response);
			String data = json.getString("data");
			json = new JSONObject(data);
			message = new Message2(json.optString("id", ""), 
										json.optString("title", ""), 
										json.optString("content", ""), 
										json.optString("create_time", ""), 
										json.optString("url", ""), 
										json.optString("logo", ""), 
										json.optInt("is_top", 0), 
										MessageType.Notice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * Notices are read from data.notice_list with the same field mapping as parseGetNoticeDetail,
	 * including is_top, and are tagged MessageType.Notice.
	 */
	public static List<Message2> parseGetNoticeList(String response) {
		List<Message2> list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject jsonObject = json.getJSONObject("data");
				JSONArray jsonArray = jsonObject.getJSONArray("notice_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJson = jsonArray.getJSONObject(i);
					Message2 item = new Message2(itemJson.optString("id", ""), 
														itemJson.optString("title", ""), 
														itemJson.optString("content", ""), 
														itemJson.optString("create_time", ""), 
														itemJson.optString("url", ""), 
														itemJson.optString("logo", ""), 
														itemJson.optInt("is_top", 0), 
														MessageType.Notice);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * data is an array whose first element is the order. pics is required here: without it
	 * getJSONArray throws and the method returns null. The constructor's expiry text is left
	 * empty; expire is instead read as a flag that is true only for 1.
	 */
	public static Order parseGetOrderDetail(String response) {
		Order order = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject dataJson = json.getJSONArray("data").getJSONObject(0);
				JSONArray pictureJSONArray = dataJson.getJSONArray("pics");
				List<String> pictures = new ArrayList<String>();
				for (int i = 0; i < pictureJSONArray.length(); i++) {
					pictures.add(pictureJSONArray.get(i).toString());
				}
				order = new Order(dataJson.optString("order_id", ""),
										dataJson.optString("pay", ""), 
										"",	
										dataJson.optString("order_desc", ""),
										pictures);
				order.setOrderNumber(dataJson.optString("order_no", ""));
				order.setCustomerName(dataJson.optString("realname", ""));
				order.setCustomerMobile(dataJson.optString("mobile", ""));
				order.setOrderStatus(dataJson.optInt("order_status_code"));
				order.setOrderStatusDes(dataJson.optString("order_status"));
				order.setExpired(dataJson.optInt("expire", 0) == 1? true: false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * data[0] supplies the profile. Returns null when data is absent, not an array, or empty;
	 * refund_balance is a double defaulting to 0.
	 */
	public static UserProfile parseGetPersonalInfo(String response) {
		UserProfile userProfile = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject dataJson = json.getJSONArray("data").getJSONObject(0);
				userProfile = new UserProfile(
						dataJson.optString("realname", ""), 
						dataJson.optString("province", ""),
						dataJson.optString("city", ""), 
						dataJson.optString("mobile", ""), 
						dataJson.optInt("has_new_redpack", 0),
						dataJson.optString("wechat_no", ""),
						dataJson.optString("avatar_data", ""),
						dataJson.optInt("integral", 0),
						dataJson.optDouble("refund_balance", 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userProfile;
	}
	
	/**
	 * Each row becomes a PointDetail of amount, description, type and timestamp. The timestamp
	 * uses the single-argument optString, so an absent one is an empty string.
	 */
	public static List<PointDetail> parseGetPointDetails(String response) {
		List<PointDetail> list = new ArrayList<PointDetail>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray dataJsonArray = json.optJSONArray("data");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject dataJson = dataJsonArray.getJSONObject(i);
					PointDetail pointDetail = new PointDetail(dataJson.optInt("integral", 0), 
															dataJson.optString("description", ""), 
															dataJson.optInt("type", 0), 
															dataJson.optString("timestamp"));
					list.add(pointDetail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Unlike the other list parsers, any failure makes this return null instead of a partial list,
	 * so callers must handle null. Every post must carry a poster_image_urls array, and a
	 * non-empty best_comment must be an object with a comment_image_urls array. getJSONArray
	 * throws when either array is missing, which makes the whole result null.
	 */
	public static List<CommunityPost> parseGetQAItemList(String response) {
	    List<CommunityPost> list = new ArrayList<CommunityPost>();
	    try {
	    	JSONObject json = new JSONObject(response);
	    	if(json.has("data")){
	    		JSONArray dataJsonArray = json.getJSONArray("data");
	    		for(int i = 0; i < dataJsonArray.length(); i ++){
	    			JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
	    			CommunityPost post = new CommunityPost();
	    			post.setId(dataJsonObject.optString("id", ""));
	    			post.setUser_id(dataJsonObject.optInt("user_id"));
	    			post.setRealname(dataJsonObject.optString("realname", ""));
	    			post.setIntegration(dataJsonObject.optString("integration", "0"));
	    			post.setProvince(dataJsonObject.optString("province", ""));
	    			post.setCity(dataJsonObject.optString("city", ""));
	    			post.setPost_time(dataJsonObject.optString("post_time", ""));
	    			post.setContent(dataJsonObject.optString("content", ""));
	    			post.setPost_tags(dataJsonObject.optString("post_tags", ""));
	    			// optString renders an object as its JSON text, so a present best_comment
	    			// object takes the else branch, while a missing key or an empty string takes
	    			// this one.
	    			if(TextUtils.isEmpty(dataJsonObject.optString("best_comment", ""))){
	    				post.setBest_comment("");
	    			} else {
	    				JSONObject best_comment = dataJsonObject.optJSONObject("best_comment");
	    				post.setBest_comment(best_comment.optString("content"));
	    				List<String> commentImages = new ArrayList<String>();
	    				JSONArray commentImagesArray = best_comment.getJSONArray("comment_image_urls");
	    				if(commentImagesArray != null){
	    					for(int j = 0; j < commentImagesArray.length(); j ++){
	    						commentImages.add(commentImagesArray.optString(j, ""));
	    					}
	    					post.setComment_image_urls(commentImages);
	    				}
	    			}
	    			post.setComment_num(dataJsonObject.optString("comment_num", "0"));
	    			post.setView_num(dataJsonObject.optString("view_num", "0"));
	    			post.setSolve_flag(dataJsonObject.optInt("solve_flag", 0));
	    			post.setPoster_head_image(dataJsonObject.optString("poster_head_image", ""));
	    			List<String> postImages = new ArrayList<String>();
					JSONArray postImagesArray = dataJsonObject.getJSONArray("poster_image_urls");
					if(postImagesArray != null){
						for(int j = 0; j < postImagesArray.length(); j ++){
							postImages.add(postImagesArray.optString(j, ""));
						}
						post.setPoster_image_urls(postImages);
					}
					
					list.add(post);
	    		}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	// Discards the posts already parsed, so callers see null rather than a partial page.
	    	list = null;
	    }
		return list;
	}
	
	/**
	 * Each referred customer becomes a MemberInfo. order_num and in_group default to 0, and a
	 * failure keeps the entries read before it.
	 */
	public static List<MemberInfo> parseGetRecommendDetails(String response) {
		List<MemberInfo> items = new ArrayList<MemberInfo>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has("data")){
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject customerJson = jsonArray.getJSONObject(i);
					MemberInfo customer = new MemberInfo(
							customerJson.optString("nickname", ""), 
							customerJson.optString("mobile", ""), 
							customerJson.optString("recommend_time", ""), 
							customerJson.optInt("order_num", 0),
							customerJson.optInt("in_group", 0));
					items.add(customer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Reads data.ins_start_date; returns an empty string when data or the field is absent.
	 */
	public static String parseGetStartDate(String response) {
		String startDate = "";
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject dataJson = json.getJSONObject("data");
				startDate = dataJson.optString("ins_start_date", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return startDate;
	}
	
	/**
	 * The sub-team setters reuse keys that the constructor already read (order_premium_month,
	 * order_premium_total and create_time), so both sets hold equal values. Only group_member_num
	 * and invitor_name add new data.
	 */
	public static List<MemberStats> parseGetSubTeamList(String response) {
		List<MemberStats> list = new ArrayList<MemberStats>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray jsonArray = json.optJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject dataJson = jsonArray.getJSONObject(i);
					MemberStats stats =  new MemberStats(
							dataJson.optString("user_id", ""), 
							dataJson.optString("mobile", ""), 
							dataJson.optString("real_name", ""), 
							dataJson.optInt("order_premium_month", 0),
							dataJson.optInt("order_premium_total", 0),
							dataJson.optString("pic", ""),
							dataJson.optString("create_time", ""),
							dataJson.optInt("real_name_auth_status", 0));
					stats.setRecommend(dataJson.optString("invitor_name", ""));
					stats.setSubteamPremiumMonth(dataJson.optInt("order_premium_month",  0));
					stats.setSubteamPremiumTotal(dataJson.optInt("order_premium_total",  0));
					stats.setSubteamMemberNumber(dataJson.optInt("group_member_num",  0));
					stats.setSubteamCreateTime(dataJson.optString("create_time", ""));
					list.add(stats);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * data must be an object; otherwise optJSONObject gives null and the resulting
	 * NullPointerException yields null. Member counts, premiums, hide flags and manager contacts
	 * are applied by setters after construction and default to 0 or empty strings.
	 */
	public static TeamInfo parseGetTeamDetails(String response) {
		TeamInfo team = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject data = json.optJSONObject("data");
				team = new TeamInfo(data.optString("group_id", ""), 
						data.optString("desig", ""),
						data.optString("user_id", ""), 
						data.optString("real_name", ""), 
						data.optString("slogan", ""), 
						data.optString("detail", ""), 
						data.optString("pic", ""),
						data.optString("province", ""), 
						data.optString("city", ""), 
						data.optString("create_time", ""),
						data.optString("group_qrcode", ""));
				team.setMemberNumber(data.optInt("member_cnt", 0));
				team.setTBDJoinNumber(data.optInt("member_cnt_to_be_oauthed", 0));
				team.setTBDQuitNumber(data.optInt("quit_apply_cnt", 0));
				team.setPremiumDay(data.optInt("order_premium_day", 0));
				team.setPremiumMonth(data.optInt("order_premium_month", 0));
				team.setPremiumTotal(data.optInt("order_premium_total", 0));
				team.setHideName(data.optInt("hide_real_name", 0));
				team.setHideMobile(data.optInt("hide_mobile", 0));
				team.setMobile(data.optString("mobile", ""));
				team.setMarketManagerName(data.optString("marketing_manager_name", ""));
				team.setMarketManagerTel(data.optString("marketing_manager_mobile", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return team;
	}
	
	/**
	 * team is assigned before the recommender lookups. If data lacks recommender_group_info,
	 * getJSONObject throws, and the caller receives a team with role, group id and the two flags
	 * set but no recommender fields. group_id falls back to "0" rather than an empty string.
	 */
	public static TeamInfo2 parseGetTeamInfo(String response) {
		TeamInfo2 team = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				team = new TeamInfo2(json.getJSONObject("data").optInt("role", 0),
						json.getJSONObject("data").optString("group_id", "0"));
				team.setInviteCandidateNum(json.getJSONObject("data").optInt("should_show_invite", 0));
				team.setCanJoinRecommenderTeam(json.getJSONObject("data").optInt("can_join_recommender_group", 0));
				team.setRecommenderName(json.getJSONObject("data").getJSONObject("recommender_group_info").optString("recommender_name", ""));
				team.setRecommenderTeamId(json.getJSONObject("data").getJSONObject("recommender_group_info").optString("recommender_group_id", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return team;
	}
	
	/**
	 * Uses the same 11-field constructor mapping as parseGetTeamDetails, without the extra count
	 * and contact setters, so those values keep the TeamInfo defaults.
	 */
	public static List<TeamInfo> parseGetTeamList(String response) {
		List<TeamInfo> list = new ArrayList<TeamInfo>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray dataJsonArray = json.optJSONArray("data");
				for(int i = 0; i < dataJsonArray.length(); i ++){
					JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
					TeamInfo team = new TeamInfo(dataJsonObject.optString("group_id", ""), 
													dataJsonObject.optString("desig", ""),
													dataJsonObject.optString("user_id", ""),
													dataJsonObject.optString("real_name", ""),
													dataJsonObject.optString("slogan", ""),
													dataJsonObject.optString("detail", ""),
													dataJsonObject.optString("pic", ""),
													dataJsonObject.optString("province", ""),
													dataJsonObject.optString("city", ""),
													dataJsonObject.optString("create_time", ""),
													dataJsonObject.optString("group_qrcode", ""));
					list.add(team);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same mapping as parseGetSubTeamList plus quit_reason, read from data.user_list instead of a
	 * top-level data array. A missing user_list gives a null array, and the NullPointerException
	 * yields an empty list.
	 */
	public static List<MemberStats> parseGetTeamMemberList(String response) {
		List<MemberStats> list = new ArrayList<MemberStats>();
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray jsonArray = json.getJSONObject("data").optJSONArray("user_list");
				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject dataJson = jsonArray.getJSONObject(i);
					MemberStats memberStats = new MemberStats(
							dataJson.optString("user_id", ""), 
							dataJson.optString("mobile", ""), 
							dataJson.optString("real_name", ""), 
							dataJson.optInt("order_premium_month", 0),
							dataJson.optInt("order_premium_total", 0),
							dataJson.optString("pic", ""),
							dataJson.optString("create_time", ""),
							dataJson.optInt("real_name_auth_status", 0));
					memberStats.setRecommend(dataJson.optString("invitor_name", ""));
					memberStats.setSubteamPremiumMonth(dataJson.optInt("order_premium_month",  0));
					memberStats.setSubteamPremiumTotal(dataJson.optInt("order_premium_total",  0));
					memberStats.setSubteamMemberNumber(dataJson.optInt("group_member_num",  0));
					memberStats.setSubteamCreateTime(dataJson.optString("create_time", ""));
					memberStats.setQuitReason(dataJson.optString("quit_reason", ""));
					list.add(memberStats);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * data goes through getString and is re-parsed as an array, so it must be array text or a
	 * nested array. The first element supplies the message, using the msg_title and msg_content
	 * keys while keeping is_top, and the result is tagged MessageType.Message.
	 */
	public static Message2 parseGetTeamNoticeDetail(String response) {
		Message2 message = null;
		try {
			JSONObject json = new JSONObject(response);
			String data = json.getString("data");
			JSONArray jsonArray = new JSONArray(data);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			message = new Message2(jsonObject.optString("id", ""), 
					jsonObject.optString("msg_title", ""), 
					jsonObject.optString("msg_content", ""), 
					jsonObject.optString("create_time", ""), 
					jsonObject.optString("url", ""), 
					jsonObject.optString("logo", ""), 
					jsonObject.optInt("is_top", 0), 
					MessageType.Message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * Reads unpaid_num from the first element of the data array. An empty or non-array data leaves
	 * 0.
	 */
	public static int parseGetUnpaidOrderNum(String response) {
		int number = 0;
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray dataJsonArray = json.getJSONArray("data");
				number = dataJsonArray.getJSONObject(0).optInt("unpaid_num", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}
	
	/**
	 * amount is a double defaulting to 0 and onway an int defaulting to 0. The remaining fields
	 * are strings defaulting to empty.
	 */
	public static List<CashFlow> parseGetWalletDetails(String response) {
		List<CashFlow> list = new ArrayList<CashFlow>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray dataJsonArray = json.optJSONArray("data");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
					CashFlow cashFlow = new CashFlow(
							dataJsonObject.optDouble("amount", 0),
							dataJsonObject.optString("type", ""), 
							dataJsonObject.optString("status", ""), 
							dataJsonObject.optString("log_time", ""),
							dataJsonObject.optInt("onway", 0),
							dataJsonObject.optString("desc", ""));
					list.add(cashFlow);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<RecommendedCustomer> parseGetWalletFrozenDetails(String response) {
		List<RecommendedCustomer> list = new ArrayList<RecommendedCustomer>();
		try {
			JSONObject json = new JSONObject(response);
			// getString turns a nested data array into its JSON text so that fastjson can parse
			// it. A missing data key throws before any mapping and leaves the list empty.
			String data = json.getString("data");
			// fastjson maps data onto RecommendedCustomer's properties. Every exception is caught
			// here, and the items are copied into the list that is returned.
			List<RecommendedCustomer> frozenAmountItems = com.alibaba.fastjson.JSONArray.parseArray(data, RecommendedCustomer.class);
			for (RecommendedCustomer item : frozenAmountItems) {
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns null when data is absent. The recruitment flag and last red-packet time are applied
	 * by setters after construction, defaulting to 0 and an empty string.
	 */
	public static Wallet parseGetWalletInfo(String response) {
		Wallet walletModel = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")) {
				JSONObject dataJson = json.getJSONObject("data");
				walletModel = new Wallet(dataJson.optString("real_name", ""), 
											dataJson.optString("bank_card", ""), 
											dataJson.optDouble("refund_balance", 0), 
											dataJson.optDouble("unearned_amount", 0),
											dataJson.optInt("has_real_name_authed", 0),
											dataJson.optInt("has_bind_wechat", 0));
				walletModel.setShowRecommendTeamLeader(dataJson.optInt("is_group_leader_recruitment_act_on", 0));
				walletModel.setWalletIncomeLastTime(dataJson.optString("last_access_redpack_time", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return walletModel;
	}
	
	/**
	 * The WeChat responses handled here and in the next two methods are read at the top level,
	 * with no data wrapper. Each returns an empty string when its key is absent or the text is not
	 * JSON.
	 */
	public static String parseGetWechatAccessToken(String response) {
		String token = "";
		try {
			JSONObject json = new JSONObject(response);
			token = json.optString("access_token", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}
	
	public static String parseGetWechatNickname(String response) {
		String nickname = "";
		try {
			JSONObject json = new JSONObject(response);
			nickname = json.optString("nickname", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nickname;
	}
	
	public static String parseGetWechatOpenid(String response) {
		String openId = "";
		try {
			JSONObject json = new JSONObject(response);
			openId = json.optString("openid", "");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return openId;
	}
	
	/**
	 * True only when data.is_succ equals 1. A missing data member, a missing field or unparsable
	 * text gives false.
	 */
	public static boolean parseGrabOrder(String response) {
		boolean grabed = false;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject data = json.getJSONObject("data");
				grabed = data.optInt("is_succ", 0) == 1 ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return grabed;
	}

	/**
	 * Reads data.last_msg_time, and parseLastNoticeTime reads data.last_notice_time from the same
	 * shape. Each returns an empty string when data or the field is absent.
	 */
	public static String parseLastMessageTime(String response) {
		String lastMessageTime = "";
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				lastMessageTime = data.optString("last_msg_time");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastMessageTime;
	}
	
	public static String parseLastNoticeTime(String response) {
		String lastNoticeTime = "";
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				lastNoticeTime = data.optString("last_notice_time");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastNoticeTime;
	}
	
	/**
	 * Returns the notice_title of the first element of the data array, or an empty string when
	 * data is absent or the array is empty.
	 */
	public static String parseLatestNotice(String response) {
		String notice = "";
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONArray dataJsonArray = json.getJSONArray("data");
				notice = dataJsonArray.getJSONObject(0).optString("notice_title", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
	}
	
	/**
	 * Only img and url are read for each entry; the title is left empty and both integer flags are
	 * 0. Failures are swallowed silently, keeping the links built so far.
	 */
	public static List<WebLink> parseLifeBannerList(String response) {
		List<WebLink> list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jsonArray = json.optJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				WebLink webLink = new WebLink(jsonObject.optString("img", ""),
											jsonObject.optString("url", ""), 
											"", 
											0, 
											0);
				list.add(webLink);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Each entry pairs the company key with its display name under chinese_name. A missing data
	 * array yields an empty list without logging.
	 */
	public static List<InsuranceCompany> parseLifeCompanyList(String response) {
		List<InsuranceCompany> list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jsonArray = json.optJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				InsuranceCompany insuranceCompany = new InsuranceCompany(jsonObject.optString("insurance_company", ""), 
																			jsonObject.optString("chinese_name", ""));
				list.add(insuranceCompany);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Returns data as a string. optString renders a non-string value as its text, and a missing
	 * data gives an empty string.
	 */
	public static String parseLifeInsShareIdentify(String response) {
		String identify = "";
		try {
			JSONObject json = new JSONObject(response);
			identify = json.optString("data", "");
		} catch (Exception e) {
		}
		return identify;
	}
	
	/**
	 * Each product is built from eight fields; is_sale defaults to 0 and the rest default to empty
	 * strings. Failures keep the products parsed before them.
	 */
	public static List<Product> parseLifeProductList(String response) {
		List<Product> list = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray jsonArray = json.optJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Product product = new Product(jsonObject.optString("id", ""), 
											jsonObject.optString("company", ""), 
											jsonObject.optString("catory_cnname", ""), 
											jsonObject.optString("slogan", ""), 
											jsonObject.optString("img", ""), 
											jsonObject.optInt("is_sale", 0), 
											jsonObject.optString("jump_url", ""), 
											jsonObject.optString("tags", ""));
				list.add(product);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Ads are read from data.advertisement. Compared with parseBannerResponse, the id comes from
	 * ad_id and the image size is also recorded, defaulting to 0 by 0.
	 */
	public static List<WebLink> parseMainPageAdvertisement(String response) {
		List<WebLink> bannerList = new ArrayList<WebLink>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray advertisementJsonArray = json.getJSONObject("data").getJSONArray("advertisement");
				for (int i = 0; i < advertisementJsonArray.length(); i++) {
					JSONObject advertisementJson = advertisementJsonArray.getJSONObject(i);
					WebLink banner = new WebLink(advertisementJson.optString("image_url", ""),
												advertisementJson.optString("web_view_url", ""),
												advertisementJson.optString("title", ""),
												advertisementJson.optInt("need_login", 0),
												advertisementJson.optInt("is_local", 0));
					banner.setId(advertisementJson.optString("ad_id", ""));
					banner.setImgHeight(advertisementJson.optInt("height", 0));
					banner.setImgWidth(advertisementJson.optInt("width", 0));
					banner.setCanShare(advertisementJson.optInt("can_share", 0) == 1 ? true : false);
					banner.setShareTitle(advertisementJson.optString("share_title", ""));
					banner.setShareDesc(advertisementJson.optString("share_desc", ""));
					banner.setShareImgUrl(advertisementJson.optString("share_image_url", ""));
					bannerList.add(banner);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bannerList;
	}
	
	/**
	 * Returns null, not an empty string, when return_message is absent or the text is not JSON, so
	 * callers must null-check before using it.
	 */
	public static String parseMessage(String response) {
		String message = null;
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("return_message")) {
				message = json.optString("return_message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * True only when data is an object with a non-empty mobile. getJSONObject throws for a data
	 * value that is not an object, and that yields false.
	 */
	public static boolean parseMobileBind(String response) {
		boolean bind = false;
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data") && !json.getJSONObject("data").optString("mobile").isEmpty()) {
				bind = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bind;
	}
	
	/**
	 * Returns null when data is absent. auth_status is applied after construction and defaults to
	 * 0.
	 */
	public static Applicant parseNameAuthInfo(String response) {
		Applicant applicant = null;
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject dataJson = json.getJSONObject("data");
				applicant =  new Applicant(dataJson.optString("real_name", ""), 
											dataJson.optString("province", ""), 
											dataJson.optString("city", ""), 
											dataJson.optString("id_no", ""), 
											dataJson.optString("id_no_pic", ""), 
											dataJson.optString("remark", ""));
				applicant.setStatus(dataJson.optInt("auth_status", 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return applicant;
	}
	
	/**
	 * data must be a top-level array of names, each lower-cased as in the company parsers further
	 * down; for example ["PICC","cpic"] gives ["picc","cpic"]. Failures are silent and keep the
	 * names read before them.
	 */
	public static List<String> parseOfficialCompanyList(String response) {
		List<String> list = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray dataJsonArray = json.getJSONArray("data");
			for (int i = 0; i < dataJsonArray.length(); i++) {
				list.add(dataJsonArray.getString(i).toLowerCase());
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Never returns null: when data is missing or not a non-empty array, the blank MemberStats
	 * created first is returned.
	 */
	public static MemberStats parsePersonalPremium(String response) {
		MemberStats premium = new MemberStats();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONObject data = json.getJSONArray("data").getJSONObject(0);
				premium.setPremiumDay(data.optInt("order_premium_day", 0));
				premium.setPremiumMonth(data.optInt("order_premium_month", 0));
				premium.setPremiumYear(data.optInt("order_premium_year", 0));
				premium.setPremiumTotal(data.optInt("order_premium_total", 0));
				premium.setLeaderTask(data.optInt("leader_min_premium", 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return premium;
	}
	
	/**
	 * Each rank row fills a blank MemberStats with four values only: monthly premium, rank, name
	 * and the is_user flag, passed through as an int.
	 */
	public static List<MemberStats> parsePremiumMonthRank(String response) {
		List<MemberStats> list = new ArrayList<MemberStats>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray jsonArray = json.getJSONArray("data");
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					MemberStats memberStats = new MemberStats();
					memberStats.setPremiumMonth(jsonObject.optInt("order_premium_month"));
					memberStats.setMonthRank(jsonObject.optInt("month_group_rank"));
					memberStats.setNickname(jsonObject.optString("realname"));
					memberStats.setIsSelf(jsonObject.optInt("is_user"));
					list.add(memberStats);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads one quote from data without going through parsePriceInfo. It sets no company, solution
	 * type, timestamp or coverage selection, but adds glass_broken_reminder and expected_refund.
	 * Returns an empty InsuranceQuote when data is absent. Only JSONException is caught, so when
	 * data is not an object, the null from optJSONObject leads to a NullPointerException that
	 * reaches the caller.
	 */
	public static InsuranceQuote parsePrice(String response) {
		InsuranceQuote price = new InsuranceQuote();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("data")) {
				JSONObject data = jsonObject.optJSONObject("data");
				price.setTotal(data.optString("total_premium", "0"));
				price.setCommercialTotal(data.optString("biz_total_premium", "0"));
				price.setForceTotal(data.optString("force_total_premium", "0"));
				price.setCar(data.optString("car_broken_premium", "0"));
				price.setThird(data.optString("third_party_premium", "0"));
				price.setDriver(data.optString("driver_seat_premium", "0"));
				price.setPassenger(data.optString("passenger_seat_premium", "0"));
				price.setSteal(data.optString("car_rob_premium", "0"));
				price.setGlass(data.optString("glass_broken_premium", "0"));
				price.setWater(data.optString("wade_water_premium", "0"));
				price.setScratch(data.optString("scratch_premium", "0"));
				price.setFire(data.optString("car_burn_premium", "0"));
				price.setSpecifyFactory(data.optString("specify_repair_factory_premium", "0"));
				price.setSdewCar(data.optString("non_deduct_car_broken_premium", "0"));
				price.setSdewThird(data.optString("non_deduct_third_party_premium", "0"));
				price.setSdewDriverPassenger(data.optString("non_deduct_driver_passenger_premium", "0"));
				price.setSdewSteal(data.optString("non_deduct_car_rob_premium", "0"));
				price.setSdewTotal(data.optString("non_deduct_total_premium", "0"));
				price.setForce(data.optString("force_premium", "0"));
				price.setTax(data.optString("tax_premium", "0"));
				price.setCanPay(data.optInt("can_pay", 0) == 1);
				price.setProvince(data.optString("province", ""));
				price.setCity(data.optString("city", ""));
				price.setForceOnly(data.optInt("force_only", 0));
				price.setGlassBrokenReminder(data.optString("glass_broken_reminder", ""));
				price.setBonus(data.optString("expected_refund", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return price;
	}
	
	/**
	 * data is an array of quote objects in the parsePriceInfo layout. The server's order is
	 * preserved in the returned LinkedList.
	 */
	public static List<InsuranceQuote> parsePriceHistory(String response) {
		List<InsuranceQuote> list = new LinkedList<InsuranceQuote>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray jsonArray = json.optJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(parsePriceInfo(jsonArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Accepts data either as an array of {key, token} objects or as a single such object. The
	 * LinkedHashMap keeps the server order; a repeated key keeps its first position but takes the
	 * later token. For example, [{a,t1},{b,t2},{a,t3}] gives a→t3, then b→t2.
	 */
	public static LinkedHashMap<String, String> parseQiniuKeyToken(String response) {
		LinkedHashMap<String, String> keyTokens = new LinkedHashMap<String, String>();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray jsonArray = json.optJSONArray("data");
				if(jsonArray != null){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						keyTokens.put(jsonObject.optString("key", ""), jsonObject.optString("token", ""));
					}
				}else{
					JSONObject jsonObject = json.optJSONObject("data");
					keyTokens.put(jsonObject.optString("key", ""), jsonObject.optString("token", ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyTokens;
	}
	
	/**
	 * Each entry needs company, is_open, force_only and biz_only, because the get* calls throw
	 * otherwise; each flag is true only for 1. A missing field ends the loop silently, returning
	 * the companies parsed so far, and a missing data or ins_companies gives an empty list.
	 */
	public static List<CompanyConfig> parseQueryPriceCompanyConfig(String response) {
		List<CompanyConfig> companies = new ArrayList<CompanyConfig>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray companyArray = json.optJSONObject("data").optJSONArray("ins_companies");
			for (int i = 0; i < companyArray.length(); i++) {
				companies.add(new CompanyConfig(companyArray
						.getJSONObject(i).getString("company").toLowerCase(),
						companyArray.getJSONObject(i).getInt("is_open") == 1,
						companyArray.getJSONObject(i).getInt("force_only") == 1,
						companyArray.getJSONObject(i).getInt("biz_only") == 1));
			}
		} catch (Exception e) {
		}
		return companies;
	}
	
	/**
	 * Keyed by the lower-cased company name, which is also stored in the entry. A repeated company
	 * replaces the earlier entry; refund_rate is optional, while company and url are required.
	 */
	public static Map<String, EmbeddedEntry> parseQueryPriceEmbeddedCompanyMap(String response) {
		Map<String, EmbeddedEntry> companies = new HashMap<String, EmbeddedEntry>();
		try {
			JSONObject json = new JSONObject(response);
			JSONArray companyArray = json.optJSONObject("data").optJSONArray("embed");
			for (int i = 0; i < companyArray.length(); i++) {
				companies.put(companyArray.getJSONObject(i).getString("company").toLowerCase(),
						new EmbeddedEntry(companyArray.getJSONObject(i).getString("company").toLowerCase(),
								companyArray.getJSONObject(i).optString("refund_rate", ""),
								companyArray.getJSONObject(i).getString("url")));
			}
		} catch (Exception e) {
		}
		return companies;
	}
	
	/**
	 * data[0] supplies the recommendation summary. The refund amount and gain stay as strings, and
	 * recom_num defaults to 0.
	 */
	public static RecommendInfo parseRecommendInfo(String response) {
		RecommendInfo recommendInfo = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject dataJson = json.getJSONArray("data").getJSONObject(0);
				recommendInfo = new RecommendInfo(
						dataJson.optString("realname", ""), 
						dataJson.optString("recom_refund_amount", ""), 
						dataJson.optString("gain", ""), 
						dataJson.optString("qrcode", ""),
						dataJson.optInt("recom_num", 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recommendInfo;
	}
	
	/**
	 * Reads totalnum from the first element of the data array; returns 0 when data is absent or
	 * empty.
	 */
	public static int parseRecommendNumber(String response) {
		int recommendNumber = 0;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject dataJson = json.getJSONArray("data").getJSONObject(0);
				recommendNumber = dataJson.optInt("totalnum",0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recommendNumber;
	}
	
	/**
	 * fastjson maps the data text onto LoginCustomerInfo. The catch covers only org.json's
	 * JSONException, raised for a missing data key or bad outer text, so exceptions raised by
	 * fastjson itself reach the caller.
	 */
	public static LoginCustomerInfo parseRongyunInfo(String response) {
		LoginCustomerInfo user = null;
		try {
			JSONObject json = new JSONObject(response);
			String data = json.getString("data");
			user = com.alibaba.fastjson.JSONArray.parseObject(data, LoginCustomerInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * Reads data.total_num; a missing data object silently leaves 0.
	 */
	public static int parseSearchTeamMemberResultNum(String response) {
		int num = 0;
		try {
			JSONObject json = new JSONObject(response);
			num = json.getJSONObject("data").optInt("total_num");
		} catch (Exception e) {
		}
		return num;
	}
	
	/**
	 * data must be a top-level array. Each candidate becomes a Contact of id, name, mobile and
	 * avatar, and failures silently keep the contacts read before them.
	 */
	public static List<Contact> parseTeamCandidateList(String response) {
		List<Contact> list = new ArrayList<Contact>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Contact memberModel = new Contact(
						jo.optString("user_id", ""), 
						jo.optString("realname", ""),
						jo.optString("mobile", ""), 
						jo.optString("avatar", ""));
				list.add(memberModel);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * total_num comes from the first element of the data array. An empty array makes optJSONObject
	 * return null, and the resulting NullPointerException leaves 0.
	 */
	public static int parseTeamCandidateTotalNum(String response) {
		int totalNum = 0;
		try {
			JSONObject jsonObject = new JSONObject(response);
			totalNum = jsonObject.getJSONArray("data").optJSONObject(0).optInt("total_num");
		} catch (Exception e) {
		}
		return totalNum;
	}

	
	/**
	 * Returns the mobile of data[0]. A missing data array or an empty array gives an empty string,
	 * without logging.
	 */
	public static String parseUserMobile(String response) {
		String mobile = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			mobile = jsonArray.getJSONObject(0).optString("mobile");
		} catch (Exception e) {
		}
		return mobile;
	}
	
	/**
	 * Reads integral from the first element of the data array; returns 0 when data is absent,
	 * empty or not an array.
	 */
	public static int parseUserPoint(String response) {
		int point = 0;
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("data")) {
				JSONArray dataJsonArray = json.getJSONArray("data");
				JSONObject dataJson = dataJsonArray.getJSONObject(0);
				point = dataJson.optInt("integral", 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return point;
	}
	
	/**
	 * Copies the seven WeChat Pay request fields from data as strings, with an empty string for
	 * each absent field. Returns null when data is absent or not an object.
	 */
	public static WechatPayInfo parseWechatPayParam(String response) {
		WechatPayInfo wechat = null;
		try {
			JSONObject json = new JSONObject(response);
			if(json.has("data")){
				JSONObject dataJson = json.getJSONObject("data");
				wechat = new WechatPayInfo(dataJson.optString("appid", ""), 
						dataJson.optString("timestamp", ""), 
						dataJson.optString("noncestr", ""),
						dataJson.optString("package", ""), 
						dataJson.optString("partnerid", ""), 
						dataJson.optString("prepayid", ""), 
						dataJson.optString("sign", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wechat;
	}
}
