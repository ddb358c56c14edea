// Stand-in for the RongCloud IM library: kinds of conversation.
package io.rong.imlib.model;

public class Conversation {

    private Conversation() {
    }

    /**
     * Only PRIVATE; the library has more types.
     */
    public enum ConversationType {
        PRIVATE
    }
}
