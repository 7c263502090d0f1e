// Stand-in for the RongCloud IMLib SDK: a message as one side of a conversation sees it.
package io.rong.imlib.model;

public class Message {

    public enum SentStatus {
        /**
         * Only three states here; the library also has received and read states, among others.
         */
        SENDING, SENT, FAILED
    }

    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private SentStatus sentStatus = SentStatus.SENDING;

    /** targetId is the other side of the conversation the message is kept in. */
    public Message(String targetId, String senderUserId, MessageContent content) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }
}
