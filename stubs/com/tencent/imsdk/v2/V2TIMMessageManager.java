package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent IM's V2TIMMessageManager: makes text messages, sends them to a group
 * through the IM server (V2TIMServer) and hands received ones to the advanced message listeners.
 */
public class V2TIMMessageManager {
    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(text);
    }

    /** Sends to groupID (receiver, push info and online-only are not used for group messages). */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              Object offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        send(message, groupID, callback);
        // This is the timestamp as text, not a message ID as in Tencent IM.
        return message.getTimestamp() + "";
    }

    void send(V2TIMMessage message, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        String userID = V2TIMManager.getInstance().userID;
        int code = userID == null ? 6014 : V2TIMServer.send(message, groupID, userID);
        if (callback != null) {
            V2TIMManager.post(() -> {
                if (code == 0) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(code, code == 10017 ? "user is muted in this group" : "send message failed");
                }
            });
        }
    }

    void deliver(V2TIMMessage message) {
        V2TIMManager.post(() -> {
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvNewMessage(message);
            }
        });
    }
}
