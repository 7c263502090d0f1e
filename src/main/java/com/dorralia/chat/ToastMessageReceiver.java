/*
 * Watches incoming RongIM messages for command notifications and turns them into on-screen toasts.
 * onReceived logs some media types. For a CommandNotificationMessage it parses the data as JSON,
 * takes its "message" string and posts it to the handler with a code chosen by the command name.
 * The handler loads the in and out animations on first use. It then shows either a centered Toast
 * built from a custom layout or an animated bottom ToastWidget. Every message is still passed on
 * to the SDK's default handling.
 */
package com.dorralia.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralia.R;
import com.dorralia.ui.widget.ToastWidget;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONObject;

public class ToastMessageReceiver implements RongIMClient.OnReceiveMessageListener {

    private Context context;
    /**
     * Handler codes: toastCode selects the centered toast and bottomToastCode the animated bottom
     * one.
     */
    private final int toastCode = 0x00;
    private final int bottomToastCode = 0x01;
    /**
     * Text of the most recent toast, overwritten by each handled message.
     */
    private String toastText;
    /**
     * Loaded once, on the first handled message, and reused by every bottom toast.
     */
    private Animation inAnimation;
    private Animation outAnimation;
    private ToastWidget bottomToast;
    /**
     * Display time in milliseconds for the bottom toast, passed to ToastWidget.show.
     */
    private long duration = 4000;
    public ToastMessageReceiver(Context context){
        this.context = context;
    }

    /**
     * 收到消息的处理。
     *
     * @param message 收到的消息实体。
     * @param left    剩余未拉取消息数目。
     * @return 收到消息是否处理完成，true 表示走自已的处理方式，false 走融云默认处理方式。
     */
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int left) {
        MessageContent messageContent = message.getContent();
        try{
            // Text and location messages are matched so they skip the later branches, but nothing
            // else is done with them.
            if (messageContent instanceof TextMessage) {//文本消息
            } else if (messageContent instanceof ImageMessage) {//图片消息
                ImageMessage imageMessage = (ImageMessage) messageContent;
                Uri thumUri = imageMessage.getThumUri();
                Uri localUri = imageMessage.getLocalUri();
                Uri remoteUri = imageMessage.getRemoteUri();
                Log.i("MyReceiverMessageListener", thumUri + "-----" + localUri + "-----" + remoteUri + "-----");
                Log.d("MyReceiverMessageListener", "onSent-ImageMessage:" + imageMessage.getRemoteUri());
            } else if (messageContent instanceof VoiceMessage) {//语音消息
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                Log.d("MyReceiverMessageListener", "onSent-voiceMessage:" + voiceMessage.getUri().toString());
            } else if (messageContent instanceof RichContentMessage) {//图文消息
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                Log.d("MyReceiverMessageListener", "onSent-RichContentMessage:" + richContentMessage.getContent());
            } else if (messageContent instanceof LocationMessage) {//位置消息
            } else if(messageContent instanceof CommandNotificationMessage){//命令类型消息(一般推送过来消息提示)
                CommandNotificationMessage commandMessage = (CommandNotificationMessage) messageContent;
                String commandMessageName = commandMessage.getName();
                String commandMessageData = commandMessage.getData();
                // The data must be a JSON object with a string "message" key. Otherwise the parse
                // throws, the catch drops the message and no toast appears.
                JSONObject jsonObject = new JSONObject(commandMessageData);
                String toastData = jsonObject.getString("message");

                // The message text is parsed before the name is checked, so bad data aborts even
                // for unknown names. The name is trimmed and compared without case, so " Toast "
                // matches. An empty name or any other name posts nothing.
                if (!TextUtils.isEmpty(commandMessageName)&&"toast".equalsIgnoreCase(commandMessageName.trim())){
                    // Hands the view work to the handler's looper thread; obj carries the toast
                    // text.
                    handler.obtainMessage(toastCode,toastData).sendToTarget();
                }
                else if (!TextUtils.isEmpty(commandMessageName)&&"bottom_toast".equalsIgnoreCase(commandMessageName.trim())){
                    handler.obtainMessage(bottomToastCode,toastData).sendToTarget();
                }

            }
        }catch (Exception e){
            // Parse failures are printed and swallowed, and the method still returns false.
            e.printStackTrace();
        }

        // false keeps the SDK's default handling for every message, including commands that
        // produced a toast.
        return false;
    }
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs this receiver, and that thread must have one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both animations load on the first message of either code, although only the bottom
            // toast uses them.
            if (inAnimation==null){
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.toast_anim_in);
            }
            if (outAnimation==null){
                outAnimation = AnimationUtils.loadAnimation(context,R.anim.toast_anim_out);
            }
            switch (msg.what) {
                case toastCode:
                    toastText = (String) msg.obj;
                    // Inflates the layout with no parent and puts the text into its chapterName
                    // view.
                    View view = LayoutInflater.from(context).inflate(R.layout.show_toast_layout,null);
                    TextView toastTv = (TextView) view.findViewById(R.id.chapterName);
                    toastTv.setText(toastText);
                    Toast myToast = new Toast(context);
                    myToast.setGravity(Gravity.CENTER, 0, 0);
                    // Centered, long-duration toast; the duration field does not apply here.
                    myToast.setDuration(Toast.LENGTH_LONG);
                    myToast.setView(view);
                    myToast.show();
                    break;
                case bottomToastCode:
                    toastText = (String) msg.obj;
                    // Reuses whatever instance getInstance returns and resets its background
                    // before each show.
                    bottomToast = ToastWidget.getInstance(context);
                    bottomToast.setDefaultBackgroundResource(R.drawable.toast_bg_shape);
                    // Shows the text for duration, 4000 ms, with the cached in and out animations.
                    bottomToast.show(toastText,duration,inAnimation,outAnimation);
                    break;
            }
        }
    };
}
