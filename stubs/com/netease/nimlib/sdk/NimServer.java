// Stand-in for NetEase NIM's cloud (not reachable here): the accounts, the one logged-in client of this process
// and the custom notifications other accounts send to it. The SDK server stand-in registers its users' accounts.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NimServer {
    private static final Map<String, String> accounts = new HashMap<>();
    private static String loggedIn;

    /** Drops every account and the login. */
    public static synchronized void reset() {
        accounts.clear();
        loggedIn = null;
    }

    public static synchronized void register(String account, String token) {
        accounts.put(account, token);
    }

    /** 200 when the token is the account's, else 302 (wrong account or token). */
    public static synchronized int login(String account, String token) {
        if (account == null || token == null || !token.equals(accounts.get(account))) return 302;
        loggedIn = account;
        return 200;
    }

    public static synchronized void logout() {
        loggedIn = null;
    }

    public static synchronized String loggedInAccount() {
        return loggedIn;
    }

    /** A notification the client sends (to a doctor or the keep-alive account): it goes out from the logged-in account. */
    public static synchronized int send(CustomNotification notification) {
        if (loggedIn == null) return 408;
        notification.setFromAccount(loggedIn);
        return 200;
    }

    /**
     * Server side: another account sends a custom notification to {@code to}. It reaches the observers on the main
     * looper when {@code to} is logged in here; returns whether it was delivered.
     */
    public static synchronized boolean deliverCustomNotification(String from, String to, String content) {
        if (loggedIn == null || !loggedIn.equals(to)) return false;
        CustomNotification n = new CustomNotification();
        n.setFromAccount(from);
        n.setSessionId(from);
        n.setContent(content);
        n.setSessionType(SessionTypeEnum.P2P);
        List<Observer<CustomNotification>> observers =
                NIMClient.getService(MsgServiceObserve.class).customNotificationObservers();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Observer<CustomNotification> o : observers) o.onEvent(n);
        });
        return true;
    }
}
