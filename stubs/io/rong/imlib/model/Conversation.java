package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM conversation model: only the conversation kind, of which the app
 * uses private (one-to-one) conversations.
 */
public class Conversation {

    public enum ConversationType {
        /**
         * Only PRIVATE exists in this stub; the library's ConversationType also has group,
         * discussion, chat room and other kinds.
         */
        PRIVATE
    }
}
