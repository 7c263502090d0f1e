// Stand-in for the RongCloud IMLib SDK: the client calls, answered by the in-memory store that RongIM keeps.
package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Answers with the token's user id, or onTokenIncorrect for a token that names none. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** The app passes none: a sent message is answered through the ResultCallback. */
    public interface SendMessageCallback {
    }

    public interface OnReceiveMessageListener {
        /** left: how many received messages follow this one in the same hand-over. */
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    private static final RongIMClient instance = new RongIMClient();

    public static RongIMClient getInstance() {
        return instance;
    }

    public void getUnreadCount(ConversationType type, String targetId, ResultCallback<Integer> callback) {
        RongIM.getInstance().getUnreadCount(type, targetId, callback);
    }

    /** The connected user's unread messages over all conversations; 0 while nobody is connected. */
    public int getTotalUnreadCount() {
        int count = 0;
        for (Conversation conversation : RongIM.getInstance().getConversationList()) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, SendMessageCallback sendCallback, ResultCallback<Message> callback) {
        // pushContent, pushData and sendCallback are ignored here; the library uses them for the
        // offline push text and for send progress.
        RongIM.getInstance().sendMessage(type, targetId, content, callback);
    }

    public void logout() {
        RongIM.getInstance().logout();
    }
}
