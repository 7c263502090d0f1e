// Stand-in for the RongCloud IMKit SDK: keeps every user's conversations in memory, connects a token to its user and hands messages to the app's listeners.
package io.rong.imkit;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            /** The picked location is sent into the conversation that asked for it. */
            void onSuccess(LocationMessage message);

            void onFailure(String message);
        }
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface OnSendMessageListener {
        /** Returns the message to send, or null to drop it. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
    }

    private static final RongIM instance = new RongIM();
    private static LocationProvider locationProvider;
    private static ConversationBehaviorListener behaviorListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static RongIMClient.OnReceivePushMessageListener pushListener;
    private static final Map<ConversationType, InputProvider.ExtendProvider[]> inputProviders =
            new HashMap<ConversationType, InputProvider.ExtendProvider[]>();

    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private OnReceiveUnreadCountChangedListener unreadListener;
    private ConversationType[] unreadTypes;
    private OnSendMessageListener sendListener;
    // Each user's own copy of its conversations.
    private final Map<String, List<Conversation>> conversations = new HashMap<String, List<Conversation>>();
    // Messages sent to a user who was not connected; handed to the receive listener when it connects.
    private final Map<String, List<Message>> inbox = new HashMap<String, List<Message>>();
    private String userId;

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * This only records the context, while the SDK's init also reads the app key from the
     * manifest.
     */
    public static void init(Context context) {
        new RongContext(context);
    }

    /** Answers on the main thread, as every caller expects, whatever thread it is called from. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                instance.connectNow(token, callback);
            }
        });
    }

    // A token names its user before its first ':' ("userId:secret", as the backend stand-in issues them).
    private void connectNow(String token, RongIMClient.ConnectCallback callback) {
        int end = token == null ? -1 : token.indexOf(':');
        // Unlike the SDK's network connect, this never calls onError: "u1:x" connects u1, while
        // ":x" or "u1" gets onTokenIncorrect, since end is 0 or -1.
        if (end <= 0) {
            callback.onTokenIncorrect();
            return;
        }
        userId = token.substring(0, end);
        callback.onSuccess(userId);
        List<Message> received = inbox.remove(userId);
        if (received != null && receiveListener != null) {
            for (int i = 0; i < received.size(); i++) {
                receiveListener.onReceived(received.get(i), received.size() - 1 - i);
            }
        }
        notifyUnread();
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void resetInputExtensionProvider(ConversationType type, InputProvider.ExtendProvider[] providers) {
        inputProviders.put(type, providers);
    }

    public static InputProvider.ExtendProvider[] getInputProviders(ConversationType type) {
        InputProvider.ExtendProvider[] providers = inputProviders.get(type);
        return providers == null ? new InputProvider.ExtendProvider[0] : providers;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    /** Asked first about each push (see publish); true means the app shows it itself. */
    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        pushListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** isCacheUserInfo: keep what the provider answers instead of asking it again. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public UserInfo getUserInfo(String id) {
        UserInfo info = userInfoCache.get(id);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(id);
            if (cacheUserInfo && info != null) {
                userInfoCache.put(id, info);
            }
        }
        return info;
    }

    public void refreshUserInfoCache(UserInfo info) {
        if (info != null) {
            userInfoCache.put(info.getUserId(), info);
        }
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    /** Opens the app's conversation screen for "rong://<package>/conversation/<type>?targetId=&title=". */
    public void startConversation(Context context, ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The connected user's conversations; empty while nobody is connected. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = userId == null ? null : conversations.get(userId);
        return list == null ? new ArrayList<Conversation>() : list;
    }

    private Conversation find(String owner, ConversationType type, String targetId, boolean create) {
        List<Conversation> list = conversations.get(owner);
        if (list == null) {
            list = new ArrayList<Conversation>();
            conversations.put(owner, list);
        }
        for (Conversation conversation : list) {
            if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        Conversation conversation = create ? new Conversation(type, targetId) : null;
        if (create) {
            list.add(conversation);
        }
        return conversation;
    }

    /** The connected user's conversation with targetId, or null when it has none. */
    public Conversation getConversation(ConversationType type, String targetId) {
        return userId == null ? null : find(userId, type, targetId, false);
    }

    /** Called when a conversation is shown: its messages count as read. */
    public void clearUnread(Conversation conversation) {
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            notifyUnread();
        }
    }

    public void getUnreadCount(ConversationType type, String targetId, RongIMClient.ResultCallback<Integer> callback) {
        if (userId == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            return;
        }
        Conversation conversation = getConversation(type, targetId);
        callback.onSuccess(conversation == null ? 0 : conversation.getUnreadMessageCount());
    }

    /**
     * Keeps the message in the sender's conversation and a copy in the receiver's, where it counts as
     * unread and waits for the receiver to connect.
     */
    public void sendMessage(ConversationType type, String targetId, MessageContent content,
                            RongIMClient.ResultCallback<Message> callback) {
        if (userId == null) {
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        Message message = new Message(targetId, userId, content);
        if (sendListener != null && (message = sendListener.onSend(message)) == null) {
            return;
        }
        message.setSentStatus(Message.SentStatus.SENT);
        find(userId, type, targetId, true).getMessages().add(message);

        Message copy = new Message(userId, userId, message.getContent());
        copy.setSentStatus(Message.SentStatus.SENT);
        Conversation theirs = find(targetId, type, userId, true);
        theirs.getMessages().add(copy);
        theirs.setUnreadMessageCount(theirs.getUnreadMessageCount() + 1);
        if (!inbox.containsKey(targetId)) {
            inbox.put(targetId, new ArrayList<Message>());
        }
        inbox.get(targetId).add(copy);

        if (sendListener != null) {
            sendListener.onSent(message, null);
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /**
     * RongCloud's server API: the service side (an agent, the app's server) sends a user a message.
     * A connected user receives it at once; otherwise it waits for the connect and comes as a push,
     * whose notification opens "rong://<package>/conversation/<type>?targetId=<sender>&push=true".
     */
    public void publish(ConversationType type, String fromId, String toId, MessageContent content) {
        Message message = new Message(fromId, fromId, content);
        message.setSentStatus(Message.SentStatus.SENT);
        Conversation conversation = find(toId, type, fromId, true);
        conversation.getMessages().add(message);
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        if (toId.equals(userId)) {
            if (receiveListener != null) {
                receiveListener.onReceived(message, 0);
            }
            notifyUnread();
            return;
        }
        if (!inbox.containsKey(toId)) {
            inbox.put(toId, new ArrayList<Message>());
        }
        inbox.get(toId).add(message);
        // The listener gets an empty PushNotificationMessage, without the sender or text a real
        // push carries, so its true or false answer cannot depend on the message.
        if (pushListener != null && pushListener.onReceivePushMessage(new PushNotificationMessage())) {
            return;
        }
        Context context = RongContext.getInstance();
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", fromId)
                .appendQueryParameter("push", "true").build();
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, uri)
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("rong", "消息", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(fromId.hashCode(), new Notification.Builder(context, "rong")
                .setSmallIcon(context.getApplicationInfo().icon).setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(ConversationFragment.line(message)).setContentIntent(open).setAutoCancel(true).build());
    }

    /**
     * This only forgets the connected user, so publish still posts notifications for that user's
     * messages, while the SDK's logout also stops push.
     */
    public void logout() {
        userId = null;
        notifyUnread();
    }

    private void notifyUnread() {
        if (unreadListener == null) {
            return;
        }
        int count = 0;
        for (Conversation conversation : getConversationList()) {
            if (Arrays.asList(unreadTypes).contains(conversation.getConversationType())) {
                count += conversation.getUnreadMessageCount();
            }
        }
        unreadListener.onMessageIncreased(count);
    }
}
