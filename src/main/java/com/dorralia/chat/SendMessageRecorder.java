/*
 * Saves each outgoing chat message to the local message.db database as a ChatMessage row once the
 * RongIM SDK reports the send attempt, whether it failed or not. onSend passes every message
 * through untouched. onSent then checks the content type, stamps the current local time and puts
 * text, image, voice or location fields into matching ChatMessage constructor slots. Rich-content
 * and other types are only logged. The stored Context is used only to open the database.
 */
package com.dorralia.chat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorralia.model.ChatMessage;
import com.dorralia.util.DbHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.DbManager;

public class SendMessageRecorder implements RongIM.OnSendMessageListener {
   /**
    * Held only so that onSent can open the database on each call.
    */
   private Context context;
    public SendMessageRecorder(Context context){
        this.context = context;
    }
    /**
     * 消息发送到服务器之前的回调。
     *
     * @param message 待发送的消息实体。
     * @return 返回处理后的消息实体，传 null 表示取消发送该消息。
     */
    @Override
    public Message onSend(Message message) {
        // Every message goes out unmodified; no send is altered or cancelled here.
        return message;
    }

    /**
     * 消息发送完成之后的回调。
     *
     * @param message   已发送的消息实体。
     * @param errorCode 发送消息失败的 errorCode 。
     * @return false 走 Rtlib 后续流程，true 走自定义流程。
     */
    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
        // The failure branches below only tell the error codes apart and take no action, so a
        // failed message still reaches the database write.
        if (message.getSentStatus() == Message.SentStatus.FAILED) {
            if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                //不在聊天室
            } else if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                //不在讨论组
            } else if (errorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                //不在群组
            } else if (errorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                //你在他的黑名单中
            }
        }

        try{
            // Opens the database by file name on every call; each branch that saves closes the
            // handle right after its save.
            DbManager dbUtils = DbHelper.getMDBUtils(context, "message.db");
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {//文本消息
                TextMessage textMessage = (TextMessage) messageContent;
                long currentTimeMillis = System.currentTimeMillis();
                // The pattern uses the default time zone and locale; a send at 9 seconds past
                // 14:05 gets the time part 14:05:09.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis));
                // Text fills the fourth slot; all media and location slots stay null and both
                // coordinates are 0.0.
                dbUtils.save(new ChatMessage(message.getTargetId(),message.getSenderUserId(),time,textMessage.getContent(),null,null,null,null,0.0,0.0,null,null));
                Log.d("MySendMessageListener", "onSent-TextMessage:" + textMessage.getContent());
                dbUtils.close();
            } else if (messageContent instanceof ImageMessage) {//图片消息
                ImageMessage imageMessage = (ImageMessage) messageContent;
                long currentTimeMillis = System.currentTimeMillis();
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis));
                Uri thumUri = imageMessage.getThumUri();
                Uri localUri = imageMessage.getLocalUri();
                Uri remoteUri = imageMessage.getRemoteUri();
                Log.i("MyReceiverMessageListener", thumUri+"-----"+localUri+"-----"+remoteUri+"-----");
                // Slots five to seven take the thumbnail, local and remote URIs. Each is converted
                // with toString, so a null URI throws, the catch below takes over and no row is
                // saved.
                dbUtils.save(new ChatMessage(message.getTargetId(),message.getSenderUserId(),time,null,
                        thumUri.toString(),localUri.toString(),remoteUri.toString(),null,0.0,0.0,null,null));
                dbUtils.close();
            } else if (messageContent instanceof VoiceMessage) {//语音消息
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                long currentTimeMillis = System.currentTimeMillis();
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis));
                Uri uri = voiceMessage.getUri();
                // The voice URI fills slot eight and is the only media field set.
                dbUtils.save(new ChatMessage(message.getTargetId(),message.getSenderUserId(),time,null,null,null,
                        null,uri.toString(),0.0,0.0,null,null));
                dbUtils.close();
                Log.d("MySendMessageListener", "onSent-voiceMessage:" + voiceMessage.getUri().toString());
            } else if (messageContent instanceof RichContentMessage) {//图文消息
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                // Rich content is logged but not stored.
                Log.d("MySendMessageListener", "onSent-RichContentMessage:" + richContentMessage.getContent());
            } else if (messageContent instanceof LocationMessage) {//位置消息
                LocationMessage locationMessage = (LocationMessage) messageContent;
                double lat = locationMessage.getLat();
                double lng = locationMessage.getLng();
                String poi = locationMessage.getPoi();
                Uri imgUri = locationMessage.getImgUri();
                long currentTimeMillis = System.currentTimeMillis();
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis));
                // Location fills the last four slots: latitude, longitude, POI text and the map
                // image URI as a string.
                dbUtils.save(new ChatMessage(message.getTargetId(),message.getSenderUserId(),time,null,null,null,null,null,lat,lng,poi,imgUri.toString()));
                dbUtils.close();
            } else {
                Log.d("MySendMessageListener", "onSent-其他消息，自己来判断处理");
            }
        }catch (Exception e){
            // Any failure, from opening the database to a null URI, is only printed, and the
            // method still returns normally.
            e.printStackTrace();
        }



        // Returning false keeps the SDK's default post-send handling.
        return false;
    }
}
