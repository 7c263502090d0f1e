// Stand-in for the RongCloud IMKit SDK: the connected user's conversations of the URI's types, each opening its conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ListView list;

    /** "rong://<package>/conversationlist?<type name>=false&..." lists the conversations of the named types. */
    public void setUri(Uri uri) {
        this.uri = uri;
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    private void show() {
        if (list == null || uri == null) {
            return;
        }
        final List<Conversation> shown = new ArrayList<Conversation>();
        final List<String> titles = new ArrayList<String>();
        List<String> lines = new ArrayList<String>();
        for (Conversation conversation : RongIM.getInstance().getConversationList()) {
            // Only the presence of the type's parameter counts here, while the SDK reads "true" as
            // folding that type into one aggregated row, which never happens in this list.
            if (uri.getQueryParameter(conversation.getConversationType().getName()) != null
                    && !conversation.getMessages().isEmpty()) {
                UserInfo target = RongIM.getInstance().getUserInfo(conversation.getTargetId());
                String title = target == null ? conversation.getTargetId() : target.getName();
                int unread = conversation.getUnreadMessageCount();
                shown.add(conversation);
                titles.add(title);
                lines.add(title + (unread > 0 ? " (" + unread + ")" : "") + "\n"
                        + ConversationFragment.line(conversation.getMessages().get(conversation.getMessages().size() - 1)));
            }
        }
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = shown.get(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), titles.get(position));
            }
        });
    }
}
