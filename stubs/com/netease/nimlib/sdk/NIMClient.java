// Stand-in for NetEase NIM's NIMClient (NIM SDK is not served): hands out the services (one instance per
// service class, made by its public no-arg constructor) and tells the login state held by NimServer.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    static boolean notification;

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> cls) {
        Object service = services.get(cls);
        if (service == null) {
            try {
                service = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            services.put(cls, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return NimServer.loggedInAccount() == null ? StatusCode.UNLOGIN : StatusCode.LOGINED;
    }

    /**
     * Only stores the flag, unlike NIM, which switches its status-bar notifications.
     */
    public static void toggleNotification(boolean on) {
        notification = on;
    }
}
