// Stand-in for the RongCloud IM client library: the connect callback and its error codes.
package io.rong.imlib;

public class RongIMClient {

    private RongIMClient() {
    }

    /** Result of connecting to the IM server; exactly one of the methods is called. */
    public abstract static class ConnectCallback {

        /** Connected; userId is the IM user id that the token belongs to. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        /** The token was refused. */
        public abstract void onTokenIncorrect();
    }

    /**
     * Only UNKNOWN, unlike the library's many codes.
     */
    public enum ErrorCode {
        UNKNOWN
    }
}
