/*
 * Sets up the RongIM chat session and resolves the user profiles shown in it. connectRong reads
 * the token that sendType stored in preferences and connects on a background thread. On success it
 * registers the user-info provider and the receive and send listeners. The provider sends every
 * profile request to resolveUserInfo, which answers from preferences, a fixed customer-service
 * profile, a member cache database or an asynchronous HTTP lookup. initCustomerInfo and sendType
 * post requests carrying the stored cookie to a URL the caller gives and treat a return_code of
 * "0" as success. The userInfo field is shared between lookups and their HTTP callbacks.
 */
package com.dorralia.im.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dorralia.R;
import com.dorralia.ZHBApplication;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.chat.InitListener;
import com.dorralia.chat.MessageVisibleListener;
import com.dorralia.chat.PushMessageReceiver;
import com.dorralia.chat.SendMessageRecorder;
import com.dorralia.chat.ToastMessageReceiver;
import com.dorralia.im.ImageScaleAtivity;
import com.dorralia.im.SOSOLocationActivity;
import com.dorralia.model.CustomerInfo;
import com.dorralia.model.CustomerServiceData;
import com.dorralia.model.MemberInfo;
import com.dorralia.ui.MainActivity;
import com.dorralia.util.DbHelper;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.PrefUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RongChatManager {

	/**
	 * Holds the most recently resolved profile, written both by resolveUserInfo and by its HTTP
	 * callback, so a lookup returns whatever this field holds at the moment it returns.
	 */
	private UserInfo userInfo = null;

	private static RongChatManager instance = null;

	private RongChatManager() {

	}

	/**
	 * Picks the source by comparing myid, the requested id, with two values. If it equals sendid
	 * (the stored user_id), the profile comes from the personal info and the avatar_url
	 * preference. If it equals the stored customer_id, a fixed customer name and image are used.
	 * Otherwise the member cache is consulted.
	 */
	private UserInfo resolveUserInfo(Context context, String sendid, String myid, String service) {
		
		try {
			// A null myid throws here; the outer catch logs it and the previously held userInfo is
			// returned.
			if (myid.equals(sendid)) {
				String name =  MainActivity.getPersonalInfo().getNickname();
				// An empty or null nickname falls back to the default name shown here.
				userInfo = new UserInfo(myid, TextUtils.isEmpty(name) ? "新用户" : name,
							Uri.parse(PrefUtil.getString(context, "avatar_url")));
				
			} else if (myid.equals(PrefUtil.getString(context, "customer_id"))) {
				userInfo = new UserInfo(myid, context.getString(R.string.customer), Uri.parse("http://avatars.example/120.png"));
				
			} else {			
	    		final DbManager dbManager = DbHelper.getMDBUtils(context, "memberlistinfo.db");
	    		final MemberInfo m = dbManager.findById(MemberInfo.class, myid);
	    		// When the member is not cached, this call returns null.
	    		// The fetched profile only fills the field and the database once the response
	    		// arrives.
	    		if (m == null) {
	    			userInfo = null;
	    			// Fetched asynchronously; the cached userInfo is updated once the response arrives
	    			RequestParams params = new RequestParams( "https://www.chatservice.example/yiiapp/user/get-chat-info" );
	    			params.addQueryStringParameter("user_id", myid);			
	    			params.setHeader("cookie", CookieUtil.getCookie() );
	    			// On return_code "0" the profile is both assigned and saved, so the next
	    			// request for the same id takes the cached branch below. Other codes, parse
	    			// errors and HTTP failures are dropped without any effect.
	    			HttpUtil.post(params, new HttpResultListener() {
						
						@Override
						public void onSendHttpSuccess(String result) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								// Trimming and the case-insensitive compare mean a padded value
								// such as " 0 " still counts as success.
								if ( "0".equalsIgnoreCase(jsonObj.getString( "return_code" ).trim())) {
									JSONObject data = new JSONObject( jsonObj.getString("data"));
									String userId = data.getString("user_id");
									String imgUrl = data.getString("head_img_url");
									String nickname = data.getString("nickname");
									userInfo = new UserInfo(userId, nickname, Uri.parse(imgUrl));
									dbManager.saveOrUpdate(new MemberInfo(userId, nickname, imgUrl));
								}
							} catch (Exception e) {
							}
						}
						
						@Override
						public void onSendHttpFail() {
						}
					});
	    			
				} else {
					// A missing photo URL is parsed as an empty string so that Uri.parse never
					// receives null.
					userInfo = new UserInfo(myid, m.getMemberName(), Uri.parse(
							m.getMemberPhotoUrl() == null ? "" : m.getMemberPhotoUrl()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	
	/**
	 * Creation happens under the class lock; the inner check returns an instance that another
	 * thread created while this one waited for the lock.
	 */
	public static RongChatManager getInstance() {
		if ( instance == null ) {
			synchronized (RongChatManager.class) {
				if (instance != null) {
					return instance;
				}
				instance = new RongChatManager();
			}
		}
		return instance;
	}

	/**
	 * Static, and independent of connectRong. The context's application must be a ZHBApplication,
	 * because the cast below runs on every unread increase.
	 */
	public static void setOnReceiveUnredaMessage(final Context context, final MessageVisibleListener listener) {
		
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
				new RongIM.OnReceiveUnreadCountChangedListener() {
					@Override
					public void onMessageIncreased(int msgCount) {
						ZHBApplication m = ((ZHBApplication) context.getApplicationContext());
						String targetId = m.serviceId;
						// The reported msgCount is not used; the count passed on is re-queried for
						// the public-service conversation whose target is the application's
						// serviceId.
						RongIMClient.getInstance().getUnreadCount(
								Conversation.ConversationType.APP_PUBLIC_SERVICE,
								targetId, new RongIMClient.ResultCallback<Integer>() {
									@Override
									public void onSuccess(Integer msgNum) {
										// A count of 3, for example, reaches the listener as the
										// string "3". Errors never call the listener.
										listener.OnReceiveMessageVisible( msgNum + "" );
									}
									
									@Override
									public void onError(RongIMClient.ErrorCode msgNum) {
										
									}
								});
					}
				}, Conversation.ConversationType.APP_PUBLIC_SERVICE);
	}

	/**
	 * Requires sendType (or an earlier session) to have stored "token". Listeners are registered
	 * only in onSuccess, so a bad token or a connection error leaves none registered.
	 */
	public void connectRong(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RongIM.connect( (PrefUtil.getString(context, "token")), new RongIMClient.ConnectCallback() {

					@Override
					public void onTokenIncorrect() {
					}

					@Override
					public void onSuccess(String userId) {
						
						// The stored user_id becomes the sendId that resolveUserInfo compares
						// requested ids against to recognize the local user.
						setUserInfoProvider(context, PrefUtil.getString(context, "user_id"), "", "");
						setReceiveMessageListener(context);
						setSendMessageListener(context);
						
					}
					
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
			}
		}).start();
	}

	public void initConversationBehavior() {

		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {

			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				return false;
			}

			@Override
			public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				return false;
			}

			@Override
			public boolean onMessageClick(Context context,  View view, Message message) {

				// Location messages open the map screen with the message content passed as the
				// "location" extra.
				if (message.getContent() instanceof LocationMessage) {
					Intent intent = new Intent(context, SOSOLocationActivity.class);
					intent.putExtra("location", message.getContent());
					context.startActivity(intent);
				} else if (message.getContent() instanceof RichContentMessage) {
					RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
					// Rich-content clicks are only logged, and text clicks do nothing.
					Log.d("Begavior", "extra:" + mRichContentMessage.getExtra());
				} else if (message.getContent() instanceof TextMessage) {
				} else if(message.getContent() instanceof ImageMessage ) {
					ImageMessage content = (ImageMessage)message.getContent();
					Uri l = content.getThumUri();
					Intent intent = new Intent(context,ImageScaleAtivity.class);
					// The local copy is preferred and the remote URI is used only when there is no
					// local one; the thumbnail extra is added only when a thumbnail URI exists.
					intent.putExtra("photo", content.getLocalUri() == null? content.getRemoteUri() : content.getLocalUri());
					if(content.getThumUri() != null) {
						intent.putExtra("thumbnail",l);
					}
					context.startActivity(intent);
				}
				return false;
			}

			@Override
			public boolean onMessageLongClick(Context context, View view, Message message) {
				return false;
			}

			@Override
			public boolean onMessageLinkClick(Context context, String link) {
				return false;
			}
		});
	}

	/**
	 * Exactly one listener callback follows a completed request: onInitSuccess with the parsed
	 * data for return_code "0", or onInitFail with the no-response text for any other code, a
	 * parse exception or a network error. A cancelled request calls neither.
	 */
	public void initCustomerInfo(final Context context, String serverId, String url, LinearLayout ll, final InitListener listener, String context_id) {

		RequestParams params = new RequestParams(url);
		String cookie = CookieUtil.getCookie();

		params.addQueryStringParameter("only_need_user_info", "1");
		params.setHeader("cookie", cookie);
		// The connect timeout is 3 seconds (3 * 1000 ms).
		params.setConnectTimeout(3 * 1000);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("return_code").equals("0")) {
						CustomerInfo info = JSONArray.parseObject(jsonObject.getString("data"), CustomerInfo.class);
						listener.onInitSuccess(info);
					}
					else {
						listener.onInitFail(context.getString(R.string.error_no_response));
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onInitFail(context.getString(R.string.error_no_response));
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.onInitFail(context.getString(R.string.error_no_response));
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Posts the type and context_id as a JSON "data" parameter with behavior "kefu". On
	 * return_code "0" it stores the token that connectRong reads and the avatar URL that
	 * resolveUserInfo shows for the local user. Any failure leaves the previous preferences in
	 * place.
	 */
	public void sendType(final Context context, String url, String context_id, String type) {

		RequestParams params = new RequestParams(url);
		String cookie = CookieUtil.getCookie();

		params.addQueryStringParameter("data", JSON.toJSONString(new CustomerServiceData(type, context_id)));
		params.addQueryStringParameter("behavior", "kefu");
		params.setHeader("cookie", cookie);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("return_code").equals("0")) {
						CustomerInfo info = JSONArray.parseObject(jsonObject.getString("data"), CustomerInfo.class);
						String token = info.getRongyun_token();
						String avatarUrl = info.getAvatar_url();
						PrefUtil.putString(context, "token", token);
						PrefUtil.putString(context, "avatar_url", avatarUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	public void setOnReceivePushMessageListener(final Context context) {
		PushMessageReceiver listener = new PushMessageReceiver(context);
		RongIM.setOnReceivePushMessageListener(listener);
	}

	/**
	 * Called from connectRong's success path, after the user-info provider has been set.
	 */
	public void setReceiveMessageListener(final Context context) {
		ToastMessageReceiver listener = new ToastMessageReceiver(context);
		RongIM.setOnReceiveMessageListener(listener);
	}

	public void setSendMessageListener(final Context context) {
		SendMessageRecorder sendMessageRecorder = new SendMessageRecorder(context);
		RongIM.getInstance().setSendMessageListener(sendMessageRecorder);
	}

	/**
	 * Only the sendId and myId captured here are used, for every later lookup. Each lookup passes
	 * the captured sendId as sendid, the requested id as myid and the captured myId as service.
	 */
	public void setUserInfoProvider(final Context context , final String sendId, final String myId, final String service) {

		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String sendid) {
				return RongChatManager.this.resolveUserInfo( context,  sendId,  sendid,  myId);
			}
		}, false);
	}

}
