/*
 * Shows a bottom sheet of customer-service options and turns a tap into either a RongIM customer
 * chat or a phone dial. selectType builds the dialog and makes this object the click listener. A
 * chat tap runs connectCustomer, initCustomerData and requestCustomerChat to get a RongIM token
 * and avatar, and then connectRongCustomer connects and opens the conversation. The token, avatar
 * and ids are shared through PrefUtil under keys such as "token", "avatar_url" and "customer_id",
 * so a token stored by one attempt is reused by the next. Call setConnectSuccessDialogDismiss
 * before a chat tap, because the progress layout and popup it sets are hidden when the connection
 * ends.
 */
package com.dorralia.im.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralia.R;
import com.dorralia.ZHBApplication;
import com.dorralia.chat.InitListener;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.model.CustomerInfo;
import com.dorralia.ui.LoginActivity;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.LoginManager;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.PrefUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.HandshakeMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CustomerServiceDialog implements View.OnClickListener {
    /**
     * A new bottom sheet is created by each selectType call. The connect callbacks dismiss it on
     * success and show it again on failure so the user can retry.
     */
    private Dialog typeDialog;
    /**
     * Bound to the Looper of the thread that constructs this object, so the object should be built
     * on the main thread; it runs the delayed dismiss of the no-customer notice.
     */
    private Handler handler = new Handler();
    private TextView onlineCustomerView;
    private TextView phoneView;
    private TextView cancelView;

    /**
     * Page label from the last selectType call, passed as the source to every behavior log
     * request.
     */
    private String sourcePage;
    /**
     * Set only through setConnectSuccessDialogDismiss; every use checks for null, so without that
     * call the connect flow simply skips hiding them.
     */
    private PopupWindow connectSuccessPopup;
    private LinearLayout connectLayout;

    /**
     * 获取客服用户信息
     */
    public void initCustomerData(final Context context, String sourcePage,
                                 final Conversation.ConversationType conversationType,
                                 final String targetId,
                                 final String targetTitle,
                                 final String portraitUri) {
        // This endpoint is only used by RongChatManager.initCustomerInfo, which
        // requestCustomerChat calls when no token is stored yet.
        String url = "https://www.app-service.example/php2/rongyun/get_kefu_user_id.php";
        requestCustomerChat(context, sourcePage, url,
                conversationType,
                targetId,
                targetTitle,
                portraitUri);
    }

    /**
     * Started after RongIM rejects the current token and nothing waits for it; the new value is
     * picked up only by the next connect attempt through the "token" preference.
     */
    protected void fetchRongyunToken(final Context context) {
        RequestParams params = new RequestParams("https://www.dorralia.com/php2/rongyun/get_kefu_user_id.php");
        params.setHeader("cookie", CookieUtil.getCookie());
        // Three-second connect timeout; errors, cancellation and completion are all ignored, so on
        // failure the old token stays stored.
        params.setConnectTimeout(3000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // The token is stored only when return_code is "0"; "data" is read as text and
                    // parsed again as its own JSON object.
                    if (object.getString("return_code").equals("0")) {
                        String data = object.getString("data");
                        JSONObject object1 = new JSONObject(data);
                        String rongyunToken = object1.getString("rongyun_token");
                        PrefUtil.putString(context, "token", rongyunToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 连接融云服务器，并打开会话页面
     *
     * @param conversationType 会话类型
     * @param targetId         目标id
     * @param targetTitle      用户昵称
     * @param portraitUri      用户头像url
     */
    public void connectRongCustomer(final Context context,
                                    final Conversation.ConversationType conversationType,
                                    String token,
                                    final String targetId,
                                    final String targetTitle,
                                    final String portraitUri) {
        // The portrait is stored before the token check, so it is recorded even when no connection
        // is attempted.
        PrefUtil.putString(context, "member_img", portraitUri);
        String curToken = token;
        // An empty or null token ends the attempt with a toast and a hidden progress layout; the
        // type dialog is not shown again on this path.
        if (TextUtils.isEmpty(curToken)) {
            Toast.makeText(context, context.getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
            hideLayout(connectLayout);
            return;
        }

        //设置接收推送，接收信息监听，然后进行融云登录和链接
        RongChatManager manager = RongChatManager.getInstance();
        // Push and receive listeners are registered before RongIM.connect starts, so they are in
        // place before any connect callback runs.
        manager.setOnReceivePushMessageListener(context);
        manager.setReceiveMessageListener(context);
        RongIM.connect(curToken, new RongIMClient.ConnectCallback() {
            // A rejected token brings the type dialog back and starts fetchRongyunToken, which
            // overwrites the stored token. The next tap then takes the stored-token branch of
            // requestCustomerChat with the new value.
            @Override
            public void onTokenIncorrect() {
                Toast.makeText(context, context.getString(R.string.error_token_overdue), Toast.LENGTH_SHORT).show();
                hideLayout(connectLayout);
                if (typeDialog != null) {
                    showDialog(typeDialog);
                }
                fetchRongyunToken(context);
            }

            // Clears all progress UI and stores the RongIM user id. It registers the user info
            // provider and send listener before startConversation opens the chat.
            @Override
            public void onSuccess(String userId) {
                if (typeDialog != null) {
                    typeDialog.dismiss();
                }
                if (connectSuccessPopup != null) {
                    connectSuccessPopup.dismiss();
                }
                hideLayout(connectLayout);
                PrefUtil.putString(context, "user_id", userId);
                //设置当前用户信息
                RongChatManager.getInstance().setUserInfoProvider(context,
                        userId,
                        targetTitle,
                        portraitUri);
                //设置发送信息监听
                RongChatManager.getInstance().setSendMessageListener(context);

                RongIM.getInstance().startConversation(context, conversationType,
                        targetId, targetTitle);
                // Public-service chats get a HandshakeMessage right after the conversation opens;
                // its result is ignored either way.
                if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                    RongIMClient.getInstance().sendMessage(conversationType,
                            targetId, new HandshakeMessage(), null,
                            null, null,
                            new RongIMClient.ResultCallback<Message>() {
                                @Override
                                public void onSuccess(Message
                                                              message) {
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                }
                            });
                }
                // Stored only after a successful connection.
                PrefUtil.putString(context, "conversation_type", conversationType.toString());
            }

            // Other connection failures show the dialog again but, unlike a rejected token, keep
            // the stored token.
            @Override
            public void onError(RongIMClient.ErrorCode e) {
                Toast.makeText(context, context.getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
                hideLayout(connectLayout);
                if (typeDialog != null) {
                    showDialog(typeDialog);
                }
            }
        });
    }

    //获取token
    private void requestCustomerChat(final Context context,
                                     final String sourcePage,
                                     String url, final Conversation.ConversationType conversationType,
                                     final String targetId,
                                     final String targetTitle,
                                     final String portraitUri) {
        // Two paths lead to connectRongCustomer. With no stored token, the customer info request
        // supplies both token and avatar. Otherwise only the avatar is fetched and the stored
        // token is reused.
        String token = PrefUtil.getString(context, "token");
        if (TextUtils.isEmpty(token)) {
            // connectLayout is passed as it stands at this moment, so
            // setConnectSuccessDialogDismiss has to have been called earlier for a non-null layout
            // to reach RongChatManager.
            RongChatManager.getInstance().initCustomerInfo(context, sourcePage, url, connectLayout, new InitListener() {

                @Override
                public void onInitSuccess(CustomerInfo data) {
                    String rongyunToken = data.getRongyun_token();
                    String customerImg = data.getAvatar_url();
                    PrefUtil.putString(context, "avatar_url", customerImg);
                    PrefUtil.putString(context, "token", rongyunToken);
                    String cId = targetId;
                    // For public-service chats the caller's targetId is replaced by the
                    // application's serviceId, which is also saved as "customer_id".
                    // connectCustomer passes an empty targetId, so this substitution supplies the
                    // real target.
                    if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                        String serviceId = ((ZHBApplication) context.getApplicationContext()).serviceId;
                        PrefUtil.putString(context, "customer_id", serviceId);
                        cId = serviceId;
                        // The "online" behavior log is sent only for public-service chats, before
                        // connecting.
                        RongChatManager.getInstance().sendType(context, "https://www.app-service.example/php2/behavior_statistic/log_behavior.php", sourcePage, "online");
                    }

                    connectRongCustomer(context, conversationType,
                            rongyunToken, cId,
                            targetTitle,
                            portraitUri);
                }

                @Override
                public void onInitFail(String errorMsg) {
                    // Shows the server's message, hides the progress layout and reopens the type
                    // dialog.
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    hideLayout(connectLayout);
                    if (typeDialog != null) {
                        showDialog(typeDialog);
                    }
                }

            }, "online");
            // Returning here stops the avatar request below from also running.
            return;
        }
        // Stored-token path: the avatar URL is looked up for the cookie's user id, which is sent
        // both in the cookie header and as a query parameter.
        String userId = CookieUtil.getUserID();
        RequestParams params = new RequestParams("https://www.app-service.example/yiiapp/user/user-head-img");
        params.setHeader("cookie", CookieUtil.getCookie());
        params.addQueryStringParameter("user_id", userId);
        HttpUtil.post(params, new HttpResultListener() {
            @Override
            public void onSendHttpSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String data = object.getString("data");
                    JSONObject dataObj = new JSONObject(data);
                    String imgUrl = dataObj.getString("url");
                    PrefUtil.putString(context, "avatar_url", imgUrl);
                    // The token is read again when the response arrives instead of being captured
                    // earlier, so a value written in the meantime is the one used.
                    String token = PrefUtil.getString(context, "token");
                    String cId = targetId;
                    if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                        RongChatManager.getInstance().sendType(context, "https://www.app-service.example/php2/behavior_statistic/log_behavior.php", sourcePage, "online");
                        ZHBApplication applicationContext = (ZHBApplication) context.getApplicationContext();
                        cId = applicationContext.serviceId;
                        PrefUtil.putString(context, "customer_id", applicationContext.serviceId);
                    }
                    connectRongCustomer(context, conversationType,
                            token, cId,
                            targetTitle,
                            portraitUri);
                } catch (JSONException e) {
                    // A malformed response, or a missing "data" or "url" key, is handled like a
                    // network failure.
                    e.printStackTrace();
                    onSendHttpFail();
                }
            }

            @Override
            public void onSendHttpFail() {
                // Unlike the no-token path, a failure here does not reopen the type dialog.
                hideLayout(connectLayout);
                Toast.makeText(context, context.getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 显示对话框
    private void showDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    // 隐藏布局
    private void hideLayout(LinearLayout view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button except cancel first checks ClickUtil.isFastDoubleClick(). When it returns
        // true, the click returns without dismissing or storing anything. The dialog is dismissed
        // before connecting so a later failure can show it again.
        switch (v.getId()) {
            // The four question buttons store question_type as "12" to "15", then connect as the
            // online consulting button does.
            case R.id.tv_req_one:
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                typeDialog.dismiss();
                PrefUtil.putString(v.getContext(), "question_type", "12");
                connectCustomer(v);
                break;
            case R.id.tv_req_two:
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                typeDialog.dismiss();
                PrefUtil.putString(v.getContext(), "question_type", "13");
                connectCustomer(v);
                break;
            case R.id.tv_req_three:
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                typeDialog.dismiss();
                PrefUtil.putString(v.getContext(), "question_type", "14");
                connectCustomer(v);
                break;
            case R.id.tv_req_four:
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                typeDialog.dismiss();
                PrefUtil.putString(v.getContext(), "question_type", "15");
                connectCustomer(v);
                break;
            case R.id.tv_consulting_online_customer:
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                typeDialog.dismiss();
                // This button leaves any question_type stored by an earlier tap in place.
                connectCustomer(v);
                break;
            case R.id.tv_call_customer_phone:
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                typeDialog.dismiss();
                // Only the hour of the device's local time is compared: 9 <= hour < 21 opens the
                // dialer, and any other hour shows the no-customer notice. For example, "08"
                // parses to 8 and shows the notice, "20" dials, and "21" shows the notice.
                String format = new SimpleDateFormat("HH").format(new Date().getTime());
                if (!(Integer.valueOf(format) < 21 && Integer.valueOf(format) >= 9)) {
                    showNoCustomerDialog(v.getContext());
                } else {
                    callCustomerPhone(v);
                }
                break;
            case R.id.tv_cancel:
                // Cancel only dismisses and has no double-click guard.
                typeDialog.dismiss();
                break;
        }
    }

    /**
     * Logged-in users get the progress layout and a public-service chat with an empty targetId,
     * which requestCustomerChat replaces with the application's serviceId. Other users are sent to
     * LoginActivity with a jump-page extra naming this flow.
     */
    private void connectCustomer(View v) {
        if (LoginManager.getInstance().isLogin()) {
            if (connectLayout != null) {
                connectLayout.setVisibility(View.VISIBLE);
            }
            initCustomerData(
                    v.getContext(),
                    sourcePage,
                    Conversation.ConversationType.APP_PUBLIC_SERVICE,
                    "",
                    v.getContext().getString(R.string.customer),
                    "");
            return;
        }
        Intent intent = new Intent(v.getContext(), LoginActivity.class);
        intent.putExtra("EXTRA_KEY_LOGIN_SUCCESS_JUMP_PAGE", "SelectTypeConnectCustomer");
        v.getContext().startActivity(intent);
    }

    // 提示当前无客服
    private void showNoCustomerDialog(Context context) {
        // The delay subtracts the time spent building and showing the dialog, so the notice lasts
        // about three seconds from this call. If those steps take 40 ms, the dismiss is posted
        // 2960 ms later.
        long startTime = System.currentTimeMillis();
        final Dialog dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.nocustomer_view, null);
        dialog.show();
        dialog.setContentView(view);
        // The dialog is non-cancelable, so the back key does not close it; only the posted
        // runnable dismisses it.
        dialog.setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3 * 1000 - (System.currentTimeMillis() - startTime));
    }

    // 拨打客服电话
    private void callCustomerPhone(View v) {
        // Logs a "mobile" behavior event first. ACTION_DIAL then opens the dialer with the number
        // filled in, and the user still places the call.
        RongChatManager.getInstance().
                sendType(v.getContext(), "https://www.app-service.example/php2/behavior_statistic/log_behavior.php", sourcePage, "mobile");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + "02100000000"));
        v.getContext().startActivity(intent);
    }

    /**
     * Each call stores the source page, builds and shows a new bottom-aligned, full-width dialog,
     * and wires all seven buttons to onClick. Back press and outside touch may close it.
     */
    public void selectType(final Context context, String sourcePage) {
        this.sourcePage = sourcePage;
        typeDialog = new Dialog(context, R.style.dialog);
        View typeView = View.inflate(context, R.layout.dialog_menu_customer_service_type, null);
        Window dialogWindow = typeDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        typeDialog.setContentView(typeView);
        // The size is applied after setContentView: the width matches the screen and the height
        // wraps the content.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        typeDialog.show();
        typeDialog.setCancelable(true);
        typeDialog.setCanceledOnTouchOutside(true);
        TextView reqOneTv = typeDialog.findViewById(R.id.tv_req_one);
        TextView reqTwoTv = typeDialog.findViewById(R.id.tv_req_two);
        TextView reqThreeTv = typeDialog.findViewById(R.id.tv_req_three);
        TextView reqFourTv = typeDialog.findViewById(R.id.tv_req_four);
        reqOneTv.setOnClickListener(this);
        reqTwoTv.setOnClickListener(this);
        reqThreeTv.setOnClickListener(this);
        reqFourTv.setOnClickListener(this);
        // 联系客服
        onlineCustomerView = typeDialog.findViewById(R.id.tv_consulting_online_customer);
        phoneView = typeDialog.findViewById(R.id.tv_call_customer_phone);
        cancelView = typeDialog.findViewById(R.id.tv_cancel);
        onlineCustomerView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Supplies the progress layout and success popup that the connect flow hides. Call this before
     * the user can tap a chat option, because requestCustomerChat passes connectLayout on at the
     * time of the tap.
     */
    public void setConnectSuccessDialogDismiss(PopupWindow connectSuccessPopup, LinearLayout connectLayout) {
        this.connectSuccessPopup = connectSuccessPopup;
        this.connectLayout = connectLayout;
    }
}
