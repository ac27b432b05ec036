/*
 * Login state lives in userID, which V2TIMMessageManager reads when sending. Group, profile and
 * send calls made while logged out reply 6014, and unInitSDK also drops the message manager's
 * listeners.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent IM's V2TIMManager: the IM client of this process. Each request goes to the
 * in-memory IM server (V2TIMServer) at once; its result and the events it causes arrive later on
 * the main thread, as the SDK delivers them.
 */
public class V2TIMManager {
    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final Handler main = new Handler(Looper.getMainLooper());

    final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    private boolean initialized;
    volatile String userID;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    /**
     * This stub ignores context, sdkAppID and config and always returns true, unlike the real SDK,
     * which uses sdkAppID to identify the app.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        initialized = true;
        return true;
    }

    /** Tears the client down: the user goes offline and every listener is dropped. */
    public void unInitSDK() {
        if (userID != null) {
            V2TIMServer.logout(userID);
            userID = null;
        }
        initialized = false;
        groupListeners.clear();
        messageManager.listeners.clear();
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            reply(callback, 6013, "sdk not init");
        } else if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            reply(callback, 70001, "userSig or userID invalid");
        } else {
            // Any non-empty userSig is accepted here, whereas the real SDK has its server verify
            // the signature.
            this.userID = userID;
            V2TIMServer.login(userID);
            reply(callback, 0, null);
        }
    }

    public void logout(V2TIMCallback callback) {
        if (userID == null) {
            reply(callback, 6014, "not logged in");
            return;
        }
        V2TIMServer.logout(userID);
        userID = null;
        reply(callback, 0, null);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (userID == null) {
            reply(callback, 6014, "not logged in");
            return;
        }
        V2TIMServer.setProfile(userID, info.nickName, info.faceUrl);
        reply(callback, 0, null);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (!groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        reply(callback, userID == null ? 6014 : V2TIMServer.join(groupID, userID), "join group failed");
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        reply(callback, userID == null ? 6014 : V2TIMServer.quit(groupID, userID), "quit group failed");
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = new V2TIMMessage(text);
        messageManager.send(message, groupID, callback);
        return message.getTimestamp() + "";
    }

    /** Runs the SDK's own callbacks and events on the main thread, after the caller returns. */
    static void post(Runnable runnable) {
        main.post(runnable);
    }

    private static void reply(V2TIMCallback callback, int code, String desc) {
        if (callback == null) {
            return;
        }
        post(() -> {
            if (code == 0) {
                callback.onSuccess();
            } else {
                callback.onError(code, desc);
            }
        });
    }

    void memberEvent(String groupID, V2TIMGroupMemberInfo member, boolean enter) {
        post(() -> {
            for (V2TIMGroupListener listener : groupListeners) {
                if (enter) {
                    listener.onMemberEnter(groupID, java.util.Collections.singletonList(member));
                } else {
                    listener.onMemberLeave(groupID, member);
                }
            }
        });
    }
}
