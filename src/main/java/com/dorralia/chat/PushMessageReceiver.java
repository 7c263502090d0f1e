package com.dorralia.chat;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

/**
 * The context argument is ignored and nothing is stored.
 */
public class PushMessageReceiver implements RongIMClient.OnReceivePushMessageListener {


    /**
     * @param context 应用上下文。
     */
    public PushMessageReceiver(Context context) {

    }

    /**
     * 当收到 push 消息时的回调处理。
     *
     * @param message 消息实体
     * @return 如果开发者想自己处理通知，返回值 true;否则返回 false
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage message) {

        // Always false, so RongIM's default notification handling applies to every push.
        return false;
    }
}
