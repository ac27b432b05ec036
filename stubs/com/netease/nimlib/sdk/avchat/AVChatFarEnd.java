// Stand-in for the far end of NetEase AV-chat calls (the other party's client and NIM's call server). A called
// account rings, then answers and joins, unless it is busy (set through setBusy), in which case the
// caller gets a busy answer. It can call in (callIn) and hang up (hangUp). Calls run through
// AVChatManager.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVChatFarEnd {
    /** Ring time before the far end answers, and the time from its answer to its video. */
    public static long ringMillis = 1500, joinMillis = 300;

    private static final Set<String> sBusy = new HashSet<>();
    private static final Map<String, AVChatData> sCalls = new HashMap<>();
    private static final Map<Long, AVChatData> sIncoming = new HashMap<>();
    private static final Set<AVChatData> sRinging = new HashSet<>();
    private static long sNextIncoming = 1000;

    /** Marks an account as busy in another call (or free again). */
    public static synchronized void setBusy(String account, boolean busy) {
        if (busy) sBusy.add(account); else sBusy.remove(account);
    }

    /** True while the account is in a call with this client. */
    public static synchronized boolean inCall(String account) {
        return sCalls.containsKey(account);
    }

    /** The account hangs up its call with this client. */
    public static void hangUp(String account) {
        AVChatData call;
        synchronized (AVChatFarEnd.class) {
            call = sCalls.remove(account);
        }
        if (call != null) AVChatManager.getInstance().post(() -> AVChatManager.getInstance().peerHangUp(call));
    }

    /** The account calls this client; returns the call's data, which the client answers by its chat id. */
    public static synchronized AVChatData callIn(String account, String extra) {
        AVChatData data = new AVChatData(sNextIncoming++, account, extra);
        sIncoming.put(data.getChatId(), data);
        return data;
    }

    static synchronized AVChatData incoming(long chatId) {
        AVChatData data = sIncoming.remove(chatId);
        if (data != null) sCalls.put(data.getAccount(), data);
        return data;
    }

    static void ring(AVChatData call) {
        AVChatManager manager = AVChatManager.getInstance();
        synchronized (AVChatFarEnd.class) {
            sRinging.add(call);
        }
        manager.postDelayed(() -> {
            boolean busy;
            synchronized (AVChatFarEnd.class) {
                if (!sRinging.remove(call)) return; // the caller hung up while it rang
                busy = sBusy.contains(call.getAccount()) || sCalls.containsKey(call.getAccount());
                if (!busy) sCalls.put(call.getAccount(), call);
            }
            if (busy) {
                manager.calleeAck(call, AVChatCommonEvent.CALLEE_ACK_BUSY);
                return;
            }
            manager.calleeAck(call, AVChatCommonEvent.CALLEE_ACK_AGREE);
            manager.postDelayed(() -> manager.userJoined(call.getAccount()), joinMillis);
        }, ringMillis);
    }

    static synchronized void hungUp(AVChatData call) {
        sRinging.remove(call);
        sCalls.remove(call.getAccount(), call);
    }
}
