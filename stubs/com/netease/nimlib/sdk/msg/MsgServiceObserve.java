// Stand-in for NetEase NIM's MsgServiceObserve (NIM SDK is not served): observers of custom notifications that
// NimServer delivers to the logged-in account.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {
    private final List<Observer<CustomNotification>> observers = new ArrayList<>();

    public synchronized void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    public synchronized List<Observer<CustomNotification>> customNotificationObservers() {
        return new ArrayList<>(observers);
    }
}
