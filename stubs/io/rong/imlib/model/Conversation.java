// Stand-in for the RongCloud IMLib SDK: one user's conversation with one target, as RongIM keeps it in memory.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        /**
         * Only two types here; the library's enum also has group, discussion, chat room, system
         * and other types.
         */
        PRIVATE, APP_PUBLIC_SERVICE;

        /** The lower-case name used in "rong://" conversation URIs. */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    /**
     * Every message is kept in the conversation here; the library's Conversation holds only the
     * latest message.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private int unreadMessageCount;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Oldest first. */
    public List<Message> getMessages() {
        return messages;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
