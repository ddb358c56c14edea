// Stand-in for the RongCloud IM kit: connecting, the user-info cache, the input-bar set-up and
// opening a private chat. There is no IM server: any non-empty token connects, and the chat
// screen is the IM kit's own, opened by its rong:// view intent.
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final String TAG = "RongIM";

    private static RongIM instance;

    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

    private RongIM() {
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    /**
     * Answers at once, on the calling thread: onSuccess with a user id made from the token when
     * the token is non-empty, otherwise onTokenIncorrect.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            callback.onTokenIncorrect();
        } else {
            callback.onSuccess("user-" + Integer.toHexString(token.hashCode()));
        }
    }

    /**
     * Only stored in a map nothing here reads, whereas the IM kit shows this info on its chat
     * screens.
     */
    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    /**
     * Likewise only stored here; no input bar shows these buttons.
     */
    public synchronized void resetInputExtensionProvider(Conversation.ConversationType type,
            InputProvider.ExtendProvider[] providers) {
        extendProviders.put(type, providers);
    }

    /**
     * Opens the IM kit's chat screen with targetId through an ACTION_VIEW intent on
     * rong://<package>/conversation/private?targetId=..&title=.. . Without a target id there is
     * no one to chat with, so nothing is opened.
     */
    public void startPrivateChat(Context context, String targetId, String title) {
        if (TextUtils.isEmpty(targetId)) {
            Log.w(TAG, "startPrivateChat: no target id, no chat opened");
            return;
        }
        Uri.Builder uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath("private")
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startPrivateChat: no chat screen installed", e);
        }
    }
}
