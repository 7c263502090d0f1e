// Stand-in for the RongCloud IMKit SDK: one conversation's messages, a text box and the input bar's entries (location and registered pickers).
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.HandshakeMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Uri uri;
    private ConversationType type;
    private String targetId;
    private ListView list;
    private EditText input;
    private LinearLayout entries;

    /** "rong://<package>/conversation/<type>?targetId=..." */
    public void setUri(Uri uri) {
        this.uri = uri;
        type = ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(context);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uri != null && input.getText().length() > 0) {
                    send(TextMessage.obtain(input.getText().toString()));
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        entries = new LinearLayout(context);
        root.addView(entries);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    private void send(MessageContent content) {
        RongIM.getInstance().sendMessage(type, targetId, content, null);
        show();
    }

    private void addEntry(String title, View.OnClickListener listener) {
        Button button = new Button(entries.getContext());
        button.setText(title);
        button.setOnClickListener(listener);
        entries.addView(button);
    }

    private void show() {
        if (list == null || uri == null) {
            return;
        }
        Conversation conversation = RongIM.getInstance().getConversation(type, targetId);
        final List<Message> messages = new ArrayList<Message>();
        List<String> lines = new ArrayList<String>();
        if (conversation != null) {
            for (Message message : conversation.getMessages()) {
                if (!(message.getContent() instanceof HandshakeMessage)) {
                    messages.add(message);
                    lines.add(line(message));
                }
            }
        }
        // Each message is a plain text row built by line(), while the SDK draws bubbles with
        // portraits, and here onUserPortraitClick, onUserPortraitLongClick and onMessageLongClick
        // are never called.
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RongIM.getConversationBehaviorListener() != null) {
                    RongIM.getConversationBehaviorListener().onMessageClick(getActivity(), view, messages.get(position));
                }
            }
        });
        RongIM.getInstance().clearUnread(conversation);

        entries.removeAllViews();
        if (RongIM.getLocationProvider() != null) {
            addEntry("位置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getLocationProvider().onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {
                        @Override
                        public void onSuccess(LocationMessage message) {
                            send(message);
                        }

                        @Override
                        public void onFailure(String message) {
                        }
                    });
                }
            });
        }
        final InputProvider.ExtendProvider[] providers = RongIM.getInputProviders(type);
        for (int i = 0; i < providers.length; i++) {
            final int request = i;
            addEntry(providers[i].getTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(providers[request].getIntent(), request);
                }
            });
        }
    }

    /** A gallery answers a content URI; a camera answers a small bitmap, which is kept in the media store. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // requestCode is ignored, so any picture from any registered picker is sent as an image,
        // while in the SDK each ExtendProvider handles its own onActivityResult.
        Uri picture = data.getData();
        if (picture == null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            String saved = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    (Bitmap) data.getExtras().get("data"), null, null);
            picture = saved == null ? null : Uri.parse(saved);
        }
        if (picture != null) {
            send(new ImageMessage(picture, picture, picture));
        }
    }

    /** "sender: text" for a message row. */
    public static String line(Message message) {
        UserInfo sender = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        MessageContent content = message.getContent();
        String text = content instanceof TextMessage ? ((TextMessage) content).getContent()
                : content instanceof LocationMessage ? "[位置] " + ((LocationMessage) content).getPoi()
                : content instanceof ImageMessage ? "[图片]" : "[" + content.getClass().getSimpleName() + "]";
        return (sender == null ? message.getSenderUserId() : sender.getName()) + ": " + text;
    }
}
