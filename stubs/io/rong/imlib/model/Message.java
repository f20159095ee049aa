package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM message: a body with its conversation, peer and sender, as kept by
 * the in-process chat service (io.rong.imlib.RongIMClient).
 */
public class Message {

    /**
     * This stub keeps only these five fields; the library's Message also carries a message id,
     * send and receive status and more.
     */
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, long sentTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The other user of the conversation this message is kept in. */
    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
