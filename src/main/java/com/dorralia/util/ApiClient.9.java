package com.dorralia.util;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.chat.HttpResultListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

// Holds the session cookie and the Runnable tasks that send car, identity, profile, upload,
// login and withdrawal requests.
public class ApiClient {

	private static ApiClient instance = new ApiClient();
	
	private ExecutorService executor = null;
	
	private String cookie = null;
	
	private String appShareUrl = "";
	
	private String inviteUrl = "";
	
	private VehicleInfo currentCar;
	
	private String pendingNoticeId = "";

    /**
     * Uploads avatar data in two steps: it asks the backend for a Qiniu key and upload token, then
     * posts the data straight to Qiniu under that key. Any exception is swallowed with no event,
     * so listeners see neither success nor failure.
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

                // The category is "head_image" and the car number is empty, because a portrait is
                // not tied to any car.
                String url="https://www.app-backend.example/php2/qiniu_image_util/get_upload_key_token.php";
                String category = "head_image";
                String carNum = "";

                HttpEntity entity = buildCategoryEntity(category, carNum);

                HttpResponse response = HttpHelper.actionPost(url, headers, entity, null);
                if(response != null){
                    String resultString = HttpHelper.getResponseContentString(response);
                    if(ResponseParser.isRequestSuccess(resultString)){
                        LinkedHashMap<String, String> keyToken = ResponseParser.parseQiniuKeyToken(resultString);

                        // Only the first entry of the parsed key/token map is used. An empty map
                        // throws here, and the catch below hides it.
                        String key = (String) keyToken.keySet().toArray()[0];
                        String token = keyToken.get(key);

                        // The key goes into the URL path Base64-encoded with NO_WRAP, so no line
                        // break is added to the path.
                        String requestUrl = "https://up.qbox.me/putb64/-1/key/" + Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
                        Map<String , String> requestHeaders = new HashMap<String, String>();
                        requestHeaders.put("Authorization", "UpToken " + token);

                        // The avatar string is sent as the raw request body, so it must already be
                        // in the encoded form the putb64 endpoint accepts.
                        HttpResponse uploadResults = HttpHelper.actionPost(requestUrl, requestHeaders, new StringEntity(avatarData), null);
                        if(uploadResults != null){
                            String uploadResultString = HttpHelper.getResponseContentString(uploadResults);
                            if(ResponseParser.isRequestSuccess(uploadResultString)){
                                //update portrait succeed
                                List<Object> data = new ArrayList<Object>();
                                data.add(avatarData);
                                // Success carries the uploaded avatar string, not the key, so
                                // listeners can show it without downloading it again.
                                EventCenter.instance().sendMessage(EventType.UPLOAD_PORTRAIT_SUCCESS, data);
                                return;
                            }
                        }
                    }
                }

                // Reached when any step fails: no response, a failed token request or a failed
                // upload. Unlike QiniuUploadTask, this failure event carries no data.
                EventCenter.instance().sendMessage(EventType.QINIU_UPLOAD_FAILED, null);
            }
            catch(Exception e){

            }
        }
    }

	/**
	 * Sends the avatar file from a local path to the backend in one request. It has no catch, so
	 * an exception thrown here escapes run().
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
			// Builds the request body from the file path.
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
	 * Uploads content to Qiniu with a key and token the caller already holds. Every outcome event
	 * carries the key as its first element, so listeners can match replies to uploads that run at
	 * the same time.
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
	 * Sends one crash log as a multipart "file" part. Both outcome events carry the log path. If
	 * there is no response, no event is sent at all.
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
					// The cookie is optional here, so a log can be uploaded before anyone logs in.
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
	 * Exchanges the WeChat login parameters for a backend session. The Set-Cookie headers are read
	 * from the response and become the session cookie that all other tasks send.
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
					// No Cookie header is sent, because this request is what sets up the session.
					HttpResponse result = HttpHelper.actionPost(requestUrl, null, entity, null);
					if(result != null){
						Header[] headers = result.getHeaders("Set-Cookie");
			    		String responseString = HttpHelper.getResponseContentString(result);
			    		
		    			int errorCode = ResponseParser.parseErrorCode(responseString);
		    			// errorCode 0 means the account is fully bound. Only this branch saves the
		    			// cookie through CookieUtil, so the session can be restored later.
		    			if(errorCode == 0){//already bind mobile
		    				String sessionID = extractSessionIdFromHeaders(headers);
		    				cookie = sessionID;
		    				CookieUtil.setCookie(cookie);
		    				EventCenter.instance().sendMessage(EventType.WECHAT_LOGIN_SUCCESS, null);
		    			}
		    			else if(errorCode == 1){//mobile is not bound to this wechat account yet
		    				// errorCode 1 keeps the session only in memory. The mobile-binding
		    				// step that follows needs it, but it is not saved until binding is
		    				// done.
		    				String sessionID = extractSessionIdFromHeaders(headers);
		    				cookie = sessionID;
		    				EventCenter.instance().sendMessage(EventType.WECHAT_MOBILE_NOT_BIND, null);
		    			}
		    			else{
		    				// Any other code counts as a failure, and the server's message is
		    				// passed on to listeners.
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
	 * Sets both price and tax_price to the same value. currentCar must be set first; otherwise
	 * getID() throws, the catch logs it and no event is sent.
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
	 * Updates the price, tax price and chosen model detail of currentCar in one request. The same
	 * precondition applies: currentCar must not be null.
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
	 * Updates one profile field, chosen by fieldType (case-insensitive). An unknown type still
	 * posts the request, but with only the cookie and no field parameters.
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
					// A location value is "province-city", split at the first hyphen. For example,
					// "Zhejiang-Hangzhou" gives "Zhejiang" and "Hangzhou", and "A-B-C" gives "A"
					// and "B-C". A value with no hyphen throws here, so no request is sent and no
					// event fires.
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
						if(result == true){
							EventCenter.instance().sendMessage(EventType.UPDATE_PERSONAL_INFO_FIELD_SUCCESS, null);
						}
						else{
							EventCenter.instance().sendMessage(EventType.UPDATE_PERSONAL_INFO_FIELD_FAILED, null);
						}
					}
					@Override
					public void onSendHttpFail() {
						// A transport failure reports NO_RESPONSE instead of the field-failure
						// event.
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
	 * Sends every field of the given car. currentCar is replaced only after the server accepts the
	 * update, so a failed update leaves the previous car in place.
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
                // Optional dates are left out when empty, not sent as blank values. This avoids
                // overwriting what the server already holds.
                if(!car.getForceStartDate().isEmpty()){
                    params.addQueryStringParameter("force_start_date", car.getForceStartDate());
                }

                // is_special_car is sent as "1" or "0" and is always included, whatever the
                // transfer date.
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
	 * Submits identity details first. The ID picture is uploaded only after the server accepts the
	 * text fields, so a rejected form never uploads the picture.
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
							// The picture content is sent as the request body, not as a query
							// parameter.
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
											// A success response with no "data" node sends no
											// event at all, and neither does a JSON parse error.
											if(json.has("data") == true){
												JSONObject dataNode = json.getJSONObject("data");
												// The success event carries the server's id_no_pic
												// value; optString returns an empty string if that
												// field is missing.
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
	
	/**
	 * Submits a withdrawal. withdrawType picks the parameter name for the account: 1 is bank_card,
	 * 2 is wechat_code and 3 is alipay_account.
	 */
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
				if(withdrawType == 1){//bank card
					accountItem = "bank_card";
				}
				else if(withdrawType == 2){//wechat
					accountItem = "wechat_code";
				}
				else if(withdrawType == 3){//alipay
					accountItem = "alipay_account";
				}
				// Any other type leaves accountItem empty, so the account is sent under an empty
				// parameter name.
				params.addQueryStringParameter(accountItem, account);
				// The amount is sent as String.valueOf(double). For example, 100 is sent as
				// "100.0" and 100.5 as "100.5".
				params.addQueryStringParameter("withdraw_amount", String.valueOf(amount));
				HttpUtil.post(params, new HttpResultListener(){
					@Override
					public void onSendHttpSuccess(String content) {
						boolean result = ResponseParser.isRequestSuccess(content);
						if(result == true){
							List<Object> data = new ArrayList<Object>();
							// On success, only bank-card withdrawals put the account in the event.
							// For the other types the data list is empty but not null.
							if(withdrawType == 1){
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
	 * Asks the Alipay SDK whether an Alipay account exists on the device. The answer is sent as a
	 * Boolean in CHECK_ALIPAY_EXIST. If the check throws, the error is only logged and no event is
	 * sent.
	 */
	private class AlipayAccountCheckTask implements Runnable{

		private Activity activity;
		
		public AlipayAccountCheckTask(Activity act){
			activity = act;
		}
		
		@Override
		public void run() {
			try{
	    		PayTask pt = new PayTask(activity);
	    		boolean exists = pt.checkAccountIfExist();
	    		List<Object> data = new ArrayList<Object>();
	    		data.add(exists);
	    		EventCenter.instance().sendMessage(EventType.CHECK_ALIPAY_EXIST, data);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
